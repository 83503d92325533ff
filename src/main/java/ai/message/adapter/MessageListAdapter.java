/*
 * Shows MessageFirestore entries in a RecyclerView with a single card layout, item_card_main,
 * wrapped in a MessageViewHolder. A full bind passes the entry at the position to setItem. A bind
 * with payloads treats the first payload as the new entry: it redraws through updateItem only when
 * the user id differs from the stored entry, then stores the new entry. The list is shared by
 * reference with the caller, so that store is visible to it.
 */
package ai.message.adapter;

import ai.message.R;
import ai.message.databinding.ItemCardMainBinding;
import ai.message.model.MessageFirestore;
import ai.message.viewholder.MessageViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final String mActivity = this.getClass().getSimpleName();

    Context mContext;
    LayoutInflater layoutInflater;
    ArrayList<MessageFirestore> mMessageList;

    public MessageListAdapter(Context context, ArrayList<MessageFirestore> messageList) {
        mContext = context;
        mMessageList = messageList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Created lazily from the parent's context on the first row and reused for all later rows.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        ItemCardMainBinding itemCardMainBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_card_main, parent, false);
        return new MessageViewHolder(itemCardMainBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MessageFirestore entry = mMessageList.get(position);

        ((MessageViewHolder) holder).setItem(entry);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads the base class calls the two-argument onBindViewHolder, which gives a
        // full setItem bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is examined, and one that is not a MessageFirestore leaves
            // both the row and the list unchanged.
            if (payloads.get(0) instanceof MessageFirestore) {
                // The stored entry is read before the set below so its user id can be compared
                // with the payload's.
                MessageFirestore previous = mMessageList.get(position);
                MessageFirestore refresh = (MessageFirestore) payloads.get(0);

                // PARTIAL BINDING
                if (!previous.getUser_id().equals(refresh.getUser_id())) {
                    ((MessageViewHolder) holder).updateItem(refresh);
                }
                // The list is updated even when the ids match: stored id "a" and payload id "a"
                // skips updateItem, but getItem now returns the payload.
                mMessageList.set(position, refresh);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    public MessageFirestore getItem(int position) {
        return mMessageList.get(position);
    }

}
