/*
 * Checks the engine's network and file helpers against a local FileServer that is started, with
 * external storage marked mounted, before each test and closed after it. Work that runs on other
 * threads is awaited with timeouts, through blocking queues or by polling for a file. The main
 * looper is idled so that posted dialog dismissals and broadcasts have run before the checks.
 * Alarms, the shared asset manager and a network status flag are shared state that the tests
 * adjust and, for the base dir, reset.
 */
package com.quadetia.engine.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import com.quadetia.engine.android.AssetManager;
import com.quadetia.engine.android.GameUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpAndFilesTest {
	private FileServer server;

	@Before
	public void start() throws Exception {
		server = new FileServer();
		// Downloads go under external storage, so it is marked mounted; one test later switches it
		// to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		server.close();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Polls every 50 ms, at most 100 times (about 5 seconds), and returns even if the file never
	 * appears, so the read that follows fails instead of hanging.
	 */
	private static void waitForFile(File file) throws InterruptedException {
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void gameUtilsReadsAndDownloadsWhatTheServerSends() throws Exception {
		assertEquals(FileServer.TEXT, GameUtils.getStringFromURL(server.url("a.txt")));
		assertEquals("\"v1\"", GameUtils.getETagFromURL(server.url("a.txt")));
		// The text is 20 characters and one byte each in UTF-8, so the expected length is "20".
		assertEquals(String.valueOf(FileServer.TEXT.length()), GameUtils.getContentLength(server.url("a.txt")));

		File dir = Files.createTempDirectory("sync").toFile();
		GameUtils.downloadToLocalSync(server.url("b.pak"), dir, "b.pak");
		assertEquals(FileServer.TEXT, read(new File(dir, "b.pak")));

		// a folder that cannot be made skips its download, and the next one still comes
		GameUtils.downloadToLocal(server.url("d.pak"), "none/deeper", "d.pak");
		new File(Environment.getExternalStorageDirectory(), "packs").mkdirs();
		GameUtils.downloadToLocal(server.url("c.pak"), "packs", "c.pak");
		File queued = new File(Environment.getExternalStorageDirectory(), "packs/c.pak");
		// downloadToLocal returns before the file is written, so the test waits for the file, then
		// 100 ms more so the write can finish before the read.
		waitForFile(queued);
		Thread.sleep(100);
		assertEquals(FileServer.TEXT, read(queued));
	}

	private static ProgressDialog shownProgress() {
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theDownloaderWritesTheFileEndsItsDialogAndTellsItsListenerAlsoWhenTheFileExists()
			throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BlockingQueue<String> done = new ArrayBlockingQueue<String>(4);
		// Each finished download adds its file name, or "null" when the name is null, so a failed
		// download can still be awaited.
		Downloader downloader = new Downloader(activity, (url, fileName) -> done.add(String.valueOf(fileName)));

		downloader.downloadFile(server.url("level.pak"), "Downloading", true);
		assertTrue(shownProgress().isShowing());
		String fileName = done.poll(5, TimeUnit.SECONDS);
		// The local name is the one Downloader.getFileName derives from the URL.
		assertEquals(Downloader.getFileName(server.url("level.pak")), fileName);
		assertEquals(FileServer.TEXT, read(new File(fileName)));
		// The dismissal runs on the main looper, so it is idled before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shownProgress().isShowing());

		// Downloading the same URL again, with its file already there, must still call the
		// listener with the same name.
		downloader.downloadFile(server.url("level.pak"), "Downloading", true);
		assertEquals(fileName, done.poll(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shownProgress().isShowing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed the listener gets a null name, and the dialog must still close.
		downloader.downloadFile(server.url("other.pak"), "Downloading", true);
		assertEquals("null", done.poll(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shownProgress().isShowing());
	}

	@Test
	public void aLongTaskCallsBackWithItsResultAndClosesItsDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
		UndeterminedLongTaskHelper helper = new UndeterminedLongTaskHelper(activity);
		// The task runs off the main thread, and results::add receives its return value.
		helper.submitTask(() -> GameUtils.getStringFromURL(server.url("news")), "Loading", results::add);
		assertTrue(shownProgress().isShowing());
		assertEquals(FileServer.TEXT, results.poll(5, TimeUnit.SECONDS));
		assertEquals(FileServer.TEXT, helper.result());
		// A short wait lets the dismissal be posted before the looper is idled.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shownProgress().isShowing());
	}

	@Test
	public void aConnectivityChangeChecksTheNetworkAndReschedulesTheVersionCheck() {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Idles so anything scheduled at app start is in place, then cancels that alarm so any
		// alarm found later must come from the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
		// Cleared first, so the check shows that the broadcast set it.
		CheckSystem.IS_NETWORK_OK = false;

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CheckSystem.IS_NETWORK_OK);
		assertNotNull(CheckSystem.NETWORK_STATUS);
		// The status text must also be shown as a toast.
		assertEquals(CheckSystem.NETWORK_STATUS, ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void allBitmapsLoadFromThePaksOfTheChosenFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getFilesDir(), "paks");
		dir.mkdirs();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The pak uses the same table layout SceneData writes: a count of 1, then id 7, offset 0
		// after the header and the PNG's length, then the PNG bytes.
		try (DataOutputStream pak = new DataOutputStream(new FileOutputStream(new File(dir, "1.pak")))) {
			pak.writeShort(1);
			pak.writeInt(7);
			pak.writeInt(0);
			pak.writeInt(png.size());
			png.writeTo(pak);
		}
		AssetManager assets = AssetManager.init(app);
		assets.setBaseDir(dir.getPath());
		BlockingQueue<Integer> done = new ArrayBlockingQueue<Integer>(1);
		// The callback receives progress, and 100 means every bitmap has been loaded.
		assets.loadAllBitmap(null, done::add);
		assertEquals(100, (int) done.poll(5, TimeUnit.SECONDS));
		// The cache is private, so reflection reads it; its keys are the base dir path joined with
		// the id, which here is the path followed by 7.
		Field cached = AssetManager.class.getDeclaredField("cachedBitmap");
		cached.setAccessible(true);
		assertTrue(((Map<?, ?>) cached.get(assets)).containsKey(dir.getPath() + 7));
		// The asset manager is shared, so the base dir is cleared for later tests.
		assets.setBaseDir(null);
	}
}
