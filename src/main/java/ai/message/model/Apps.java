package ai.message.model;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;

import com.google.firebase.firestore.Exclude;

/**
 * A launchable app in the intro's app picker. Firestore keeps name and package_name (the
 * selected_apps documents); the icon is only shown. Two entries are equal when their package
 * names are.
 */
public class Apps {

    String name;
    String package_name;
    Drawable icon;
    boolean selected;

    public Apps() {
        // Needed by Firestore's toObjects
    }

    public Apps(String name, String package_name, Drawable icon) {
        this.name = name;
        this.package_name = package_name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    @Exclude
    public Drawable getIcon() {
        return icon;
    }

    @Exclude
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @BindingAdapter("android:appIcon")
    public static void loadIcon(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof Apps && package_name != null && package_name.equals(((Apps) obj).package_name);
    }

    @Override
    public int hashCode() {
        return package_name == null ? 0 : package_name.hashCode();
    }
}
