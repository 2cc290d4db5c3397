/*
 * Subclass that the builder instantiates, which wires the fragment to its arguments, layout and
 * views and sends each annotated method to the right thread. onCreate reads the arguments, and
 * onCreateView inflates the layout. onViewCreated then binds the view fields and click listeners
 * before calling init, so init sees every field set. Most UI-thread methods run at once on the
 * main thread or are posted otherwise, while the 100 ms ones are always posted; the two loaders
 * run on the background executor. onDestroyView nulls the view fields again.
 */
package fr.nornetor.views.reports;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.nornetor.core.cyclability.CyclabilityIntersection;
import fr.nornetor.core.cyclability.CyclabilityStreet;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.views.common.spinnerwheel.AbstractWheel;
import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyReportsCreationCyclabilityFragment_
    extends MyReportsCreationCyclabilityFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView, null before it and after onDestroyView; every view lookup goes
     * through it.
     */
    private View contentView_;

    /**
     * Notifier that onViewCreated fires to bind views in onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one during init_ so the static register
        // call lands on it. It then restores the notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null rather than failing when no view exists yet or it was destroyed; the null
        // checks in onViewChanged rely on this.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only if the base class supplies no view is the layout inflated. It is not attached here,
        // because the container attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_reports_cyclability_creation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Any code that reaches these fields after this point sees null until a new view is
        // created and bound.
        super.onDestroyView();
        contentView_ = null;
        layMap = null;
        whlSpinner = null;
        btnSwitchStreetsAndIntersections = null;
        pgbLoader = null;
        txtNoResults = null;
        imgVoteUp = null;
        imgVoteDown = null;
    }

    /**
     * Runs before super.onCreate, so the arguments are in place before any base-class setup; it
     * also turns on the options menu.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the new view through onViewChanged, with this fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with bounds or itinerary arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the layout lacks the id, and click listeners are attached only
        // to views that were found.
        layMap = ((ViewGroup) hasViews.internalFindViewById(R.id.layMap));
        whlSpinner = ((AbstractWheel) hasViews.internalFindViewById(R.id.whlSpinner));
        btnSwitchStreetsAndIntersections = ((Button) hasViews.internalFindViewById(R.id.btnSwitchStreetsAndIntersections));
        pgbLoader = ((ProgressBar) hasViews.internalFindViewById(R.id.pgbLoader));
        txtNoResults = ((TextView) hasViews.internalFindViewById(R.id.txtNoResults));
        imgVoteUp = ((ImageView) hasViews.internalFindViewById(R.id.imgVoteUp));
        imgVoteDown = ((ImageView) hasViews.internalFindViewById(R.id.imgVoteDown));
        // btnSend has no field, so it is looked up only to attach the send listener.
        View view_btnSend = hasViews.internalFindViewById(R.id.btnSend);
        if (btnSwitchStreetsAndIntersections!= null) {
            btnSwitchStreetsAndIntersections.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayIntersectionsOrStreets();
                }
            });
        }
        if (imgVoteUp!= null) {
            imgVoteUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    voteUp();
                }
            });
        }
        if (imgVoteDown!= null) {
            imgVoteDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    voteDown();
                }
            });
        }
        if (view_btnSend!= null) {
            view_btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    send();
                }
            });
        }
        // The base setup runs first, then init, once every field and listener is bound; init needs
        // layMap and whlSpinner from here and the arguments read in onCreate.
        baseAfterView();
        init();
    }

    private void injectFragmentArguments_() {
        // Only keys present in the bundle overwrite the fields, so a missing bounds or itinerary
        // stays null, and init falls back to the zone centre.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("extra_bounds")) {
                bounds = ((Bounds) args_.getParcelable("extra_bounds"));
            }
            if (args_.containsKey("extra_itinerary")) {
                itinerary = ((Itinerary) args_.getParcelable("extra_itinerary"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The fragment's own menu is inflated before the base class handles the menu.
        inflater.inflate(R.menu.menu_reports_cyclability_creation, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * On the main thread the base method runs immediately; from any other thread it is posted to
     * the UI thread with no delay. The same check guards alert, inform, the loader and list
     * methods, onReportSent and onLongPress.
     */
    @Override
    public void showWaiter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsCreationCyclabilityFragment_.super.showWaiter();
                }
            }
            , 0);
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
                    MyReportsCreationCyclabilityFragment_.super.hideWaiter();
                }
            }
            , 0);
        }
    }

    @Override
    protected void hideKeyboard() {
        // Always posted after 100 ms, even from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyReportsCreationCyclabilityFragment_.super.hideKeyboard();
            }
        }, 100);
    }

    /**
     * message is final so the posted task can read it later.
     */
    @Override
    public void alert(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsCreationCyclabilityFragment_.super.alert(message);
                }
            }
            , 0);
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
                    MyReportsCreationCyclabilityFragment_.super.inform(message);
                }
            }
            , 0);
        }
    }

    @Override
    public void showStreet(final CyclabilityStreet street) {
        // Always posted with a 100 ms delay. So when displayStreets calls the wheel listener on
        // the main thread, the map redraw happens after displayStreets returns. showIntersection,
        // showNoResult and hideNoResult behave the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyReportsCreationCyclabilityFragment_.super.showStreet(street);
            }
        }, 100);
    }

    @Override
    public void showIntersection(final CyclabilityIntersection intersection) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyReportsCreationCyclabilityFragment_.super.showIntersection(intersection);
            }
        }, 100);
    }

    @Override
    public void showNoResult() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyReportsCreationCyclabilityFragment_.super.showNoResult();
            }
        }, 100);
    }

    @Override
    public void hideNoResult() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyReportsCreationCyclabilityFragment_.super.hideNoResult();
            }
        }, 100);
    }

    @Override
    public void displayStreets() {
        // Runs in place when a load callback arrives on the main thread, so the wheel is rebuilt
        // before the delayed no-results toggle it triggers.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayStreets();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsCreationCyclabilityFragment_.super.displayStreets();
                }
            }
            , 0);
        }
    }

    @Override
    public void showLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsCreationCyclabilityFragment_.super.showLoader();
                }
            }
            , 0);
        }
    }

    @Override
    public void hideLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsCreationCyclabilityFragment_.super.hideLoader();
                }
            }
            , 0);
        }
    }

    @Override
    public void displayIntersections() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayIntersections();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsCreationCyclabilityFragment_.super.displayIntersections();
                }
            }
            , 0);
        }
    }

    @Override
    public void onReportSent() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReportSent();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsCreationCyclabilityFragment_.super.onReportSent();
                }
            }
            , 0);
        }
    }

    @Override
    public void onLongPress(final GeoPoint geoPoint) {
        // Reached from the map listener; when already on the main thread, it runs onSingleTap
        // directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLongPress(geoPoint);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsCreationCyclabilityFragment_.super.onLongPress(geoPoint);
                }
            }
            , 0);
        }
    }

    @Override
    public void setUpStreets() {
        // Runs the whole body, client call included, on the background executor and returns at
        // once; the showLoader inside it posts back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyReportsCreationCyclabilityFragment_.super.setUpStreets();
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler instead of
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void setUpIntersections() {
        // Same background dispatch as setUpStreets.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyReportsCreationCyclabilityFragment_.super.setUpIntersections();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Its build attaches the arguments bundle to a new instance of this subclass, so the wiring
     * above takes effect.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MyReportsCreationCyclabilityFragment>
    {


        @Override
        public MyReportsCreationCyclabilityFragment build() {
            MyReportsCreationCyclabilityFragment_ fragment_ = new MyReportsCreationCyclabilityFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ bounds(Bounds bounds) {
            // The keys match the names read back in injectFragmentArguments_, and each setter
            // returns the builder so calls can chain.
            args.putParcelable("extra_bounds", bounds);
            return this;
        }

        public FragmentBuilder_ itinerary(Itinerary itinerary) {
            args.putParcelable("extra_itinerary", itinerary);
            return this;
        }

    }

}
