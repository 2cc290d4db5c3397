/*
 * Search rows for the user's saved places other than home and work: the list is read once from the
 * repository and filtered at construction, and each row shows the place's title over its address.
 */
package fr.nornetor.views.search.adapters;

import android.content.Context;

import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.UserPlaceType;
import fr.nornetor.injects.DependencyInjector;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite places other than home and work (those have their own rows).
 */
public class SavedUserPlacesSearchAdapter extends SearchRowsAdapter<UserPlace> {

    public SavedUserPlacesSearchAdapter(Context context) {
        super(context, R.drawable.ic_favorite, others(DependencyInjector.from(context).userPlaceRepository().all()));
    }

    private static List<UserPlace> others(List<UserPlace> userPlaces) {
        List<UserPlace> others = new ArrayList<>();
        for (UserPlace userPlace : userPlaces) {
            // The original order is kept, and a place with a null type is neither HOME nor WORK,
            // so it stays in the list.
            if (userPlace.type != UserPlaceType.HOME && userPlace.type != UserPlaceType.WORK) {
                others.add(userPlace);
            }
        }
        return others;
    }

    @Override
    protected String getTitle(UserPlace userPlace) {
        return userPlace.title;
    }

    @Override
    protected String getSubtitle(UserPlace userPlace) {
        return userPlace.address;
    }
}
