/*
 * Subclass that builder() creates; it supplies the Facebook fragment's layout, view binding and
 * main-thread dispatch. During onCreate it installs its own view-change notifier, so that
 * registering itself as a listener lands on this instance. onViewCreated later fires that
 * notifier, which triggers onViewChanged: the login button is bound there, then base view setup
 * and init run. Most UI-thread methods run directly when already on the main thread and are posted
 * with no delay otherwise. hideKeyboard and autoConnect are always posted, after 100 ms and 1000
 * ms respectively. onDestroyView drops the view references so the next view is bound fresh.
 */
package fr.nornetor.views.acounts;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.widget.LoginButton;
import com.squareup.otto.Subscribe;

import fr.nornetor.core.account.webservices.events.OnLoginFailedEvent;
import fr.nornetor.core.account.webservices.events.OnLoginSuccessEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAccountAuthenticationFacebookFragment_
    extends MyAccountAuthenticationFacebookFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView. It is null before creation and after onDestroyView, and
     * internalFindViewById searches it.
     */
    private View contentView_;
    /**
     * Per-instance notifier. Only this fragment registers on it, through init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. Restoring it after
        // super.onCreate confines the swap to this call, so registrations made by other code do
        // not land on this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while this instance's notifier is current, because that is where its
        // listener registration is recorded.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, so binding outside the view's lifetime yields null
        // views.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needed for the system to call onCreateOptionsMenu below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated ensures the view exists before onViewChanged binds
        // the button and calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class takes precedence. Otherwise the Facebook layout is inflated
        // without attaching it, because the fragment manager adds the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_my_account_authentication_facebook, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the old button so the destroyed view is not kept. The next onViewChanged binds the
        // new one.
        btnFacebookLogin = null;
    }

    public static MyAccountAuthenticationFacebookFragment_ .FragmentBuilder_ builder() {
        return new MyAccountAuthenticationFacebookFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The button must be bound before init, which registers the login callback on it.
        // baseAfterView runs first, so base-class setup precedes init.
        btnFacebookLogin = ((LoginButton) hasViews.internalFindViewById(R.id.btnFacebookLogin));
        baseAfterView();
        init();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The empty menu resource is inflated before the base class gets the menu.
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void showWaiter() {
        // Identity check against the main looper's thread. On the main thread the base method runs
        // at once; from any other thread it is posted to the main thread with a 0 ms delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MyAccountAuthenticationFacebookFragment_.super.showWaiter();
                }

            }
            , 0L);
        }
    }

    public void hideWaiter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideWaiter();
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MyAccountAuthenticationFacebookFragment_.super.hideWaiter();
                }

            }
            , 0L);
        }
    }

    protected void hideKeyboard() {
        // Posted with a 100 ms delay even from the main thread, so it never runs synchronously.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MyAccountAuthenticationFacebookFragment_.super.hideKeyboard();
            }

        }
        , 100L);
    }

    @Override
    public void alert(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MyAccountAuthenticationFacebookFragment_.super.alert(message);
                }

            }
            , 0L);
        }
    }

    @Override
    public void inform(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.inform(message);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MyAccountAuthenticationFacebookFragment_.super.inform(message);
                }

            }
            , 0L);
        }
    }

    /**
     * Always posted with a 1000 ms delay. The base autoConnect then calls connect on the main
     * thread, so connect runs directly.
     */
    public void autoConnect() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MyAccountAuthenticationFacebookFragment_.super.autoConnect();
            }

        }
        , 1000L);
    }

    public void connect() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.connect();
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MyAccountAuthenticationFacebookFragment_.super.connect();
                }

            }
            , 0L);
        }
    }

    @Subscribe
    public void onLoginFailed(final OnLoginFailedEvent event) {
        // Bus events can arrive on any thread. This wrapper keeps @Subscribe and moves the base
        // handler, which shows toasts and dismisses dialogs, onto the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLoginFailed(event);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MyAccountAuthenticationFacebookFragment_.super.onLoginFailed(event);
                }

            }
            , 0L);
        }
    }

    @Subscribe
    public void onLoginSuccess(final OnLoginSuccessEvent event) {
        // Same dispatch as onLoginFailed. The base handler posts bus events and shows toasts, so
        // it must run on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLoginSuccess(event);
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MyAccountAuthenticationFacebookFragment_.super.onLoginSuccess(event);
                }

            }
            , 0L);
        }
    }

    public void dismissLoader() {
        // Lets the Facebook callbacks and the event handlers call this from any thread; the dialog
        // is touched only on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissLoader();
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MyAccountAuthenticationFacebookFragment_.super.dismissLoader();
                }

            }
            , 0L);
        }
    }

    /**
     * builder() returns this. Callers receive the base type but always get this subclass, so the
     * wiring above applies.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MyAccountAuthenticationFacebookFragment_.FragmentBuilder_, MyAccountAuthenticationFacebookFragment>
    {


        @Override
        public MyAccountAuthenticationFacebookFragment build() {
            MyAccountAuthenticationFacebookFragment_ fragment_ = new MyAccountAuthenticationFacebookFragment_();
            // args is the bundle collected by FragmentBuilder. It is set here, before the fragment
            // is attached anywhere.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
