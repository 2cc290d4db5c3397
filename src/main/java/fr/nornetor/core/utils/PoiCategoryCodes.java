package fr.nornetor.core.utils;

import java.util.ArrayList;
import java.util.List;

import fr.geoveloparis.R;

/**
 * The codes of the points of interest categories the app knows, and how each one is drawn.
 */
public class PoiCategoryCodes {

    public enum Code {
        BIKE_SHOP(new Representation(R.drawable.ic_poi_category_bike_shop, R.color.poi_category_bike_shop)),
        REPAIR(new Representation(R.drawable.ic_poi_category_repair, R.color.poi_category_repair)),
        CULTURE(new Representation(R.drawable.ic_poi_category_culture, R.color.poi_category_culture)),
        NATURE(new Representation(R.drawable.ic_poi_category_nature, R.color.poi_category_nature)),
        EVENT(new Representation(R.drawable.ic_poi_category_event, R.color.poi_category_event)),
        /** Any code the app does not know */
        OTHER(new Representation(R.drawable.ic_poi_category_other, R.color.poi_category_other));

        /** The icon (drawable id) and the colour (colour id) of a category */
        public static class Representation {
            private final int icon;
            private final int color;

            Representation(int icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public int getIcon() {
                return icon;
            }

            public int getColor() {
                return color;
            }
        }

        private final Representation representation;

        Code(Representation representation) {
            this.representation = representation;
        }

        public Representation getRepresentation() {
            return representation;
        }

        /** The code spelled by the text (case ignored), OTHER when none is */
        public static Code fromString(String code) {
            if (code != null) {
                for (Code value : values()) {
                    if (value.name().equalsIgnoreCase(code.trim())) {
                        return value;
                    }
                }
            }
            return OTHER;
        }

        public static List<Code> fromStrings(String[] codes) {
            List<Code> list = new ArrayList<>();
            for (String code : codes) {
                list.add(fromString(code));
            }
            return list;
        }
    }
}
