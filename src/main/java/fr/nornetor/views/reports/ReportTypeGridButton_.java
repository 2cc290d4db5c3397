/*
 * Inflates view_report_type_grid_item into the tile, binds its image and text views, then calls
 * init; loader and toast calls are routed to the main thread. Instances come from build(context),
 * which calls onFinishInflate itself. This binds the views before setReportType, which fills them
 * through init, is called on the returned tile. alreadyInflated_ keeps a second onFinishInflate
 * from inflating the layout again.
 */
package fr.nornetor.views.reports;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportTypeGridButton_ extends ReportTypeGridButton implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ReportTypeGridButton_(Context context) {
        super(context);
        init_();
    }

    public static ReportTypeGridButton build(Context context) {
        ReportTypeGridButton_ instance = new ReportTypeGridButton_(context);
        // Inflating here instead of waiting for the framework means the views are already bound
        // when build returns.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The guard makes inflation and binding happen once, even when onFinishInflate is called
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_report_type_grid_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped only around the registration, so this tile's listener
        // lands on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgReportType = hasViews.internalFindViewById(R.id.imgReportType);
        txtReportType = hasViews.internalFindViewById(R.id.txtReportType);
        // init fills the tile if a report type was set before the views existed.
        init();
    }

    @Override
    public void showLoader() {
        // Main-thread calls run directly; calls from other threads are posted to the UI thread, as
        // in hideLoader and displayToast.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ReportTypeGridButton_.super.showLoader();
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
                    ReportTypeGridButton_.super.hideLoader();
                }
            }, 0L);
        }
    }

    @Override
    public void displayToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ReportTypeGridButton_.super.displayToast(message);
                }
            }, 0L);
        }
    }

}
