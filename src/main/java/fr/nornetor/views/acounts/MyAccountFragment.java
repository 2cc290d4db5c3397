/*
 * Shows the signed-in user's name, average speed, bike type and profile. It first shows the stored
 * user, then fetches the server's copy, saves it and shows it again. Each edit opens a dialog,
 * changes the stored user or its parameters in place and sends it with updateUser, which redraws
 * whether the request succeeds or fails. Log-out and account removal only send the request; their
 * results come back as bus events to the on… handlers, which hide the waiter and return to the map
 * or show an error.
 */
package fr.nornetor.views.acounts;

import android.view.ViewGroup;
import android.widget.TextView;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.account.webservices.AuthenticationClient;
import fr.nornetor.core.account.webservices.events.OnLogoutFailedEvent;
import fr.nornetor.core.account.webservices.events.OnLogoutSuccessEvent;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.itinerary.utils.ItineraryBikeProfileUtils;
import fr.nornetor.core.itinerary.utils.ItineraryBikeTypeUtils;
import fr.nornetor.core.user.User;
import fr.nornetor.core.user.UserParameters;
import fr.nornetor.core.user.webservices.UserClient;
import fr.nornetor.core.user.webservices.events.OnRemoveAccountFailedEvent;
import fr.nornetor.core.user.webservices.events.OnRemoveAccountSuccessEvent;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

/**
 * The signed-in user's account: name and itinerary settings (changed on the server), log out,
 * account removal. MyAccountFragment_ binds the views, clicks, menu and bus handlers.
 */
public class MyAccountFragment extends BaseFragment implements Titlable {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject
    protected AccountManager accountManager;

    @Inject
    protected AuthenticationClient authenticationClient;

    @Inject
    protected UserClient userClient;

    @Inject
    protected Analytics analytics;

    protected ViewGroup layProfile;
    protected ViewGroup layBikeType;
    protected TextView txtUserName;
    protected TextView txtAverageSpeed;
    protected TextView txtBikeType;
    protected TextView txtProfile;

