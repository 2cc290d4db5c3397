package fr.nornetor.core.account.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.user.User;

/**
 * A new account is signed in at once: its token and user are stored in the AccountManager.
 * BAD_REQUEST: invalid e-mail or password; CONFLICT: the e-mail has an account already.
 */
public interface RegistrationClient {

    void registerWithNornetor(String email, String password, NornetorCallback<User> callback);
}
