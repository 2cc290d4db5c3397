/*
 * Gives a PagerAdapter one page per itinerary in the list. The pager asks for each page as it
 * needs it and removes it again through destroyItem. The page view itself is the key object the
 * pager keeps, which is why isViewFromObject compares by identity. The first-page listener is
 * called at most once.
 */
package fr.nornetor.views.map.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.views.map.MapMainSlidingItineraryPageView;
import fr.nornetor.views.map.MapMainSlidingItineraryPageView_;

import java.util.List;

/**
 * One page per itinerary found, each tagged with its position. The listener hears of the first
 * page once it exists.
 */
public class ItineraryAdapter extends PagerAdapter {

    private final Context context;
    private final List<Itinerary> itineraries;
    private OnCreateFirstViewListener listener;

    public ItineraryAdapter(Context context, List<Itinerary> itineraries, OnCreateFirstViewListener listener) {
        this.context = context;
        this.itineraries = itineraries;
        this.listener = listener;
    }

    /**
     * @return the page of that itinerary, -1 if it is not one of them
     */
    public int getItemPosition(Itinerary itinerary) {
        // The match goes through equals; if the itinerary is not found, indexOf gives -1.
        return itineraries.indexOf(itinerary);
    }

    @Override
    public int getCount() {
        return itineraries.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MapMainSlidingItineraryPageView page = MapMainSlidingItineraryPageView_.build(context, itineraries.get(position));
        // The tag holds the page's index in the list.
        page.setTag(position);
        container.addView(page);
        // The listener is cleared after its first call, so if the pager destroys page 0 and builds
        // it again, the listener is not told twice.
        if (position == 0 && listener != null) {
            listener.viewCreated(page);
            listener = null;
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnCreateFirstViewListener {
        void viewCreated(MapMainSlidingItineraryPageView view);
    }
}
