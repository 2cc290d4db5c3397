/*
 * A RidesListPageView that inflates the ride-card list layout into itself, binds the RecyclerView
 * field and then calls init. Its loader and toast methods always reach the parent's versions on
 * the main thread. Constructors register the instance with its own OnViewChangedNotifier.
 * onFinishInflate inflates once and fires that notifier, which calls onViewChanged. Calls from a
 * background thread are posted to the main thread rather than run in place, so they return before
 * the parent's code has run.
 */
package fr.nornetor.views.rides.ridepages;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RidesListPageView_
    extends RidesListPageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that build and the framework together inflate the layout
     * only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RidesListPageView_(Context context) {
        super(context);
        init_();
    }

    public RidesListPageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RidesListPageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * The framework never calls onFinishInflate on an instance made with new, so build calls it
     * itself to inflate and bind the list.
     */
    public static RidesListPageView build(Context context) {
        RidesListPageView_ instance = new RidesListPageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_ride_card_list, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener is registered on this instance's notifier, and the previously current
        // static notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a missing id gives null and a mismatched type fails where the caller
        // casts.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        gdvRides = ((RecyclerView) hasViews.internalFindViewById(R.id.gdvRides));
        // Called only after gdvRides is assigned, so the parent's init can use the list.
        init();
    }

    @Override
    public void showLoader() {
        // On the main thread the parent's method runs at once; otherwise it is queued on the main
        // thread with an empty id and zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RidesListPageView_.super.showLoader();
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
                    RidesListPageView_.super.hideLoader();
                }

            }
            , 0);
        }
    }

    @Override
    public void displayToast(final String message) {
        // message is final so the posted Runnable can capture it for the deferred call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RidesListPageView_.super.displayToast(message);
                }

            }
            , 0);
        }
    }

}
