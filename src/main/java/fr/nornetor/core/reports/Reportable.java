package fr.nornetor.core.reports;

/**
 * A contribution of the user's shown in "my reports": a report or a cyclability rating.
 */
public interface Reportable {

    /** The creation date as shown to the user ("" when not known yet). */
    String getFormattedCreated();

    /** A positive contribution (e.g. a thumbs up). */
    boolean isFriendly();

    /** A negative contribution (e.g. a thumbs down). */
    boolean isUnfriendly();
}
