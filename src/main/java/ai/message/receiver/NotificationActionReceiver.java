package ai.message.receiver;

import ai.message.App;
import ai.message.constants.Constants;
import ai.message.service.ClipboardMonitorService;
import ai.message.utils.AnalyticsUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class NotificationActionReceiver extends BroadcastReceiver {

    public final String mActivity = this.getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String messageId = intent.getStringExtra(Constants.MESSAGE_ID);


        // Without a MESSAGE_ID the broadcast only logs.
        if (messageId != null) {
            // Setting user_id to 1 is what marks the message as "My Message".
            App.mInstance.mFirestoreRepository.updateMessageField(messageId, "user_id", Constants.USER_ID);
            Toast.makeText(context, "Added as My Message", Toast.LENGTH_SHORT).show();
            
            // Tells the clipboard monitor service through UPDATE_NOTIFICATION to refresh after the
            // change.
            Intent intentService = new Intent(context, ClipboardMonitorService.class);
            intentService.putExtra(Constants.UPDATE_NOTIFICATION, "Update");
            context.startService(intentService);

            AnalyticsUtils.Message(context, "My Message", true);
        }

        Log.d(mActivity, String.valueOf(messageId));
    }

}
