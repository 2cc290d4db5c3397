/*
 * Wraps the contribution view so that its layout, button wiring and threading work without extra
 * calls. Each constructor registers this object on a private OnViewChangedNotifier. The first
 * onFinishInflate inflates the contribution layout and fires that notifier, whose onViewChanged
 * callback wires the button to contribute() and then calls init(). The loader, toast and
 * report-type-selection methods are always run on the main thread, either at once or posted there.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapReportView_
    extends MapReportView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated again, which would add duplicate child views, if
     * onFinishInflate repeats.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapReportView_(Context context) {
        super(context);
        init_();
    }

    public MapReportView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the contribution layout as children of this view, before the button lookup
            // in onViewChanged.
            inflate(getContext(), R.layout.view_map_contribution, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current just for the registration, then brings back the
        // previous one so that other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the click is needed here, so the button is looked up as a plain View and not stored
        // in a field.
        View view_fabContribution = hasViews.internalFindViewById(R.id.fabContribution);
        if (view_fabContribution != null) {
            view_fabContribution.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each tap goes to contribute(), which ignores the tap while its type dialog
                    // is showing.
                    MapReportView_.this.contribute();
                }

            }
            );
        }
        // init() is called only after the layout is bound.
        init();
    }

    @Override
    public void showLoader() {
        // Runs on the main thread at once; from other threads it is posted there with no delay and
        // the call returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapReportView_.super.showLoader();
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
                    MapReportView_.super.hideLoader();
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
                    MapReportView_.super.displayToast(message);
                }

            }
            , 0);
        }
    }

    @Override
    protected void onReportTypeSelected(final String code) {
        // The authentication listener in the parent calls onReportTypeSelected again, and that
        // call resolves to this override, so the resumed selection also reaches the dialogs and
        // the bus on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReportTypeSelected(code);
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapReportView_.super.onReportTypeSelected(code);
                }

            }
            , 0);
        }
    }

}
