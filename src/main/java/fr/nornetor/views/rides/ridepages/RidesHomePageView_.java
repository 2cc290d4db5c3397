/*
 * A RidesHomePageView that inflates the home-page layout into itself, binds its child views into
 * the inherited fields and then runs the parent's init on the main thread. Each constructor
 * registers the instance with its own OnViewChangedNotifier. onFinishInflate, called by the
 * framework after XML inflation or by build, inflates the layout once and fires that notifier. The
 * notifier calls onViewChanged, which looks up the views, wires the map button and calls init
 * last, so the parent's init always sees bound fields.
 */
package fr.nornetor.views.rides.ridepages;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.nornetor.views.rides.RideCardView;
import fr.nornetor.views.rides.RideSetCardView;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RidesHomePageView_
    extends RidesHomePageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since onFinishInflate can be reached both from
     * build and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RidesHomePageView_(Context context) {
        super(context);
        init_();
    }

    public RidesHomePageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RidesHomePageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * For creation from code: no XML inflation happens, so onFinishInflate is called by hand to
     * inflate and bind the views before the instance is returned.
     */
    public static RidesHomePageView build(Context context) {
        RidesHomePageView_ instance = new RidesHomePageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_ride_list_home_page, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the one-time inflation and
        // binding.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration is static and goes to whichever notifier is current. Swapping in this
        // instance's notifier routes it there, and restoring the previous one leaves any enclosing
        // registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layImgToolbar = ((ViewGroup) hasViews.internalFindViewById(R.id.layImgToolbar));
        imgToolbar = ((ImageView) hasViews.internalFindViewById(R.id.imgToolbar));
        viewNearbyRide1 = ((RideCardView) hasViews.internalFindViewById(R.id.viewNearbyRide1));
        viewNearbyRide2 = ((RideCardView) hasViews.internalFindViewById(R.id.viewNearbyRide2));
        viewNearbyRideSet1 = ((RideSetCardView) hasViews.internalFindViewById(R.id.viewNearbyRideSet1));
        viewNearbyRideSet2 = ((RideSetCardView) hasViews.internalFindViewById(R.id.viewNearbyRideSet2));
        viewHighlight = ((RideCardView) hasViews.internalFindViewById(R.id.viewHighlight));
        layHighlightTitle = ((TextView) hasViews.internalFindViewById(R.id.layHighlightTitle));
        layHighlight = ((ViewGroup) hasViews.internalFindViewById(R.id.layHighlight));
        layNearbyRideSetsTitle = ((ViewGroup) hasViews.internalFindViewById(R.id.layNearbyRideSetsTitle));
        layNearbyRideSets = ((ViewGroup) hasViews.internalFindViewById(R.id.layNearbyRideSets));
        {
            // The button may be absent from the layout, so the listener is attached only when the
            // lookup finds it.
            View view = hasViews.internalFindViewById(R.id.btnSeeNearbyRidesOnMap);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RidesHomePageView_.this.showNearbyRidesOnMap();
                    }

                }
                );
            }
        }
        init();
    }

    @Override
    public void init() {
        // Runs the parent's init directly on the main thread; from any other thread it is posted
        // through UiThreadExecutor with an empty id and no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RidesHomePageView_.super.init();
                }

            }
            , 0);
        }
    }

}
