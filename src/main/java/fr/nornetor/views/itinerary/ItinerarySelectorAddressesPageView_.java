/*
 * Builds the addresses page of the itinerary selector and hands its UI calls to the main thread.
 * The constructors register this view as a listener on a notifier that belongs to this instance.
 * build() then calls onFinishInflate, which inflates the layout once and fires the notifier. That
 * runs onViewChanged, which binds the widgets, attaches the two button click handlers and finally
 * calls init(). The five overridden UI methods run the inherited code directly on the main thread,
 * and otherwise post it there through UiThreadExecutor.
 */
package fr.nornetor.views.itinerary;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.itinerary.Itinerary;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItinerarySelectorAddressesPageView_ extends ItinerarySelectorAddressesPageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so the layout is inflated and the widgets bound only once,
     * even if onFinishInflate is called both by build() and by the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Belongs to this instance: init_ registers this view on it, and onFinishInflate fires it once
     * the layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ItinerarySelectorAddressesPageView_(Context context,
            GeoAddress departure, Itinerary itineraryToAdapt) {
        super(context, departure, itineraryToAdapt);
        // Runs after super, so the listener is registered on this instance's notifier before any
        // inflation can fire it.
        init_();
    }

    /**
     * For views created in code, where no layout inflater calls onFinishInflate, so build() calls
     * it to inflate and bind before returning the view.
     */
    public static ItinerarySelectorAddressesPageView build(Context context,
            GeoAddress departure, Itinerary itineraryToAdapt) {
        ItinerarySelectorAddressesPageView_ instance = new ItinerarySelectorAddressesPageView_(context, departure, itineraryToAdapt);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the page layout with this view as its root, so the children become findable
            // through findViewById.
            inflate(getContext(), R.layout.view_itinerary_selector_addresses_page, this);
            // Must follow the inflate call: it triggers onViewChanged below, whose lookups would
            // find nothing before the children exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including repeated ones that skip the inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this one is swapped in for the
        // registration and the previous one is put back right after.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The generic return type lets each caller cast to the widget type it expects.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is absent from the layout leaves its field null; only the two clickable views
        // are null-checked before use.
        btnCalculateItinerary = ((AppCompatButton) hasViews.internalFindViewById(R.id.btnCalculateItinerary));
        lstSteps = ((RecyclerView) hasViews.internalFindViewById(R.id.lstSteps));
        imgBikeType = ((ImageView) hasViews.internalFindViewById(R.id.imgBikeType));
        txtBikeType = ((TextView) hasViews.internalFindViewById(R.id.txtBikeType));
        btnBikeType = hasViews.internalFindViewById(R.id.btnBikeType);
        // The handler is attached only when the button exists in the layout, so a missing button
        // simply gets no handler.
        if (btnCalculateItinerary != null) {
            btnCalculateItinerary.setOnClickListener(new OnClickListener() {



                @Override
                public void onClick(View view) {
                    ItinerarySelectorAddressesPageView_.this.calculateItinerary();
                }
            });
        }
        if (btnBikeType != null) {
            btnBikeType.setOnClickListener(new OnClickListener() {



                @Override
                public void onClick(View view) {
                    ItinerarySelectorAddressesPageView_.this.updateBikeType();
                }
            });
        }
        // Called last, so init() can rely on every bound field being set.
        init();
    }

    @Override
    public void showLoader() {
        // Same check in each override below: on the main thread the inherited method runs at once,
        // otherwise it is queued with delay 0 and this call returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItinerarySelectorAddressesPageView_.super.showLoader();
                }
            }, 0);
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
                    ItinerarySelectorAddressesPageView_.super.hideLoader();
                }
            }, 0);
        }
    }

    @Override
    public void addStep() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addStep();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItinerarySelectorAddressesPageView_.super.addStep();
                }
            }, 0);
        }
    }

    @Override
    public void updateBikeTypeButton() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateBikeTypeButton();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItinerarySelectorAddressesPageView_.super.updateBikeTypeButton();
                }
            }, 0);
        }
    }

    @Override
    public void onAddressSelected(final GeoAddress address) {
        // The address is final so the queued Runnable can capture it for the call made later on
        // the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAddressSelected(address);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItinerarySelectorAddressesPageView_.super.onAddressSelected(address);
                }
            }, 0);
        }
    }

}
