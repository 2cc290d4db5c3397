/*
 * Backs a RecyclerView of route steps: the first row is the departure, the last is the arrival,
 * and any rows between are intermediate stops. The list passed in is mutated in place by addStep,
 * updateStep, removeStep and reverseOrder. Each of these ends in notifyStepsChanged, which
 * refreshes the view and tells the StepsAdapterListener. updateViewHolder chooses each row's
 * placeholder text, timeline icon and action button from its position. Its handlers find a step's
 * current position by hashCode. A press on the timeline icon asks the OnStartDragListener to start
 * a drag, and onItemMove reorders the list for a moved pair of holders.
 */
package fr.nornetor.views.itinerary.adapters;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.DependencyInjector;
import fr.geoveloparis.R;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class StepsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the only view type, and getItemViewType always returns it.
     */
    private static final int ADAPTER_CELL = 0;

    public interface StepsAdapterListener {
        void onDataChanged();

        void onAddStep();

        void onStepClicked(int position, GeoAddress geoAddress);
    }

    @Inject
    protected Analytics analytics;

    private final LayoutInflater mInflater;
    private final Context context;

    private StepsAdapterListener listener;

    /**
     * This is the caller's own list object, also returned by getSteps, so the caller sees every
     * reordering made here.
     */
    private List<GeoAddress> geoAddresses;

    private OnStartDragListener onStartDragListener;

    /**
     * Instantiates a new steps adapter.
     *
     * @param context            the context
     * @param geoAddresses       the geo addresses
     * @param dragListener       the on drag listener
     * @param listener           the listener told of step clicks, additions and list changes
     */
    public StepsAdapter(Context context, List<GeoAddress> geoAddresses, OnStartDragListener dragListener, StepsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.mInflater = LayoutInflater.from(context);
        this.geoAddresses = geoAddresses;
        this.onStartDragListener = dragListener;

        DependencyInjector.from(context).inject(this);
    }

    public List<GeoAddress> getSteps() {
        return this.geoAddresses;
    }

    public void addStep(GeoAddress geoAddress) {
        // A trailing invalid slot is reused: [A, empty] plus B gives [A, B], while [A, B] plus C
        // gives [A, B, C]. With only one step, size > 1 is false, so the address is appended even
        // if that step is invalid.
        if (geoAddresses.size() > 1 && !geoAddresses.get(geoAddresses.size() - 1).isValid()) {
            updateStep(geoAddresses.size() - 1, geoAddress);
        }
        else {
            geoAddresses.add(geoAddress);
        }


        notifyStepsChanged();
    }

    /**
     * Every mutator goes through this method, so the listener's onDataChanged follows each full
     * refresh.
     */
    public void notifyStepsChanged() {
        super.notifyDataSetChanged();
        listener.onDataChanged();
    }

    public void removeStep(int position) {
        geoAddresses.remove(position);

        notifyStepsChanged();
    }

    public void updateStep(int position, GeoAddress geoAddress) {
        // Removing and then inserting at the same index replaces the element, and the position
        // must be in range or remove throws.
        geoAddresses.remove(position);
        geoAddresses.add(position, geoAddress);

        notifyStepsChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each step's hashCode, so steps with equal hash codes share an id.
        return geoAddresses.get(position).hashCode();
    }

    public void reverseOrder() {
        Collections.reverse(this.geoAddresses);
        notifyStepsChanged();
    }

    public int getPositionFromObject(GeoAddress geoAddress) {
        return getPositionFromId(geoAddress.hashCode());
    }


    /**
     * Scans the list and returns the first index whose hashCode equals id, or -1 when none does;
     * the int hash is widened to long for the comparison.
     */
    public int getPositionFromId(long id) {
        int i = 0;
        for (GeoAddress geoAddress : geoAddresses) {
            if (geoAddress.hashCode() == id) {
                return i;
            } else {
                i++;
            }
        }

        return -1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ADAPTER_CELL:
                View v = mInflater.inflate(R.layout.view_itinerary_step_item, parent, false);
                return new StepViewHolder(v);

            default:
                // This is thrown only for a view type that getItemViewType never returns.
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }


    @Override
    public int getItemViewType(int position) {
        return ADAPTER_CELL;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        updateViewHolder(holder, position);
    }

    public void updateViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof StepViewHolder) {
            final StepViewHolder viewHolder = (StepViewHolder) holder;
            // The handlers below capture this step, so they act on it even if rows have moved
            // since this bind.
            final GeoAddress geoAddress = geoAddresses.get(position);

            // Title
            if (geoAddress.isValid()) {
                viewHolder.txtTitle.setText(geoAddress.getTitle(context));
                viewHolder.txtTitle.setAlpha(1f);
            } else {
                // A one-step list is both first and last. Position 0 is tested first, so that row
                // shows the departure placeholder, the first timeline icon and the switch button.
                if (position == 0) {
                    viewHolder.txtTitle.setText(context.getString(R.string.common_select_a_departure));
                    viewHolder.txtTitle.setAlpha(0.6f);
                } else if (position == geoAddresses.size() - 1) {
                    viewHolder.txtTitle.setText(context.getString(R.string.common_select_an_arrival));
                    viewHolder.txtTitle.setAlpha(0.6f);
                } else {
                    viewHolder.txtTitle.setText(context.getString(R.string.common_select_a_step));
                    viewHolder.txtTitle.setAlpha(0.6f);
                }
            }
            // Each bind installs a new listener, so a recycled holder does not keep the previous
            // step.
            viewHolder.txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStepClicked(getPositionFromObject(geoAddress), geoAddress);
                }
            });

            // Timeline
            if (position == 0) {
                viewHolder.imgTimeLine.setImageResource(R.drawable.ic_roadmap_timeline_first);
            } else if (position == geoAddresses.size() - 1) {
                viewHolder.imgTimeLine.setImageResource(R.drawable.ic_roadmap_timeline_last);
            } else {
                viewHolder.imgTimeLine.setImageResource(R.drawable.ic_roadmap_timeline);
            }

            // Action
            viewHolder.btnAction.setTag(String.valueOf(position));
            if (position == 0) {
                viewHolder.btnAction.setImageResource(R.drawable.ic_switch);
            } else if (position == geoAddresses.size() - 1) {

                // With at least two valid steps, such as a set departure and arrival, the last row
                // shows the add icon, and otherwise it shows a transparent image.
                int nbValid = 0;
                for (GeoAddress aGeoAddress : geoAddresses) {
                    nbValid += aGeoAddress.isValid() ? 1 : 0;
                }

                if (nbValid >= 2) {
                    viewHolder.btnAction.setImageResource(R.drawable.ic_add_empty_circle);
                } else {
                    viewHolder.btnAction.setImageResource(R.drawable.common_transparent);
                }
            } else {
                viewHolder.btnAction.setImageResource(R.drawable.ic_remove_empty_circle);
            }
            viewHolder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logs.debug(context, "position : " + v.getTag());
                    // position is the value captured at bind time, and it is compared with the
                    // list size at click time. Removal instead looks the step up again through
                    // getPositionFromObject.
                    if (position == 0) {
                        analytics.click("ItinerarySwitch");
                        reverseOrder();
                    } else if (position == geoAddresses.size() - 1) {
                        listener.onAddStep();
                    } else {
                        removeStep(getPositionFromObject(geoAddress));
                    }
                }
            });

            // Returning false leaves the touch unconsumed, and only ACTION_DOWN starts the drag.
            viewHolder.imgTimeLine.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        onStartDragListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // geoAddresses must be non-null here, since there is no null check.
        return geoAddresses.size();
    }


    /**
     * When an item is moved
     *
     * @param viewHolder the holder of the moved item
     * @param target the holder of the target position
     * @return always true
     */
    public boolean onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // Both positions must be below the list size; otherwise nothing moves, but true is still
        // returned.
        if (fromPosition < geoAddresses.size() && toPosition < geoAddresses.size()) {

            // Adjacent swaps keep the other steps in order: moving from 1 to 3 in [A, B, C, D]
            // swaps (1,2) and then (2,3), giving [A, C, D, B].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(geoAddresses, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(geoAddresses, i, i - 1);
                }
            }

            // Rebinding both holders updates first/last icons and click handlers to their new
            // positions before the move is animated. The target's item moved one row towards
            // fromPosition.
            updateViewHolder(viewHolder, toPosition);
            updateViewHolder(target, fromPosition < toPosition ? toPosition - 1 : toPosition + 1);
            // Only the move is signalled, and unlike the other mutators it does not call
            // listener.onDataChanged.
            notifyItemMoved(fromPosition, toPosition);
        }

        return true;
    }

    /**
     * As an inner class it holds a reference to its adapter, and it caches the three views that
     * updateViewHolder sets.
     */
    public class StepViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView imgTimeLine;
        public ImageButton btnAction;

        public StepViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.txtTitle);
            imgTimeLine = itemView.findViewById(R.id.imgTimeLine);
            btnAction = itemView.findViewById(R.id.btnAction);
        }
    }
}
