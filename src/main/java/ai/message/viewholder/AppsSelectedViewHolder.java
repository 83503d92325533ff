/*
 * Binds one selected app into a list row and turns a tap on its icon into a SelectAppEvent on the
 * default EventBus, carrying the app and its adapter position, so a subscriber elsewhere handles
 * the selection.
 */
package ai.message.viewholder;

import ai.message.databinding.ItemAppSelectedBinding;
import ai.message.interfaces.SelectAppEvent;
import ai.message.model.Apps;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

public class AppsSelectedViewHolder extends RecyclerView.ViewHolder {

    final String mActivity = getClass().getSimpleName();
    final ItemAppSelectedBinding binding;
    Context mContext;

    public AppsSelectedViewHolder(ItemAppSelectedBinding binding){
        super(binding.getRoot());
        this.binding = binding;

    }
    
    public void setItem(final Apps item, final int position){
        // Called on every bind, so the listener is replaced each time and always posts the item
        // and position of the current bind.
        binding.setApp(item);

         binding.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select App
                EventBus.getDefault().post(new SelectAppEvent(item, position));
            }
        });
         
        // Applies the binding now instead of on the next frame, so a recycled row never briefly
        // shows the old app.
        binding.executePendingBindings();
    }
}
