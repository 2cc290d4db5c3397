/*
 * Favourite places reuse the history rows, with the same title and address lines, and differ only
 * by showing the favourite icon in place of the history one.
 */
package fr.nornetor.views.search.adapters;

import android.content.Context;

import fr.nornetor.core.engine.GeoAddress;
import fr.geoveloparis.R;

import java.util.List;

/**
 * Rows of favourite places (the favourite stations).
 */
public class GeoAddressSearchFavoriteAdapter extends GeoAddressSearchHistoryAdapter {

    public GeoAddressSearchFavoriteAdapter(Context context, List<GeoAddress> geoAddresses) {
        super(context, R.drawable.ic_favorite, geoAddresses);
    }
}
