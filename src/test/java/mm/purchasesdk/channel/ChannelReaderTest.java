/*
 * Checks that ChannelReader reports the channel id "0000000000" for the application Robolectric
 * builds from the project.
 */
package mm.purchasesdk.channel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelReaderTest {

	@Test
	public void channelIdComesFromBundledMmiapXml() {
		assertEquals("0000000000", ChannelReader.getChannelId(RuntimeEnvironment.getApplication()));
	}
}
