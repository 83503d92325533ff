/*
 * Feeds a list of Keyword objects into a RecyclerView, one row per element, handing the element at
 * each bound position to KeywordViewHolder.setKeyword. The list is kept by reference, so its
 * current size and contents are read at every bind.
 */
package ai.message.ui.keyword;

import ai.message.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class KeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context mContext;
    public ArrayList<Keyword> keywordList;

    public KeywordAdapter(Context context, ArrayList<Keyword> keywordList) {
        mContext = context;
        this.keywordList = keywordList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyword, parent, false);
        return new KeywordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast below holds because onCreateViewHolder only ever creates KeywordViewHolder.
        Keyword keyword = keywordList.get(position);
        ((KeywordViewHolder) holder).setKeyword(keyword);
    }

    @Override
    public int getItemCount() {
        return keywordList.size();
    }
}
