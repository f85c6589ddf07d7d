/*
 * Receives the alarm broadcast scheduled by AlermService and, when the alert preference is on,
 * posts a notification that opens MainActivity when tapped. The preference is read again on every
 * delivery, so turning alerts off silences an alarm that is still scheduled.
 */
package org.eldefen.weightlogwidthbodyfat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.R;
import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;

public class AlermReceiver extends BroadcastReceiver {
    /**
     * Extra key that AlermService sets on the broadcast. Its value is logged here and reused as
     * the request code of the notification's PendingIntent.
     */
    public static final String KEY_INTENT_ALERTM_ID = "key_intent_alerm_id";
    public static final int VALUE_INTENT_ALERTM_SETTING = 0;
    /**
     * The value AlermService puts under the key. Value 0 is also what getIntExtra returns below
     * when the extra is missing.
     */
    public static final int VALUE_INTENT_ALERTM_SHOW_NOTICE = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogWrapper.d(this, "onReceive", "");
        int messageId = intent.getIntExtra(KEY_INTENT_ALERTM_ID, 0);
        LogWrapper.d(this, "onReceive", "messageId::" + messageId);

        showNotice(context, intent);
    }

    private void showNotice(Context context, Intent intent) {
        WlPreferenceManager wdPreferenceManager = new WlPreferenceManager(context);

        // A repeating alarm can keep firing after alerts are switched off, so this check is what
        // keeps the notification from showing.
        if (!wdPreferenceManager.getShouldAlerm()) {
            LogWrapper.d(this, "showNotice", "アラーム設定 off");
            return;
        }

        Intent mainActiavityIntent = new Intent(context, MainActivity.class);
        mainActiavityIntent.setAction("intent_action");
        // A receiver's context has no activity task, so launching MainActivity from the
        // notification needs a new task.
        mainActiavityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code comes from the broadcast's id extra. It is 1 when AlermService
        // scheduled the broadcast and 0 if the extra is absent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, intent.getIntExtra(KEY_INTENT_ALERTM_ID, 0), mainActiavityIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(context.getString(R.string.notification_alert_title));
        builder.setContentText(context.getString(R.string.notification_alert_stext));
        builder.setTicker(context.getString(R.string.notification_alert_statysber_text));
        // Auto-cancel removes the notification once it is tapped. DEFAULT_ALL adds the default
        // sound, vibration and lights.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);

        // The notification is posted with the fixed id 0, so each new alert replaces the previous
        // one rather than stacking.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 通知実行
        notificationManager.notify(0, builder.build());
    }
}
