package com.wellanex.onthego.utils.fcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wellanex.onthego.MainActivity;
import com.wellanex.onthego.R;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;

import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * Turns data-message payloads into visible notifications and updates the unread and badge
 * counters.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Notification";
    /**
     * These static fields are shared by every service instance. A null TabActivity means the
     * counters go to UserPref instead.
     */
    private static TabActivity mTabActivity;
    private static MessageActivity mMessageActivity;

    public static void setTabActivity(TabActivity activity) {
        mTabActivity = activity;
    }

    public static void setMessageActivity(MessageActivity messageActivity) {
        mMessageActivity = messageActivity;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            try {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                Log.d(TAG, "Message payload: " + remoteMessage.getData().get("payload"));
                Log.d(TAG, "payload type: " + remoteMessage.getData().get("payload").getClass().getName());

                NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);

                // The payload arrives as a JSON string under "payload". If it does not parse,
                // nothing is shown or counted.
                JSONObject json = JsonUtils.createJSONObject(remoteMessage.getData().get("payload"));
                if (json == null)
                    return;

                // Silent messages stop here: no notification is posted and no counter changes.
                boolean silent = JsonUtils.getJSONBoolean(json, "silent");
                if (silent)
                    return;

                int type = JsonUtils.getJSONInt(json, "type");
                int postId = JsonUtils.getJSONInt(json, "post_id");
                int commentId = JsonUtils.getJSONInt(json, "comment_id");
                // Type 11 ends here. Type 10 continues and later marks chat as available.
                if (type == 11 || type == 10) {
                    // Type 11 produces no visible notification
                    if (type == 11) {
                        return;
                    }
                }

                int createdBy = JsonUtils.getJSONInt(json, "created_by");
                Intent intent;
                // Macros.mLaunched decides whether the tap opens TabActivity or starts from
                // MainActivity.
                if (Macros.mLaunched)
                    intent = new Intent(this, TabActivity.class);
                else
                    intent = new Intent(this, MainActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("post_id", postId);
                intent.putExtra("comment_id", commentId);
                intent.putExtra("created_by", createdBy);
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP with
                // SINGLE_TOP reuses an existing instance rather than stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // This id is both the notification id and the PendingIntent request code.
                // Different ids keep notifications and their extras apart, so a new one does not
                // replace an older one.
                int notification_id = (int) new Date().getTime();

                // ONE_SHOT lets the intent fire only once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_notification) // notification icon
                        .setContentTitle("SCHOOOL") // title for notification
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(remoteMessage.getData().get("msg")))
                        .setContentText(remoteMessage.getData().get("msg")); // message for notification

                // The large icon is set only on KitKat and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
                }

                mBuilder.setContentIntent(contentIntent);
                mBuilder.setAutoCancel(true);
                mBuilder.setLights(getResources().getColor(R.color.default_blue), 1000, 1000);

                notificationManager.notify(notification_id, mBuilder.build()); // Post a notification
                UserPref pref = new UserPref(this);

                // A registered TabActivity keeps its own count. Otherwise unread and badge totals
                // are stored in UserPref.
                if (mTabActivity != null) {
                    mTabActivity.incrementNotiCount();

                    if (type == 10) {
                        mTabActivity.setChatAvailable();
                        pref.setChatAvailable(true);
                    }
                } else {
                    pref.setUnreadNoti(pref.getUnreadNoti() + 1);
                    pref.setBadgeCount(pref.getBadgeCount() + 1);
                }

                // The badge always shows the stored count. Zero or below removes it.
                int count = pref.getBadgeCount();

                if (count > 0)
                    ShortcutBadger.applyCount(getApplicationContext(), count);
                else
                    ShortcutBadger.removeCount(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification payload is only logged here; nothing is displayed for it.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


    }
}
