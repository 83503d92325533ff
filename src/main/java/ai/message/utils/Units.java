package ai.message.utils;

import android.content.Context;
import android.util.TypedValue;

public class Units {

    /**
     * Rounded to whole pixels, e.g. 20 dp at density 3 gives 60.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
