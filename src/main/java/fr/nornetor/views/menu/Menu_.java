/*
 * Subclass of Menu that inflates the menu layout into itself, binds Menu's view fields and then
 * calls Menu.init. The constructor registers this instance with its own view-changed notifier.
 * onFinishInflate inflates the layout and fires that notifier, which leads to onViewChanged.
 * onViewChanged looks up the views, attaches click and long-click listeners that call Menu's
 * handlers, and runs init last, once every field is bound. Four methods that touch the UI run on
 * the main thread: they run directly when already there, and otherwise queue the parent call on
 * it.
 */
package fr.nornetor.views.menu;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.user.events.OnUserAccountUpdatedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Menu_
    extends Menu
    implements HasViews, OnViewChangedListener {

    /**
     * This flag stops a second onFinishInflate from inflating the layout again and adding a
     * duplicate set of children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Menu_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's children are added into this view, and then the notifier triggers
            // onViewChanged to bind them.
            inflate(getContext(), R.layout.drw_menu, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance's own notifier is swapped in so that the registration lands on it. The
        // previous notifier is restored right after, so other registrations are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with a ClassCastException where
        // the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgLogo = hasViews.internalFindViewById(R.id.imgLogo);
        btnMyAccount = (MenuButton) hasViews.internalFindViewById(R.id.btnMyAccount);
        btnStats = (MenuButton) hasViews.internalFindViewById(R.id.btnStats);
        btnVls = (MenuButton) hasViews.internalFindViewById(R.id.btnVls);
        btnRides = (MenuButton) hasViews.internalFindViewById(R.id.btnRides);
        btnReports = (MenuButton) hasViews.internalFindViewById(R.id.btnReports);
        btnSettings = (MenuButton) hasViews.internalFindViewById(R.id.btnSettings);
        btnHelpNornetor = (MenuButton) hasViews.internalFindViewById(R.id.btnHelpNornetor);
        btnDevelopperTools = (MenuButton) hasViews.internalFindViewById(R.id.btnDevelopperTools);
        txtVersionName = (TextView) hasViews.internalFindViewById(R.id.txtVersionName);
        layPoiCategoies = (ViewGroup) hasViews.internalFindViewById(R.id.layPoiCategoies);
        
        // These buttons have no field in Menu. They are looked up only so listeners can be
        // attached below.
        View view_btnItinerary = hasViews.internalFindViewById(R.id.btnItinerary);
        View view_btnHelpAndComments = hasViews.internalFindViewById(R.id.btnHelpAndComments);
        View view_btnInstagram = hasViews.internalFindViewById(R.id.btnInstagram);
        View view_btnFacebook = hasViews.internalFindViewById(R.id.btnFacebook);
        View view_btnTwitter = hasViews.internalFindViewById(R.id.btnTwitter);
        View view_btnGooglePlus = hasViews.internalFindViewById(R.id.btnGooglePlus);
        
        // Each listener is attached only when the view exists in the layout, so a missing id
        // leaves the button inert instead of crashing.
        if (btnMyAccount!= null) {
            btnMyAccount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayMyAccount();
                }
            });
        }
        if (btnStats!= null) {
            btnStats.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayStats();
                }
            });
        }
        if (view_btnItinerary!= null) {
            view_btnItinerary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayItinerary();
                }
            });
        }
        if (btnRides!= null) {
            btnRides.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayRides();
                }
            });
        }
        if (btnReports!= null) {
            btnReports.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayReports();
                }
            });
        }
        if (btnVls!= null) {
            btnVls.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayVls();
                }
            });
        }
        if (btnHelpNornetor!= null) {
            btnHelpNornetor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayHelpNornetor();
                }
            });
        }
        if (btnSettings!= null) {
            btnSettings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displaySettings();
                }
            });
        }
        if (view_btnHelpAndComments!= null) {
            view_btnHelpAndComments.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayHelpAndComments();
                }
            });
        }
        if (view_btnInstagram!= null) {
            view_btnInstagram.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayInstagram();
                }
            });
        }
        if (view_btnFacebook!= null) {
            view_btnFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayFacebook();
                }
            });
        }
        if (view_btnTwitter!= null) {
            view_btnTwitter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayTwitter();
                }
            });
        }
        if (view_btnGooglePlus!= null) {
            view_btnGooglePlus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.displayGooglePlus();
                }
            });
        }
        if (btnDevelopperTools!= null) {
            btnDevelopperTools.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.showDeveloperSettings();
                }
            });
        }
        if (txtVersionName!= null) {
            txtVersionName.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    Menu_.this.enableLogs();
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
        // init runs last because it reads the fields bound above without null checks. The same is
        // true of initAccount and initPois, which it calls.
        init();
    }

    @Override
    public void showLoader() {
        // On the main thread the parent's showLoader runs at once. From another thread it is
        // queued on the main thread with no delay, so this call returns before the loader appears.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    Menu_.super.showLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void hideLoader() {
        // The thread handling here is the same as for showLoader.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    Menu_.super.hideLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void displayToast(final String msg) {
        // msg is final so the queued Runnable can capture it when this is called off the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    Menu_.super.displayToast(msg);
                }
            }, 0L);
        }
    }

    @Override
    @Subscribe
    public void onAccountUpdated(final OnUserAccountUpdatedEvent e) {
        // An account update can arrive on any thread. Menu's handler reruns init and changes
        // views, so it is always run on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAccountUpdated(e);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    Menu_.super.onAccountUpdated(e);
                }
            }, 0L);
        }
    }
}
