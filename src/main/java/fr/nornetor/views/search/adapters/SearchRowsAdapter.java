/*
 * Base for the search screen's row lists: a subclass supplies only a title and a subtitle per
 * item, and this class draws each row and filters the items. The full item list is kept apart from
 * the adapter's own working copy. The filter reads the full list and replaces the working copy
 * with the matches, so a later, broader query brings back items that an earlier one hid.
 */
package fr.nornetor.views.search.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.geoveloparis.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the search screen (an icon, a title, a line under it). Its filter keeps the items whose
 * title and line hold every typed word, accents and case aside.
 */
abstract class SearchRowsAdapter<T> extends ArrayAdapter<T> {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final List<T> allItems;
    private final int icon;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    SearchRowsAdapter(Context context, int icon, List<T> items) {
        // The adapter gets its own copy of the items because publishResults clears it; allItems
        // keeps the caller's list, so every filtering pass starts from all items.
        super(context, R.layout.view_search_item, R.id.txtTitle, new ArrayList<>(items));
        this.allItems = items;
        this.icon = icon;
    }

    // --- ROWS ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    protected abstract String getTitle(T item);

    protected abstract String getSubtitle(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent binds the item's toString() into txtTitle; the next lines overwrite that text
        // with getTitle().
        View view = super.getView(position, convertView, parent);
        T item = getItem(position);
        ((ImageView) view.findViewById(R.id.imgIcon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getTitle(item));
        String subtitle = getSubtitle(item);
        TextView txtSubtitle = view.findViewById(R.id.txtSubtitle);
        txtSubtitle.setText(subtitle);
        // A null or empty subtitle hides its line, so the row shows the title alone.
        txtSubtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }

    // --- FILTER ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    static String normalize(String text) {
        // Example: "Élysée" is split by NFD into letters and combining accents, the \p{M} pass
        // drops the accents, and ROOT lowercasing gives "elysee". A null text becomes the empty
        // string.
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> found = new ArrayList<>();
                // The typed text is trimmed and split on runs of whitespace, so " Gare  Lyon"
                // gives ["gare", "lyon"]; empty input gives one empty word, which every text
                // contains, so every item matches.
                String[] words = normalize(String.valueOf(constraint)).trim().split("\\s+");
                for (T item : allItems) {
                    // An item matches when each word appears somewhere in its title or subtitle,
                    // in any order and even inside a longer word: "lyon" matches "Gare de Lyon".
                    String text = normalize(getTitle(item) + " " + getSubtitle(item));
                    boolean matches = true;
                    for (String word : words) {
                        matches &= text.contains(word);
                    }
                    if (matches) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Auto-notification is off so that clear() and addAll() lead to one refresh,
                // through notifyDataSetChanged(), instead of two.
                setNotifyOnChange(false);
                clear();
                addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
