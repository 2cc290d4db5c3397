/*
 * Subclass that builds the address panel: on its first onFinishInflate it inflates
 * view_map_sliding_address into itself, binds the child views to the parent's fields, attaches
 * click handlers and then calls init. The constructors register this view with its own
 * OnViewChangedNotifier, so that the notify call after inflation reaches onViewChanged. This order
 * guarantees that init runs only after the fields are set. The UI methods and the two bus handlers
 * are overridden to run the parent's code on the main thread: directly when already there, and
 * otherwise posted through UiThreadExecutor.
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

import fr.nornetor.core.geolocation.webservices.events.OnReverseGeocodingSuccessEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabAddressClickedEvent;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapMainSlidingAddressView_
  extends MapMainSlidingAddressView
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards onFinishInflate, so the layout is inflated and the views are bound only once per
   * instance.
   */
  private boolean alreadyInflated_ = false;

  /**
   * Holds this view as its listener, so that notifyViewChanged in onFinishInflate reaches
   * onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public MapMainSlidingAddressView_(Context context) {
    super(context);
    init_();
  }

  public MapMainSlidingAddressView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public MapMainSlidingAddressView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Inflates the panel layout as children of this view. The notify call then binds them
      // through onViewChanged before the parent's onFinishInflate runs.
      inflate(getContext(), R.layout.view_map_sliding_address, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Swaps in this instance's notifier so the static register call lands in it, then puts the
    // previous notifier back, leaving any notifier in use elsewhere as it was.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Looks up this view's own children, the ones inflated in onFinishInflate.
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Assigns the parent's view fields. An id absent from the layout yields null.
    txtAddress = ((TextView) hasViews.internalFindViewById(R.id.txtAddress));
    txtCity = ((TextView) hasViews.internalFindViewById(R.id.txtCity));
    txtLoader = ((TextView) hasViews.internalFindViewById(R.id.txtLoader));
    layActions = ((ViewGroup) hasViews.internalFindViewById(R.id.layActions));
    imgFavorite = ((ImageView) hasViews.internalFindViewById(R.id.imgFavorite));
    btnEdit = hasViews.internalFindViewById(R.id.btnEdit);
    btnSave = hasViews.internalFindViewById(R.id.btnSave);
    {
      // These three views only get listeners and are not kept in fields.
      View view_btnDeparture = hasViews.internalFindViewById(R.id.btnDeparture);
      View view_btnShare = hasViews.internalFindViewById(R.id.btnShare);
      View view_txtItineraries = hasViews.internalFindViewById(R.id.txtItineraries);
      // Each listener is attached only when its view exists. Departure starts a route from the
      // address, share shares it, the favorite icon toggles the saved place, edit renames it, and
      // the itineraries text starts a route to it.
      if (view_btnDeparture != null) {
        view_btnDeparture.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            MapMainSlidingAddressView_.this.itineraryFromHere();
          }

        }
        );
      }
      if (view_btnShare != null) {
        view_btnShare.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            MapMainSlidingAddressView_.this.share();
          }

        }
        );
      }
      if (imgFavorite != null) {
        imgFavorite.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            MapMainSlidingAddressView_.this.updateFavorite();
          }

        }
        );
      }
      if (btnEdit != null) {
        btnEdit.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            MapMainSlidingAddressView_.this.updateFavoriteTitle();
          }

        }
        );
      }
      if (view_txtItineraries != null) {
        view_txtItineraries.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            MapMainSlidingAddressView_.this.navigateToAddress();
          }

        }
        );
      }
    }
    // Runs last, once every field is bound, because init reads btnSave and btnEdit.
    init();
  }

  @Override
  public void showLoader() {
    // Each override below runs the parent's method directly on the main thread, and otherwise
    // posts it there with no delay. Callers on other threads therefore still touch views only on
    // the UI thread.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showLoader();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MapMainSlidingAddressView_.super.showLoader();
        }

      }
      , 0);
    }
  }

  @Override
  public void hideLoader() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // The inner checks repeat the outer one, so every path ends in the parent's hideLoader on
      // the main thread.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        super.hideLoader();
      } else {
        UiThreadExecutor.runTask("", new Runnable() {


          @Override
          public void run() {
            MapMainSlidingAddressView_.super.hideLoader();
          }

        }
        , 0);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MapMainSlidingAddressView_.super.hideLoader();
          } else {
            UiThreadExecutor.runTask("", new Runnable() {


              @Override
              public void run() {
                MapMainSlidingAddressView_.super.hideLoader();
              }

            }
            , 0);
          }
        }

      }
      , 0);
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
          MapMainSlidingAddressView_.super.displayToast(message);
        }

      }
      , 0);
    }
  }

  @Override
  public void init() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // init is reached from callbacks whose thread is not fixed here, so the redraw is moved to
      // the main thread when needed.
      super.init();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MapMainSlidingAddressView_.super.init();
        }

      }
      , 0);
    }
  }

  @Subscribe

  @Override
  public void onReverseGeocodeAddress(final OnReverseGeocodingSuccessEvent event) {
    // The bus delivers events on the posting thread, so the body is moved to the main thread
    // before the address is replaced and redrawn.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onReverseGeocodeAddress(event);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MapMainSlidingAddressView_.super.onReverseGeocodeAddress(event);
        }

      }
      , 0);
    }
  }

  @Subscribe
  @Override
  public void navigateToAddress(final OnFabAddressClickedEvent event) {
    // Same thread switch for the floating button event, so the loader and the request setup run on
    // the main thread.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.navigateToAddress(event);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MapMainSlidingAddressView_.super.navigateToAddress(event);
        }

      }
      , 0);
    }
  }

  @Override
  public void displayLoading() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.displayLoading();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MapMainSlidingAddressView_.super.displayLoading();
        }

      }
      , 0);
    }
  }

  @Override
  public void displayLoader() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // Opening the dialog needs the UI thread, so calls from elsewhere are posted there.
      super.displayLoader();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MapMainSlidingAddressView_.super.displayLoader();
        }

      }
      , 0);
    }
  }

  @Override
  public void displayError() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.displayError();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MapMainSlidingAddressView_.super.displayError();
        }

      }
      , 0);
    }
  }

}
