/*
 * Watches the VK login WebView for the OAuth redirect to blank.html. On success it stores the
 * session in SocialManager preferences, returns to the game canvas and posts any waiting post. On
 * failure it returns to the canvas and passes the post ID and source to
 * StatsReporter.reportResult.
 */
package stuffs.social;

import android.graphics.Bitmap;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenix.legacy.R;

import start.MainActivity;

final class VkWebViewClient extends WebViewClient {
    final VkAuthorizer authorizer;

    VkWebViewClient(VkAuthorizer prm_authorizer) {
        super();
        authorizer = prm_authorizer;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Only URLs starting with the redirect address are handled; every other page loads
        // normally.
        if (url.startsWith(VkAuthorizer.address("vk.oauth", R.string.vk_oauth) + "/blank.html")) {
            if (authorizer.parseToken(url)) {
                try {
                    if (authorizer.accessToken != null) {
                        SocialManager.savePref("vk_access_token", authorizer.accessToken);
                    }
                    if (authorizer.userId != null) {
                        SocialManager.savePref("vk_user_id", authorizer.userId);
                    }
                    if (authorizer.expiresAt != -1) {
                        SocialManager.savePref("vk_expires", String.valueOf(authorizer.expiresAt));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // actions that must be performed after parsing of vk token
                try {
                    // The canvas is restored, then the WebView is destroyed and cookie syncing
                    // stopped, undoing the setup done in authorize.
                    MainActivity.activeInstance.startCanvas();
                    authorizer.webView.destroy();
                    CookieSyncManager.getInstance().stopSync();

                    // parseToken has just set a future expiry, so postWall posts directly instead
                    // of authorizing again; the pending fields are cleared afterwards.
                    if (authorizer.pending && authorizer.pendingPost != null) {
                        authorizer.postWall(authorizer.pendingPost);
                        authorizer.pending = false;
                        authorizer.pendingPost = null;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // actions that must be performed after a failed parsing of vk token
                try {
                    MainActivity.activeInstance.startCanvas();
                    authorizer.webView.destroy();
                    CookieSyncManager.getInstance().stopSync();

                    int reportedId = -1;
                    // The source marks this report as coming from the VK flow; reportedId stays -1
                    // when no post was waiting.
                    byte reportedSource = SocialManager.VK;
                    if (authorizer.pending && authorizer.pendingPost != null) {
                        reportedId = authorizer.pendingPost.getId();
                    }
                    StatsReporter.reportResult(reportedId, reportedSource);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
