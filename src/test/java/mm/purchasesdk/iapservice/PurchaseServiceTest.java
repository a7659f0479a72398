package mm.purchasesdk.iapservice;

import static mm.purchasesdk.iapservice.PurchaseClient.APP_ID;
import static mm.purchasesdk.iapservice.PurchaseClient.IMSI;
import static mm.purchasesdk.iapservice.PurchaseClient.PAY_CODE;
import static mm.purchasesdk.iapservice.PurchaseClient.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlelio.mmwlan.phone.MMClientSDK_ForPhone;

import mm.purchasesdk.core.protocol.OrderParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PurchaseServiceTest {

	@Test
	public void initFinishesWithAndWithoutSimAndRefusesBlankAppKey() throws Exception {
		assertEquals("init 100", new PurchaseClient(true).call(1, params(PAY_CODE)));
		// Init succeeds with 100 even without a SIM; a blank app key " " gets 112.
		assertEquals("init 100", new PurchaseClient(false).call(1, params(PAY_CODE)));
		OrderParams blankKey = params(PAY_CODE);
		blankKey.setAppKey(" ");
		assertEquals("init 112", new PurchaseClient(true).call(1, blankKey));
	}

	@Test
	public void queryAnswersUnpaidUntilBoughtAndRefusesBlankPayCode() throws Exception {
		PurchaseClient client = new PurchaseClient(true);
		client.call(1, params(PAY_CODE));
		// A pay code that was never bought gets 500.
		assertTrue(client.call(4, params("30000888800102")).startsWith("query 500 "));

		// Sent without waiting: a blank pay code is refused without any callback, as the count
		// checked at the end shows.
		client.send(4, params(" "));
		client.server.markBought(APP_ID, "30000888800103", IMSI, "ORDER-42");
		OrderParams withTrade = params("30000888800103");
		withTrade.setTradeId("TRADE-1");
		String bought = client.call(4, withTrade);
		assertTrue(bought, bought.startsWith("query 101 ") && bought.contains("OrderId=ORDER-42"));
		// Three events (init, query 500, query 101); a callback for the blank pay code would have
		// made it four.
		assertEquals(3, client.events.size());
	}

	@Test
	public void queryGetsAFailedInitAsItsResultAndFreesTheLock() throws Exception {
		PurchaseClient client = new PurchaseClient(true);
		client.call(1, params(PAY_CODE));
		// The client SDK holds no device certificate and cannot apply for one: init fails with 216.
		Object sdkContext = ReflectionHelpers.getStaticField(MMClientSDK_ForPhone.class, "context");
		ReflectionHelpers.setStaticField(MMClientSDK_ForPhone.class, "context", null);
		MMClientSDK_ForPhone.DestorySecCert(null);
		try {
			assertTrue(client.call(4, params("30000888800102")).startsWith("query 216 "));
		} finally {
			// Restored in finally, so the SDK keeps working for the rest of the run even if the
			// assertion fails.
			ReflectionHelpers.setStaticField(MMClientSDK_ForPhone.class, "context", sdkContext);
		}
		// A normal answer right after the failure shows that the failed init did not leave the
		// query lock held.
		assertTrue(client.call(4, params("30000888800102")).startsWith("query 500 "));
	}

	@Test
	public void unsubscribeEndsWithTheMappedCode() throws Exception {
		PurchaseClient client = new PurchaseClient(true);
		client.call(1, params(PAY_CODE));
		client.server.markBought(APP_ID, "30000888800104", IMSI, "ORDER-43");
		assertEquals("unsubscribe 103", client.call(5, params("30000888800104")));
		// The first unsubscribe of a bought code gives 103; repeating it for the same code gives
		// 462.
		assertEquals("unsubscribe 462", client.call(5, params("30000888800104")));
	}

	@Test
	public void requestWithoutCopyrightGetsTheRefusal() throws Exception {
		PurchaseClient client = new PurchaseClient(true);
		OrderParams params = params(PAY_CODE);
		params.setProgramId(null);
		params.setCopyrightCert(null);
		assertTrue(client.call(4, params).startsWith("query 231 "));
	}
}
