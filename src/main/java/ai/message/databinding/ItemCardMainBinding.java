/*
 * Holds the views of the item_card_main layout and one MessageFirestore value. The views include a
 * main card with three image buttons, each with a SpinKitView loading indicator, three further
 * cards, two FlowLayouts, and text and image views. Static factories inflate that layout or bind a
 * view already inflated from it, and the data binding library returns the concrete subclass. That
 * subclass implements setMessage and derives the displayed text, score line and image visibility
 * from the message. Only setMessage changes the bound data; the view fields are fixed when the
 * binding is built.
 */
package ai.message.databinding;

import ai.message.R;
import ai.message.model.MessageFirestore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.ybq.android.spinkit.SpinKitView;
import com.nex3z.flowlayout.FlowLayout;

public abstract class ItemCardMainBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnGoogle;

  @NonNull
  public final SpinKitView btnGoogleLoading;

  @NonNull
  public final ImageButton btnMicrosoft;

  @NonNull
  public final SpinKitView btnMicrosoftLoading;

  @NonNull
  public final ImageButton btnWatson;

  @NonNull
  public final SpinKitView btnWatsonLoading;

  @NonNull
  public final CardView card1;

  @NonNull
  public final LinearLayout card1Layout;

  @NonNull
  public final View card1Placeholder;

  @NonNull
  public final CardView card2;

  @NonNull
  public final LinearLayout card2Layout;

  @NonNull
  public final View card2Placeholder;

  @NonNull
  public final CardView card3;

  @NonNull
  public final LinearLayout card3Layout;

  @NonNull
  public final CardView cardMain;

  @NonNull
  public final LinearLayout cardMainLayout;

  @NonNull
  public final FlowLayout emotions;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FlowLayout keywords;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView userImage;

  /**
   * setMessage in the subclass is the only writer of this field. Null is accepted, and it yields
   * empty message text and a hidden user image.
   */
  @Bindable
  protected MessageFirestore mMessage;

  /**
   * The parameters follow the alphabetical order of the fields, not the order of the array slots
   * the subclass reads them from. Adding a view therefore means updating this list, the
   * assignments below and the subclass's casts together.
   */
  protected ItemCardMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnGoogle, SpinKitView btnGoogleLoading, ImageButton btnMicrosoft,
      SpinKitView btnMicrosoftLoading, ImageButton btnWatson, SpinKitView btnWatsonLoading,
      CardView card1, LinearLayout card1Layout, View card1Placeholder, CardView card2,
      LinearLayout card2Layout, View card2Placeholder, CardView card3, LinearLayout card3Layout,
      CardView cardMain, LinearLayout cardMainLayout, FlowLayout emotions, ImageView image,
      FlowLayout keywords, TextView message, TextView text, ImageView userImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGoogle = btnGoogle;
    this.btnGoogleLoading = btnGoogleLoading;
    this.btnMicrosoft = btnMicrosoft;
    this.btnMicrosoftLoading = btnMicrosoftLoading;
    this.btnWatson = btnWatson;
    this.btnWatsonLoading = btnWatsonLoading;
    this.card1 = card1;
    this.card1Layout = card1Layout;
    this.card1Placeholder = card1Placeholder;
    this.card2 = card2;
    this.card2Layout = card2Layout;
    this.card2Placeholder = card2Placeholder;
    this.card3 = card3;
    this.card3Layout = card3Layout;
    this.cardMain = cardMain;
    this.cardMainLayout = cardMainLayout;
    this.emotions = emotions;
    this.image = image;
    this.keywords = keywords;
    this.message = message;
    this.text = text;
    this.userImage = userImage;
  }

  public abstract void setMessage(@Nullable MessageFirestore message);

  @Nullable
  public MessageFirestore getMessage() {
    return mMessage;
  }

  @NonNull
  public static ItemCardMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This overload uses DataBindingUtil's default component, which is null unless one has been
    // registered.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCardMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The parent and attachToParent arguments behave as in LayoutInflater.inflate. With
    // attachToParent false, the parent only supplies layout parameters, as RecyclerView adapters
    // require.
    return ViewDataBinding.<ItemCardMainBinding>inflateInternal(inflater, R.layout.item_card_main, parent, attachToParent, component);
  }

  @NonNull
  public static ItemCardMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCardMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's XML layout parameters are not resolved and the view comes
    // back detached.
    return ViewDataBinding.<ItemCardMainBinding>inflateInternal(inflater, R.layout.item_card_main, null, false, component);
  }

  public static ItemCardMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemCardMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of item_card_main, and the returned binding is cast to this type.
    return (ItemCardMainBinding)bind(component, view, R.layout.item_card_main);
  }
}
