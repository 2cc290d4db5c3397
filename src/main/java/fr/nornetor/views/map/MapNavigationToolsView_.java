/*
 * Inflates the navigation tools layout into this view, binds the parent's button fields, connects
 * each button's click to a parent action, and runs UI calls and bus handlers on the main thread.
 * Each constructor registers the view on a private notifier. The first onFinishInflate inflates
 * the layout and fires it, so onViewChanged binds the buttons and attaches listeners before init
 * runs. Overridden methods, including setFakePosition and the recalculation, next-itinerary and
 * stop handlers, call the parent directly on the main looper's thread and otherwise post the call
 * there and return.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.navigation.events.OnNavigationContinuedUsingNextItineraryEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNavigationToolsView_
    extends MapNavigationToolsView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that the layout is inflated, and click listeners
     * attached, only once.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Holds only this view's own listener, so notifyViewChanged calls onViewChanged on this
     * instance alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapNavigationToolsView_(Context context) {
        super(context);
        // Registers before any inflation can happen; without it the buttons would never be bound
        // or wired.
        init_();
    }

    public MapNavigationToolsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapNavigationToolsView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's children become children of this view, so the lookups in onViewChanged
            // find them.
            inflate(getContext(), R.layout.view_map_navigation_tools, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after binding and wiring, so the parent's onFinishInflate sees the button fields
        // set.
        super.onFinishInflate();
    }

    private void init_() {
        // The swap-register-restore sequence leaves the static notifier as it was, while this
        // view's listener stays on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast; the type each field is declared with in the parent decides the
        // cast at each assignment below.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Six buttons are kept in parent fields; the assignments rely on the generic return type,
        // so each field's declared type must match the view in the layout.
        fabNavigationToolsStart = hasViews.internalFindViewById(R.id.fabNavigationToolsStart);
        fabNavigationToolsResume = hasViews.internalFindViewById(R.id.fabNavigationToolsResume);
        fabNavigationToolsPause = hasViews.internalFindViewById(R.id.fabNavigationToolsPause);
        fabNavigationToolsStop = hasViews.internalFindViewById(R.id.fabNavigationToolsStop);
        fabNavigationToolsGoOffTrack = hasViews.internalFindViewById(R.id.fabNavigationToolsGoOffTrack);
        fabNavigationToolsRecalculate = hasViews.internalFindViewById(R.id.fabNavigationToolsRecalculate);
        // The speed-faster, speed-slower and hide buttons are kept only as locals, because nothing
        // later needs them besides their click listeners.
        View view_fabNavigationToolsSpeedFaster = hasViews.internalFindViewById(R.id.fabNavigationToolsSpeedFaster);
        View view_fabNavigationToolsSpeedSlower = hasViews.internalFindViewById(R.id.fabNavigationToolsSpeedSlower);
        View view_fabNavigationToolsHide = hasViews.internalFindViewById(R.id.fabNavigationToolsHide);
        // Each listener is attached only if the id was found, so a layout without a given button
        // skips it instead of throwing.
        if (fabNavigationToolsStart!= null) {
            fabNavigationToolsStart.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The listener calls the parent's start on the click, which Android delivers
                    // on the main thread.
                    MapNavigationToolsView_.this.start();
                }
            });
        }
        if (fabNavigationToolsStop!= null) {
            fabNavigationToolsStop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // stop is reached only through this click; the onNavigationStopped handler
                    // below reacts to the resulting bus event, not to the click.
                    MapNavigationToolsView_.this.stop();
                }
            });
        }
        if (fabNavigationToolsPause!= null) {
            fabNavigationToolsPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationToolsView_.this.pause();
                }
            });
        }
        if (fabNavigationToolsResume!= null) {
            fabNavigationToolsResume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationToolsView_.this.resume();
                }
            });
        }
        if (fabNavigationToolsRecalculate!= null) {
            fabNavigationToolsRecalculate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationToolsView_.this.recalculate();
                }
            });
        }
        if (fabNavigationToolsGoOffTrack!= null) {
            fabNavigationToolsGoOffTrack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationToolsView_.this.goOffTrack();
                }
            });
        }
        // faster and slower are wired the same way as the other buttons, but through local views.
        if (view_fabNavigationToolsSpeedFaster!= null) {
            view_fabNavigationToolsSpeedFaster.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationToolsView_.this.faster();
                }
            });
        }
        if (view_fabNavigationToolsSpeedSlower!= null) {
            view_fabNavigationToolsSpeedSlower.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationToolsView_.this.slower();
                }
            });
        }
        if (view_fabNavigationToolsHide!= null) {
            view_fabNavigationToolsHide.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // hide is the last of the nine buttons checked; a null lookup leaves it
                    // without a listener, like the others.
                    MapNavigationToolsView_.this.hide();
                }
            });
        }
        // init runs after all fields are bound and listeners set, so it can change their
        // visibility or state.
        init();
    }

    @Override
    public void showLoader() {
        // On the main looper's thread the parent's showLoader runs at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            // Elsewhere the call is posted with zero delay and an empty id, and this method
            // returns before the loader appears.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationToolsView_.super.showLoader();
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
                    MapNavigationToolsView_.super.hideLoader();
                }
            }
            , 0);
        }
    }

    @Override
    public void displayToast(final String text) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(text);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationToolsView_.super.displayToast(text);
                }
            }
            , 0);
        }
    }

    @Override
    public void setFakePosition(final double latitude, final double longitude) {
        // latitude and longitude are final primitives, so the posted Runnable keeps the values
        // exactly as they were passed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setFakePosition(latitude, longitude);
        } else {
            // From a background thread the position is applied later on the main thread, so a
            // caller that reads back the position right after this call may still see the old one.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationToolsView_.super.setFakePosition(latitude, longitude);
                }
            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void onNavigationRecalculated(final OnNavigationRecalculSuccessEvent event) {
        // Recalculation results can be posted from any thread; this check moves the parent's
        // button updates onto the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationRecalculated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationToolsView_.super.onNavigationRecalculated(event);
                }
            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void onNavigationContinueOnNextItinerary(final OnNavigationContinuedUsingNextItineraryEvent event) {
        // Same dispatch as the other handlers: run directly on the main thread, otherwise post and
        // return.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationContinueOnNextItinerary(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationToolsView_.super.onNavigationContinueOnNextItinerary(event);
                }
            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStopped(final OnNavigationStoppedEvent event) {
        // Stop events go through the same main-thread check before the parent resets its buttons.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStopped(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationToolsView_.super.onNavigationStopped(event);
                }
            }
            , 0);
        }
    }

}
