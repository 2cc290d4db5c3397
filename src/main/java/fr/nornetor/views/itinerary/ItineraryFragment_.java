/*
 * Extends ItineraryFragment with its lifecycle wiring. onCreate registers the fragment as a view
 * listener and reads the departure and itinerary arguments. onCreateView inflates frg_itinerary
 * when the parent returns no view. onViewCreated then triggers onViewChanged, which looks up the
 * tab layout and pager and calls baseAfterView and then init. The nested builder puts departure
 * and itinerary into the argument bundle under the same keys that injectFragmentArguments_ reads
 * back. Waiter, alert and inform calls run directly on the main thread or are posted to it from
 * other threads, while hideKeyboard is always posted with a 100 ms delay.
 */
package fr.nornetor.views.itinerary;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.itinerary.Itinerary;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItineraryFragment_
    extends ItineraryFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in onViewChangedNotifier_ makes init_ register this fragment on it; the
        // previous notifier is restored after super.onCreate so others keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no content view is held, that is before onCreateView or after
        // onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // frg_itinerary is inflated only when the parent supplies no view; attachToRoot is false
        // because the fragment framework attaches the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_itinerary, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references frees the destroyed hierarchy; onViewChanged binds them again
        // the next time a view is created.
        contentView_ = null;
        tabItinerarySelector = null;
        vpgItinerarySelector = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls back onViewChanged with this fragment as the view source, so lookups go through
        // internalFindViewById on contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ItineraryFragment_.FragmentBuilder_ builder() {
        return new ItineraryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are bound before init runs, because init dereferences them; baseAfterView
        // runs first.
        tabItinerarySelector = ((TabLayout) hasViews.internalFindViewById(R.id.tabItinerarySelector));
        vpgItinerarySelector = ((ViewPager) hasViews.internalFindViewById(R.id.vpgItinerarySelector));
        baseAfterView();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each key is read only if present, so a missing argument leaves the field null; the
            // keys and the Serializable or Parcelable types match the builder's setters.
            if (args_.containsKey("departure")) {
                departure = ((GeoAddress) args_.getSerializable("departure"));
            }
            if (args_.containsKey("itinerary")) {
                itinerary = ((Itinerary) args_.getParcelable("itinerary"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void showWaiter() {
        // Runs directly on the main thread; from any other thread the call is posted with no delay
        // and so happens after this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItineraryFragment_.super.showWaiter();
                }

            }, 0L);
        }
    }

    @Override
    public void hideWaiter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItineraryFragment_.super.hideWaiter();
                }

            }, 0L);
        }
    }

    @Override
    protected void hideKeyboard() {
        // Always posted, even from the main thread, with a 100 ms delay; the parent's onResume
        // calls this, so the keyboard is hidden shortly after resuming.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ItineraryFragment_.super.hideKeyboard();
            }

        }, 100L);
    }

    @Override
    public void alert(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItineraryFragment_.super.alert(message);
                }

            }, 0L);
        }
    }

    @Override
    public void inform(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.inform(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ItineraryFragment_.super.inform(message);
                }

            }, 0L);
        }
    }

    /**
     * build creates ItineraryFragment_ rather than the parent class so the wiring above applies,
     * and attaches the bundle filled by the setters.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ItineraryFragment_.FragmentBuilder_, ItineraryFragment>
    {


        @Override
        public ItineraryFragment build() {
            ItineraryFragment_ fragment_ = new ItineraryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return the builder for chaining; a null value is still stored under its key and
         * read back as null.
         */
        public ItineraryFragment_.FragmentBuilder_ departure(GeoAddress departure) {
            args.putSerializable("departure", departure);
            return this;
        }

        public ItineraryFragment_.FragmentBuilder_ itinerary(Itinerary itinerary) {
            args.putParcelable("itinerary", itinerary);
            return this;
        }

    }

}
