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

    /** True for a vote up, false for a vote down, null for a comment only. */
    public Boolean useful;

    public String comment;

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "Review{id=" + id + ", reportId=" + reportId + ", useful=" + useful + ", comment='" + comment + "'}";
    }
}
