/*
 * Holds the views of the item_app_selected layout together with one Apps value. Its static
 * factories either inflate that layout or bind a view already built from it, and the data binding
 * library supplies the concrete subclass in both cases. The views are fixed at construction, while
 * the Apps value changes only through setApp, which the subclass implements by scheduling a
 * rebind. getApp returns whatever was last passed to setApp.
 */
package ai.message.databinding;

import ai.message.R;
import ai.message.model.Apps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ItemAppSelectedBinding extends ViewDataBinding {
  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ImageView selectBack;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final FrameLayout selectLayout;

  /**
   * setApp in the subclass is the only writer of this field, and it accepts null.
   */
  @Bindable
  protected Apps mApp;

  protected ItemAppSelectedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView appIcon, TextView appName, ImageView selectBack, ImageView selectIcon,
      FrameLayout selectLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appIcon = appIcon;
    this.appName = appName;
    this.selectBack = selectBack;
    this.selectIcon = selectIcon;
    this.selectLayout = selectLayout;
  }

  public abstract void setApp(@Nullable Apps app);

  @Nullable
  public Apps getApp() {
    return mApp;
  }

  @NonNull
  public static ItemAppSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This overload uses DataBindingUtil's default component, which stays null unless the app
    // registers one.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAppSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The parent and attachToParent arguments follow LayoutInflater.inflate. If attachToParent is
    // false, the root takes the parent's layout parameters but is not attached.
    return ViewDataBinding.<ItemAppSelectedBinding>inflateInternal(inflater, R.layout.item_app_selected, parent, attachToParent, component);
  }

  @NonNull
  public static ItemAppSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAppSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent the root's XML layout parameters go unresolved, and the returned view is
    // not attached to anything.
    return ViewDataBinding.<ItemAppSelectedBinding>inflateInternal(inflater, R.layout.item_app_selected, null, false, component);
  }

  public static ItemAppSelectedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAppSelectedBinding bind(@NonNull View view, @Nullable Object component) {
    // The view has to be the root of item_app_selected, since the result is cast to this type.
    return (ItemAppSelectedBinding)bind(component, view, R.layout.item_app_selected);
  }
}
