/*
 * Drives the two photo paths of a frame view under Robolectric: a camera capture whose picture is
 * read back from the file the media provider handed out, and a gallery pick read through the
 * content resolver. setUp sizes the activity's canvas to 480x800, gives it a new GameController
 * with a matching screen, and points the shared message sink at the sent list. restore puts the
 * earlier controller and sink back. Each test fires a camera event at the frame, answers the
 * started activity with RESULT_OK, then checks the last message sent and the frame's size after a
 * paint.
 */
package Platform.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.event.EventType;
import app.main.GameController;
import app.message.ByteBlob;
import app.message.ClipCanvas;
import app.message.Node2;
import app.resource.ResourceManager;
import app.ui.layout.FrameView;

import Platform.graphics.ScaledBitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import start.MainActivity;
import starts.MediaStoreHost;

@RunWith(RobolectricTestRunner.class)
public class CameraUploadTest {
	private MainActivity activity;
	/**
	 * Collects what the code under test hands to Node2.sharedRef; assertUploadedAndShown reads its
	 * last entry.
	 */
	private final List<Node2> sent = new ArrayList<Node2>();
	private FrameView frame;
	private GameController priorController;
	private app.event.Layoutable priorRef;

	@Before
	public void setUp() {
		// Set before the activity is built, so its startup sees a local address.
		System.setProperty("game.server", "socket://localhost:1");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.Browser.C_Canvas canvas = (Platform.Browser.C_Canvas) Shadows.shadowOf(activity).getContentView();
		canvas.onSurfaceChanged(null, 480, 800);
		// Saved before the new controller and sink replace them, so restore can put them back.
		priorController = GameController.instance;
		priorRef = Node2.sharedRef;
		// the controller of this canvas, with its screen (an earlier test's may still stand)
		ClipCanvas screen = new ClipCanvas(800);
		screen.setSize(480, 800);
		// Built after the clip canvas has been sized to 480x800, so the controller's screen
		// matches the surface.
		new GameController(canvas).onScreenRotation(screen);
		Node2.sharedRef = sent::add;
		frame = new FrameView();
		// Type id 7 matches the kind of the camera events the tests send, so the frame takes them
		// as its own.
		frame.typeId = 7;
	}

	/** Leaves the controller and message sink of before (the canvas keeps its own controller for later tests). */
	@After
	public void restore() {
		GameController.instance = priorController;
		Node2.sharedRef = priorRef;
	}

	private static byte[] photo() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A black 1200x900 JPEG. It is wider than the 360 px that the check allows (3/4 of 480),
		// so showing it needs scaling down.
		ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The upload reached the server link, and the frame shows "!!Camera" fitted into 3/4 of the view. */
	private void assertUploadedAndShown() {
		// The upload is taken as the last message sent, since other messages may come before it.
		Node2 upload = sent.get(sent.size() - 1);
		assertEquals(EventType.CAMERA_KIND, upload.kind);
		assertEquals(EventType.DATA, upload.code);
		assertTrue(((ByteBlob) upload.payload).bytes.length > 0);
		ScaledBitmap image = ResourceManager.INSTANCE.loadImage("!!Camera", false);
		assertNotNull(image);
		// A paint lays the frame out around the picture. Its width must equal the image's x size,
		// and both sides must stay within 3/4 of 480x800, that is 360 by 600.
		frame.handleEvent(new Node2(GameController.instance, 0, EventType.CODE_PAINT, GameController.instance.screenInfo));
		assertEquals(image.getX(), frame.width);
		assertTrue(frame.width <= 360 && frame.height <= 600);
	}

	@Test
	public void cameraPhotoIsReadFromItsFileAndUploaded() throws Exception {
		// Declares a camera and registers a media provider, so the camera path can start a capture
		// and get a file to write to.
		Shadows.shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		frame.handleEvent(new Node2(7, EventType.CODE_CAMERA_LISTENER, null));

		ShadowActivity shadow = Shadows.shadowOf(activity);
		// The capture request started for a result; its intent is answered below.
		Intent request = shadow.peekNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", request.getAction());
		// MediaStoreHost.scanned is the path the provider gave out. The photo is written there
		// before the result arrives, as a camera app would.
		File file = new File(MediaStoreHost.scanned);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(photo());
		}
		// RESULT_OK with no data intent, so the picture has to come from the file.
		shadow.receiveResult(request, Activity.RESULT_OK, null);
		assertUploadedAndShown();
	}

	@Test
	public void galleryPickIsReadThroughTheContentResolver() throws Exception {
		frame.handleEvent(new Node2(7, EventType.CODE_CAMERA_HANDLER, null));

		ShadowActivity shadow = Shadows.shadowOf(activity);
		// The gallery request is a chooser, and its wrapped EXTRA_INTENT is the ACTION_PICK.
		Intent chooser = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		byte[] bytes = photo();
		// The shadow resolver serves these bytes for the picked URI, so the upload is read through
		// the content resolver.
		Shadows.shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertUploadedAndShown();
	}
}
