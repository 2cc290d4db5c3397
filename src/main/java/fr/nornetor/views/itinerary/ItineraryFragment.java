/*
 * Shows the itinerary selector screen as a tab strip bound to a pager, whose pages come from an
 * adapter built with the optional departure and itinerary. init dereferences both views, so it
 * must run only after they are assigned. It then puts the adapter on the pager and links the tabs
 * to the pager. After setupWithViewPager has created the tabs, each one gets a custom view from
 * the adapter.
 */
package fr.nornetor.views.itinerary;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.itinerary.adapters.ItinerarySelectorPageAdapter;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class ItineraryFragment extends BaseFragment implements Titlable {
	
	/**
	 * Both are handed to the adapter as they are, so either may reach it as null.
	 */
	protected GeoAddress departure = null;
	protected Itinerary itinerary = null;
	
	protected TabLayout tabItinerarySelector;
	protected ViewPager vpgItinerarySelector;
	@Inject protected Analytics analytics;
	
	protected ItinerarySelectorPageAdapter adapter;
	
	@Override
	public String getTitle() {
		return appContext.getString(R.string.menu_itinerary);
	}
	
	public void init() {
		analytics.view("ItineraryMain");
		adapter = new ItinerarySelectorPageAdapter(uiContext, departure, itinerary);
		vpgItinerarySelector.setAdapter(adapter);
		tabItinerarySelector.setupWithViewPager(vpgItinerarySelector);
		// The tabs are built from the adapter's pages, so index i matches the page the adapter
		// draws in getTabView.
		for (int i = 0; i < tabItinerarySelector.getTabCount(); i++) {
			TabLayout.Tab tab = tabItinerarySelector.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		hideKeyboard();
	}
}
