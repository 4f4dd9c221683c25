/*
 * Posts status-bar notifications and groups them by type code. For a type other than -1, the type
 * serves as both notification ID and PendingIntent request code, so a new notification replaces
 * the old one. While the earlier notification is still outstanding, a per-type counter turns the
 * text into a running total. Whether it is outstanding is detected through a PolarActivity
 * PendingIntent that NotificationReceiver cancels on tap or dismissal. Type -1 notifications get
 * increasing IDs and stand alone. All counters are static state shared across calls.
 */
package stuffs.gcmutils;

import app.message.ObjectList;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import com.fenix.legacy.PolarActivity;
import com.fenix.legacy.R;


public final class Notifier {
    /**
     * Next ID for type -1 notifications; it only grows, so each such notification is kept
     * separately.
     */
    private static int notificationId = 0;

    /**
     * Counters start at 1 because the first notification of a group shows its own text; the second
     * one raises the count to 2.
     */
    private static int expeditionCount = 1;
    private static int upgradeCount = 1;
    private static int buildCount = 1;
    private static int attackCount = 1;

    private static int reportCount = 1;
    private static int acquaintanceCount = 1;
    private static int messageCount = 1;

    /**
     * With reset, the counter for the type goes back to 1 and null is returned; otherwise the
     * counter is incremented and a summary text is built. Unknown types such as -1 or 904 return
     * null and change nothing. Example: a second report arriving while the first is outstanding
     * raises reportCount from 1 to 2, and the text shows 2.
     */
    private static String notificationText(int type, boolean reset) {
        String notificationText = null;
        try {
            switch (type) {
                case (900):
                    if (reset) {
                        messageCount = 1;
                    }
                    else {
                        messageCount++;
                        notificationText = "Новых сообщений:  " + messageCount;
                    }
                    break;
                case (901):
                    if (reset) {
                        acquaintanceCount = 1;
                    }
                    else {
                        acquaintanceCount++;
                        notificationText = "Сообщений в знакомствах:  " + acquaintanceCount;
                    }
                    break;
                case (902):
                    if (reset) {
                        reportCount = 1;
                    }
                    else {
                        reportCount++;
                        notificationText = "Новых отчетов: " + reportCount;
                    }
                    break;
                case (903):
                    if (reset) {
                        attackCount = 1;
                    }
                    else {
                        attackCount++;
                        notificationText = "Новых атак: " + attackCount;
                    }
                    break;
                case (905):
                    if (reset) {
                        buildCount = 1;
                    }
                    else {
                        buildCount++;
                        notificationText = "Завершено построек: " + buildCount;
                    }
                    break;
                case (906):
                    if (reset) {
                        upgradeCount = 1;
                    }
                    else {
                        upgradeCount++;
                        notificationText = "Завершено улучшений: " + upgradeCount;
                    }
                    break;
                case (910):
                    if (reset) {
                        expeditionCount = 1;
                    }
                    else {
                        expeditionCount++;
                        notificationText = "Экспедиций ожидают: " + expeditionCount;
                    }
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return notificationText;
    }


    /**
     * Reads the message at index 0, an optional type at 1 and an optional header at 2. A
     * one-element list gives type -1 and the app name as title.
     */
    public static void showFromBundle(Context context, ObjectList objectList) {
        try {
            String message = objectList.getStringAt(0);
            int key = -1;
            String header = null;
            if (objectList.size() > 1) {
                key = objectList.getIntValueAt(1);
                if (objectList.size() > 2) {
                    header = objectList.getStringAt(2);
                }
            }
            showNotification(context, header, message, key);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showNotification(Context context, String heading, String text, int type) {
        try {
            long now = System.currentTimeMillis();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            // When a notification of this type is still outstanding, the text is replaced by the
            // running count; when none is, the counter is reset and the given text is shown
            // unchanged.
            if (type != -1) {
                if (hasPendingBrowserIntent(context, type)) {
                    String modText = notificationText(type, false);
                    if (modText != null) {
                        text = modText;
                        Log.e("MESSAGE", "==> " + text);
                    }
                }
                else {
                    notificationText(type, true);
                    Log.e("MESSAGE", "==> " + text);
                }
            }
            else {
                Log.e("TYPE -1", "==> " + text);
            }

            Notification notification = new Notification(R.drawable.icon, text, now);


            String title;
            if (heading == null) {
                title = context.getString(R.string.app_name);
            }
            else {
                title = heading;
            }

            // This PolarActivity PendingIntent, keyed by type, is the marker that
            // hasPendingBrowserIntent looks for. The content intent is replaced by the broadcast
            // below, so a tap goes through NotificationReceiver.
            Intent notificationIntent = new Intent(context, PolarActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, type, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, title, text, intent);

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Dismissal and tap share the type as request code but differ in action, so they
            // resolve to two separate broadcast PendingIntents. Both carry the type for
            // NotificationReceiver.
            Intent delIntent = new Intent(context, NotificationReceiver.class);
            delIntent.putExtra("type", type);
            delIntent.setAction("delete");

            PendingIntent delPIntent = PendingIntent.getBroadcast(context, type, delIntent, 0);
            notification.deleteIntent = delPIntent;

            Intent contentIntent = new Intent(context, NotificationReceiver.class);
            contentIntent.putExtra("type", type);
            contentIntent.setAction("start_twwk");
            PendingIntent contentPIntent = PendingIntent.getBroadcast(context, type, contentIntent, 0);
            notification.contentIntent = contentPIntent;


            // Using the type as ID makes a new grouped notification replace the previous one of
            // that type.
            if (type == -1) {
                int notifyID = notificationId++;
                notificationManager.notify(notifyID, notification);
            } else {
                notificationManager.notify(type, notification);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * FLAG_NO_CREATE returns null instead of creating one, so this only reports whether a
     * PolarActivity PendingIntent with this request code exists. Intent matching ignores extras
     * and flags, so it finds the one showNotification made. Any exception counts as not pending.
     */
    private static boolean hasPendingBrowserIntent(Context context, int type) {
        boolean pendingExists = false;
        try {
            Intent baseIntent = new Intent(context, PolarActivity.class);
            PendingIntent basePIntent = PendingIntent.getActivity(context, type, baseIntent, PendingIntent.FLAG_NO_CREATE);
            if (basePIntent != null) {
                pendingExists = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return pendingExists;
    }
}
