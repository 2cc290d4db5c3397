package fr.nornetor.core.reports;

import java.io.Serializable;

/**
 * A kind of report the server accepts. {@link #code} spells a {@link ReportTypeCode}.
 */
public class ReportType implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public long id;

    public String code;

    public String title;

    public String description;

    /** A report of this type must come with a photo. */
    public boolean needPhoto;

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "ReportType{id=" + id + ", code='" + code + "', title='" + title + "', needPhoto=" + needPhoto + '}';
    }
}
