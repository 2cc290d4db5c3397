/*
 * Sends account requests through Retrofit and turns the answers into stored state and
 * notifications, serving both login and registration. Every call is queued asynchronously and
 * wrapped in CommonRetrofitCallback, which reports to a NornetorCallback. Email login, Facebook
 * login and registration share SessionCallback: on success it saves the token and the user in the
 * AccountManager and posts OnUserAccountUpdatedEvent. It then tells the caller's callback or, when
 * there is none, posts a bus event. Logout clears the account when the server accepts it or
 * answers UNAUTHORIZED; otherwise the account stays stored and OnLogoutFailedEvent is posted.
 */
package fr.nornetor.core.account.webservices;

import android.content.Context;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.account.webservices.events.OnLoginFailedEvent;
import fr.nornetor.core.account.webservices.events.OnLoginSuccessEvent;
import fr.nornetor.core.account.webservices.events.OnLogoutFailedEvent;
import fr.nornetor.core.account.webservices.events.OnLogoutSuccessEvent;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.user.User;
import fr.nornetor.core.user.events.OnUserAccountUpdatedEvent;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.bus.AppBus;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class AuthenticationClientRetrofit implements AuthenticationClient, RegistrationClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private AppBus bus;
    private AccountContract client;
    private AccountManager accountManager;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public AuthenticationClientRetrofit(Context context, AppBus bus, Retrofit restAdapter, AccountManager accountManager) {
        this.context = context;
        this.bus = bus;
        // Retrofit builds the AccountContract implementation once, here, from the injected
        // adapter.
        this.client = restAdapter.create(AccountContract.class);
        this.accountManager = accountManager;
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void loginWithNornetor(String email, String password, NornetorCallback<User> callback) {
        Logs.method(this);
        client.login(new AccountContract.CredentialsPayload(email, password))
                .enqueue(new CommonRetrofitCallback<>(context, new SessionCallback(callback)));
    }

    @Override
    public void loginWithFacebook(String accessToken) {
        Logs.method(this);
        // With a null callback, the outcome of a Facebook login is always posted on the bus.
        client.loginWithFacebook(new AccountContract.FacebookTokenPayload(accessToken))
                .enqueue(new CommonRetrofitCallback<>(context, new SessionCallback(null)));
    }

    @Override
    public void registerWithNornetor(String email, String password, NornetorCallback<User> callback) {
        Logs.method(this);
        // A null callback here sends the outcome to OnLoginSuccessEvent or OnLoginFailedEvent, the
        // only events SessionCallback posts.
        client.register(new AccountContract.CredentialsPayload(email, password))
                .enqueue(new CommonRetrofitCallback<>(context, new SessionCallback(callback)));
    }

    @Override
    public void logout() {
        Logs.method(this);
        client.logout().enqueue(new CommonRetrofitCallback<>(context, new NornetorCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object) {
                // The account is cleared before the events are posted, so listeners already read a
                // signed-out AccountManager.
                accountManager.unsetUser();
                bus.post(new OnUserAccountUpdatedEvent());
                bus.post(new OnLogoutSuccessEvent());
            }

            @Override
            public void onFailure(ClientFailure failure) {
                // A token the server no longer knows is a session already closed.
                if (failure.getType() == ClientFailure.Type.UNAUTHORIZED) {
                    // The response body is never read, so null can stand in for it.
                    onSuccess(null);
                } else {
                    bus.post(new OnLogoutFailedEvent(failure));
                }
            }
        }));
    }

    /** Stores the session, then tells the callback, or the bus when there is none. */
    private class SessionCallback implements NornetorCallback<AccountContract.SessionPayload> {

        private NornetorCallback<User> callback;

        SessionCallback(NornetorCallback<User> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(AccountContract.SessionPayload session) {
            // The header scheme is added here: a session token "abc" is stored as "Token abc",
            // which is the value getAuthorizationToken hands out.
            accountManager.saveAuthorizationToken("Token " + session.token);
            accountManager.saveUser(session.user);
            // Posted after both saves, so listeners find the new user and token in the
            // AccountManager. The specific success, the callback or OnLoginSuccessEvent, comes
            // only after this event.
            bus.post(new OnUserAccountUpdatedEvent());
            if (callback != null) {
                callback.onSuccess(session.user);
            } else {
                bus.post(new OnLoginSuccessEvent(session.user));
            }
        }

        @Override
        public void onFailure(ClientFailure failure) {
            // A failure is only logged and reported; the stored account is left as it was.
            Logs.warn(this, "failure: " + failure);
            if (callback != null) {
                callback.onFailure(failure);
            } else {
                bus.post(new OnLoginFailedEvent(failure));
            }
        }
    }
}
