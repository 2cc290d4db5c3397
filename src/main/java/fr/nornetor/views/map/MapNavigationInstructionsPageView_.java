/*
 * Builds an instruction page in code: it inflates view_map_navigation_steps_page into itself,
 * binds the arrow, text and icon children, wires the facility tap, and forwards loader, toast and
 * progress-event calls to the main thread. build() is the entry point. It constructs the instance,
 * whose constructor registers it on its own notifier, then calls onFinishInflate, which inflates
 * once, triggers onViewChanged and finally runs init(). Calls made off the main thread reach the
 * parent later through a zero-delay post.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNavigationInstructionsPageView_ extends MapNavigationInstructionsPageView implements HasViews, OnViewChangedListener {


    /**
     * Keeps inflation to one time even if onFinishInflate is called again after build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * There is no AttributeSet constructor, so the layout inflater cannot create this class from
     * XML; build is the path that inflates it.
     */
    public MapNavigationInstructionsPageView_(Context context) {
        super(context);
        init_();
    }

    public static MapNavigationInstructionsPageView build(Context context) {
        MapNavigationInstructionsPageView_ instance = new MapNavigationInstructionsPageView_(context);
        // The framework calls onFinishInflate only for views inflated from XML, so a view created
        // in code has to call it itself to get its children and bindings.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_navigation_steps_page, this);
            // Triggers onViewChanged now that the page layout's children exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the current one so the registration lands on
        // it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched view type fails at the caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgArrowLeft = ((ImageView) hasViews.internalFindViewById(R.id.imgArrowLeft));
        imgArrowRight = ((ImageView) hasViews.internalFindViewById(R.id.imgArrowRight));
        txtDistance = ((TextView) hasViews.internalFindViewById(R.id.txtDistance));
        txtDirection = ((TextView) hasViews.internalFindViewById(R.id.txtDirection));
        imgDirection = ((ImageView) hasViews.internalFindViewById(R.id.imgDirection));
        imgFacility = ((ImageView) hasViews.internalFindViewById(R.id.imgFacility));
        // The tap handler is attached only when the layout has the facility image; init hides that
        // icon with GONE when no road-type drawable exists, and then it cannot be tapped.
        if (imgFacility != null) {
            imgFacility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapNavigationInstructionsPageView_.this.showFacilityExplanations();
                }
            });
        }
        // Runs after binding; with no departure, arrival or instruction set yet, init leaves the
        // views as inflated.
        init();
    }

    @Override
    public void showLoader() {
        // On the main thread the parent runs directly; otherwise it is posted with zero delay and
        // this call returns first.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsPageView_.super.showLoader();
                }
            }, 0L);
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
                    MapNavigationInstructionsPageView_.super.hideLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void displayToast(final String text) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // text is captured by the final parameter for the queued task.
            super.displayToast(text);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsPageView_.super.displayToast(text);
                }
            }, 0L);
        }
    }

    @Subscribe
    @Override
    public void onNavigationStateUpdated(final OnNavigationProgressUpdatedEvent event) {
        // Progress updates arriving off the main thread refresh the distance text only when the
        // queued task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNavigationStateUpdated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapNavigationInstructionsPageView_.super.onNavigationStateUpdated(event);
                }
            }, 0L);
        }
    }

}
