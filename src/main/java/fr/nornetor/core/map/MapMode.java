package fr.nornetor.core.map;

/**
 * Where the map tiles come from: the tile server, or the tiles stored on the device.
 */
public enum MapMode {
    Online("online"),
    Offline("offline");

    // --- FIELDS ------------------------------------------------------------------------------------

    private final String name;

    MapMode(String name) {
        this.name = name;
    }

    // --- METHODS -----------------------------------------------------------------------------------

    /** Lower-case name, as stored in the preferences and used in file names. */
    public String getName() {
        return name;
    }

    /** The mode named so (case ignored), Online when none is. */
    public static MapMode getValueOf(String value) {
        for (MapMode mode : values()) {
            if (mode.name.equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return Online;
    }
}
