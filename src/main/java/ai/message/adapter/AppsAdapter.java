/*
 * Shows a list of Apps entries in a RecyclerView, with every row drawn in one of two layouts
 * picked once by the selected flag passed to the constructor. getItemViewType turns that flag into
 * a view type, onCreateViewHolder inflates item_app into an AppsViewHolder or item_app_selected
 * into an AppsSelectedViewHolder, and onBindViewHolder casts the holder back by the same type and
 * hands it the entry and its position. The list is held by reference, so the caller must notify
 * the adapter after changing it.
 */
package ai.message.adapter;

import ai.message.R;
import ai.message.databinding.ItemAppBinding;
import ai.message.databinding.ItemAppSelectedBinding;
import ai.message.model.Apps;
import ai.message.viewholder.AppsSelectedViewHolder;
import ai.message.viewholder.AppsViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final String mActivity = this.getClass().getSimpleName();

    /**
     * SELECT and SELECTED are the two view type ids; onCreateViewHolder treats any value other
     * than SELECT as the selected layout.
     */
    private static int SELECT = 0;
    private static int SELECTED = 1;

    Context mContext;
    ArrayList<Apps> mAppsList;
    LayoutInflater layoutInflater;
    boolean mSelected;

    public AppsAdapter(Context context, ArrayList<Apps> appsList, boolean selected) {
        mContext = context;
        mAppsList = appsList;
        mSelected = selected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is built lazily from the parent's context on the first row and reused for
        // every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        if (viewType == SELECT) {
            ItemAppBinding itemAppBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_app, parent, false);
            return new AppsViewHolder(itemAppBinding);
        } else {
            ItemAppSelectedBinding itemAppSelectedBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_app_selected, parent, false);
            return new AppsSelectedViewHolder(itemAppSelectedBinding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Apps entry = mAppsList.get(position);

        // The cast is sound because getItemViewType returned this same type when
        // onCreateViewHolder built the holder.
        if (holder.getItemViewType() == SELECT) {
            // INITIAL BINDING
            ((AppsViewHolder) holder).setItem(entry, position);
        } else {
            // INITIAL BINDING
            ((AppsSelectedViewHolder) holder).setItem(entry, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores position, so with selected true every row is SELECTED and item_app is
        // never inflated.
        if (mSelected) {
            return SELECTED;
        } else return SELECT;
    }

    @Override
    public int getItemCount() {
        return mAppsList.size();
    }

    /**
     * Positions outside 0 to size minus one throw IndexOutOfBoundsException, as ArrayList.get
     * does.
     */
    public Apps getItem(int position) {
        return mAppsList.get(position);
    }

}
