/*
 * Holds a VK session and posts to a VK wall with it. authorize opens the VK OAuth page in a
 * WebView inside MainActivity. VkWebViewClient catches the redirect, has parseToken fill the
 * token, user ID and expiry fields, and then posts any pending post. postWall posts directly while
 * the token is unexpired; otherwise it clears the stored session and authorizes again with the
 * post kept pending. The fields are package-visible and shared with VkWebViewClient.
 */
package stuffs.social;

import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenix.legacy.R;

import java.net.URL;
import java.net.URLEncoder;

import start.MainActivity;

public final class VkAuthorizer {
    String userId;
    String accessToken;
    /**
     * Absolute expiry in epoch milliseconds; it is set to -1 when the session is cleared, which
     * postWall treats as expired.
     */
    long expiresAt;
    private URL authUrl;
    WebView webView;

    /**
     * Set when authorize is given a post; VkWebViewClient posts it after a successful login and
     * then clears both fields.
     */
    boolean pending;
    SharePost pendingPost;

    public VkAuthorizer(String access, String uid, long exp) {
        try {
            accessToken = access;
            userId = uid;
            expiresAt = exp;
            pending = false;
            pendingPost = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A VK address: the system property, else the string resource (this machine, where the VK stand-in answers). */
    static String address(String property, int resource) {
        return System.getProperty(property, MainActivity.activeInstance.getString(resource));
    }

    // Reads access_token, expires_in and user_id from the redirect URL fragment
    boolean parseToken(String url) {
        // Parameters are read by position, not by name: after the '#' come the token, then
        // expires_in in seconds, then the user ID. Example: abc, 86400 and 42 give userId 42 and
        // expiresAt = now + 86,400,000 ms. A denied request or any parse error returns false, and
        // fields assigned before the error keep their new values.
        boolean success = false;
        try {
            if (!url.contains("error=access_denied")) {
                String urlSplit = url.split("#")[1];
                String[] splat = urlSplit.split("&");
                accessToken = splat[0].split("=")[1];
                userId = splat[2].split("=")[1];
                expiresAt = Long.valueOf(splat[1].split("=")[1]) * 1000 + System.currentTimeMillis();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Picture and link attachments are joined by a comma, so picture p and link l give
     * attachments=p,l&message=... Only the message is URL-encoded. Returns null if building fails,
     * for example on a null message.
     */
    private String buildPostUrl(SharePost sharePost) {
        String postUrl = null;
        try {
            StringBuilder postUrl2 = new StringBuilder();

            postUrl2.append(address("vk.api", R.string.vk_api)).append("/method/wall.post.xml?");
            if (sharePost.getPictureUrl() != null || sharePost.getLinkUrl() != null) {
                postUrl2.append("attachments=");
                if (sharePost.getPictureUrl() != null) {
                    postUrl2.append(sharePost.getPictureUrl());
                    if (sharePost.getLinkUrl() != null) {
                        postUrl2.append(",").append(sharePost.getLinkUrl());
                    }
                } else {
                    postUrl2.append(sharePost.getLinkUrl());
                }
                postUrl2.append("&");
            }
            postUrl2.append("message=").append(URLEncoder.encode(sharePost.getMessage(), "UTF-8"));
            postUrl2.append("&access_token=").append(accessToken);

            postUrl = postUrl2.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postUrl;
    }

    /**
     * A null post leaves any earlier pending post in place. If the URL cannot be built, authUrl
     * keeps its previous value; if that is null, the final loadUrl throws and the exception is
     * caught here.
     */
    public final void authorize(SharePost sharePost) {
        try {
            if (sharePost != null) {
                pending = true;
                pendingPost = sharePost;
            }
            try {
                StringBuilder urlStr = new StringBuilder();
                urlStr.append(address("vk.oauth", R.string.vk_oauth)).append("/authorize?");
                urlStr.append("client_id=YOUR_VK_APP_ID&");
                urlStr.append("scope=notify,status,wall&");
                urlStr.append("redirect_uri=").append(address("vk.oauth", R.string.vk_oauth)).append("/blank.html&");
                urlStr.append("display=touch&");
                // response_type=token makes VK return the token in the fragment of the blank.html
                // redirect, which VkWebViewClient watches for.
                urlStr.append("response_type=token");

                authUrl = new URL(urlStr.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                MainActivity.activeInstance.suspendActivity();

                // The game view is replaced by the WebView layout; VkWebViewClient calls
                // startCanvas to switch back once the redirect arrives.
                MainActivity.activeInstance.setContentView(R.layout.wv);
                CookieSyncManager.createInstance(MainActivity.activeInstance);
                CookieSyncManager.getInstance().startSync();
                webView = (WebView) MainActivity.activeInstance.findViewById(R.id.webView);
                webView.requestFocus(View.FOCUS_DOWN);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setBuiltInZoomControls(true);
                webView.setWebViewClient(new VkWebViewClient(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            webView.loadUrl(authUrl.toURI().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public final boolean isLoggedIn() {
        boolean available = (accessToken != null);
        return available;
    }


    public final void postWall(SharePost sharePost) {
        try {
            // Expiry is checked before login, so an expired or cleared session (expiresAt -1)
            // authorizes again. An unexpired session without a token does nothing.
            if (expiresAt > System.currentTimeMillis()) {
                if (isLoggedIn()) {
                    String url = buildPostUrl(sharePost);
                    String tag = "" + sharePost.getId();
                    (new HttpRequestTask()).execute(new String[]{url, null, tag});
                }
            }
            else {
                try {
                    // Both the stored preferences and the in-memory fields are cleared, and
                    // authorize then keeps this post pending until login completes.
                    SocialManager.clearPref("vk_access_token");
                    SocialManager.clearPref("vk_user_id");
                    SocialManager.clearPref("vk_expires");
                    accessToken = null;
                    userId = null;
                    expiresAt = -1;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                authorize(sharePost);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
