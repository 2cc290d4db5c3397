/*
 * Wraps the voice guide button view so that its layout, view binding and threading work without
 * extra calls. Each constructor registers this object on its own OnViewChangedNotifier. The first
 * onFinishInflate inflates the layout into this view and fires that notifier, which calls
 * onViewChanged. onViewChanged binds the floating button, sends its clicks to
 * updateVoiceGuideSettings and then calls init(). The loader, toast, button-refresh and bus-event
 * methods run the parent's code directly on the main thread, and otherwise post it there.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.otto.Subscribe;

import fr.nornetor.views.map.events.NavigationSettingsUpdatedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNavigationVoiceGuideView_
    extends MapNavigationVoiceGuideView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time, which would add a duplicate set of child
     * views, if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier, so that onViewChanged is called only when this view's own layout is
     * inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapNavigationVoiceGuideView_(Context context) {
        super(context);
        // Registration has to happen here, before any inflation, or the notifyViewChanged call in
        // onFinishInflate would reach no listener.
        init_();
    }

    public MapNavigationVoiceGuideView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapNavigationVoiceGuideView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the inflated children directly to this view.
            inflate(getContext(), R.layout.view_map_navigation_voice_guide, this);
            // Calls back into onViewChanged, so the button field is bound before
            // super.onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one only long enough for the registration below
        // to be recorded on it, then puts back whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong type parameter at the call site fails with ClassCastException
        // where the value is used, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The button is missing if the layout has no view with this id, so the listener is only
        // set when the lookup succeeds.
        imgNavigationVoiceGuide = (FloatingActionButton) hasViews.internalFindViewById(R.id.imgNavigationVoiceGuide);
        if (imgNavigationVoiceGuide != null) {
            imgNavigationVoiceGuide.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapNavigationVoiceGuideView_.this.updateVoiceGuideSettings();
                }

            }
            );
        }
        // init() runs last so that it sees the button already bound.
        init();
    }

    @Override
    public void showLoader() {
        // On the main thread the parent method runs at once; from any other thread it is posted to
        // the main thread with no delay, so it runs later and the call returns first.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationVoiceGuideView_.super.showLoader();
                }

            }
            , 0);
        }
    }

    @Override
    public void hideLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationVoiceGuideView_.super.hideLoader();
                }

            }
            , 0);
        }
    }

    @Override
    public void displayToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationVoiceGuideView_.super.displayToast(message);
                }

            }
            , 0);
        }
    }

    @Override
    public void refreshButton() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshButton();
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationVoiceGuideView_.super.refreshButton();
                }

            }
            , 0);
        }
    }

    /**
     * Bus subscriber; settings events can be posted from any thread, so the handling is moved to
     * the main thread, where the button can be touched.
     */
    @Subscribe
    @Override
    public void onNavigationSettingsUpdated(final NavigationSettingsUpdatedEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationSettingsUpdated(event);
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapNavigationVoiceGuideView_.super.onNavigationSettingsUpdated(event);
                }

            }
            , 0);
        }
    }

}
