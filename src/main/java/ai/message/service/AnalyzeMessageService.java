package ai.message.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.app.RemoteInput;

public class AnalyzeMessageService extends IntentService {
    public AnalyzeMessageService() {
        super("AnalyzeMessageService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Only ANALYZE_MESSAGE intents are handled. Calling equals on the constant tolerates a
        // null action.
        if ("ANALYZE_MESSAGE".equals(intent.getAction())) {
            intent.getExtras();
            RemoteInput.getResultsFromIntent(intent);
        }
    }
}
