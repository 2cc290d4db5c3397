package fr.nornetor.views.pois;

import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.joda.time.DateTime;

/**
 * POIs of one category (the menu's category buttons). With filterByDate (events), only the POIs
 * not over yet are listed.
 */
@EFragment(R.layout.frg_poi_list)
public class PoiByCategoryListFragment extends PoiListFragment
{
    // --- FIELDS ----------------------------------------------------------------------------------
    @FragmentArg("extra_poi_category")
    protected PoiCategory poiCategory;

    @FragmentArg("extra_filter_by_date")
    protected boolean filterByDate;

    // --- METHODS ---------------------------------------------------------------------------------
    @Override
    public String getTitle()
    {
        return poiCategory != null ? poiCategory.getTitle(appContext) : super.getTitle();
    }

    @Override
    protected List<Poi> findPois()
    {
        List<Poi> found = new ArrayList<>();
        if (poiCategory == null)
        {
            return found;
        }

        DateTime startOfToday = new DateTime().withTimeAtStartOfDay();
        for (Poi poi : poiRepository.getByCategory(poiCategory.id))
        {
            if (filterByDate)
            {
                // An event without dates has no end to be past; one ends on its end date, else on
                // its start date.
                DateTime end = poi.endDate != null ? poi.endDate : poi.startDate;
                if (end != null && end.isBefore(startOfToday))
                {
                    continue;
                }
            }
            found.add(poi);
        }
        return found;
    }
}
