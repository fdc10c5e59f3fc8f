/*
 * Robolectric tests of NetStat uploads against a local UploadServer that the app reaches as its
 * proxy. Before each test, start grants the phone-state permission, sets a subscriber id and
 * clears the static StatDatabase instance and NetStat.sessionInfo so no state carries over from an
 * earlier test. Uploads run off the test thread, so every check goes through waitFor, which polls
 * the server's received batches or the database tables. initialised runs init in a report mode and
 * waits both for its batch and for the server's reply to be stored as base info. Later calls such
 * as onEvent depend on that stored reply.
 */
package com.network.stat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.network.db.StatDatabase;
import com.network.model.EventRecord;
import com.network.model.UploadQuota;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import statsserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class NetStatTest {
	/**
	 * Sent as the applicationID field; the first test checks for "7".
	 */
	private static final short APP = 7;
	private Application context;
	private UploadServer server;

	@Before
	public void start() throws Exception {
		context = RuntimeEnvironment.getApplication();
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("460001234567890");
		Field instance = StatDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		NetStat.sessionInfo = null;
		// The server's reply comes back as base info with reportPeriod 3600 and maxSendFlow 5 <<
		// 20, which is 5242880.
		server = new UploadServer(3600, 5);
		server.useAsProxy();
	}

	@After
	public void stop() {
		server.close();
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, then asserts. A condition that never
	 * holds fails the test instead of hanging it.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Fetched on each use because start clears the singleton between tests.
	 */
	private StatDatabase db() {
		return StatDatabase.getInstance(context);
	}

	/** Init sends at least the row of the run that it starts, and the server's answer is kept. */
	private void initialised(int mode) throws InterruptedException {
		// Counting batches first makes the wait relative, so initialised can be called twice in
		// one test.
		int sent = server.batches().size();
		NetStat.init(context, APP, 3, mode);
		waitFor(() -> server.batches().size() == sent + 1);
		waitFor(() -> db().getBaseInfo() != null && db().getBaseInfo().reportPeriod == 3600);
	}

	/**
	 * Only the event id varies; the sub event and creation time are fixed.
	 */
	private static EventRecord event(String id) {
		EventRecord event = new EventRecord();
		event.eventId = id;
		event.subEvent = "sub";
		event.createTime = "2026-12-17 10:00:00";
		return event;
	}

	@Test
	public void initStoresTheBaseInfoAndUploadsTheStoredRows() throws Exception {
		db().insertEventAction(event("level1"));
		NetStat.init(context, APP, 3);
		waitFor(() -> server.batches().size() == 1);
		Map<String, String> batch = server.batches().get(0);
		assertEquals("7", batch.get("applicationID"));
		assertEquals("460001234567890", batch.get("clientImsi"));
		assertTrue(batch.get("events"), batch.get("events").contains("level1"));
		waitFor(() -> db().getBaseInfo().reportPeriod == 3600);
		assertEquals(5L << 20, db().getBaseInfo().maxSendFlow);
		assertEquals("460001234567890", db().getBaseInfo().imsi);
		// The uploaded event row is removed from the table.
		assertEquals(0, db().getEventActions().size());
	}

	@Test
	public void pagesAndEventsGoAtOnceInModeTwoAndAreStoredOtherwise() throws Exception {
		// In mode 2 each page pause and each event goes out as its own batch, numbered 1 and 2
		// after init's batch 0.
		initialised(2);
		NetStat.onResumePage();
		NetStat.onPausePage("MenuActivity");
		waitFor(() -> server.batches().size() == 2);
		assertTrue(server.batches().get(1).get("activities").contains("MenuActivity"));
		NetStat.onEvent("buy", "gold", "x");
		waitFor(() -> server.batches().size() == 3);
		assertTrue(server.batches().get(2).get("events").contains("buy"));

		initialised(0);
		NetStat.onEvent("sell", "gold", "x");
		NetStat.onResumePage();
		NetStat.onPausePage("ShopActivity");
		waitFor(() -> db().getEventActions().size() == 1 && db().getActivityActions().size() == 1);
		// Four batches are expected: the first init, the page, the event and the second init. The
		// mode 0 event and page are only stored.
		assertEquals(4, server.batches().size());
	}

	@Test
	public void aCrashAfterOnErrorBecomesACrashReportEvent() throws Exception {
		initialised(0);
		// The default handler ends the process, so the report is stored before it runs.
		int[] storedBeforeExit = { -1 };
		// Records how many event rows exist when the handler set here is reached. NetStat.onError
		// comes after it, and a count of 1 shows its crash row was stored before this earlier
		// handler ran.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> storedBeforeExit[0] = db().getEventActions().size());
		NetStat.onError(context);
		// The uncaught exception is handled on the crashing thread, so join returns only after
		// both handlers have run.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		assertEquals(1, storedBeforeExit[0]);
		EventRecord crash = (EventRecord) db().getEventActions().get(0);
		assertEquals("crashReport", crash.eventId);
		assertTrue(crash.otherMsg.contains("boom"));
	}

	@Test
	public void exitStoresTheRunsTrafficRowWhichTheNextInitSends() throws Exception {
		initialised(0);
		String run = NetStat.startTime;
		NetStat.exit();
		// the list of runs always starts with the one going on
		waitFor(() -> db().getAppUseRecords().size() == 2);
		initialised(0);
		// Batch 1 is the second init's upload, since mode 0 sent nothing between the two inits.
		String bases = server.batches().get(1).get("bases");
		assertTrue(bases, bases.contains(run));
	}

	@Test
	public void anUploadOverTheMonthsLimitIsRefused() throws Exception {
		initialised(2);
		UploadQuota quota = db().getFlowLimit();
		// Calendar.MONTH counts from zero, hence the + 1. bytesUsed is already above zero from
		// init's upload.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, quota.month);
		assertTrue(quota.bytesUsed > 0);
		// Leaving only 10 bytes under maxSendFlow is too little for any batch, so the event is
		// stored and the server keeps just init's batch.
		quota.bytesUsed = db().getBaseInfo().maxSendFlow - 10;
		db().updateFlowLimit(quota);
		NetStat.onEvent("buy", "gold", "x");
		waitFor(() -> db().getEventActions().size() == 1);
		assertEquals(1, server.batches().size());
	}

	@Test
	public void anInvalidReportModeSendsNothing() throws Exception {
		db().insertEventAction(event("level1"));
		// Report mode 3 sends nothing within half a second, leaves one row in the table and stores
		// no base info.
		NetStat.init(context, APP, 3, 3);
		NetStat.onEvent("buy", "gold", "x");
		Thread.sleep(500);
		assertEquals(0, server.batches().size());
		List<?> events = db().getEventActions();
		assertEquals(1, events.size());
		assertNull(db().getBaseInfo());
	}
}
