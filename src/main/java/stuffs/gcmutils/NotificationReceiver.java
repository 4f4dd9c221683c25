/*
 * Handles taps and dismissals of notifications posted by Notifier. It cancels the PolarActivity
 * PendingIntent that Notifier created with the same type as request code, so the next notification
 * of that type starts a fresh count. On a tap it also opens PolarActivity.
 */
package stuffs.gcmutils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenix.legacy.PolarActivity;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e("NOTIFICATION -", "n-");
            // Without a type extra the key stays -1, so the lookup below uses request code -1.
            int key = -1;
            if (intent.getExtras().containsKey("type")) {
                key = intent.getExtras().getInt("type");
                intent.getExtras().remove("type");
            }

            Intent baseIntent = new Intent(context, PolarActivity.class);
            PendingIntent basePIntent = PendingIntent.getActivity(context, key, baseIntent, PendingIntent.FLAG_NO_CREATE);
            if (basePIntent != null) {
                basePIntent.cancel();
            }

            if (!intent.getAction().equals("delete") && intent.getAction().equals("start_twwk")) {
                // The new-task flag is needed because the activity is started from a receiver's
                // context rather than from an activity.
                baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(baseIntent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
