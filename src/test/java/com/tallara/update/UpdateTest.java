/*
 * Each test starts with a temp folder holding only version 1 of the APK, a cleared UpdateManager
 * singleton, a wifi network and a fresh Activity. One server process serves the whole class,
 * prints its address on stdout, and has that URL published as the update.url system property.
 * checkAndDownload drives the full path: checkUpdate asks for DownloadService, the test runs that
 * service by hand, then waits for the prompt image path to be saved. The tests then check the
 * prompt screen, the install Intent, the MD5 check, the daily prompt count and checkAppUpdate's
 * answers.
 */
package com.tallara.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.weltaria.common.utils.EncryptUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Runs the update check, download and prompt against stubs/update-server, the local replacement of the update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Prefix of the APK and image file names written into the server's folder, e.g. PKG +
	 * "_3.apk".
	 */
	private static final String PKG = "com.tallara.kxxsc.vivo";

	/**
	 * One temporary folder for the whole class, passed to the server process as its last argument.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static Process server;

	private Application app;
	private Activity act;

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs the server as a single-file Java source program on the current JDK's java binary,
		// with stderr merged into stdout so one reader sees everything.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/update-server/UpdateServer.java",
				"0", folder.getRoot().getPath()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line = out.readLine();
		// Blocks until a line containing "listening" appears; the base URL is cut from the first
		// "http" onwards.
		while (!line.contains("listening")) {
			line = out.readLine();
		}
		System.setProperty("update.url", line.substring(line.indexOf("http")) + "/UpdateServer/getUpdateInfo.do");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
		// Clears the property so later test classes do not pick up the stopped server's URL.
		System.clearProperty("update.url");
	}

	@Before
	public void setUp() throws Exception {
		// Empties the shared folder so that files from one test, such as versions 2 and 3, do not
		// leak into the next.
		for (File f : folder.getRoot().listFiles()) {
			f.delete();
		}
		// With only version 1 present, a plain check finds nothing newer, which
		// noNewerVersionStartsNoDownload relies on.
		Files.write(new File(folder.getRoot(), PKG + "_1.apk").toPath(), new byte[] { 1 });
		// Nulls UpdateManager's static singleton by reflection so each test builds a fresh one.
		ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		// Wifi is the default, since offWifiAsksNothing shows the update check runs only on wifi.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks a connected network of the given type as active in the shadow ConnectivityManager.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 15 s; idling the main looper each round lets posted
		// callbacks run.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean logged(String msg) {
		// Matches whole log messages under UpdateManager.TAG_TEST exactly.
		return ShadowLog.getLogsForTag(UpdateManager.TAG_TEST).stream().anyMatch(l -> l.msg.equals(msg));
	}

	/** Serves versions 2 and 3 (with a dialog image), runs checkUpdate and the download it starts. */
	private File checkAndDownload() throws Exception {
		Files.write(new File(folder.getRoot(), PKG + "_2.apk").toPath(), new byte[] { 2, 2 });
		Files.write(new File(folder.getRoot(), PKG + "_3.apk").toPath(), "version three".getBytes());
		// A 4x4 PNG named for version 3 gives the prompt an image, so UpdateAct shows an
		// ImageView.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), PKG + "_3.png"));

		UpdateManager.checkUpdate(act);
		// The check finishes asynchronously, so this waits until it asks for a service to start.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services itself, so the test builds DownloadService
		// from the captured Intent and delivers it with startId 1.
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// Waits separately for the saved prompt image path before returning.
		waitFor(() -> !UpdateConfig.getSPString(UpdateConfig.SP_KEY_DIALOG_PATH, "").isEmpty());
		// The service Intent's localPath extra names the file the APK was written to.
		return new File(intent.getStringExtra("localPath"));
	}

	@Test
	public void checkDownloadsNewestApkThenPromptOpensUpdateAct() throws Exception {
		File apk = checkAndDownload();
		// Version 3 is chosen over version 2 as the newest.
		assertTrue(apk.getName().endsWith(PKG + "_3.apk"));
		assertEquals(EncryptUtil.getFileMD5String(new File(folder.getRoot(), PKG + "_3.apk").getPath()),
				EncryptUtil.getFileMD5String(apk.getPath()));

		// a new start reads the saved bean back
		ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
		UpdateManager.showUpdateDialog(act);
		Intent prompt = shadowOf(act).getNextStartedActivity();
		assertEquals(UpdateAct.class.getName(), prompt.getComponent().getClassName());

		UpdateAct updateAct = Robolectric.buildActivity(UpdateAct.class, prompt).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) updateAct.findViewById(android.R.id.content)).getChildAt(0);
		// The saved PNG path decodes, so UpdateAct shows the image rather than the text line.
		assertTrue(root.getChildAt(0) instanceof ImageView);
		((Button) root.getChildAt(1)).performClick();
		Intent install = shadowOf(updateAct).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install Intent must point at the downloaded file itself.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		((Button) root.getChildAt(2)).performClick();
		// The button at index 2 closes the prompt.
		assertTrue(updateAct.isFinishing());
	}

	@Test
	public void noNewerVersionStartsNoDownload() throws Exception {
		UpdateManager.checkUpdate(act);
		// Waits for the logged answer that no download is needed, then checks that no service was
		// started.
		waitFor(() -> logged("服务器返回是否需要下载升级包：不需要"));
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void offWifiAsksNothing() {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		UpdateManager.checkUpdate(act);
		// No wait is needed: the wifi check logs its refusal at once, before any request.
		assertTrue(logged("升级功能只在wifi下处理"));
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void apkWithOtherMd5IsNotPrompted() throws Exception {
		// Overwriting the downloaded APK breaks its MD5 match, so the prompt is withheld and
		// checkAppUpdate answers 0.
		Files.write(checkAndDownload().toPath(), "changed".getBytes());
		UpdateManager.showUpdateDialog(act);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(0, UpdateManager.getInstance(act).checkAppUpdate());
	}

	@Test
	public void promptStopsAtTheServersDailyCount() throws Exception {
		checkAndDownload();
		// Two prompts open and the third is refused, matching the stub server's count of two.
		UpdateManager.showUpdateDialog(act);
		assertNotNull(shadowOf(act).getNextStartedActivity());
		UpdateManager.showUpdateDialog(act);
		assertNotNull(shadowOf(act).getNextStartedActivity());
		UpdateManager.showUpdateDialog(act);
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void checkAppUpdateAnswersTwoOnlyWithAVerifiedDownload() throws Exception {
		// 0 before any download; after a verified download it answers 2 twice, and the third call
		// gives 0, the same cut-off after two seen with showUpdateDialog.
		assertEquals(0, UpdateManager.getInstance(act).checkAppUpdate());
		checkAndDownload();
		assertEquals(2, UpdateManager.getInstance(act).checkAppUpdate());
		assertEquals(2, UpdateManager.getInstance(act).checkAppUpdate());
		assertEquals(0, UpdateManager.getInstance(act).checkAppUpdate());
	}

	@Test
	public void downloadServiceRestartedWithoutIntentStops() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// A null Intent, as when the system restarts a sticky service, must make the service stop
		// itself.
		service.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
