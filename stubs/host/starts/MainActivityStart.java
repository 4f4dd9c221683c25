package starts;

import Platform.Browser.C_Canvas;
import app.CrashReport;
import app.atlas.AtlasManager;
import app.chat.SlideBar;
import app.main.GameController;
import app.main.ScreenStack;
import app.text.TextBatch;
import app.ui.layout.FrameView;
import app.ui.menu.WindowPanel;
import com.fenix.legacy.R;
import gameserver.GameServer;
import gameserver.Scenario;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import start.MainActivity;
import stuffs.gcmutils.GCMIntentService;
import tordania.audio.SoundManager;
import vk.VkStandIn;

/**
 * Start of start.MainActivity with Robolectric as the host, against the game-server stand-in on a free loopback port:
 * mvn -q -Dtest=MainActivityStart -Dstart.input="tap 20 35; tap 100 300; tap 400 300; tap 20 4; tap 20 8; tap 240 400" test
 * It does the GL thread's part (surface created, changed, frames) and the device's (see device(); the VK stand-in runs
 * on another loopback port), passes the input and prints the screens and the sound engine after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {
	private C_Canvas canvas;
	private static MainActivity activity;
	/** The sound pool's last load, finished; the web view whose redirect was followed. */
	private SoundPool.OnLoadCompleteListener loaded;
	private WebView followed;
	/** The map-loading bar as painted in the frames of a step while a map view loads ("position/limit" each time it moved). */
	private static final StringBuilder mapLoading = new StringBuilder();

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer(0, new Scenario(new FileInputStream(System.getProperty("start.scenario", "stubs/scenario.txt"))), System.out).start();
		System.setProperty("game.server", server.address());
		VkStandIn vk = new VkStandIn(0);
		System.setProperty("vk.oauth", vk.address());
		System.setProperty("vk.api", vk.address());
		System.out.println("start: MainActivity, server " + server.address() + ", VK " + vk.address());
		Host.screen();
		// the device: an e-mail account, Google's services (push), media its player can play, a crash log an earlier run left,
		// a camera (none with -Dstart.camera=none) and the media store its photos go to
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, !"none".equals(System.getProperty("start.camera")));
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		Shadows.shadowOf(app.getPackageManager()).installPackage(gsf);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		CrashReport.logger.logMessage("an earlier run: java.lang.IllegalStateException: stand-in crash");
		// -Dstart.pushId=ID: the registration id an earlier run of this version stored, which the launch sends again
		if (System.getProperty("start.pushId") != null) {
			app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", System.getProperty("start.pushId")).commit();
			app.getSharedPreferences("application_version", 0).edit().putInt("application_version_code", stuffs.gcmutils.AppVersions.getVersionCode(app)).commit();
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		canvas = (C_Canvas) Shadows.shadowOf(activity).getContentView();
		canvas.onSurfaceCreated(null, null);
		canvas.onSurfaceChanged(null, Host.WIDTH, Host.HEIGHT);
		show("after start");
		for (long end = System.currentTimeMillis() + 10000; GameController.instance.screenStack.isEmpty() && System.currentTimeMillis() < end; ) frames(1);
		show("after the first screen");
		frames(1500);
		show("after connect");
		for (String step : Host.steps("")) {
			Host.pass(step, activity, () -> frames(20));
			frames(step.startsWith("wait") ? Integer.parseInt(step.trim().split("\\s+")[1]) : 1000);
			show("after " + step);
		}
		server.close();
		vk.stop();
	}

	/**
	 * The device's part between frames: Google's service hands registrations to the app's GCM service (once the client
	 * is connected), the sound pool finishes each load, the web view follows the VK sign-in's redirect, a canvas that
	 * replaced the old one gets its surface, the camera app and the gallery answer the activities started for a result,
	 * and activities started are printed.
	 */
	private void device() throws Exception {
		for (Intent i; GameController.instance.isConnected() && (i = Shadows.shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
			System.out.println("start: GCM service gets " + i.getExtras());
			Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
		}
		// the engine's effect player is private to it: reached by reflection, as its pool's listener is on the pool's shadow
		Object effects = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "engine"), "soundEffects");
		SoundPool pool = effects == null ? null : ReflectionHelpers.getField(effects, "soundPool");
		SoundPool.OnLoadCompleteListener loading = pool == null ? null : ReflectionHelpers.getField(Shadows.shadowOf(pool), "listener");
		if (loading != null && loading != loaded) (loaded = loading).onLoadComplete(pool, ReflectionHelpers.getField(effects, "lastSoundId"), 0);
		WebView web = activity.findViewById(R.id.webView);
		if (web != null && web != followed && Shadows.shadowOf(web).getLastLoadedUrl() != null) {
			followed = web;
			HttpURLConnection page = (HttpURLConnection) new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openConnection();
			page.setInstanceFollowRedirects(false);
			System.out.println("start: web view " + page.getURL() + " redirects to " + page.getHeaderField("Location"));
			Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
		}
		if (Shadows.shadowOf(activity).getContentView() instanceof C_Canvas && Shadows.shadowOf(activity).getContentView() != canvas) {
			canvas = (C_Canvas) Shadows.shadowOf(activity).getContentView();
			canvas.onSurfaceCreated(null, null);
			canvas.onSurfaceChanged(null, Host.WIDTH, Host.HEIGHT);
		}
		for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) System.out.println("start: activity started: " + i.getAction() + " " + i.getData());
		for (ShadowActivity.IntentForResult asked; (asked = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null; ) answer(asked.intent);
	}

	/**
	 * The camera app writes a picture it makes to the capture intent's output file (the file the media store scanned in);
	 * the gallery (the chooser's pick) answers with the content URI of a picture it makes, or is cancelled
	 * (-Dstart.gallery=cancel). Nothing else answers (Robolectric lists a browser's VIEW, started with no result wanted,
	 * here too).
	 */
	private static void answer(Intent asked) throws Exception {
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
			File photo = new File(MediaStoreHost.scanned);
			byte[] picture = picture(640, 480, Color.rgb(200, 120, 40));
			Files.write(photo.toPath(), picture);
			System.out.println("start: camera app writes a photo (" + picture.length + " bytes) to " + photo);
			Shadows.shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
		} else if (!Intent.ACTION_CHOOSER.equals(asked.getAction())) {
			return;
		} else if ("cancel".equals(System.getProperty("start.gallery"))) {
			System.out.println("start: gallery cancelled");
			Shadows.shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
		} else {
			Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2");
			byte[] picture = picture(480, 480, Color.rgb(40, 120, 200));
			Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));
			System.out.println("start: gallery picks " + picked + " (" + picture.length + " bytes)");
			Shadows.shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
		}
	}

	/** A picture of one colour, as a JPEG (the photo is wide, the gallery's picture square, to tell them apart). */
	private static byte[] picture(int width, int height, int colour) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The sound engine: its flags that are on, music playing, the effects loaded (name=asset) and the plays of its pool. */
	private static String sound() {
		SoundManager engine = ReflectionHelpers.getField(activity, "engine");
		Object effects = ReflectionHelpers.getField(engine, "soundEffects");
		StringBuilder s = new StringBuilder("sound:").append(Host.fields(engine, false)).append(engine.isMusicPlaying() ? " music playing" : "");
		// the waterfall's ambient player, once made
		Object ambient = ReflectionHelpers.getField(engine, "ambientPlayer");
		if (ambient != null) s.append(((android.media.MediaPlayer) ReflectionHelpers.getField(ambient, "player")).isPlaying() ? " ambient playing" : " ambient paused");
		if (effects == null) return s.toString();
		Map<?, ?> paths = ReflectionHelpers.getField(engine, "soundPaths");
		s.append(" effects");
		for (Object name : ((Map<?, ?>) ReflectionHelpers.getField(engine, "soundIds")).keySet()) s.append(' ').append(name).append('=').append(paths.get(name));
		return s.append(", played ").append(((List<?>) ReflectionHelpers.getField(Shadows.shadowOf((SoundPool) ReflectionHelpers.getField(effects, "soundPool")), "playedSounds")).size()).toString();
	}

	/** Frames drawn as the GL thread would, for about the given time. */
	private void frames(int ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// the shared bar's stopwatch runs on only when the bar is painted
			Object stopwatch = ReflectionHelpers.getField(WindowPanel.sharedHelper, "timer");
			long painted = ReflectionHelpers.getField(stopwatch, "start");
			canvas.onDrawFrame(null);
			long now = ReflectionHelpers.getField(stopwatch, "start");
			String at = WindowPanel.sharedHelper.position + "/" + WindowPanel.sharedHelper.limit;
			if (C_Canvas.currentTarget != null && painted != now && !mapLoading.toString().endsWith(" " + at)) {
				mapLoading.append(mapLoading.length() == 0 ? "" : ",").append(' ').append(at);
			}
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			try {
				device();
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The screen stack, top last, with the widgets of each screen. */
	private static void show(String when) throws Exception {
		ScreenStack stack = GameController.instance.screenStack;
		Field field = ScreenStack.class.getDeclaredField("screens");
		field.setAccessible(true);
		List<?> screens = (List<?>) field.get(stack);
		StringBuilder out = new StringBuilder("== " + when + ": connected=" + GameController.instance.isConnected() + ", "
				+ screens.size() + " screen(s)\n");
		Object[] shown = screens.toArray();
		for (int i = 0; i < shown.length; i++) {
			// the screens under the top in one line each, the top with its widgets
			if (i < shown.length - 1) out.append("  ").append(shown[i].getClass().getSimpleName()).append(" (under the top)\n");
			else Host.print(out, shown[i], "  ");
		}
		// the loading view a window draws while its page is pending: its progress and the bar drawn for it
		if (shown.length > 0 && shown[shown.length - 1] instanceof WindowPanel) {
			Field content = WindowPanel.class.getDeclaredField("content"), progress = WindowPanel.class.getDeclaredField("progress");
			content.setAccessible(true);
			progress.setAccessible(true);
			SlideBar bar = WindowPanel.sharedHelper;
			if (((FrameView) content.get(shown[shown.length - 1])).isPending()) out.append("  loading view: progress=").append(progress.get(null))
					.append(", bar [").append(bar.posX).append(',').append(bar.posY).append(' ').append(bar.width).append('x').append(bar.height)
					.append("] at ").append(bar.position).append('/').append(bar.limit).append('\n');
		}
		// the GL texture of each atlas the canvas draws its text and images from (page or overlay number=texture id)
		Field batch = Platform.graphics.SimpleGraphics.class.getDeclaredField("primitives");
		batch.setAccessible(true);
		AtlasManager atlases = ((TextBatch) batch.get(GameController.instance.screenInfo)).glyphCache;
		out.append("  atlas textures:");
		for (int i = 0; i < 45; i++) if (atlases.getPageTexture(i) != 0) out.append(' ').append(i).append('=').append(atlases.getPageTexture(i));
		out.append('\n');
		// the bar a map view draws while its scene loads, where it was painted during the step
		if (mapLoading.length() > 0) {
			SlideBar bar = WindowPanel.sharedHelper;
			out.append("  map loading: bar [").append(bar.posX).append(',').append(bar.posY).append(' ').append(bar.width).append('x').append(bar.height)
					.append("] painted at").append(mapLoading).append('\n');
			mapLoading.setLength(0);
		}
		// the buttons floating over a map view (the panel a world cell opens, the world map's route element)
		Field floating = C_Canvas.class.getDeclaredField("widgets");
		floating.setAccessible(true);
		for (Object button : ((List<?>) floating.get(null)).toArray()) Host.print(out, button, "  floating ");
		System.out.print(out.append("  ").append(sound()).append('\n'));
	}
}
