/*
 * Inflates the ride set panel layout into the ride set view, binds its widgets and the icon click,
 * and keeps its UI methods on the main thread. Each constructor registers the view on its own
 * OnViewChangedNotifier. onFinishInflate inflates once and fires that notifier, whose callback
 * binds the fields and calls init; init does nothing until a ride set has been given. Loader,
 * toast and init calls from other threads are posted to the main thread instead of running
 * directly.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapMainSlidingRideSetView_
    extends MapMainSlidingRideSetView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapMainSlidingRideSetView_(Context context) {
        super(context);
        init_();
    }

    public MapMainSlidingRideSetView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapMainSlidingRideSetView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @SuppressWarnings("unchecked")
    public void onFinishInflate() {
        // Inflating only the first time keeps a repeated onFinishInflate from adding the layout's
        // children twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_sliding_rideset, this);
            // Runs onViewChanged now that the inflated widgets exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener is added to whichever notifier is current, so this view's notifier is
        // installed for the registration and the earlier one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    /**
     * A missing id leaves the matching field null; the icon click handler is attached only when
     * the icon view exists.
     */
    public void onViewChanged(HasViews hasViews) {
        imgIcon = ((ImageView) hasViews.internalFindViewById(R.id.imgIcon));
        txtTitle = ((TextView) hasViews.internalFindViewById(R.id.txtTitle));
        txtDescription = ((TextView) hasViews.internalFindViewById(R.id.txtDescription));
        txtNbSteps = ((TextView) hasViews.internalFindViewById(R.id.txtNbSteps));
        txtDistance = ((TextView) hasViews.internalFindViewById(R.id.txtDistance));
        layRidesList = ((ViewGroup) hasViews.internalFindViewById(R.id.layRidesList));
        {
            View view = hasViews.internalFindViewById(R.id.imgIcon);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showFullScreenPhoto();
                    }

                }
                );
            }
        }
        // The bound fields are now usable by init; setRideSet must come after this point because
        // init dereferences them.
        init();
    }

    public void showLoader() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingRideSetView_.super.showLoader();
            }

        }
        ;
        // Synchronous on the main thread, otherwise posted with zero delay, so a background caller
        // returns before the loader shows.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    public void hideLoader() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingRideSetView_.super.hideLoader();
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    public void displayToast(final String message) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingRideSetView_.super.displayToast(message);
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * setRideSet calls init, so a ride set assigned from a background thread is rendered on the
     * main thread, while its repository lookups stay on the calling thread.
     */
    public void init() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingRideSetView_.super.init();
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

}
