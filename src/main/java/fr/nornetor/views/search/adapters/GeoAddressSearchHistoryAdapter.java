/*
 * Rows for previously picked addresses, each titled by the address's own title as given for the
 * current context.
 */
package fr.nornetor.views.search.adapters;

import android.content.Context;

import fr.nornetor.core.engine.GeoAddress;
import fr.geoveloparis.R;

import java.util.List;

/**
 * Rows of the places picked before.
 */
public class GeoAddressSearchHistoryAdapter extends SearchRowsAdapter<GeoAddress> {

    public GeoAddressSearchHistoryAdapter(Context context, List<GeoAddress> geoAddresses) {
        this(context, R.drawable.ic_history, geoAddresses);
    }

    /**
     * Lets a subclass choose the row icon; the public constructor passes the history icon.
     */
    GeoAddressSearchHistoryAdapter(Context context, int icon, List<GeoAddress> geoAddresses) {
        super(context, icon, geoAddresses);
    }

    @Override
    protected String getTitle(GeoAddress geoAddress) {
        return geoAddress.getTitle(getContext());
    }

    @Override
    protected String getSubtitle(GeoAddress geoAddress) {
        // The address goes under the title only when the place has a title of its own; otherwise
        // null hides the second line in SearchRowsAdapter.
        return geoAddress.hasTitle() ? geoAddress.getAddress() : null;
    }
}
