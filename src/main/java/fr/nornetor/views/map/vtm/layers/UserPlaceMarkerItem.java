package fr.nornetor.views.map.vtm.layers;

import android.content.Context;

import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.UserPlaceType;
import fr.geoveloparis.R;

/**
 * The marker of one of the user's places: home, work or a favourite, each with its own icon.
 */
public class UserPlaceMarkerItem extends SimpleMarkerItem {

    public UserPlaceMarkerItem(Context context, UserPlace userPlace) {
        super(context, getDrawable(userPlace), userPlace.getPoint(), userPlace);
    }

    static int getDrawable(UserPlace userPlace) {
        if (userPlace.type == UserPlaceType.HOME) {
            return R.drawable.ic_marker_user_place_home;
        } else if (userPlace.type == UserPlaceType.WORK) {
            return R.drawable.ic_marker_user_place_work;
        }
        return R.drawable.ic_marker_user_place_favorite;
    }
}
