package fr.nornetor.core.user;

import java.io.Serializable;

/**
 * The signed-in user's account, as the server returns it.
 */
public class User implements Serializable {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    /** Longest name shown where room is short (the side menu). */
    protected static final int SHORT_USERNAME_LENGTH = 20;

    // --- FIELDS ------------------------------------------------------------------------------------

    protected String id;

    protected String email;

    protected String username;

    protected UserParameters parameters;

    // --- METHODS -----------------------------------------------------------------------------------

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public UserParameters getParameters() {
        return parameters;
    }

    public void setParameters(UserParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * The user name, or else the part of the e-mail before '@', cut to {@value #SHORT_USERNAME_LENGTH} characters.
     */
    public String getShortUsername() {
        String name = username;
        if (name == null || name.trim().isEmpty()) {
            name = email == null ? "" : email.split("@")[0];
        }
        name = name.trim();
        if (name.length() > SHORT_USERNAME_LENGTH) {
            name = name.substring(0, SHORT_USERNAME_LENGTH - 1) + "\u2026";
        }
        return name;
    }

    @Override
    public String toString() {
        return "User{id='" + id + "', email='" + email + "', username='" + username + "', parameters=" + parameters + '}';
    }
}
