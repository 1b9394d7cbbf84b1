/*
 * Binds a list of songs or categories to rows of a title and subtitle, with an optional footer as
 * the last row. A filter builds a second list of title matches, which replaces the full list in
 * every lookup until an empty query clears it. Row positions index that shown list, while tap
 * callbacks receive the item's index in the full list.
 */
package com.ralteren.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.R;
import com.ralteren.interfaces.AdapterClickListener;
import com.ralteren.item.Category;
import com.ralteren.item.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The list adapters' common part: rows of a title and a subtitle over a placeholder image, an
 * optional loading footer row, a filter by title, and taps reported with the item's position in
 * the whole (unfiltered) list.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.Holder> implements Filterable {
    /**
     * Package-visible so subclasses can map a shown item back to its index in the full list.
     */
    final List<T> items;
    /**
     * Null means no filter is active; it is assigned only in publishResults.
     */
    private List<T> filtered;
    private final int layout;
    private boolean footer;
    private final AdapterClickListener listener;

    BaseListAdapter(List<T> items, int layout, boolean footer, AdapterClickListener listener) {
        this.items = items;
        this.layout = layout;
        this.footer = footer;
        this.listener = listener;
    }

    /** A song's title, else the item's name. */
    private String getTitle(T item) {
        // Anything that is not a Song is cast to Category, so every item must be one of the two.
        return item instanceof Song ? ((Song) item).getTitle() : ((Category) item).getName();
    }

    private String getSubtitle(T item) {
        // Categories have no subtitle, so their subtitle view is set empty.
        return item instanceof Song ? ((Song) item).getArtist() : "";
    }

    private List<T> shown() {
        return filtered == null ? items : filtered;
    }

    public T getItem(int position) {
        return shown().get(position);
    }

    /** True for the loading footer row, which spans the whole grid. */
    public boolean isHeader(int position) {
        // The footer sits one past the last shown item: with 5 shown items and the footer on,
        // position 5 is the footer.
        return footer && position == shown().size();
    }

    public void removeFooter() {
        footer = false;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row while the footer is on, e.g. 6 rows for 5 items.
        return shown().size() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the footer layout in onCreateViewHolder; 0 selects the item layout.
        return isHeader(position) ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.layout_footer : layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (isHeader(position)) {
            // The footer row carries no item, so nothing is bound to it.
            return;
        }
        T item = getItem(position);
        holder.title.setText(getTitle(item));
        holder.subtitle.setText(getSubtitle(item));
        if (listener != null) {
            // The click reports the item's index in the full list, so a filtered row still maps to
            // the right entry; if equal items appear twice, indexOf gives the first.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(items.indexOf(item)));
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<T> matches = new ArrayList<>();
                for (T item : items) {
                    // Matching is a case-insensitive substring test: "rock" matches "Hard Rock
                    // Hits".
                    if (getTitle(item).toLowerCase().contains(text.toString().toLowerCase())) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                // An empty query yields null, which shown() treats as no filter, so the full list
                // returns.
                results.values = text.length() == 0 ? null : matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                filtered = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, subtitle;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            subtitle = view.findViewById(R.id.tv_subtitle);
        }
    }
}
