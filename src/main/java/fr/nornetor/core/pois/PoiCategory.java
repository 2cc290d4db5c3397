package fr.nornetor.core.pois;

import android.content.Context;

import java.io.Serializable;

/**
 * A category of points of interest; {@link #code} spells a PoiCategoryCodes.Code. Main categories have no parent.
 */
public class PoiCategory implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public String code;

    public String title;

    /** Id of the main category it belongs to, 0 for a main category. */
    public long parentId;

    // --- METHODS -----------------------------------------------------------------------------------

    public String getTitle(Context context) {
        return title == null ? code : title;
    }

    /** The title, cut to maxLength characters (the last being "…") when longer. */
    public String getTitle(Context context, int maxLength) {
        String fullTitle = getTitle(context);
        if (fullTitle != null && fullTitle.length() > maxLength) {
            return fullTitle.substring(0, maxLength - 1) + "\u2026";
        }
        return fullTitle;
    }

    /** The label of the category's button in the side menu: its whole title. */
    public String getMenuTitle(Context context) {
        return getTitle(context);
    }

    @Override
    public String toString() {
        return "PoiCategory{id=" + id + ", code='" + code + "', title='" + title + "'}";
    }
}
