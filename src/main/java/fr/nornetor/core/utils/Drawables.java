package fr.nornetor.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

/**
 * Drawable helpers.
 */
public class Drawables {

    /** The drawable of the id, vector drawables included on every Android version */
    public static Drawable getVectorDrawable(Context context, int drawableId) {
        return AppCompatResources.getDrawable(context, drawableId);
    }
}
