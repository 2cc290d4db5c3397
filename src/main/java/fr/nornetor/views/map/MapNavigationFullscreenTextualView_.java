/*
 * Extends the textual navigation view so that it inflates its own layout once, binds its text and
 * image views, and runs its UI-touching methods on the main thread. Each constructor registers
 * this instance on a private OnViewChangedNotifier. onFinishInflate inflates the layout and then
 * fires that notifier, whose onViewChanged assigns the fields, makes the facility icon clickable
 * and calls the superclass init(). Progress events, loader and toast calls run directly on the
 * main thread and are posted to it from any other thread.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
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

public final class MapNavigationFullscreenTextualView_ extends MapNavigationFullscreenTextualView
	implements HasViews, OnViewChangedListener
{

	/**
	 * Set on the first onFinishInflate so the layout is inflated and bound once only.
	 */
	private boolean alreadyInflated_ = false;

	/**
	 * Private notifier through which only this view receives onViewChanged.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public MapNavigationFullscreenTextualView_(Context context) {
		super(context);
		init_();
	}

	public MapNavigationFullscreenTextualView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_map_navigation_fullscreen_textual, this);
			// Fired after inflation so every id looked up in onViewChanged is present.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Temporarily makes this instance's notifier the static current one so the listener
		// registration lands on it, then restores the previous notifier.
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
		txtDistance = (TextView) hasViews.internalFindViewById(R.id.txtDistance);
		txtDirection = (TextView) hasViews.internalFindViewById(R.id.txtDirection);
		imgDirection = (ImageView) hasViews.internalFindViewById(R.id.imgDirection);
		imgFacility = (ImageView) hasViews.internalFindViewById(R.id.imgFacility);
		numRoundAboutExit = (TextView) hasViews.internalFindViewById(R.id.numRoundAboutExit);
		// The facility icon gets a click listener only when the layout contains it; a click opens
		// the facility explanations.
		if (imgFacility != null) {
			imgFacility.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					MapNavigationFullscreenTextualView_.this.showFacilityExplanations();
				}
			});
		}
		// Runs after every view field is assigned.
		init();
	}

	@Override
	public void showLoader() {
		// A main-thread call is synchronous; from any other thread the superclass call is queued
		// with zero delay and runs after this method returns.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showLoader();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MapNavigationFullscreenTextualView_.super.showLoader();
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
					MapNavigationFullscreenTextualView_.super.hideLoader();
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
					MapNavigationFullscreenTextualView_.super.displayToast(message);
				}
			}, 0L);
		}
	}

	@Override
	@Subscribe
	public void onNavigationStateUpdated(final OnNavigationProgressUpdatedEvent event) {
		// Progress updates can arrive on any thread, so off the main thread the update is posted
		// with the final event captured and applied later on the main thread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.onNavigationStateUpdated(event);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MapNavigationFullscreenTextualView_.super.onNavigationStateUpdated(event);
				}
			}, 0L);
		}
	}

}
