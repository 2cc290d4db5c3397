/*
 * Subclass of MyReportsViewCommentsView that inflates view_reports_view_comments into itself the
 * first time onFinishInflate runs. It then binds the list, the two texts, the button and the
 * progress bar, and calls init. Each constructor registers the view on its own notifier, and
 * showLoader and hideLoader are moved to the main thread when they are called from another thread.
 */
package fr.nornetor.views.reports;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyReportsViewCommentsView_
        extends MyReportsViewCommentsView
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and bound only once per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MyReportsViewCommentsView_(Context context) {
        super(context);
        init_();
    }

    public MyReportsViewCommentsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MyReportsViewCommentsView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflated with this view as parent, so the children are attached here and can be
            // found by findViewById.
            inflate(getContext(), R.layout.view_reports_view_comments, this);
            // Triggers onViewChanged, which binds the fields and runs init.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Called after binding, so the base class sees the fields already set.
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped for this view's own so the registration lands there,
        // then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks up ids among this view's own children.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lstReportComments = ((ListView) hasViews.internalFindViewById(R.id.lstReportComments));
        txtNbComments = ((TextView) hasViews.internalFindViewById(R.id.txtNbComments));
        txtNoComments = ((TextView) hasViews.internalFindViewById(R.id.txtNoComments));
        btnCreateReportComment = ((FloatingActionButton) hasViews.internalFindViewById(R.id.btnCreateReportComment));
        pgbWaiter = ((ProgressBar) hasViews.internalFindViewById(R.id.pgbWaiter));
        // Runs only after every field has been assigned.
        init();
    }

    @Override
    public void showLoader() {
        // On the main thread the call is direct; otherwise it is posted there with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsViewCommentsView_.super.showLoader();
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
                    MyReportsViewCommentsView_.super.hideLoader();
                }
            }, 0);
        }
    }

}
