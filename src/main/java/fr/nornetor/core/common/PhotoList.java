package fr.nornetor.core.common;

import java.util.ArrayList;

/**
 * A list of photos that can travel as one serializable fragment argument.
 */
public class PhotoList extends ArrayList<Photo> {
}
