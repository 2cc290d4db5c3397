package fr.nornetor.core.weather.model;

/**
 * The weather at a time: when (Unix seconds) and the condition then.
 */
public class Weather {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long time;

    public CurrentCondition currentCondition;

    // --- INNER CLASSES -----------------------------------------------------------------------------

    public static class CurrentCondition {

        /** e.g. "clear", "clouds", "rain", "clear_night". */
        public String condition;

        /** URL of the condition's icon. */
        public String icon;

        /** Degrees Celsius. */
        public double temperature;

        public String getIcon() {
            return icon;
        }
    }
}
