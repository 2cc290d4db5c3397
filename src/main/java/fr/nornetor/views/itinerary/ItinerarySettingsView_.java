/*
 * Subclass of ItinerarySettingsView that inflates the settings layout, binds the three value
 * labels, and makes the speed, profile and bike-type rows open their matching editor on tap. Each
 * constructor registers this object on its own OnViewChangedNotifier. The first onFinishInflate
 * inflates the layout and fires that notifier, so onViewChanged binds the views and then calls
 * init, which loads and displays the settings. init and displaySettings run the parent's code
 * directly on the main thread and otherwise post it there through UiThreadExecutor.
 */
package fr.nornetor.views.itinerary;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItinerarySettingsView_ extends ItinerarySettingsView implements HasViews, OnViewChangedListener {

    /**
     * Ensures inflation and view binding happen only once, even if onFinishInflate is called
     * again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ItinerarySettingsView_(Context context) {
        super(context);
        init_();
    }

    public ItinerarySettingsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ItinerarySettingsView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_itinerary_settings, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance notifier is made current only while registering, then the previous notifier
        // is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's assignment decides the type.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtAverageSpeed = (TextView) hasViews.internalFindViewById(R.id.txtAverageSpeed);
        txtBikeType = (TextView) hasViews.internalFindViewById(R.id.txtBikeType);
        txtProfile = (TextView) hasViews.internalFindViewById(R.id.txtProfile);
        View layAverageSpeed = hasViews.internalFindViewById(R.id.layAverageSpeed);
        View layProfile = hasViews.internalFindViewById(R.id.layProfile);
        View layBikeType = hasViews.internalFindViewById(R.id.layBikeType);
        // Each row gets its click listener only if the layout contains it, since a missing id
        // yields null.
        if (layAverageSpeed != null) {
            layAverageSpeed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ItinerarySettingsView_.this.updateAverageSpeed();
                }
            });
        }
        if (layProfile != null) {
            layProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ItinerarySettingsView_.this.updateProfile();
                }
            });
        }
        if (layBikeType != null) {
            layBikeType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ItinerarySettingsView_.this.updateBikeType();
                }
            });
        }
        // init comes last because the parent's displaySettings writes to the three labels bound
        // above; calling it earlier would hit null fields.
        init();
    }

    @Override
    public void init() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ItinerarySettingsView_.super.init();
                }
            }, 0);
        }
    }

    @Override
    public void displaySettings() {
        // The parent's dialog callbacks also call displaySettings, and dynamic dispatch routes
        // them through this override, so label updates always reach the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displaySettings();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ItinerarySettingsView_.super.displaySettings();
                }
            }, 0);
        }
    }
}
