package ai.message;

import ai.message.databinding.ItemAppBindingImpl;
import ai.message.databinding.ItemAppSelectedBindingImpl;
import ai.message.databinding.ItemCardMainBindingImpl;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The app's data binding mapper (generated in a Gradle build): a layout id whose root carries
 * the matching "layout/<name>_0" tag gets its *BindingImpl.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final String[] BR_NAMES = {"_all", "app", "message"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.item_app && "layout/item_app_0".equals(tag)) {
            return new ItemAppBindingImpl(component, view);
        }
        if (layoutId == R.layout.item_app_selected && "layout/item_app_selected_0".equals(tag)) {
            return new ItemAppSelectedBindingImpl(component, view);
        }
        if (layoutId == R.layout.item_card_main && "layout/item_card_main_0".equals(tag)) {
            return new ItemCardMainBindingImpl(component, view);
        }
        return null;
    }

    /**
     * Only merge layouts bind several roots; the app has none.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/item_app_0".equals(tag)) {
            return R.layout.item_app;
        }
        if ("layout/item_app_selected_0".equals(tag)) {
            return R.layout.item_app_selected;
        }
        if ("layout/item_card_main_0".equals(tag)) {
            return R.layout.item_card_main;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
