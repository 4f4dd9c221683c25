/*
 * Handles GCM registration and incoming push payloads. register checks device prerequisites, then
 * either starts a fresh registration through GcmRegistrar or sends the stored registration ID
 * again through TokenSender. A newly issued ID reaches TokenSender from b(String). Incoming
 * intents are mapped from their first recognised extra key to a Notifier type code, and that code
 * decides whether notifications of that kind are grouped and counted or each posted separately.
 * The remaining overrides only log.
 */
package stuffs.gcmutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {


    public GCMIntentService() {
        // GcmRegistrar registers with this same sender literal.
        super("YOUR_GCM_SENDER_ID");
    }


    /**
     * Any failure is caught below and only printed, including the UnsupportedOperationException
     * thrown for old devices or a missing com.google.android.gsf package, so callers get no signal
     * that registration was skipped.
     */
    public static void register(Context context) {
        try {
            String prvRegId = "";
            boolean prvVerMatch = false;
            {
                // API level 8 is the minimum; below it the method stops before any GCM call.
                final int currentApiVersion = Build.VERSION.SDK_INT;
                if (currentApiVersion < 8) {
                    throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + currentApiVersion + ")");

                }
                PackageManager packMan = context.getPackageManager();
                try {
                    packMan.getPackageInfo("com.google.android.gsf", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
                }
                GCMRegistrar.a(context);
                prvRegId = GCMRegistrar.getRegistrationId(context);
                // Compares the current versionCode with the one GcmRegistrar last saved. The
                // stored default is 0, so on a first run versionCode 3 is compared with 0 and
                // registration is forced.
                prvVerMatch = (AppVersions.getVersionCode(context) == context.getSharedPreferences("application_version", Context.MODE_PRIVATE).getInt("application_version_code", 0));
            }
            // A new registration is requested when no ID is stored (empty string) or the app
            // version changed since the last registration; otherwise the existing ID is sent to
            // the server again.
            if (prvRegId.equals("") || !prvVerMatch) {
                // The constructor runs the registration immediately on this thread, and the
                // instance is not kept.
                new GcmRegistrar(context);
            }
            else {
                Log.v("SENDING ALREADY REGISTERED", "yep!");
                TokenSender.sendKey(prvRegId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the first known extra key in this fixed order and maps it to a Notifier type. Types 900
     * to 906 and 910 are grouped per type, while -1 kinds each get their own notification. If two
     * known keys are present, only the earlier one is used.
     */
    @Override
    protected final void a(Context context, Intent intent) {
        Log.i("GCMIntentService", "Received new message");


        String message = null;
        String caption = null;
        int key = -1;
        if (intent.getExtras().containsKey("message")) {
            message = intent.getExtras().getString("message");
            key = 900;
        } else if (intent.getExtras().containsKey("message_acq")) {
            message = intent.getExtras().getString("message_acq");
            key = 901;
        } else if (intent.getExtras().containsKey("report")) {
            message = intent.getExtras().getString("report");
            key = 902;
        } else if (intent.getExtras().containsKey("attack")) {
            message = intent.getExtras().getString("attack");
            key = 903;
        } else if (intent.getExtras().containsKey("warehouses")) {
            message = intent.getExtras().getString("warehouses");
            key = -1;
        } else if (intent.getExtras().containsKey("built")) {
            message = intent.getExtras().getString("built");
            key = 905;
        } else if (intent.getExtras().containsKey("upgraded")) {
            message = intent.getExtras().getString("upgraded");
            key = 906;
        } else if (intent.getExtras().containsKey("distribution")) {
            message = intent.getExtras().getString("distribution");
            key = -1;
        } else if (intent.getExtras().containsKey("news")) {
            message = intent.getExtras().getString("news");
            key = -1;
        } else if (intent.getExtras().containsKey("present_reputation")) {
            message = intent.getExtras().getString("present_reputation");
            key = -1;
        } else if (intent.getExtras().containsKey("expedition")) {
            message = intent.getExtras().getString("expedition");
            key = 910;
        } else if (intent.getExtras().containsKey("units")) {
            message = intent.getExtras().getString("units");
            key = -1;
        } else if (intent.getExtras().containsKey("reward")) {
            message = intent.getExtras().getString("reward");
            key = -1;
        } else if (intent.getExtras().containsKey("news_alliance")) {
            message = intent.getExtras().getString("news_alliance");
            key = -1;
        } else if (intent.getExtras().containsKey("admin")) {
            message = intent.getExtras().getString("admin");
            key = -1;
        } else if (intent.getExtras().containsKey("account_info")) {
            message = intent.getExtras().getString("account_info");
            key = -1;
        } else {
            message = null;
        }


        // The optional topic extra becomes the notification title; without it, Notifier falls back
        // to the app name.
        if (intent.getExtras().containsKey("topic")) {
            caption = intent.getExtras().getString("topic");
        }

        // Payloads with none of the recognised keys are only logged and not shown.
        if (message != null) {
            Notifier.showNotification(context, caption, message, key);
        } else {
            Log.v("GCM ERROR", "I DO NOT KNOW THIS KEY");
        }
    }


    @Override
    protected final void a() {
        Log.i("GCMIntentService", "Received deleted messages notification");
    }


    @Override
    protected final void a(String message) {
        Log.i("GCMIntentService", "Received error: " + message);
    }


    @Override
    protected final void b() {
        Log.i("GCMIntentService", "Device unregistered");
    }


    /**
     * Forwards the newly issued registration ID to the server through TokenSender, which waits
     * briefly for a game connection.
     */
    @Override
    protected final void b(String registrationId) {
        Log.i("GCMIntentService", "Device registered");
        Log.v("now I have GCM key", "yeah..");
        TokenSender.sendKey(registrationId);
    }
}
