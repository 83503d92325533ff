/*
 * Binds one app into a pickable grid or list row, showing its selected state, and posts a
 * SelectAppEvent with the app and its position to the default EventBus when its icon is tapped.
 * The row does not change its own state on tap; a subscriber is expected to update the model and
 * rebind, after which setItem redraws the selection from isSelected().
 */
package ai.message.viewholder;

import ai.message.R;
import ai.message.databinding.ItemAppBinding;
import ai.message.interfaces.SelectAppEvent;
import ai.message.model.Apps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

public class AppsViewHolder extends RecyclerView.ViewHolder {

    final String mActivity = getClass().getSimpleName();
    final ItemAppBinding binding;
    Context mContext;

    public AppsViewHolder(ItemAppBinding binding){
        super(binding.getRoot());
        this.binding = binding;
        // The context is taken from the row's view so that drawables resolve with that view's
        // theme and resources.
        this.mContext = this.binding.getRoot().getContext();
    }
    
    public void setItem(final Apps item, final int position){
        binding.setApp(item);

        // Both branches set every selection view, because recycled holders keep whatever the
        // previous item left on them.
        if(item.isSelected()){

            Drawable dw = ContextCompat.getDrawable(mContext, R.drawable.pick_svg_select_back);
            dw.clearColorFilter();
            // Tints the selection background with a fixed color; SRC_ATOP keeps the drawable's
            // shape and alpha and only replaces its color.
            dw.setColorFilter(Color.parseColor("#00C07F"), PorterDuff.Mode.SRC_ATOP);
            binding.selectBack.setBackground(dw);
            binding.selectLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pick_svg_select_select));

            binding.selectIcon.setVisibility(View.VISIBLE);
            binding.selectBack.setVisibility(View.VISIBLE);
        }
        else {
            // Resource id 0 removes the background that a selected item may have set on this
            // recycled row.
            binding.selectLayout.setBackgroundResource(0);
            binding.selectIcon.setVisibility(View.GONE);
            binding.selectBack.setVisibility(View.GONE);

        }

         binding.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select App
                EventBus.getDefault().post(new SelectAppEvent(item, position));
            }
        });

        // Flushes the data binding at once so the row matches this item before it is laid out.
        binding.executePendingBindings();
    }
}
