/*
 * Stores the signed-in user and the token through Prefs under two fixed keys: the user as JSON and
 * the token as a plain string. A user counts as connected only when both are present. Signing out
 * removes both keys, and whether accounts are offered depends on the app's NORNETOR feature.
 */
package fr.nornetor.core.account;

import android.content.Context;

import fr.nornetor.Prefs;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.user.User;
import fr.nornetor.core.utils.Strings;

/**
 * AccountManager keeping the user and the token in the shared preferences, so the user stays
 * signed in across starts.
 */
public class SharedPrefsAccountManager implements AccountManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private static final String PREFS_USER = "account_user";
    /**
     * Holds the whole header value, including the "Token " prefix that the login client adds.
     */
    private static final String PREFS_AUTHORIZATION_TOKEN = "account_authorization_token";

    private Context context;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SharedPrefsAccountManager(Context context) {
        this.context = context;
    }

    // --- ACCOUNT ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    /**
     * Accounts are the app's own service's: offered when the build has it.
     */
    @Override
    public boolean isAvailable() {
        return AppFeature.NORNETOR.isAvailable(context);
    }

    @Override
    public boolean isUserConnected() {
        // Both are needed: a stored user with a missing or empty token, or a token with no user,
        // counts as signed out.
        return getUser() != null && !Strings.isNullOrEmpty(getAuthorizationToken());
    }

    @Override
    public User getUser() {
        return Prefs.getObject(context, PREFS_USER, User.class);
    }

    @Override
    public void saveUser(User user) {
        Prefs.editObject(context, PREFS_USER, user);
    }

    @Override
    public String getAuthorizationToken() {
        // When nothing is stored, Prefs.getString gives the listed default or an empty string
        // rather than null.
        return Prefs.getString(context, PREFS_AUTHORIZATION_TOKEN);
    }

    @Override
    public void saveAuthorizationToken(String authorizationToken) {
        Prefs.editString(context, PREFS_AUTHORIZATION_TOKEN, authorizationToken);
    }

    @Override
    public void unsetUser() {
        // Each key is removed with its own apply. Afterwards getUser reads null and the token
        // reads as empty, unless a default is listed for it.
        Prefs.unset(context, PREFS_USER);
        Prefs.unset(context, PREFS_AUTHORIZATION_TOKEN);
    }
}
