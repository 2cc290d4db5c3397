package fr.nornetor.core.utils;

/**
 * Object helpers.
 */
public class Objects {

    /** The simple name of the object's class ("null" for none) */
    public static String name(Object object) {
        if (object == null) {
            return "null";
        }
        String name = object.getClass().getSimpleName();
        return name.isEmpty() ? object.getClass().getName() : name;
    }
}
