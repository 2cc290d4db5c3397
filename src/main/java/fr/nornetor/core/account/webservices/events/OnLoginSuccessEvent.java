/*
 * Posted when a login without a callback succeeds, carrying the stored user.
 */
package fr.nornetor.core.account.webservices.events;

import fr.nornetor.core.user.User;

public class OnLoginSuccessEvent {

    public User user;

    public OnLoginSuccessEvent(User user) {
        this.user = user;
    }
}
