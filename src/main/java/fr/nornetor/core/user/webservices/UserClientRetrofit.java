/*
 * Implements the user account calls over Retrofit. Each method enqueues an asynchronous call on
 * the UserContract proxy, wrapped in CommonRetrofitCallback, and updates the AccountManager and
 * bus from the answer. A read that the server rejects for the signed-in user's own id signs that
 * user out. An update stores the returned user, and a removal unsets the user on success. Each
 * change made here to the stored account is followed by an OnUserAccountUpdatedEvent.
 */
package fr.nornetor.core.user.webservices;

import android.content.Context;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.user.User;
import fr.nornetor.core.user.events.OnUserAccountUpdatedEvent;
import fr.nornetor.core.user.webservices.events.OnRemoveAccountFailedEvent;
import fr.nornetor.core.user.webservices.events.OnRemoveAccountSuccessEvent;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.bus.AppBus;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class UserClientRetrofit implements UserClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private AppBus bus;
    private UserContract client;
    private AccountManager accountManager;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public UserClientRetrofit(Context context, AppBus bus, Retrofit restAdapter, AccountManager accountManager) {
        this.context = context;
        this.bus = bus;
        // The interface proxy is built once from the given adapter, which supplies the base URL
        // and converters.
        this.client = restAdapter.create(UserContract.class);
        this.accountManager = accountManager;
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void getUserAccount(final String id, final NornetorCallback<User> callback) {
        Logs.debug(this, "id: " + id);
        client.getUser(id).enqueue(new CommonRetrofitCallback<>(context, new NornetorCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // The fetched user is only handed on, not saved into the AccountManager.
                callback.onSuccess(user);
            }

            @Override
            public void onFailure(ClientFailure failure) {
                // The server no longer knows or accepts the stored account: it is signed out (the
                // refresh's account check then restarts the app once, not endlessly)
                ClientFailure.Type type = failure.getType();
                // Signs out only when the failing id is the connected user's own and the failure
                // is one of these three types. A network error or another user's id leaves the
                // account untouched. isUserConnected is checked first, before the stored user's id
                // is read.
                if (accountManager.isUserConnected() && id.equals(accountManager.getUser().getId())
                        && (type == ClientFailure.Type.NOT_FOUND || type == ClientFailure.Type.FORBIDDEN || type == ClientFailure.Type.UNAUTHORIZED)) {
                    accountManager.unsetUser();
                    bus.post(new OnUserAccountUpdatedEvent());
                }
                // The caller hears of the failure in every case, after any sign-out.
                callback.onFailure(failure);
            }
        }));
    }

    @Override
    public void updateUserAccount(User user, final NornetorCallback<User> callback) {
        Logs.method(this);
        client.updateUser(user.getId(), user).enqueue(new CommonRetrofitCallback<>(context, new NornetorCallback<User>() {
            @Override
            public void onSuccess(User updated) {
                // Save, then post, then call back, so both listeners and the caller already see
                // the updated user stored.
                accountManager.saveUser(updated);
                bus.post(new OnUserAccountUpdatedEvent());
                callback.onSuccess(updated);
            }

            @Override
            public void onFailure(ClientFailure failure) {
                callback.onFailure(failure);
            }
        }));
    }

    @Override
    public void removeAccount() {
        Logs.method(this);
        // Needs a signed-in user, because the id is read from the AccountManager when the call is
        // made.
        client.removeUser(accountManager.getUser().getId()).enqueue(new CommonRetrofitCallback<>(context, new NornetorCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object) {
                accountManager.unsetUser();
                // Account-updated is posted before the removal success event, so listeners of the
                // second already find no user stored.
                bus.post(new OnUserAccountUpdatedEvent());
                bus.post(new OnRemoveAccountSuccessEvent());
            }

            @Override
            public void onFailure(ClientFailure failure) {
                // On failure the user stays stored. removeAccount has no callback, so the failure
                // travels inside the event.
                bus.post(new OnRemoveAccountFailedEvent(failure));
            }
        }));
    }
}
