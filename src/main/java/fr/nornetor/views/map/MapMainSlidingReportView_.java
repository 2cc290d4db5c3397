/*
 * Inflates the report panel layout into the report view, binds its widget fields and click
 * handlers, and makes its UI methods run on the main thread. Each constructor registers the view
 * with its own OnViewChangedNotifier. When the framework later calls onFinishInflate, the layout
 * is inflated once and the notifier calls back onViewChanged. That callback looks up the widgets,
 * wires the comment, vote and photo buttons, and finally calls init. The overridden loader,
 * message, review and bus-handler methods each check the calling thread, then either call the
 * parent directly or post the call to the main thread.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.reports.Review;
import fr.nornetor.views.reports.events.AddReviewSuccessEvent;
import fr.geoveloparis.R;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapMainSlidingReportView_
    extends MapMainSlidingReportView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice if onFinishInflate runs again; a second inflate
     * would append a duplicate set of children to this view.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier that holds this view as its listener, so notifyViewChanged calls back
     * this view rather than another one under construction.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapMainSlidingReportView_(Context context) {
        super(context);
        // Registration has to happen in every constructor, after super returns, so the listener is
        // in place before onFinishInflate fires.
        init_();
    }

    public MapMainSlidingReportView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapMainSlidingReportView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @SuppressWarnings("unchecked")
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_map_sliding_report, this);
            // Calls onViewChanged with this view as the lookup source; the widgets exist only
            // after the inflate above, so this must come after it.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's own finish-inflate logic runs on every call, and after the fields are
        // bound.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is currently installed, so this
        // view's notifier is swapped in, the view is registered on it, and the previous notifier
        // is put back for any other view being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast: the caller's expected type decides T, so a wrong widget type surfaces as a
     * ClassCastException where the result is assigned, and a missing id yields null.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    /**
     * A lookup returns null when the layout lacks that id; the fields are assigned regardless,
     * while each click handler is attached only when its view exists.
     */
    public void onViewChanged(HasViews hasViews) {
        layReviews = ((ViewGroup) hasViews.internalFindViewById(R.id.layReviews));
        txtReportType = ((TextView) hasViews.internalFindViewById(R.id.txtReportType));
        txtAddress = ((TextView) hasViews.internalFindViewById(R.id.txtAddress));
        imgVoteUp = ((ImageView) hasViews.internalFindViewById(R.id.imgVoteUp));
        imgComment = ((ImageView) hasViews.internalFindViewById(R.id.imgComment));
        imgVoteDown = ((ImageView) hasViews.internalFindViewById(R.id.imgVoteDown));
        txtVoteUpNumber = ((TextView) hasViews.internalFindViewById(R.id.txtVoteUpNumber));
        txtVoteDownNumber = ((TextView) hasViews.internalFindViewById(R.id.txtVoteDownNumber));
        txtCommentNumber = ((TextView) hasViews.internalFindViewById(R.id.txtCommentNumber));
        txtDescription = ((TextView) hasViews.internalFindViewById(R.id.txtDescription));
        txtReviewsNumber = ((TextView) hasViews.internalFindViewById(R.id.txtReviewsNumber));
        imgPhoto = ((ImageView) hasViews.internalFindViewById(R.id.imgPhoto));
        txtDate = ((TextView) hasViews.internalFindViewById(R.id.txtDate));
        {
            // The comment button is looked up again rather than read from imgComment; a click
            // calls the inherited comment action.
            View view = hasViews.internalFindViewById(R.id.imgComment);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        comment();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imgVoteDown);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        voteDown();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imgVoteUp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        voteUp();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imgPhoto);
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
        // init runs last so it sees every bound field, and it goes through the thread-checking
        // override below.
        init();
    }

    /**
     * On the main thread the parent runs synchronously. From any other thread the call is posted
     * with zero delay, so the caller returns before the loader appears. The other overrides follow
     * the same pattern.
     */
    public void showLoader() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingReportView_.super.showLoader();
            }

        }
        ;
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
                MapMainSlidingReportView_.super.hideLoader();
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideLoader();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * message is captured by the runnable, so a posted call shows the value passed at call time.
     */
    public void displayToast(final String message) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingReportView_.super.displayToast(message);
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    public void init() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingReportView_.super.init();
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * The bus subscription is declared on this override; whatever thread delivers an
     * AddReviewSuccessEvent, the parent's handler runs on the main thread.
     */
    @Subscribe
    public void onReviewAdded(final AddReviewSuccessEvent event) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingReportView_.super.onReviewAdded(event);
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReviewAdded(event);
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * The list is captured by reference, so if the caller changes it before a posted call runs,
     * the parent sees the changed list.
     */
    public void displayReviews(final List<Review> reviews) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingReportView_.super.displayReviews(reviews);
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayReviews(reviews);
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * The int message is passed unchanged to the parent, directly or from the posted runnable.
     */
    public void alert(final int message) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingReportView_.super.alert(message);
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    public void inform(final int message) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                MapMainSlidingReportView_.super.inform(message);
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.inform(message);
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

}
