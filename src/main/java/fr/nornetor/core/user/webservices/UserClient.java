package fr.nornetor.core.user.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.user.User;

/**
 * updateUserAccount stores the answered user in the AccountManager. removeAccount posts
 * OnRemoveAccountSuccessEvent (after unsetting the user) or OnRemoveAccountFailedEvent.
 */
public interface UserClient {

    void getUserAccount(String id, NornetorCallback<User> callback);

    void updateUserAccount(User user, NornetorCallback<User> callback);

    void removeAccount();
}
