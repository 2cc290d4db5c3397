package fr.nornetor.core.account;

import fr.nornetor.core.user.User;

/**
 * The signed-in user: the account and the authorization token the server gave at login.
 */
public interface AccountManager {

    /** @return true if the app offers accounts */
    boolean isAvailable();

    /** @return true when a user and a token are stored */
    boolean isUserConnected();

    /** @return the stored user, or null */
    User getUser();

    void saveUser(User user);

    /** @return the token sent in the Authorization header, or null */
    String getAuthorizationToken();

    void saveAuthorizationToken(String authorizationToken);

    /** Signs out: forgets the user and the token */
    void unsetUser();
}
