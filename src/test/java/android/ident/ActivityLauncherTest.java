/*
 * Checks an ActivityLauncher request made while the static requestCounter stands at 99999. The
 * gallery pick it starts carries request code 0, and dispatching its result hands the picked
 * content's bytes to the listener once. A second dispatch with the same code returns false and
 * calls no listener.
 */
package android.ident;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

	@Test
	public void theRequestAtTheCounterWrapIsAnsweredOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<ActivityResultListener> done = new ArrayList<ActivityResultListener>();
		// From 99999 the next request wraps around to code 0, as asserted below.
		ActivityLauncher.requestCounter = 99999;
		new ActivityLauncher(activity).pickFromGallery(done::add);

		ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/9");
		// The content resolver serves three bytes for the picked URI, and the listener reads them
		// through IntentByteReader.
		Shadows.shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		Intent data = new Intent().setData(picked);
		ActivityLauncher.dispatchResult(started.requestCode, Activity.RESULT_OK, data);
		assertEquals(1, done.size());
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((IntentByteReader) done.get(0)).getBytes());
		// The same code is not answered a second time.
		assertFalse(ActivityLauncher.dispatchResult(started.requestCode, Activity.RESULT_OK, data));
		assertEquals(1, done.size());
	}
}
