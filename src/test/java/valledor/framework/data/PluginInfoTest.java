/*
 * Builds one PluginInfo from a JSON record, then checks its getters and a Parcel round trip. It
 * also checks the two JSON summaries: the action-to-version-and-serving-package map and the list
 * of plugin package names. Both tests read the same record from fromJson, so every expected string
 * below follows from its fields.
 */
package valledor.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest {

	/**
	 * Keys are unquoted and values single-quoted, which org.json's lenient parser accepts;
	 * app_version 7 and app_cert_digest feed the getters checked below.
	 */
	private static PluginInfo fromJson() throws Exception {
		return PluginInfo.createFromJson(new JSONObject("{app_name:'Pay', app_action_name:'com.aspire.purchaseservice.BIND',"
				+ " app_package:'mm.purchasesdk.iapservice', app_version:7, app_cert_digest:'ABCD', app_option:1,"
				+ " app_description:'d', app_size:'120', app_update_type:'apk'}"));
	}

	@Test
	public void jsonAndParcelRoundTrip() throws Exception {
		PluginInfo info = fromJson();
		assertEquals("mm.purchasesdk.iapservice", info.getPackageName());
		assertEquals(7, info.getVersion());
		assertEquals("ABCD", info.getDigest());
		assertTrue(info.isMandatoryUpdate());

		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Rewinds the parcel; without it CREATOR would start reading at the end of the written
		// data.
		parcel.setDataPosition(0);
		PluginInfo copy = PluginInfo.CREATOR.createFromParcel(parcel);
		assertEquals(info.toString(), copy.toString());
		assertEquals("ABCD", copy.getDigest());
		assertEquals("120", copy.getAppSize());
	}

	@Test
	public void avpAndNameJsonNameTheServingPackage() throws Exception {
		// the purchase service of this app's manifest serves the plugin's action
		PluginInfo info = fromJson();

		// Expected form: each action maps to [version, serving package], with the version 7 taken
		// from app_version.
		assertEquals("{com.aspire.purchaseservice.BIND:[7,valledor.framework]}",
				PluginInfo.getPluginAVPJson(RuntimeEnvironment.getApplication(), info));
		// The single-object and list overloads must give the same text for a one-element list.
		assertEquals(PluginInfo.getPluginAVPJson(RuntimeEnvironment.getApplication(), info),
				PluginInfo.getPluginAVPJson(RuntimeEnvironment.getApplication(), Arrays.asList(info)));
		assertEquals("[mm.purchasesdk.iapservice]", PluginInfo.getPluginNameJson(Arrays.asList(info)));
	}
}
