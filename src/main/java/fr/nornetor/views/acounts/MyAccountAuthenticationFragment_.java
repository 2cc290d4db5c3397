/*
 * Subclass of the sign-in chooser that builder() creates; it supplies the layout, view binding and
 * click wiring. onCreate installs its own view-change notifier, and onViewCreated fires it, which
 * leads to onViewChanged. That method binds the three provider buttons and the privacy text into
 * fields and looks up the Nornetor button. It then attaches click listeners that call the base
 * class's click methods, and finally runs base view setup and init. The waiter, alert and inform
 * methods run directly on the main thread and are posted from other threads; hideKeyboard is
 * always posted after 100 ms.
 */
package fr.nornetor.views.acounts;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.geoveloparis.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAccountAuthenticationFragment_
    extends MyAccountAuthenticationFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView. It is null before creation and after onDestroyView, and every
     * view lookup goes through it.
     */
    private View contentView_;
    /**
     * Per-instance notifier that receives this fragment's own registration during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is undone after super.onCreate, so only registrations made inside this call
        // land on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration must happen while this instance's notifier is current.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the view's lifetime, which is why each listener assignment below is
        // guarded against null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Required for onCreateOptionsMenu below to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so onViewChanged finds the buttons before init reads them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the base class is kept. Otherwise the chooser layout is inflated
        // without attaching, because the fragment manager adds the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_my_account_authentication, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All four bound fields are cleared; the next onViewChanged rebinds them from the new
        // view.
        btnFacebook = null;
        btnGooglePlus = null;
        btnTwitter = null;
        txtPrivacyPolicy = null;
    }

    public static MyAccountAuthenticationFragment_ .FragmentBuilder_ builder() {
        return new MyAccountAuthenticationFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields must be set before init, which hides buttons through them according to the
        // feature flags.
        btnFacebook = ((ViewGroup) hasViews.internalFindViewById(R.id.btnFacebook));
        btnGooglePlus = ((ViewGroup) hasViews.internalFindViewById(R.id.btnGooglePlus));
        btnTwitter = ((ViewGroup) hasViews.internalFindViewById(R.id.btnTwitter));
        txtPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.txtPrivacyPolicy));
        // btnNornetor is kept only in a local variable. It is used solely to attach a click
        // listener.
        View btnNornetor = hasViews.internalFindViewById(R.id.btnNornetor);
        // A view missing from the layout is skipped rather than failing. Its click method can then
        // never be reached.
        if (btnGooglePlus!= null) {
            btnGooglePlus.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAccountAuthenticationFragment_.this.connectWithGooglePlus();
                }

            });
        }
        if (btnFacebook!= null) {
            btnFacebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAccountAuthenticationFragment_.this.connectWithFacebook();
                }

            });
        }
        if (btnTwitter!= null) {
            btnTwitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAccountAuthenticationFragment_.this.connectWithTwitter();
                }

            });
        }
        if (txtPrivacyPolicy!= null) {
            txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAccountAuthenticationFragment_.this.showPrivacyPolicy();
                }

            });
        }
        if (btnNornetor!= null) {
            btnNornetor.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAccountAuthenticationFragment_.this.connectWithNornetor();
                }

            });
        }
        // Listeners are attached first, then base setup, then init. A button hidden in init keeps
        // its listener but cannot be clicked while it is GONE.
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
        // Same main-thread check as in the other methods: direct call on the main thread,
        // otherwise a post with a 0 ms delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MyAccountAuthenticationFragment_.super.showWaiter();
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
                    MyAccountAuthenticationFragment_.super.hideWaiter();
                }

            }
            , 0L);
        }
    }

    protected void hideKeyboard() {
        // Always posted with a 100 ms delay, even from the main thread, so it never runs
        // synchronously.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MyAccountAuthenticationFragment_.super.hideKeyboard();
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
                    MyAccountAuthenticationFragment_.super.alert(message);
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
                    MyAccountAuthenticationFragment_.super.inform(message);
                }

            }
            , 0L);
        }
    }

    /**
     * Builder returned by builder(). Callers receive the base type but always get this subclass,
     * so the view wiring above applies.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MyAccountAuthenticationFragment_.FragmentBuilder_, MyAccountAuthenticationFragment>
    {


        @Override
        public MyAccountAuthenticationFragment build() {
            // args holds the bundle collected by FragmentBuilder. It is set before the fragment is
            // shown through the bus.
            MyAccountAuthenticationFragment_ fragment_ = new MyAccountAuthenticationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
