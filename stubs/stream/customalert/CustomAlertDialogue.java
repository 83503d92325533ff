// Stands in for the CustomAlertDialogue library (stream.customalert): a dialog, action sheet or
// input box built in code on a plain android.app.Dialog.
package stream.customalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class CustomAlertDialogue {

    public enum Style { DIALOGUE, ACTIONSHEET, INPUT }

    public interface OnPositiveClicked {
        void OnClick(View view, Dialog dialog);
    }

    public interface OnNegativeClicked {
        void OnClick(View view, Dialog dialog);
    }

    public interface OnCancelClicked {
        void OnClick(View view, Dialog dialog);
    }

    /** Gets the text of every input box, in the order of the hints. */
    public interface OnInputClicked {
        void OnClick(View view, Dialog dialog, ArrayList<String> inputList);
    }

    private static CustomAlertDialogue mInstance;
    private final Dialog mDialog;

    /** The dialogue shown last. */
    public static CustomAlertDialogue getInstance() {
        return mInstance;
    }

    private CustomAlertDialogue(final Builder b) {
        Context context = b.mContext;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(b.mCancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (b.mTitle != null) {
            TextView title = new TextView(context);
            title.setText(b.mTitle);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            if (b.mTitleColor != 0)
                title.setTextColor(ContextCompat.getColor(context, b.mTitleColor));
            root.addView(title);
        }
        if (b.mMessage != null) {
            TextView message = new TextView(context);
            message.setText(b.mMessage);
            root.addView(message);
        }
        final ArrayList<EditText> inputs = new ArrayList<>();
        if (b.mStyle == Style.INPUT) {
            for (String hint : b.mBoxInputHint) {
                EditText input = new EditText(context);
                input.setHint(hint);
                root.addView(input);
                inputs.add(input);
            }
        }
        if (b.mStyle == Style.ACTIONSHEET) {
            ListView others = new ListView(context);
            others.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, b.mOthers));
            others.setOnItemClickListener(b.mOnItemClickListener);
            root.addView(others);
        }
        LinearLayout buttons = new LinearLayout(context);
        AddButton(buttons, b.mNegativeText, b.mNegativeColor, b.mNegativeTypeface, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.mOnNegativeClicked.OnClick(v, mDialog);
            }
        });
        AddButton(buttons, b.mPositiveText, b.mPositiveColor, b.mPositiveTypeface, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.mStyle != Style.INPUT) {
                    b.mOnPositiveClicked.OnClick(v, mDialog);
                    return;
                }
                ArrayList<String> result = new ArrayList<>();
                for (EditText input : inputs)
                    result.add(input.getText().toString());
                b.mOnInputClicked.OnClick(v, mDialog, result);
            }
        });
        AddButton(buttons, b.mCancelText, b.mCancelColor, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.mOnCancelClicked.OnClick(v, mDialog);
            }
        });
        root.addView(buttons);
        mDialog.setContentView(root);
    }

    /** Adds a button only when it has a text; colour is a colour resource id. */
    private void AddButton(LinearLayout parent, String text, int color, Typeface typeface, View.OnClickListener listener) {
        if (text == null)
            return;
        Button button = new Button(parent.getContext());
        button.setText(text);
        if (color != 0)
            button.setTextColor(ContextCompat.getColor(parent.getContext(), color));
        if (typeface != null)
            button.setTypeface(typeface);
        button.setOnClickListener(listener);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void show() {
        mInstance = this;
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {
        private final Context mContext;
        private Style mStyle = Style.DIALOGUE;
        private boolean mCancelable = true;
        private String mTitle, mMessage, mPositiveText, mNegativeText, mCancelText;
        private int mTitleColor, mPositiveColor, mNegativeColor, mCancelColor;
        private Typeface mPositiveTypeface, mNegativeTypeface;
        private OnPositiveClicked mOnPositiveClicked;
        private OnNegativeClicked mOnNegativeClicked;
        private OnCancelClicked mOnCancelClicked;
        private OnInputClicked mOnInputClicked;
        private AdapterView.OnItemClickListener mOnItemClickListener;
        private ArrayList<String> mBoxInputHint = new ArrayList<>();
        private ArrayList<String> mOthers = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setStyle(Style style) {
            mStyle = style;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            mTitleColor = color;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveText(String text) {
            mPositiveText = text;
            return this;
        }

        public Builder setPositiveColor(int color) {
            mPositiveColor = color;
            return this;
        }

        public Builder setPositiveTypeface(Typeface typeface) {
            mPositiveTypeface = typeface;
            return this;
        }

        public Builder setOnPositiveClicked(OnPositiveClicked listener) {
            mOnPositiveClicked = listener;
            return this;
        }

        public Builder setNegativeText(String text) {
            mNegativeText = text;
            return this;
        }

        public Builder setNegativeColor(int color) {
            mNegativeColor = color;
            return this;
        }

        public Builder setNegativeTypeface(Typeface typeface) {
            mNegativeTypeface = typeface;
            return this;
        }

        public Builder setOnNegativeClicked(OnNegativeClicked listener) {
            mOnNegativeClicked = listener;
            return this;
        }

        public Builder setCancelText(String text) {
            mCancelText = text;
            return this;
        }

        public Builder setCancelColor(int color) {
            mCancelColor = color;
            return this;
        }

        public Builder setOnCancelClicked(OnCancelClicked listener) {
            mOnCancelClicked = listener;
            return this;
        }

        public Builder setOnInputClicked(OnInputClicked listener) {
            mOnInputClicked = listener;
            return this;
        }

        /** One input box per hint. */
        public Builder setBoxInputHint(ArrayList<String> hints) {
            mBoxInputHint = hints;
            return this;
        }

        /** The action sheet's rows, above the cancel button. */
        public Builder setOthers(ArrayList<String> others) {
            mOthers = others;
            return this;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            mOnItemClickListener = listener;
            return this;
        }

        /** The library blurs this view behind the dialogue; the stand-in draws no blur. */
        public Builder setDecorView(View decorView) {
            return this;
        }

        public CustomAlertDialogue build() {
            return new CustomAlertDialogue(this);
        }
    }
}
