/*
 * Wraps the weather view so that its layout, view binding and threading work without extra calls.
 * Each constructor registers this object on a private OnViewChangedNotifier. The first
 * onFinishInflate inflates the weather layout and fires that notifier. onViewChanged then binds
 * the five child views into the parent's fields, makes taps on the weather and warning areas call
 * refreshWeather, and calls init(), which starts the first load. loadWeather and the loader and
 * toast methods always run on the main thread, at once or posted there.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapWeatherView_
    extends MapWeatherView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated again, with duplicate children, if onFinishInflate
     * repeats.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapWeatherView_(Context context) {
        super(context);
        init_();
    }

    public MapWeatherView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MapWeatherView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the weather layout as children of this view, so the lookups in onViewChanged
            // can find them.
            inflate(getContext(), R.layout.view_map_weather, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restores the notifier that was current before, so only this registration uses this
        // view's notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five fields must be set before init() below, because the load task captures them
        // when it is created; any that is null is skipped by the task.
        imgWeatherNow = (ImageView) hasViews.internalFindViewById(R.id.imgWeatherNow);
        imgWeatherLater = (ImageView) hasViews.internalFindViewById(R.id.imgWeatherLater);
        layWeather = (ViewGroup) hasViews.internalFindViewById(R.id.layWeather);
        layWarn = (ViewGroup) hasViews.internalFindViewById(R.id.layWarn);
        pgbLoader = (ProgressBar) hasViews.internalFindViewById(R.id.pgbLoader);
        // The weather area and the warning area both call refreshWeather, so a tap checks the
        // connection and reloads in either state.
        if (layWeather != null) {
            layWeather.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapWeatherView_.this.refreshWeather();
                }

            }
            );
        }
        if (layWarn != null) {
            layWarn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapWeatherView_.this.refreshWeather();
                }

            }
            );
        }
        // Called last, so the first load sees bound views.
        init();
    }

    @Override
    public void showLoader() {
        // Runs on the main thread at once; from other threads it is posted there with no delay and
        // runs after this call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapWeatherView_.super.showLoader();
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
                    MapWeatherView_.super.hideLoader();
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
                    MapWeatherView_.super.displayToast(message);
                }

            }
            , 0);
        }
    }

    @Override
    public void loadWeather() {
        // Starting the AsyncTask on the main thread means onPreExecute, which changes the
        // visibility of the views, runs there too.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadWeather();
        }
         else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapWeatherView_.super.loadWeather();
                }

            }
            , 0);
        }
    }

}
