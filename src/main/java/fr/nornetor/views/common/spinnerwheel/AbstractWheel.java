/*
 * Shows a window of visibleItems adapter views stacked vertically and highlights the current one.
 * It rebuilds every row from the adapter whenever the adapter, the window size or the current item
 * changes, asking for fresh views each time with no recycling. Each row's click calls
 * setCurrentItem with that row's index, which then notifies every listener with the old and new
 * indexes.
 */
package fr.nornetor.views.common.spinnerwheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A vertical wheel of the adapter's items: it shows the visible items around the current one (highlighted); a tap on
 * an item makes it current and tells the changing listeners.
 */
public class AbstractWheel extends LinearLayout {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final Set<OnWheelChangedListener> changingListeners = new LinkedHashSet<>();
    private ListAdapter viewAdapter;
    /**
     * Window size; rebuild centres the window on currentItem using half of this value.
     */
    private int visibleItems = 3;
    private int currentItem = 0;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    // --- METHODS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    public void addChangingListener(OnWheelChangedListener listener) {
        // The LinkedHashSet calls listeners in the order they were added and keeps a listener
        // added twice only once.
        changingListeners.add(listener);
    }

    public void setViewAdapter(ListAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Resets to the first item without notifying the listeners.
        currentItem = 0;
        rebuild();
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Does nothing when there is no adapter, the index is out of range or it is already
        // current, so a tap on the highlighted row notifies nobody.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getCount() || index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /** The visible items, the current one in the middle when it can be */
    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) return;
        int count = viewAdapter.getCount();
        // Clamps the window start. With 10 items and 3 visible, item 0 gives 0, item 5 gives 4,
        // and item 9 gives min(8, 7) = 7. With fewer items than visible, count - visibleItems is
        // negative and the max gives 0.
        int first = Math.max(0, Math.min(currentItem - visibleItems / 2, count - visibleItems));
        // Stops at count, so an adapter with fewer items than visibleItems shows fewer rows.
        for (int i = first; i < Math.min(count, first + visibleItems); i++) {
            // A final copy, so each click listener keeps its own row's index rather than the loop
            // variable.
            final int index = i;
            View item = viewAdapter.getView(i, null, this);
            item.setBackgroundColor(i == currentItem ? Color.LTGRAY : Color.TRANSPARENT);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            addView(item);
        }
    }
}
