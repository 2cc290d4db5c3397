/*
 * Subclass of MapLiveTrackerToolsView that inflates the view_map_livetracker_tools layout, binds
 * the start, resume, pause and stop buttons to parent fields, and wires seven buttons to the
 * parent's control methods. Construction registers this view on its own notifier. onFinishInflate
 * inflates once and fires that notifier, and onViewChanged binds views, attaches listeners and
 * only then calls the parent's init. The loader, toast and fake-position methods always run the
 * parent's code on the main thread, directly when already there and posted otherwise.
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

public final class MapLiveTrackerToolsView_
    extends MapLiveTrackerToolsView
    implements HasViews, OnViewChangedListener
{

    /**
     * One-shot flag: repeated onFinishInflate calls skip both inflation and binding.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapLiveTrackerToolsView_(Context context) {
        super(context);
        // Registers this view before any inflation so the notifier fired in onFinishInflate
        // reaches it.
        init_();
    }

    public MapLiveTrackerToolsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapLiveTrackerToolsView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children are added to this view itself. This must come before the notify call so
            // that lookups can find them.
            inflate(getContext(), R.layout.view_map_livetracker_tools, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this view's notifier current so registration lands on it, then
        // restores whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatch with the receiving field's type only surfaces as
        // ClassCastException at that assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No explicit cast is needed because the generic return type is inferred from each field's
        // declared type.
        fabLiveTrackerToolsStart = hasViews.internalFindViewById(R.id.fabLiveTrackerToolsStart);
        fabLiveTrackerToolsResume = hasViews.internalFindViewById(R.id.fabLiveTrackerToolsResume);
        fabLiveTrackerToolsPause = hasViews.internalFindViewById(R.id.fabLiveTrackerToolsPause);
        fabLiveTrackerToolsStop = hasViews.internalFindViewById(R.id.fabLiveTrackerToolsStop);
        // The speed and hide buttons are only needed for their listeners, so they stay local.
        View fabLiveTrackerToolsSpeedFaster = hasViews.internalFindViewById(R.id.fabLiveTrackerToolsSpeedFaster);
        View fabLiveTrackerToolsSpeedSlower = hasViews.internalFindViewById(R.id.fabLiveTrackerToolsSpeedSlower);
        View fabLiveTrackerToolsHide = hasViews.internalFindViewById(R.id.fabLiveTrackerToolsHide);
        // A button absent from the layout yields null and simply gets no listener.
        if (fabLiveTrackerToolsStart!= null) {
            fabLiveTrackerToolsStart.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerToolsView_.this.start();
                }

            }
            );
        }
        if (fabLiveTrackerToolsStop!= null) {
            fabLiveTrackerToolsStop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerToolsView_.this.stop();
                }

            }
            );
        }
        if (fabLiveTrackerToolsPause!= null) {
            fabLiveTrackerToolsPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerToolsView_.this.pause();
                }

            }
            );
        }
        if (fabLiveTrackerToolsResume!= null) {
            fabLiveTrackerToolsResume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerToolsView_.this.resume();
                }

            }
            );
        }
        if (fabLiveTrackerToolsSpeedFaster!= null) {
            fabLiveTrackerToolsSpeedFaster.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Faster and slower call the parent's speed controls, and hide calls its hide
                    // method.
                    MapLiveTrackerToolsView_.this.faster();
                }

            }
            );
        }
        if (fabLiveTrackerToolsSpeedSlower!= null) {
            fabLiveTrackerToolsSpeedSlower.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerToolsView_.this.slower();
                }

            }
            );
        }
        if (fabLiveTrackerToolsHide!= null) {
            fabLiveTrackerToolsHide.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapLiveTrackerToolsView_.this.hide();
                }

            }
            );
        }
        // Runs last so the parent's init sees all four button fields bound and every listener in
        // place.
        init();
    }

    @Override
    public void showLoader() {
        // On the main thread the parent runs directly. Other threads post to the UI thread with
        // zero delay, so the call returns before the loader is shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerToolsView_.super.showLoader();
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
                    MapLiveTrackerToolsView_.super.hideLoader();
                }

            }
            , 0);
        }
    }

    @Override
    public void displayToast(final String message) {
        // The message is final so the posted Runnable can pass it on when the toast is shown on
        // the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerToolsView_.super.displayToast(message);
                }

            }
            , 0);
        }
    }

    @Override
    public void setFakePosition(final double latitude, final double longitude) {
        // Both coordinates are captured unchanged. Off the main thread the parent's
        // setFakePosition runs later on the UI thread, so calls made from one thread are applied
        // in the order they were posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setFakePosition(latitude, longitude);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MapLiveTrackerToolsView_.super.setFakePosition(latitude, longitude);
                }

            }
            , 0);
        }
    }

}
