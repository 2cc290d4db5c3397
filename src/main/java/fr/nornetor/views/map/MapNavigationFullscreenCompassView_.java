/*
 * Extends the compass navigation view so that it inflates its own layout once, binds its child
 * views by id, and runs its UI-touching methods on the main thread. Each constructor registers
 * this instance as a listener on a private OnViewChangedNotifier. onFinishInflate inflates the
 * layout and then fires that notifier, which calls onViewChanged to fill the view fields and
 * finally the superclass init(). The loader, toast and three navigation-event methods call the
 * superclass version directly on the main thread, and from any other thread post it through
 * UiThreadExecutor.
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
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.views.compass.CompassView;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNavigationFullscreenCompassView_ extends MapNavigationFullscreenCompassView
	implements HasViews, OnViewChangedListener
{

	/**
	 * Set on the first onFinishInflate so later calls skip both inflating and view binding.
	 */
	private boolean alreadyInflated_ = false;

	/**
	 * Holds only this view as listener, so notifyViewChanged reaches this instance's onViewChanged
	 * and no other.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public MapNavigationFullscreenCompassView_(Context context) {
		super(context);
		init_();
	}

	public MapNavigationFullscreenCompassView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_map_navigation_fullscreen_compass, this);
			// Fired only after inflate so the ids looked up in onViewChanged already exist under
			// this view.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// The static current notifier is swapped for this instance's own so
		// registerOnViewChangedListener attaches to it, then restored so registrations made
		// elsewhere keep going to the previous notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// The unchecked cast leaves type checking to the caller; a wrong view type fails with
		// ClassCastException where the result is assigned.
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		txtDistance = (TextView) hasViews.internalFindViewById(R.id.txtDistance);
		txtDistanceUnit = (TextView) hasViews.internalFindViewById(R.id.txtDistanceUnit);
		txtInstruction = (TextView) hasViews.internalFindViewById(R.id.txtInstruction);
		txtDestination = (TextView) hasViews.internalFindViewById(R.id.txtDestination);
		viewCompass = (CompassView) hasViews.internalFindViewById(R.id.viewCompass);
		imgInstructionType = (ImageView) hasViews.internalFindViewById(R.id.imgInstructionType);
		// Runs after every field is assigned so the superclass init() sees the bound views; an id
		// absent from the layout leaves its field null.
		init();
	}

	@Override
	public void showLoader() {
		// On the main thread the call is synchronous; from any other thread it is queued with zero
		// delay and this method returns before the superclass code runs.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showLoader();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MapNavigationFullscreenCompassView_.super.showLoader();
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
					MapNavigationFullscreenCompassView_.super.hideLoader();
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
					MapNavigationFullscreenCompassView_.super.displayToast(message);
				}
			}, 0L);
		}
	}

	@Override
	@Subscribe
	public void onNavigationStateUpdated(final OnNavigationProgressUpdatedEvent event) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.onNavigationStateUpdated(event);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MapNavigationFullscreenCompassView_.super.onNavigationStateUpdated(event);
				}
			}, 0L);
		}
	}

	@Override
	@Subscribe
	public void onNavigationStopped(final OnNavigationStoppedEvent event) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.onNavigationStopped(event);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MapNavigationFullscreenCompassView_.super.onNavigationStopped(event);
				}
			}, 0L);
		}
	}

	@Override
	@Subscribe
	public void onNavigationStarted(final OnNavigationStartedEvent event) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.onNavigationStarted(event);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MapNavigationFullscreenCompassView_.super.onNavigationStarted(event);
				}
			}, 0L);
		}
	}

}
