package fr.nornetor.core.reports;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * A user's review of a report: a vote (still there / gone) and/or a comment.
 */
public class Review implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public long reportId;

    public String creator;

    public DateTime created;

    /** 1 for a vote up (still there), -1 for a vote down (gone), 0 for a comment only. */
    public int vote;

    public String comment;

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "Review{id=" + id + ", reportId=" + reportId + ", vote=" + vote + ", comment='" + comment + "'}";
    }
}
