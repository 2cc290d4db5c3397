/*
 * Gives the parking panel its layout, widget binding and click actions, and pins its work to the
 * right threads. As with the navigation panel, construction registers a notifier, and the first
 * onFinishInflate inflates view_map_sliding_parkings and runs onViewChanged, which binds the four
 * widget fields, wires the three buttons and then calls init. The methods that touch the UI, init
 * included, run the parent's code on the main thread, directly or queued, while reverseGeocode
 * moves onto a background task. So the geocode started by init runs off the main thread, and the
 * init and displayUnknownAddress calls from its callbacks return to the main thread.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.views.events.floatingactionbutton.OnFabParkingClickedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapMainSlidingParkingView_
    extends MapMainSlidingParkingView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the one-time inflate and binding in onFinishInflate; later calls go straight to the
     * parent.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapMainSlidingParkingView_(Context context) {
        super(context);
        init_();
    }

    public MapMainSlidingParkingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapMainSlidingParkingView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_sliding_parkings, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration is made while this view's notifier is the current one, and the previous
        // notifier is then put back, so this view listens only to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches only this view's subtree.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; the parent's init writes to txtAddress and
        // txtCapacity without checks once a parking is set.
        this.txtAddress = (TextView) hasViews.internalFindViewById(R.id.txtAddress);
        this.txtCapacity = (TextView) hasViews.internalFindViewById(R.id.txtCapacity);
        this.txtLoader = (TextView) hasViews.internalFindViewById(R.id.txtLoader);
        this.layActions = (ViewGroup) hasViews.internalFindViewById(R.id.layActions);
        // btnDeparture starts an itinerary from the parking, btnShare shares it, and
        // txtItineraries acts as a button that routes to the parking.
        View view_btnDeparture = hasViews.internalFindViewById(R.id.btnDeparture);
        View view_btnShare = hasViews.internalFindViewById(R.id.btnShare);
        View view_txtItineraries = hasViews.internalFindViewById(R.id.txtItineraries);
        if (view_btnDeparture!= null) {
            view_btnDeparture.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    itineraryFromHere();
                }

            }
            );
        }
        if (view_btnShare!= null) {
            view_btnShare.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    share();
                }

            }
            );
        }
        if (view_txtItineraries!= null) {
            view_txtItineraries.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Uses the no-argument goToParking, which passes a null event to the
                    // overriding handler below, so the route request also runs on the main thread.
                    goToParking();
                }

            }
            );
        }
        // init goes through the override below, so the parent's init runs on the main thread.
        init();
    }

    @Override
    public void showLoader() {
        // Same thread rule for each method below: run now on the main thread, otherwise post with
        // no delay and return before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingParkingView_.super.showLoader();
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
                    MapMainSlidingParkingView_.super.hideLoader();
                }

            }
            , 0);
        }
    }

    @Override
    public void displayToast(final String message) {
        // Reached from the itinerary failure callback, whose thread the client decides, so the
        // toast is posted to the main thread when needed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingParkingView_.super.displayToast(message);
                }

            }
            , 0);
        }
    }

    @Override
    public void init() {
        // init is called from binding, from setParking and from the geocode success callback,
        // which may run off the main thread; this override moves all of those calls to the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingParkingView_.super.init();
                }

            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void goToParking(final OnFabParkingClickedEvent event) {
        // Bus deliveries and the no-argument click path both arrive here.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToParking(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingParkingView_.super.goToParking(event);
                }

            }
            , 0);
        }
    }

    @Override
    public void displayUnknownAddress() {
        // Reached from the geocode failure paths, which may run off the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayUnknownAddress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapMainSlidingParkingView_.super.displayUnknownAddress();
                }

            }
            , 0);
        }
    }

    @Override
    public void reverseGeocode() {
        // The parent's request starts from a background task with an empty id and serial and no
        // delay, so init on the main thread returns without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MapMainSlidingParkingView_.super.reverseGeocode();
                } catch (Throwable e) {
                    // Any throwable from the parent's call goes to the default uncaught-exception
                    // handler, together with the current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
