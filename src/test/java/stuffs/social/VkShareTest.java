/*
 * Checks MainActivity's VK share flow against a local VK server object; system properties point
 * the OAuth and API addresses at it. A post with no valid session opens the sign-in page in the
 * activity's web view. The test feeds that web view's client the redirect, which stores the token
 * and user id in the social preferences, brings the canvas back and posts to the wall. A failed
 * sign-in or a rejected post is reported to the game server, and the test catches those messages
 * in a list through Node2.sharedRef.
 */
package stuffs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import app.message.Node2;
import app.message.value.IntValue;

import com.fenix.legacy.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import Platform.Browser.C_Canvas;
import start.MainActivity;
import vk.VkStandIn;

@RunWith(RobolectricTestRunner.class)
public class VkShareTest {
	private VkStandIn vk;
	private app.event.Layoutable priorRef;
	private MainActivity activity;
	/**
	 * setUp makes the shared sink add to this list after the activity is built.
	 */
	private final List<Node2> sent = new ArrayList<Node2>();

	@Before
	public void setUp() throws Exception {
		// address() is the base URL that both the sign-in and the API properties point at.
		vk = new VkStandIn(0);
		System.setProperty("vk.oauth", vk.address());
		System.setProperty("vk.api", vk.address());
		System.setProperty("game.server", "socket://localhost:1");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		priorRef = Node2.sharedRef;
		Node2.sharedRef = sent::add;
	}

	@After
	public void tearDown() {
		vk.stop();
		Node2.sharedRef = priorRef;
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("social", Context.MODE_PRIVATE);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Running the main looper at each step lets work posted to the UI thread happen while
			// the test waits.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Posts through the activity; with no valid session the sign-in page opens in the web view. */
	private WebView post(SharePost post) {
		MainActivity.postEvent(post);
		// The looper runs once so the posted work has happened before the web view is looked up.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		WebView web = activity.findViewById(R.id.webView);
		return web;
	}

	/** The failure report the game server gets: the post id, from VK (2). */
	private void assertReported(int postId) {
		Node2 report = sent.get(sent.size() - 1);
		assertEquals(2, report.code);
		assertEquals(postId, ((IntValue) report.payload).value);
	}

	@Test
	public void signInThroughTheRedirectThenTheWallPost() throws Exception {
		WebView web = post(new SharePost(2, 11, "Hello from the castle", null, null));
		String page = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith(vk.address() + "/authorize?"));

		// the web view's part: the sign-in page redirects to blank.html with the token in its fragment
		HttpURLConnection signIn = (HttpURLConnection) new URL(page).openConnection();
		signIn.setInstanceFollowRedirects(false);
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, signIn.getHeaderField("Location"), null);

		assertTrue(Shadows.shadowOf(activity).getContentView() instanceof C_Canvas);
		// The token and user id are read from that fragment: token1 and 1.
		assertEquals("token1", prefs().getString("vk_access_token", null));
		assertEquals("1", prefs().getString("vk_user_id", null));
		await(() -> !vk.posts.isEmpty());
		assertEquals(Arrays.asList("Hello from the castle"), vk.posts);

		// the session is kept: the next post goes straight to the wall
		MainActivity.postEvent(new SharePost(2, 12, "Second", null, null));
		await(() -> vk.posts.size() == 2);
		assertEquals("Second", vk.posts.get(1));
		// No failure report was sent for either post.
		assertTrue(sent.isEmpty());
	}

	@Test
	public void anExpiredSessionSignsInAgainAndADenialIsReported() throws Exception {
		SocialManager.savePref("vk_access_token", "token1");
		SocialManager.savePref("vk_user_id", "1");
		// An expiry of 1000 ms since the epoch is long past, so the post clears the stored token
		// and opens sign-in.
		SocialManager.savePref("vk_expires", "1000");
		WebView web = post(new SharePost(2, 21, "Late", null, null));
		assertNull(prefs().getString("vk_access_token", null));
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith(vk.address() + "/authorize?"));

		// The redirect carries error=access_denied instead of a token, so the canvas comes back
		// and post id 21 is reported.
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, vk.address() + "/blank.html#error=access_denied", null);
		assertTrue(Shadows.shadowOf(activity).getContentView() instanceof C_Canvas);
		assertReported(21);
	}

	@Test
	public void aRejectedWallPostIsReported() throws Exception {
		SocialManager.savePref("vk_access_token", "revoked");
		SocialManager.savePref("vk_user_id", "1");
		// The session is valid for another hour, so no sign-in opens; the post with the revoked
		// token never reaches the wall and is reported.
		SocialManager.savePref("vk_expires", String.valueOf(System.currentTimeMillis() + 3600000L));
		MainActivity.postEvent(new SharePost(2, 31, "Rejected", null, null));
		await(() -> !sent.isEmpty());
		assertTrue(vk.posts.isEmpty());
		assertReported(31);
	}
}
