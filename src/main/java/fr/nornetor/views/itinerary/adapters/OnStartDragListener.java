package fr.nornetor.views.itinerary.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * StepsAdapter calls this when a step's timeline icon gets ACTION_DOWN.
 */
public interface OnStartDragListener {

	/**
	 * Called when a view is requesting a start of a drag.
	 * 
	 * @param viewHolder
	 *            The holder of the view to drag.
	 */
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
