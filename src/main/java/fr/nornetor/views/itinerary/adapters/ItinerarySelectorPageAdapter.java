package fr.nornetor.views.itinerary.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.views.itinerary.ItinerarySelectorAddressesPageView_;
import fr.nornetor.views.itinerary.ItinerarySelectorFavoriteListPageView_;
import fr.nornetor.views.itinerary.ItinerarySelectorRecentListPageView_;
import fr.geoveloparis.R;

/**
 * The three pages of the itinerary screen: the steps to plan (from the departure or the itinerary
 * given), the favourite itineraries and the recent requests.
 */
public class ItinerarySelectorPageAdapter extends PagerAdapter {

    private static final int[] TITLES = {R.string.itinerary_tab_addresses, R.string.itinerary_tab_favorites, R.string.itinerary_tab_recent};

    private final Context context;
    private final GeoAddress departure;
    private final Itinerary itinerary;
    private final View[] pages = new View[TITLES.length];

    public ItinerarySelectorPageAdapter(Context context, GeoAddress departure, Itinerary itinerary) {
        this.context = context;
        this.departure = departure;
        this.itinerary = itinerary;
    }

    /**
     * @return the tab of a page: its title
     */
    public View getTabView(int position) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setText(TITLES[position]);
        return tab;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pages[position] == null) {
            pages[position] = position == 0 ? ItinerarySelectorAddressesPageView_.build(context, departure, itinerary)
                    : position == 1 ? ItinerarySelectorFavoriteListPageView_.build(context) : ItinerarySelectorRecentListPageView_.build(context);
        }
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
