/*
 * Extends the fullscreen switch view so that it inflates its own layout once, binds the floating
 * button and wires its click, and runs its loader and toast methods on the main thread. Each
 * constructor registers this instance on a private OnViewChangedNotifier. onFinishInflate inflates
 * the layout and then fires that notifier, which calls onViewChanged to assign the button, attach
 * the click handler and call the superclass init().
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapNavigationFullscreenSwitchView_ extends MapNavigationFullscreenSwitchView
	implements HasViews, OnViewChangedListener
{

	/**
	 * Set on the first onFinishInflate so later calls neither inflate nor bind again.
	 */
	private boolean alreadyInflated_ = false;

	/**
	 * Per-instance notifier whose only listener is this view.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public MapNavigationFullscreenSwitchView_(Context context) {
		super(context);
		init_();
	}

	public MapNavigationFullscreenSwitchView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public MapNavigationFullscreenSwitchView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_map_navigation_fullscreen_switch, this);
			// Fired after inflation so the button id can be found in the new hierarchy.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Registers on this instance's notifier by temporarily making it the static current one,
		// then puts the previous notifier back.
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
		imgNavigationFullscreenSwitch = (FloatingActionButton) hasViews.internalFindViewById(R.id.imgNavigationFullscreenSwitch);
		// The click listener is attached only when the layout has the button; a click then calls
		// showFullscreen on this instance.
		if (imgNavigationFullscreenSwitch != null) {
			imgNavigationFullscreenSwitch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					MapNavigationFullscreenSwitchView_.this.showFullscreen();
				}
			});
		}
		// Called last so init() can set the icon on the button that was just assigned.
		init();
	}

	@Override
	public void showLoader() {
		// From a thread other than the main thread, the superclass call is posted with zero delay
		// and runs after this method returns.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showLoader();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MapNavigationFullscreenSwitchView_.super.showLoader();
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
					MapNavigationFullscreenSwitchView_.super.hideLoader();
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
					MapNavigationFullscreenSwitchView_.super.displayToast(message);
				}
			}, 0L);
		}
	}

}
