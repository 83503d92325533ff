package ai.message.service;

import ai.message.constants.Constants;

import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.format.DateUtils;

/**
 * Declaring a notification listener lists the app in enabled_notification_listeners once the user
 * grants notification access. When connected it hides (snoozes, Android 8.0+) the clipboard
 * service's ongoing notification.
 */
public class NotificationHideService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        for (StatusBarNotification notification : getActiveNotifications()) {
            if (notification.getPackageName().equals(getPackageName())
                    && notification.getId() == Constants.NOTIFICATION_ONGOING) {
                snoozeNotification(notification.getKey(), DateUtils.YEAR_IN_MILLIS);
            }
        }
    }
}
