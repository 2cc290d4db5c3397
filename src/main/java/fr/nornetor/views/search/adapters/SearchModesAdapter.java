package fr.nornetor.views.search.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import fr.nornetor.views.search.SearchMode;

import java.util.List;

/**
 * One page per search mode; the pager only drives the mode tabs (the lists lie outside it), so each
 * page is an empty view.
 */
public class SearchModesAdapter extends PagerAdapter {

    private final Context context;
    private final List<SearchMode> searchModes;

    public SearchModesAdapter(Context context, List<SearchMode> searchModes) {
        this.context = context;
        this.searchModes = searchModes;
    }

    /**
     * @return the page of that mode, -1 if it is not offered
     */
    public int getItemPosition(SearchMode searchMode) {
        return searchModes.indexOf(searchMode);
    }

    @Override
    public int getCount() {
        return searchModes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(context);
        container.addView(page);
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
}
