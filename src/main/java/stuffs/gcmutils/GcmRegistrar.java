/*
 * Performs a GCM registration and then records the app versionCode, so GCMIntentService.register
 * can tell when a later app update needs a new registration.
 */
package stuffs.gcmutils;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public final class GcmRegistrar implements Runnable {
    private Context context;

    public GcmRegistrar(Context prmContext) {
        try {
            context = prmContext;
            // run executes synchronously here on the caller's thread; no new thread is started.
            run();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        try {
            Log.v("REGISTERING NEW", "yep!");
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            context.getSharedPreferences("application_version", Context.MODE_PRIVATE).edit().
                    putInt("application_version_code", AppVersions.getVersionCode(context)).commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
