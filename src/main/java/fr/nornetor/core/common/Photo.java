package fr.nornetor.core.common;

import java.io.Serializable;

/**
 * A photo: its url (a path on the photo server, or a local file path for a photo just taken), title and copyright.
 */
public class Photo implements Serializable {

    // --- FIELDS ------------------------------------------------------------------------------------

    public String url;

    public String title;

    public String copyright;

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "Photo{url='" + url + "', title='" + title + "', copyright='" + copyright + "'}";
    }
}
