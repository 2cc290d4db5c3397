/*
 * Rides screen with two tabs, a home page and a list of all rides, shown in a ViewPager. Both page
 * views are built once in init and held by a PagerAdapter that adds and removes those same
 * instances. The TabLayout takes its tab labels from the adapter's page titles.
 */
package fr.nornetor.views.rides;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.rides.ridepages.RidesHomePageView_;
import fr.nornetor.views.rides.ridepages.RidesListPageView_;
import fr.geoveloparis.R;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The rides screen (menu): a home page (highlight, nearby rides and ride sets) and the list of
 * every ride, in tabs.
 */
@EFragment(R.layout.frg_rides_main)
public class RidesMainFragment extends BaseFragment implements Titlable
{
    // --- VIEWS -----------------------------------------------------------------------------------
    @ViewById(R.id.tabRides)
    protected TabLayout tabRides;

    @ViewById(R.id.pgrRides)
    protected ViewPager pgrRides;

    // --- METHODS ---------------------------------------------------------------------------------
    @Override
    public String getTitle()
    {
        return appContext.getString(R.string.ride_main_title);
    }

    @AfterViews
    public void init()
    {
        Logs.info(this, "init");

        // Pages and titles are matched by index: index 0 is the home page and index 1 is the full
        // list.
        final List<View> pages = Arrays.asList(RidesHomePageView_.build(uiContext), RidesListPageView_.build(uiContext));
        final List<String> titles = Arrays.asList(appContext.getString(R.string.ride_page_home), appContext.getString(R.string.ride_page_all));

        pgrRides.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                // instantiateItem returns the page view itself as the key, so the key and the view
                // are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                // Whenever the pager re-creates this page after destroyItem removed it, the same
                // view instance is added again.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                return titles.get(position);
            }
        });
        // The tabs are filled from the pager adapter's page count and page titles.
        tabRides.setupWithViewPager(pgrRides);
    }
}
