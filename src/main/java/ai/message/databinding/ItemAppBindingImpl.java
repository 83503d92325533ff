/*
 * Carries an Apps value into the item_app views in two steps. setApp marks a dirty bit and asks
 * for a rebind, and the later executeBindings reads the name and icon and writes them to the text
 * and image views. A long bit mask guarded by the object's lock records pending work, with 0x1 for
 * a new Apps value and 0x2 for a full refresh. The constructor maps the view tree into an array,
 * passes the views to the parent, and calls invalidateAll so that the first pass fills every view.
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

public class ItemAppBindingImpl extends ItemAppBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // These ids cover the views that have no binding expression, and they take slots 3 to 5.
        // Slots 0 to 2 hold the root and the tagged icon and name views.
        sViewsWithIds.put(R.id.select_layout, 3);
        sViewsWithIds.put(R.id.select_back, 4);
        sViewsWithIds.put(R.id.select_icon, 5);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ItemAppBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemAppBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields, which is why onFieldChange has nothing to
        // react to.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            );
        // The binding tags from the layout are cleared once mapBindings has placed the views in
        // the array.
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
                // This assigns rather than ORs, so any pending bits are replaced by the refresh
                // bit. The 0x3 mask in executeBindings still matches that bit.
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
        // Any id other than BR.app returns false and changes nothing. A value that is not an Apps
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
        // The value is stored before the lock is taken. Setting bit 0x1 then makes the next pass
        // reread the name and icon.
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
            // The bits are read and cleared in one locked step. A setApp that runs after this
            // point sets a new bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String appName = null;
        android.graphics.drawable.Drawable appIcon = null;
        ai.message.model.Apps App = mApp;

        if ((dirtyFlags & 0x3L) != 0) {



                // When there is no Apps, both locals stay null, so the name view gets null text
                // and loadIcon gets a null drawable.
                if (App != null) {
                    // read app.name
                    appName = App.getName();
                    // read app.icon
                    appIcon = App.getIcon();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The local Drawable named appIcon shadows the field, so this.appIcon is needed to
            // reach the ImageView.
            ai.message.model.Apps.loadIcon(this.appIcon, appIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.appName, appName);
        }
    }
    /**
     * This starts with every bit set, but the constructor's invalidateAll replaces it with 0x2
     * before any pass runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): app
        flag 1 (0x2L): null
    flag mapping end*/
}
