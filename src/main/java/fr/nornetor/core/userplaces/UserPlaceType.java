package fr.nornetor.core.userplaces;

/**
 * What a user's place is: home, work, or another favourite.
 */
public enum UserPlaceType {
    HOME,
    WORK,
    OTHER
}
