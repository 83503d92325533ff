// Stands in for the CustomPopupWindow library (stream.custompopup): a PopupWindow showing the
// layout the caller passes, below its anchor.
package stream.custompopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {

    private final Context mContext;
    private View mLayout;

    public CustomPopupWindow(Context context) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Inflates the popup's content from a layout resource. */
    public void initLayout(int layoutId) {
        mLayout = LayoutInflater.from(mContext).inflate(layoutId, null);
        setContentView(mLayout);
    }

    public View getLayout() {
        return mLayout;
    }

    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
