/*
 * Shows one MessageFirestore in the item_card_main views. The views show the message text, a
 * "Score: N" line, an image set through MessageFirestore.loadImage from the score, and a user
 * image that is visible only when user_id is above zero. setMessage raises dirty bit 0x1 and
 * requests a rebind, invalidateAll sets bit 0x2, and executeBindings clears the mask under the
 * lock before computing and writing every value. The constructor maps 23 views into an array,
 * passes 22 of them to the parent, and keeps the root LinearLayout itself.
 */
package ai.message.databinding;

import ai.message.BR;
import ai.message.R;
import ai.message.model.MessageFirestore;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemCardMainBindingImpl extends ItemCardMainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The eighteen id-only views take slots 5 to 22. Slots 0 to 4 hold the root and the four
        // views with binding expressions: message, text, image and userImage.
        sViewsWithIds.put(R.id.card_main, 5);
        sViewsWithIds.put(R.id.card_main_layout, 6);
        sViewsWithIds.put(R.id.btn_google, 7);
        sViewsWithIds.put(R.id.btn_google_loading, 8);
        sViewsWithIds.put(R.id.btn_microsoft, 9);
        sViewsWithIds.put(R.id.btn_microsoft_loading, 10);
        sViewsWithIds.put(R.id.btn_watson, 11);
        sViewsWithIds.put(R.id.btn_watson_loading, 12);
        sViewsWithIds.put(R.id.emotions, 13);
        sViewsWithIds.put(R.id.keywords, 14);
        sViewsWithIds.put(R.id.card_1, 15);
        sViewsWithIds.put(R.id.card_1_layout, 16);
        sViewsWithIds.put(R.id.card_1_placeholder, 17);
        sViewsWithIds.put(R.id.card_2, 18);
        sViewsWithIds.put(R.id.card_2_layout, 19);
        sViewsWithIds.put(R.id.card_2_placeholder, 20);
        sViewsWithIds.put(R.id.card_3, 21);
        sViewsWithIds.put(R.id.card_3_layout, 22);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemCardMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 23 slots are the root, the four bound views and the eighteen id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ItemCardMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments are in the parent's alphabetical order, not slot order. For example,
        // btnGoogle comes from slot 7 while message comes from slot 1, so every index here must
        // match the table above.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[7]
            , (com.github.ybq.android.spinkit.SpinKitView) bindings[8]
            , (android.widget.ImageButton) bindings[9]
            , (com.github.ybq.android.spinkit.SpinKitView) bindings[10]
            , (android.widget.ImageButton) bindings[11]
            , (com.github.ybq.android.spinkit.SpinKitView) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.view.View) bindings[17]
            , (androidx.cardview.widget.CardView) bindings[18]
            , (android.widget.LinearLayout) bindings[19]
            , (android.view.View) bindings[20]
            , (androidx.cardview.widget.CardView) bindings[21]
            , (android.widget.LinearLayout) bindings[22]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (com.nex3z.flowlayout.FlowLayout) bindings[13]
            , (android.widget.ImageView) bindings[3]
            , (com.nex3z.flowlayout.FlowLayout) bindings[14]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            );
        // Only the five views that carry binding tags are cleared here.
        this.image.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.message.setTag(null);
        this.text.setTag(null);
        this.userImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any pending bits are replaced by the refresh bit, which is inside the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids other than BR.message return false and change nothing. A non-MessageFirestore value
        // throws ClassCastException.
        boolean variableSet = true;
        if (BR.message == variableId) {
            setMessage((MessageFirestore) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMessage(@Nullable MessageFirestore Message) {
        // The field is stored before locking, and bit 0x1 then makes the next pass recompute all
        // derived values.
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.message);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags together means an update that arrives afterwards
            // raises a new bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals keep their starting values when the message is null, and those values feed
        // the defaults traced below.
        java.lang.String stringFormatTextScore = null;
        java.lang.String messageMessage = null;
        java.lang.Long messageUser_id = null;
        int messageScoreInt = 0;
        java.lang.Integer messageScore = null;
        boolean messageUser_idLongGreaterThan0 = false;
        int userImageVisibility = 0;
        ai.message.model.MessageFirestore Message = mMessage;

        if ((dirtyFlags & 0x3L) != 0) {



                // If message is null, score and user_id stay null. The score line then reads
                // "Score: null", the unboxed score becomes 0, and the user image is set to GONE.
                if (Message != null) {
                    // read message.score
                    messageScore = Message.getScore();
                    // read message.user_id
                    messageUser_id = Message.getUser_id();
                    // read message.message
                    messageMessage = Message.getMessage();
                }


                // read String.format("Score: %d", message.score)
                stringFormatTextScore = java.lang.String.format("Score: %d", messageScore);
                // read safeUnbox(message.score)
                messageScoreInt = androidx.databinding.ViewDataBinding.safeUnbox(messageScore);
                // read safeUnbox(message.user_id) > 0L
                messageUser_idLongGreaterThan0 = (androidx.databinding.ViewDataBinding.safeUnbox(messageUser_id)) > (0L);
            // For example, a user_id of 42 gives true and VISIBLE, while 0, a negative value or
            // null all give false and GONE.
            if ((dirtyFlags & 0x3L) != 0) {
                if (messageUser_idLongGreaterThan0) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read safeUnbox(message.user_id) > 0L ? View.VISIBLE : View.GONE
                userImageVisibility = (messageUser_idLongGreaterThan0) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // loadImage receives the unboxed score here and the user_id test as a boolean further
            // down.
            ai.message.model.MessageFirestore.loadImage(this.image, messageScoreInt);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.message, messageMessage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, stringFormatTextScore);
            ai.message.model.MessageFirestore.loadImage(this.userImage, messageUser_idLongGreaterThan0);
            // Visibility is applied after loadImage, so the user image ends up GONE whenever
            // user_id is not above zero, whatever loadImage did.
            this.userImage.setVisibility(userImageVisibility);
        }
    }
    /**
     * This begins with every bit set, and the constructor's invalidateAll narrows it to 0x2 before
     * the first pass.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): message
        flag 1 (0x2L): null
        flag 2 (0x4L): androidx.databinding.ViewDataBinding.safeUnbox(message.user_id) > 0L ? View.VISIBLE : View.GONE
        flag 3 (0x8L): androidx.databinding.ViewDataBinding.safeUnbox(message.user_id) > 0L ? View.VISIBLE : View.GONE
    flag mapping end*/
}
