/*
 * Wires PoiListFragment into the fragment lifecycle and runs its UI work on the right threads.
 * onCreate registers this instance with its own view notifier and copies poi ids, pois and title
 * out of the arguments bundle. onCreateView inflates frg_poi_list unless the parent supplies a
 * view, and onViewCreated fires the notifier; its callback binds grdNear and then runs
 * baseAfterView and init. Waiter, alert, inform, init and displayPois run the parent body on the
 * main thread, posting through UiThreadExecutor when called from elsewhere, while loadNearPois
 * runs its parent body on BackgroundExecutor. FragmentBuilder_ writes the same argument keys that
 * injectFragmentArguments_ reads back.
 */
package fr.nornetor.views.pois;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.nornetor.core.common.IdList;
import fr.nornetor.core.pois.PoiList;
import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PoiListFragment_
    extends PoiListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view, held from onCreateView until onDestroyView; while it is null,
     * internalFindViewById returns null for every id.
     */
    private View contentView_;
    /**
     * Each instance has its own notifier, so the listener registered in init_ is attached to this
     * fragment and not to another one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier and returns the one that was current,
        // which is put back once super.onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the argument fields are already filled when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is not checked here; a view of another type fails with ClassCastException
        // where the caller assigns it.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent returns no view; attachToRoot is false, so container just
            // supplies layout params and the framework attaches the view later.
            contentView_ = inflater.inflate(R.layout.frg_poi_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed the root and grdNear are cleared, so lookups return null
        // until the next onCreateView binds them again.
        contentView_ = null;
        grdNear = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Without this flag the framework would not call onCreateOptionsMenu below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying only after super.onViewCreated means onViewChanged runs once the hierarchy
        // exists, so the id lookups can find their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PoiListFragment_.FragmentBuilder_ builder() {
        return new PoiListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no view with this id, grdNear is null and init still runs.
        grdNear = ((GridLayout) hasViews.internalFindViewById(R.id.grdNear));
        // Views are bound first, then baseAfterView runs, then init; init is the main-thread
        // override below.
        baseAfterView();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each field is set only when its key is present, so a missing key leaves the field
            // unchanged; a value of another type under the key fails the cast.
            if (args_.containsKey("extra_poi_ids")) {
                poiIds = ((IdList) args_.getSerializable("extra_poi_ids"));
            }
            if (args_.containsKey("extra_pois")) {
                pois = ((PoiList) args_.getSerializable("extra_pois"));
            }
            if (args_.containsKey("extra_title")) {
                title = args_.getString("extra_title");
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
            // On the main thread the call runs directly and finishes before returning; from any
            // other thread it is queued with a 0 ms delay and this method returns before it runs.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.showWaiter();
            } else {
                UiThreadExecutor.runTask("", new Runnable() {

                    public void run() {
                        PoiListFragment_.super.showWaiter();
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

                    public void run() {
                        PoiListFragment_.super.hideWaiter();
                    }

                }, 0L);
            }
    }

    @Override
    protected void hideKeyboard() {
        // Always posted, even from the main thread, with a 100 ms delay, so the parent's
        // hideKeyboard runs after the current UI work.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                PoiListFragment_.super.hideKeyboard();
            }

        }, 100L);
    }

    @Override
    public void alert(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                public void run() {
                    PoiListFragment_.super.alert(message);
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

                public void run() {
                    PoiListFragment_.super.inform(message);
                }

            }, 0L);
        }
    }

    @Override
    public void init() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                public void run() {
                    PoiListFragment_.super.init();
                }

            }, 0L);
        }
    }

    @Override
    public void displayPois() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayPois();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                public void run() {
                    PoiListFragment_.super.displayPois();
                }

            }, 0L);
        }
    }

    @Override
    public void loadNearPois() {
        // Returns at once; the parent's loadNearPois runs on the background executor, and any
        // Throwable is passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute() {
                try {
                    PoiListFragment_.super.loadNearPois();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PoiListFragment_.FragmentBuilder_, PoiListFragment>
    {


        @Override
        public PoiListFragment build() {
            // Builds the wired subclass, so the argument injection and thread routing above apply
            // to the returned fragment.
            PoiListFragment_ fragment_ = new PoiListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PoiListFragment_.FragmentBuilder_ poiIds(IdList poiIds) {
            // Each setter stores under the key that injectFragmentArguments_ reads and returns
            // this so calls can be chained.
            args.putSerializable("extra_poi_ids", poiIds);
            return this;
        }

        public PoiListFragment_.FragmentBuilder_ pois(PoiList pois) {
            args.putSerializable("extra_pois", pois);
            return this;
        }

        public PoiListFragment_.FragmentBuilder_ title(String title) {
            args.putString("extra_title", title);
            return this;
        }

    }

}
