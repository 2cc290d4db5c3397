/*
 * Inflates the next-instruction layout into this view, binds its two views, and forwards UI calls
 * and navigation bus events to MapNavigationNextInstructionView on the main thread. Each
 * constructor registers the instance on its own view-change notifier. The first onFinishInflate
 * then inflates the layout and fires that notifier, which calls onViewChanged to fill
 * layNavigationInstructionNext and imgNextInstruction before the parent's init runs. Each
 * overridden method checks whether the caller is on the main looper's thread: if so it calls the
 * parent directly, and if not it posts the same call there and returns at once.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.navigation.NavigationProgress;
import fr.nornetor.core.navigation.events.OnNavigationPausedEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressPreviewEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationResumedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNavigationNextInstructionView_
    extends MapNavigationNextInstructionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so a later call neither inflates the layout a second time
     * nor binds the views again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds only this view's own registration, so notifyViewChanged reaches this instance's
     * onViewChanged and not listeners registered elsewhere.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapNavigationNextInstructionView_(Context context) {
        super(context);
        // Registration has to happen in every constructor, before onFinishInflate fires the
        // notifier; without it onViewChanged never runs and the view fields stay null.
        init_();
    }

    public MapNavigationNextInstructionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapNavigationNextInstructionView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this view as root adds the layout's children to it, which is why
            // findViewById on this view finds them afterwards.
            inflate(getContext(), R.layout.view_map_navigation_next_instruction, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after the binding above, so the parent's onFinishInflate already sees the view
        // fields set.
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own, the registration lands on
        // it, and the previous one is put back so registrations made elsewhere keep going to their
        // own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the id names a view of another type, the ClassCastException shows up
        // where the caller assigns the result, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layNavigationInstructionNext = ((ViewGroup) hasViews.internalFindViewById(R.id.layNavigationInstructionNext));
        imgNextInstruction = ((ImageView) hasViews.internalFindViewById(R.id.imgNextInstruction));
        // init runs only after both fields are assigned, so it can use them; an id missing from
        // the layout leaves its field null.
        init();
    }

    @Override
    public void showLoader() {
        // Compares thread identity with the main looper's thread; on the main thread the parent
        // call happens synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            // Posts to the main thread with zero delay and an empty id; the work runs later, so
            // this method returns before the loader is shown.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationNextInstructionView_.super.showLoader();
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
                    MapNavigationNextInstructionView_.super.hideLoader();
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
                    MapNavigationNextInstructionView_.super.displayToast(text);
                }
            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void onNavigationResumed(final OnNavigationResumedEvent event) {
        // Bus events can arrive on any thread, and this check keeps the parent's handler, which
        // touches views, on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationResumed(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationNextInstructionView_.super.onNavigationResumed(event);
                }
            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void onNavigationPaused(final OnNavigationPausedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationPaused(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationNextInstructionView_.super.onNavigationPaused(event);
                }
            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStateUpdated(final OnNavigationProgressUpdatedEvent event) {
        // A progress event from a background thread is handled after this method returns, so
        // several queued updates run in the order they were posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStateUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationNextInstructionView_.super.onNavigationStateUpdated(event);
                }
            }
            , 0);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStateForceUpdated(final OnNavigationProgressPreviewEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStateForceUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationNextInstructionView_.super.onNavigationStateForceUpdated(event);
                }
            }
            , 0);
        }
    }

    @Override
    public void updateNextInstruction(final NavigationProgress state) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // state is final so the posted Runnable can capture it; the Runnable holds the same
            // reference that the caller passed.
            super.updateNextInstruction(state);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationNextInstructionView_.super.updateNextInstruction(state);
                }
            }
            , 0);
        }
    }

}
