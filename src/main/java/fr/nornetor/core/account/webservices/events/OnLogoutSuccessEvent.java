/*
 * Posted after logout has cleared the stored user and the token.
 */
package fr.nornetor.core.account.webservices.events;

public class OnLogoutSuccessEvent {
}
