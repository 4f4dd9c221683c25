/*
 * Handles only VK posts, through one VkAuthorizer built on first use from the token, user id and
 * expiry stored in the private "social" preferences. Posts of any other type are ignored.
 */
package stuffs.social;

import android.content.Context;
import android.content.SharedPreferences;

import start.MainActivity;

/** Publishes posts on their network (VK) with the session kept in preferences, and keeps those preferences. */
public final class SocialManager {
	public static final int VK = 2;
	private static final String PREFS = "social";
	private VkAuthorizer vk;

	public void handlePost(SharePost post) {
		if (post.getType() == VK) {
			if (vk == null) {
				String expires = prefs().getString("vk_expires", null);
				// A missing expiry becomes -1, and a non-numeric stored value makes parseLong
				// throw. The authorizer is built once, so values saved later do not reach it.
				vk = new VkAuthorizer(prefs().getString("vk_access_token", null), prefs().getString("vk_user_id", null), expires != null ? Long.parseLong(expires) : -1);
			}
			vk.postWall(post);
		}
	}

	private static SharedPreferences prefs() {
		// Requires MainActivity.activeInstance to be set.
		return MainActivity.activeInstance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void savePref(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void clearPref(String key) {
		prefs().edit().remove(key).commit();
	}
}