    // --- METHODS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public String getTitle() {
        return appContext.getString(R.string.menu_my_account);
    }

    public void init() {
        analytics.view("MyAccount");
        displayUserInformation();
        reloadUserData();
    }

    public void displayUserInformation() {
        User user = accountManager.getUser();
        // Needed because this is also called from network callbacks, which can arrive after the
        // view is gone.
        if (user == null || !canUpdateUI()) return;
        UserParameters parameters = user.getParameters();
        // A user with no username is shown by e-mail.
        txtUserName.setText(Strings.isNullOrEmpty(user.getUsername()) ? user.getEmail() : user.getUsername());
        // An average speed of 15 reads "15km/h".
        txtAverageSpeed.setText(parameters.getAverageSpeed() + "km/h");
        txtBikeType.setText(ItineraryBikeTypeUtils.toReadableString(appContext, parameters.getBikeType()));
        txtProfile.setText(ItineraryBikeProfileUtils.toReadableString(appContext, parameters.getProfile()));
    }

    /** The account as the server has it */
    public void reloadUserData() {
        User user = accountManager.getUser();
        // Signed out: nothing to fetch.
        if (user == null) return;
        userClient.getUserAccount(user.getId(), new NornetorCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // Saved before the redraw, because displayUserInformation reads from
                // accountManager, not from this argument.
                accountManager.saveUser(user);
                displayUserInformation();
            }

            @Override
            public void onFailure(ClientFailure failure) {
                Logs.warn(MyAccountFragment.this, "reloadUserData: " + failure);
            }
        });
    }

    public void updateUserName() {
        analytics.click("AccountUserName");
        // Needs a signed-in user, since getUser() is used without a check; the new name goes to
        // the user fetched when the dialog is confirmed.
        Dialogs.input(uiContext, appContext.getString(R.string.account_user_name), accountManager.getUser().getUsername(), appContext.getString(R.string.common_validate), name -> {
            User user = accountManager.getUser();
            user.setUsername(name);
            updateUser(user);
        });
    }

    public void updateAverageSpeed() {
        analytics.click("AccountAverageSpeed");
        // The parameters object is taken now and changed only when the dialog is confirmed.
        final UserParameters parameters = accountManager.getUser().getParameters();
        Dialogs.numberPicker(uiContext, appContext.getString(R.string.account_average_speed), parameters.getAverageSpeed(), speed -> {
            parameters.setAverageSpeed(speed);
            syncUserParameters(parameters);
        });
    }

    public void updateProfile() {
        analytics.click("AccountProfile");
        final UserParameters parameters = accountManager.getUser().getParameters();
        // The preselected row is the current profile's ordinal and the chosen row maps back
        // through values(), so the readable array and values() must list profiles in the same
        // order.
        Dialogs.select(uiContext, appContext.getString(R.string.account_profile_type), ItineraryBikeProfileUtils.toReadableStringArray(appContext), ItineraryBikeProfileUtils.ordinal(parameters.getProfile()), index -> {
            parameters.setProfile(ItineraryBikeProfileUtils.values().get(index));
            syncUserParameters(parameters);
        });
    }

    public void updateBikeType() {
        analytics.click("AccountBikeType");
        final UserParameters parameters = accountManager.getUser().getParameters();
        // Same rule as for the profile: the readable array and values() must keep one order.
        Dialogs.select(uiContext, appContext.getString(R.string.account_bike_type), ItineraryBikeTypeUtils.toReadableStringArray(appContext), ItineraryBikeTypeUtils.ordinal(parameters.getBikeType()), index -> {
            parameters.setBikeType(ItineraryBikeTypeUtils.values().get(index));
            syncUserParameters(parameters);
        });
    }

    public void syncUserParameters(UserParameters parameters) {
        User user = accountManager.getUser();
        // The edited parameters are put on the stored user before it is sent.
        user.setParameters(parameters);
        updateUser(user);
    }

    /** Sends the changed account; the stored one changes only once the server took it */
    private void updateUser(User user) {
        showWaiter();
        userClient.updateUserAccount(user, new NornetorCallback<User>() {
            @Override
            public void onSuccess(User updated) {
                hideWaiter();
                // The redraw reads the stored user; the returned account is not read here.
                displayUserInformation();
            }

            @Override
            public void onFailure(ClientFailure failure) {
                hideWaiter();
                alert(R.string.error_unknown);
                // The screen is redrawn from the stored user after the alert.
                displayUserInformation();
            }
        });
    }

    public void logOut() {
        analytics.click("AccountLogOut");
        showWaiter();
        // The waiter stays up until onLogoutSuccess or onLogoutFailed runs.
        authenticationClient.logout();
    }

    public void onLogoutSuccess(OnLogoutSuccessEvent event) {
        hideWaiter();
        inform(R.string.account_logged_out);
        // Back to the map root, since this screen is for a signed-in user.
        bus.post(new ShowRootFragmentEvent());
    }

    public void onLogoutFailed(OnLogoutFailedEvent event) {
        hideWaiter();
        alert(R.string.error_unknown);
    }

    public void removeAccount() {
        analytics.click("AccountRemove");
        // The request is sent only after the user confirms; the waiter then stays up until one of
        // the removal handlers runs.
        Dialogs.ask(uiContext, appContext.getString(R.string.account_remove_question), v -> {
            showWaiter();
            userClient.removeAccount();
        });
    }

    public void onRemoveAccountSuccess(OnRemoveAccountSuccessEvent event) {
        hideWaiter();
        inform(R.string.account_removed);
        // Like after a log-out, the stack is cleared back to the map.
        bus.post(new ShowRootFragmentEvent());
    }

    public void onRemoveAccountFailed(OnRemoveAccountFailedEvent event) {
        hideWaiter();
        alert(R.string.error_unknown);
    }
}
