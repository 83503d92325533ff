/*
 * Pushes an Apps value into the item_app_selected views. setApp sets dirty bit 0x1 and requests a
 * rebind, and executeBindings then reads the name and icon and writes them to the text and image
 * views. Bit 0x2 stands for a full refresh, and the mask is read and written only under the
 * object's lock. The constructor collects the views into a six-slot array, hands them to the
 * parent, and calls invalidateAll so that the first pass fills everything.
 */
package ai.message.databinding;

import ai.message.BR;
import ai.message.R;
import ai.message.model.Apps;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemAppSelectedBindingImpl extends ItemAppSelectedBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // These entries are the id-only views, placed in slots 3 to 5. Slots 0 to 2 are filled
        // from the layout's binding tags: the root, the icon and the name.
        sViewsWithIds.put(R.id.select_layout, 3);
        sViewsWithIds.put(R.id.select_back, 4);
        sViewsWithIds.put(R.id.select_icon, 5);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ItemAppSelectedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemAppSelectedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, which matches onFieldChange
        // returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            );
        // The binding tags are removed from the tagged views after they have been mapped.
        this.appIcon.setTag(null);
        this.appName.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any pending bits are overwritten with the refresh bit, which the 0x3 mask still
                // catches.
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
        // Ids other than BR.app return false and leave the binding unchanged. A non-Apps value
        // throws ClassCastException.
        boolean variableSet = true;
        if (BR.app == variableId) {
            setApp((Apps) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setApp(@Nullable Apps App) {
        // The field is set outside the lock, and bit 0x1 is raised inside it so the next pass
        // rereads the Apps.
        this.mApp = App;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.app);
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
            // The flags are snapshotted and zeroed atomically. An update that arrives later raises
            // a bit again and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String appName = null;
        android.graphics.drawable.Drawable appIcon = null;
        ai.message.model.Apps App = mApp;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null Apps leaves the name and icon null, and those nulls are written to the
                // views.
                if (App != null) {
                    // read app.name
                    appName = App.getName();
                    // read app.icon
                    appIcon = App.getIcon();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The field is written as this.appIcon because a local Drawable with the same name
            // hides it here.
            ai.message.model.Apps.loadIcon(this.appIcon, appIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.appName, appName);
        }
    }
    /**
     * This is all ones at first, and invalidateAll in the constructor reduces it to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): app
        flag 1 (0x2L): null
    flag mapping end*/
}
