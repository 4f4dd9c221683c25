/*
 * Launches Android activities and routes their results back to callers. startRequest tags each
 * launch with a request code and files the caller's AccountCallback, together with an
 * ActivityResultListener, in a static map. dispatchResult later gives the returned intent to that
 * listener and then hands the listener to the callback. The map and the counter are static, so
 * codes stay distinct across all launcher instances.
 */
package android.ident;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;

import app.message.ObjectList;
import app.CrashReport;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class ActivityLauncher {

	private static HashMap pendingRequests = new HashMap();
    static int requestCounter = 0;
    private Activity activity;

    public ActivityLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Skips ids still pending; the counter wraps at 100000.
     */
    private void startRequest(Intent intent, AccountCallback request, ActivityResultListener listener) {
        do {
            requestCounter = (requestCounter + 1) % 100000;
        } while (pendingRequests.containsKey(requestCounter));
        // Registered before launching so dispatchResult can match the result.
        pendingRequests.put(requestCounter, new PendingRequest(this, request, listener));
        activity.startActivityForResult(intent, requestCounter);
    }

    public static boolean dispatchResult(int requestCode, int resultCode, Intent intent) {
        // Codes not issued here return false.
        PendingRequest r = (PendingRequest) pendingRequests.get(requestCode);
        if (r == null) {
            return false;
        }
        // Removing the entry first frees the code for reuse; the listener must parse the result
        // before the callback reads it.
        pendingRequests.remove(requestCode);
        r.listener.onActivityResult(resultCode, intent);
        r.request.onComplete(r.listener);
        return true;
    }

    public final ObjectList getAccountEmails() {
        ObjectList emails = new ObjectList();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        for (Account account : AccountManager.get(activity).getAccounts()) {
            // Keeps only account names that match the email pattern.
            if (emailPattern.matcher(account.name).matches()) {
                emails.addString(account.name);
            }
        }
        return emails;
    }

    public final void capturePhoto(AccountCallback request) {
        try {
            // Without a camera, nothing is launched and request is not called.
            if (activity.getPackageManager().hasSystemFeature("android.hardware.camera")) {
                Uri uri = Uri.fromFile(new File(
                        Environment.getExternalStorageDirectory(), "Pic" + System.currentTimeMillis() + ".jpg"));
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes to this file URI, which UriByteReader reads back.
                intent.putExtra("output", uri);
                intent.putExtra("android.intent.extra.videoQuality", 1);
                startRequest(intent, request, new UriByteReader(uri, activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
		}
	}

	public final void showTextInput(AccountCallback request, String text, boolean password) {
        // Runs on the UI thread; the outcome reaches request as a TextResult and does not pass
        // through the request-code map.
        activity.runOnUiThread(new TextInputDialog(request, text, password));
	}

	public final void openUrl(String url) {
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
	}

	public final void pickFromGallery(AccountCallback request) {
        try {
            // IntentByteReader reads whatever content URI the chosen app returns.
            startRequest(Intent.createChooser(new Intent("android.intent.action.PICK",
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                "Please, select Gallery."),
                request,
                new IntentByteReader(activity));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.logger.logException(e);
		}
	}
}
