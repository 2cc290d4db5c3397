/*
 * Tests the account screens without MainActivity. Screens is registered on the AppBusOtto bus
 * before each test and plays the activity's part, turning show, root, root-plus and pop events
 * into fragment transactions on a plain FragmentActivity. Tests post events or click views of the
 * current fragment, then poll with waitUntil until the asynchronous replies from the BackendServer
 * have been applied. setUp resets the backend and sets the server url preference for every test.
 * tearDown unregisters Screens, so each test's instance is the bus's only subscriber of its kind.
 */
package fr.nornetor.views.acounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.stubs.backend.BackendServer;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.geoveloparis.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts: e-mail sign-up and sign-in, my account, log out, deletion, Facebook, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /** Does the main activity's part: shows the screens the bus asks for */
    public static class Screens {
        /**
         * Built once per Screens and fully set up (create, start, resume), so its fragment manager
         * can commit transactions straight away.
         */
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        FragmentManager fm() {
            return activity.getSupportFragmentManager();
        }

        Fragment current() {
            // Every fragment goes into android.R.id.content and onto the back stack. So this is
            // the last fragment shown, and it is null once the back stack has been popped to
            // empty; the tests read null as "back at the root".
            return fm().findFragmentById(android.R.id.content);
        }

        @Subscribe
        public void show(ShowFragmentEvent event) {
            // executePendingTransactions runs the commit right away, so the new fragment and its
            // views can be found as soon as the post returns.
            fm().beginTransaction().replace(android.R.id.content, event.fragment).addToBackStack(null).commitAllowingStateLoss();
            fm().executePendingTransactions();
        }

        @Subscribe
        public void showRoot(ShowRootFragmentEvent event) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Since each fragment sits
            // on the back stack, this leaves the container empty.
            fm().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        @Subscribe
        public void showRootPlus(ShowRootPlusFragmentEvent event) {
            // showRoot ignores its event, so null is passed. The result is a back stack of exactly
            // one entry holding the event's fragment.
            showRoot(null);
            show(new ShowFragmentEvent(event.fragment));
        }

        @Subscribe
        public void pop(PopFragmentEvent event) {
            // Pops number entries one at a time and synchronously, then notifies the listener if
            // there is one. A number of 0 pops nothing but still notifies.
            for (int i = 0; i < event.number; i++) fm().popBackStackImmediate();
            if (event.listener != null) event.listener.onFragmentPop();
        }
    }

    /**
     * Shared by all tests, which is why setUp resets it each time.
     */
    private final BackendServer backend = BackendServer.shared();
    private Application app;
    private SharedPrefsAccountManager accounts;
    private Screens screens;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.reset();
        Prefs.editString(app, WebServiceModule.PREF_SERVER_URL, backend.url());
        // Reads the same shared preferences the app writes, so the tests can see the real
        // connection state.
        accounts = new SharedPrefsAccountManager(app);
        screens = new Screens();
        // Must be registered before any event is posted, or the fragment events would reach no
        // screen.
        AppBusOtto.getInstance().register(screens);
    }

    @After
    public void tearDown() {
        AppBusOtto.getInstance().unregister(screens);
    }

    @Test
    public void emailSignUpSignInLogOutAndDeletion() {
        // the chooser: Facebook offered, Google and Twitter not; e-mail opens the sign-in screen
        AppBusOtto.getInstance().post(new ShowRootPlusFragmentEvent(MyAccountAuthenticationFragment_.builder().build()));
        assertEquals(View.VISIBLE, view(R.id.btnFacebook).getVisibility());
        assertEquals(View.GONE, view(R.id.btnGooglePlus).getVisibility());
        // Opens the e-mail sign-in screen from the chooser.
        view(R.id.btnNornetor).performClick();

        // sign up with what was typed: the account is connected and shown
        type(R.id.edtEmail, "lea@velo.fr");
        type(R.id.edtPassword, "secret1");
        view(R.id.btnSignUp).performClick();
        // Sign-up opens a dialog pre-filled with the typed e-mail; the password confirmation is
        // typed into it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("lea@velo.fr", dialogText(dialog, R.id.edtEmail));
        ((EditText) dialog.getCustomView().findViewById(R.id.edtPasswordConfirm)).setText("secret1");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The expected user name is the e-mail's part before the at sign.
        waitUntil(() -> screens.current() instanceof MyAccountFragment_ && "lea".equals(text(R.id.txtUserName)));
        assertTrue(accounts.isUserConnected());
        // One entry: the account screen, shown over the empty root.
        assertEquals(1, screens.fm().getBackStackEntryCount());

        // log out: back to the root, disconnected
        screens.current().onOptionsItemSelected(new RoboMenuItem(R.id.itmLogOut));
        waitUntil(() -> !accounts.isUserConnected() && screens.current() == null);

        // a new sign-up: a bad e-mail turns its label red, different passwords are cleared, the same e-mail exists already
        MyAccountAuthenticationNornetorFragment signIn = MyAccountAuthenticationNornetorFragment_.builder().build();
        AppBusOtto.getInstance().post(new ShowFragmentEvent(signIn));
        // The e-mail has no dot after the at sign, so the first validation fails on its format and
        // the dialog stays open.
        type(R.id.edtEmail, "lea@velo");
        type(R.id.edtPassword, "other");
        view(R.id.btnSignUp).performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.edtPasswordConfirm)).setText("other2");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getColor(R.color.nornetor_red), ((TextView) dialog.getCustomView().findViewById(R.id.txtEmail)).getCurrentTextColor());
        ((EditText) dialog.getCustomView().findViewById(R.id.edtEmail)).setText("lea@velo.fr");
        // The e-mail is now valid but the passwords differ, so both password fields are emptied.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("", dialogText(dialog, R.id.edtPassword));
        assertEquals("", dialogText(dialog, R.id.edtPasswordConfirm));
        ((EditText) dialog.getCustomView().findViewById(R.id.edtPassword)).setText("other");
        ((EditText) dialog.getCustomView().findViewById(R.id.edtPasswordConfirm)).setText("other");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Same e-mail as the first account, so the server refuses it and the app shows a toast.
        waitUntil(() -> app.getString(R.string.account_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(accounts.isUserConnected());
        dialog.cancel();
        // Lets the cancel's dismissal run before the screen is checked.
        idle();
        assertEquals(null, screens.current());

        // sign in: a wrong password fails, the right one shows my account
        AppBusOtto.getInstance().post(new ShowFragmentEvent(MyAccountAuthenticationNornetorFragment_.builder().build()));
        type(R.id.edtEmail, "lea@velo.fr");
        type(R.id.edtPassword, "secret2");
        view(R.id.btnLogIn).performClick();
        waitUntil(() -> app.getString(R.string.account_log_in_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(accounts.isUserConnected());
        type(R.id.edtPassword, "secret1");
        view(R.id.btnLogIn).performClick();
        waitUntil(() -> screens.current() instanceof MyAccountFragment_ && "lea".equals(text(R.id.txtUserName)));

        // a new user name is sent to the server and kept
        view(R.id.layUserName).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Léa");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "Léa".equals(text(R.id.txtUserName)));
        assertEquals("Léa", accounts.getUser().getUsername());
        // get(0) assumes the only stored user is this one.
        assertEquals("Léa", backend.collection("users").get(0).get("username").getAsString());

        // delete the account, once confirmed: disconnected and gone from the server
        screens.current().onOptionsItemSelected(new RoboMenuItem(R.id.itmRemoveAccount));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> !accounts.isUserConnected() && screens.current() == null);
        assertTrue(backend.collection("users").isEmpty());
    }

    @Test
    public void facebookSignInThroughTheAccountNeededDialog() {
        // a feature needing an account: "log in", Facebook, and the feature goes on
        final boolean[] authenticated = {false};
        Dialogs.notifyAccountNeeded(screens.activity, AppBusOtto.getInstance(), () -> authenticated[0] = true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        view(R.id.btnFacebook).performClick();
        assertTrue(screens.current() instanceof MyAccountAuthenticationFacebookFragment_);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the button taps itself
        waitUntil(() -> authenticated[0]);
        // Once signed in, every screen was popped and the callback ran.
        assertEquals(0, screens.fm().getBackStackEntryCount());
        assertEquals("Welcome facebook-1!", ShadowToast.getTextOfLatestToast());
        String id = accounts.getUser().getId();

        // signed in again with the kept token: the same account, shown
        accounts.unsetUser();
        AppBusOtto.getInstance().post(new ShowRootPlusFragmentEvent(MyAccountAuthenticationFacebookFragment_.builder().build()));
        waitUntil(() -> screens.current() instanceof MyAccountFragment_ && "facebook-1".equals(text(R.id.txtUserName)));
        assertEquals(id, accounts.getUser().getId());
    }

    // --- HELPERS ---

    private View view(int id) {
        // Searches only the current fragment's view, so it throws when no fragment is shown.
        return screens.current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static String dialogText(MaterialDialog dialog, int id) {
        return ((TextView) dialog.getCustomView().findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper before every check, so posted callbacks have run. It fails with "timed
     * out" once 10,000 ms of real time have passed. The 20 ms sleep gives the network threads time
     * to run, and an interruption is rethrown unchecked so tests need no throws clause.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
