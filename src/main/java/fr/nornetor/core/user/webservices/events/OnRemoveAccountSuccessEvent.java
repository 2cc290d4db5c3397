/*
 * Data-free bus event, posted after the removed user is unset.
 */
package fr.nornetor.core.user.webservices.events;

public class OnRemoveAccountSuccessEvent {
}
