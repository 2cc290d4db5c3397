/*
 * Adds view binding, menu handling and thread dispatch on top of MyAccountFragment for the
 * frg_my_account screen. During onCreate, the fragment registers itself with its own
 * OnViewChangedNotifier. When onViewCreated fires that notifier, onViewChanged binds the layout
 * fields, attaches the row click listeners and then runs baseAfterView and init, in that order.
 * Most UI overrides run the parent method directly on the main thread and post it there from any
 * other thread; reloadUserData instead always runs on a background executor. FragmentBuilder_
 * creates this subclass, so all of this wiring is in place whenever the builder is used.
 */
package fr.nornetor.views.acounts;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.account.webservices.events.OnLogoutFailedEvent;
import fr.nornetor.core.account.webservices.events.OnLogoutSuccessEvent;
import fr.nornetor.core.user.UserParameters;
import fr.nornetor.core.user.webservices.events.OnRemoveAccountFailedEvent;
import fr.nornetor.core.user.webservices.events.OnRemoveAccountSuccessEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAccountFragment_
    extends MyAccountFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_ and is fired once per view creation from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view used by internalFindViewById; it is null before onCreateView and again after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registerOnViewChangedListener
        // call in init_ attaches to it and not to some other component's notifier; the previous
        // notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the listener and the options-menu flag are already
        // set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returning null here makes every lookup in onViewChanged yield null, and its null checks
        // then skip attaching the click listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent wins; the frg_my_account layout is inflated only as a
        // fallback, with attachToRoot false because the fragment's container attaches the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_my_account, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so the destroyed hierarchy is not retained; onViewChanged
        // binds them again when a new view is created.
        contentView_ = null;
        layProfile = null;
        layBikeType = null;
        txtUserName = null;
        txtAverageSpeed = null;
        txtBikeType = null;
        txtProfile = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would never be called
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, because init_ registered it with this notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAccountFragment_.FragmentBuilder_ builder() {
        return new MyAccountFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the current view, and the field then
        // stays null.
        layProfile = ((ViewGroup) hasViews.internalFindViewById(R.id.layProfile));
        layBikeType = ((ViewGroup) hasViews.internalFindViewById(R.id.layBikeType));
        txtUserName = ((TextView) hasViews.internalFindViewById(R.id.txtUserName));
        txtAverageSpeed = ((TextView) hasViews.internalFindViewById(R.id.txtAverageSpeed));
        txtBikeType = ((TextView) hasViews.internalFindViewById(R.id.txtBikeType));
        txtProfile = ((TextView) hasViews.internalFindViewById(R.id.txtProfile));
        // These two rows are only given click listeners and are not kept as fields.
        View view_layUserName = hasViews.internalFindViewById(R.id.layUserName);
        View view_layAverageSpeed = hasViews.internalFindViewById(R.id.layAverageSpeed);
        if (view_layUserName!= null) {
            view_layUserName.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAccountFragment_.this.updateUserName();
                }

            });
        }
        if (view_layAverageSpeed!= null) {
            view_layAverageSpeed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAccountFragment_.this.updateAverageSpeed();
                }

            });
        }
        if (layProfile!= null) {
            layProfile.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAccountFragment_.this.updateProfile();
                }

            });
        }
        if (layBikeType!= null) {
            layBikeType.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyAccountFragment_.this.updateBikeType();
                }

            });
        }
        // Runs only after every field is bound and every listener attached, so baseAfterView and
        // then init can use the views.
        baseAfterView();
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The account menu is inflated before the parent's hook runs, so the parent sees its items
        // already in the menu.
        inflater.inflate(R.menu.menu_account, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Log out and remove account are consumed here and report true; any other item falls
        // through to the parent's result.
        boolean _handled = false;
        switch (item.getItemId()) {
            case R.id.itmLogOut:
                _handled = true;
                logOut();
                break;
            case R.id.itmRemoveAccount:
                _handled = true;
                removeAccount();
                break;
            default:
                _handled = super.onOptionsItemSelected(item);
                break;
        }
        return _handled;
    }

    @Override
    public void showWaiter() {
        // On the main thread the parent method runs synchronously; from any other thread it is
        // posted with no delay, so the call returns before the dialog changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.showWaiter();
                }

            }, 0L);
        }
    }

    @Override
    public void hideWaiter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.hideWaiter();
                }

            }, 0L);
        }
    }

    @Override
    protected void hideKeyboard() {
        // Unlike the other overrides, this always posts with a 100 ms delay, even on the main
        // thread, so the keyboard is hidden after the current UI work finishes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAccountFragment_.super.hideKeyboard();
            }

        }, 100L);
    }

    @Override
    public void alert(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.alert(message);
                }

            }, 0L);
        }
    }

    @Override
    public void inform(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.inform(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.inform(message);
                }

            }, 0L);
        }
    }

    @Override
    public void displayUserInformation() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayUserInformation();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.displayUserInformation();
                }

            }, 0L);
        }
    }

    /**
     * The Otto bus can deliver this event on the thread that posted it, so the handler hops to the
     * main thread before touching the UI.
     */
    @Subscribe
    @Override
    public void onLogoutFailed(final OnLogoutFailedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLogoutFailed(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.onLogoutFailed(event);
                }

            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onLogoutSuccess(final OnLogoutSuccessEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLogoutSuccess(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.onLogoutSuccess(event);
                }

            }, 0L);
        }
    }

    /**
     * Same main-thread dispatch as the event handlers, but without a bus subscription; callers
     * invoke it directly.
     */
    @Override
    public void syncUserParameters(final UserParameters parameters) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.syncUserParameters(parameters);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.syncUserParameters(parameters);
                }

            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onRemoveAccountFailed(final OnRemoveAccountFailedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRemoveAccountFailed(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.onRemoveAccountFailed(event);
                }

            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onRemoveAccountSuccess(final OnRemoveAccountSuccessEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRemoveAccountSuccess(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyAccountFragment_.super.onRemoveAccountSuccess(event);
                }

            }, 0L);
        }
    }

    @Override
    public void reloadUserData() {
        // Always runs the parent method on the background executor with an empty id, zero delay
        // and an empty serial, and returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyAccountFragment_.super.reloadUserData();
                } catch (Throwable e) {
                    // Sends any failure to the default uncaught handler so that it is not silently
                    // lost inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyAccountFragment_.FragmentBuilder_, MyAccountFragment>
    {


        @Override
        public MyAccountFragment build() {
            // Creates this subclass and not the plain MyAccountFragment, so the wiring above
            // applies; the arguments collected by the builder are attached before the fragment is
            // returned.
            MyAccountFragment_ fragment_ = new MyAccountFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
