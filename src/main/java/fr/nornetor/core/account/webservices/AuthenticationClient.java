package fr.nornetor.core.account.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.user.User;

/**
 * A successful login stores the token and the user in the AccountManager before anyone is told.
 * Without a callback the outcome is posted on the bus (OnLoginSuccessEvent / OnLoginFailedEvent,
 * OnLogoutSuccessEvent / OnLogoutFailedEvent).
 */
public interface AuthenticationClient {

    void loginWithNornetor(String email, String password, NornetorCallback<User> callback);

    void loginWithFacebook(String accessToken);

    void logout();
}
