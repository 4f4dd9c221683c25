/*
 * Drives Google Cloud Messaging end to end under Robolectric. A launch connects to a local
 * ServerSocket that acts as the game server. The test then checks that the registration id reaches
 * that server, is reused on the next launch, and is cleared when push is turned off. It also
 * checks that pushed messages become one counted notification with working delete and content
 * intents. GCMIntentService is started with the intents the Google service would hand it, and a
 * polling helper waits for its work. The two statics the launches change, the controller and the
 * message sink, are saved before each test and restored after.
 */
package stuffs.gcmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.main.GameController;

import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import start.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * GameController.instance and Node2.sharedRef are statics that launches replace, so later
	 * tests run against the values that were there before.
	 */
	private GameController priorController;
	private app.event.Layoutable priorRef;

	@Before
	public void setUp() {
		priorController = GameController.instance;
		priorRef = app.message.Node2.sharedRef;
	}

	/** Leaves the controller and message sink of before (the canvas keeps its own controller for later tests). */
	@After
	public void restore() {
		GameController.instance = priorController;
		app.message.Node2.sharedRef = priorRef;
	}

	/** What the Google service does: hands a registration or a pushed message to the app's GCM service. */
	private static void deliver(Intent intent) {
		// Each call builds a fresh service and runs one start command with the given intent.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms at most 300 times, about 3 s, and returns either way; callers assert
		// afterwards.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(10);
	}

	/** Reads what the client sent until the text (written as UTF-16 chars) is among it. */
	private static boolean received(Socket socket, String text) throws Exception {
		// The client writes strings as UTF-16 big-endian chars, so the text is turned into those
		// bytes and then into a one-char-per-byte string that can be found in the received bytes
		// read as ISO-8859-1.
		String wanted = new String(text.getBytes("UTF-16BE"), "ISO-8859-1");
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		InputStream in = socket.getInputStream();
		// A read blocks at most 3 s; the timeout ends the loop, and the method then reports
		// whether the text was seen.
		socket.setSoTimeout(3000);
		byte[] buffer = new byte[1024];
		try {
			// Reading stops as soon as the text appears or the stream ends.
			for (int n; !got.toString("ISO-8859-1").contains(wanted) && (n = in.read(buffer)) > 0;) got.write(buffer, 0, n);
		} catch (SocketTimeoutException e) {
		}
		return got.toString("ISO-8859-1").contains(wanted);
	}

	/** A launch: the canvas's first surface makes the controller, which connects to the server; a frame once it is connected. */
	private static Socket launch(ServerSocket server, MainActivity activity) throws Exception {
		Platform.Browser.C_Canvas canvas = (Platform.Browser.C_Canvas) Shadows.shadowOf(activity).getContentView();
		java.lang.reflect.Field made = Platform.Browser.C_Canvas.class.getDeclaredField("gameController");
		made.setAccessible(true);
		// Clears the canvas's static controller so that the surface change below makes a new one
		// for this launch.
		made.set(null, null);
		canvas.onSurfaceChanged(null, 480, 800);
		// Blocks at most for the 5 s socket timeout the test set, until the new controller
		// connects.
		Socket client = server.accept();
		// Two fixed bytes are written to the client before waiting for isConnected.
		client.getOutputStream().write(new byte[] { 55, 15 });
		await(() -> GameController.instance.isConnected());
		canvas.onDrawFrame(null);
		return client;
	}

	@Test
	public void registrationIdReachesTheGameServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// GCMRegistrar looks for this package on the device, so it is installed in the shadow
		// package manager.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		Shadows.shadowOf(app.getPackageManager()).installPackage(gsf);
		try (ServerSocket server = new ServerSocket(0)) {
			server.setSoTimeout(5000);
			// Points the client at the local server's port before the activity is built.
			System.setProperty("game.server", "socket://localhost:" + server.getLocalPort());
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			try (Socket client = launch(server, activity)) {
				// push is on (gcmActive): the launch registered once connected
				Intent registration = Shadows.shadowOf(app).getNextStartedService();
				// The intent the launch started goes to the GCM service unchanged; its
				// registration_id extra is the id expected to be stored and then sent to the
				// server.
				deliver(registration);
				String id = registration.getStringExtra("registration_id");
				await(() -> id.equals(GCMRegistrar.getRegistrationId(app)));
				assertTrue(received(client, id));
			}

			// the next launch, registered already with this version: the known id is sent again without a new registration
			try (Socket client = launch(server, Robolectric.buildActivity(MainActivity.class).setup().get())) {
				// This launch starts no new service because the stored id is reused.
				assertEquals(null, Shadows.shadowOf(app).getNextStartedService());
				assertTrue(received(client, GCMRegistrar.getRegistrationId(app)));

				// Turning push off starts an unregistration, delivered the same way; afterwards
				// the stored id is empty.
				MainActivity.toggleGcm(false);
				deliver(Shadows.shadowOf(app).getNextStartedService());
				await(() -> GCMRegistrar.getRegistrationId(app).isEmpty());
				assertEquals("", GCMRegistrar.getRegistrationId(app));
			}
		}
	}

	@Test
	public void pushedMessagesBecomeCountedNotificationsAndTheirActionsRun() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The pushed message carries its text under attack and a topic, and the test reads
		// notification 903.
		Intent attack = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("attack", "Castle attacked").putExtra("topic", "War");
		deliver(attack);
		await(() -> notifications.getNotification(903) != null);
		Notification first = notifications.getNotification(903);
		assertEquals("Castle attacked", first.tickerText.toString());

		deliver(attack);
		// A second delivery replaces the notification; the test waits for a different object,
		// whose ticker ends with the count 2.
		await(() -> notifications.getNotification(903) != first);
		String counted = notifications.getNotification(903).tickerText.toString();
		assertTrue(counted, counted.endsWith("2"));

		// dismissed: the next one starts a new count
		notifications.getNotification(903).deleteIntent.send();
		// Running the main looper lets the delete intent just sent be handled, which resets the
		// count, so the next ticker shows no number.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Notification third = notifications.getNotification(903);
		deliver(attack);
		await(() -> notifications.getNotification(903) != third);
		assertEquals("Castle attacked", notifications.getNotification(903).tickerText.toString());

		// tapped: the launcher opens under the name notifications use
		notifications.getNotification(903).contentIntent.send();
		// The content intent starts the launcher activity with FLAG_ACTIVITY_NEW_TASK, which
		// Android needs for a start from outside an activity.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("com.fenix.legacy.PolarActivity", opened.getComponent().getClassName());
		assertNotEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
