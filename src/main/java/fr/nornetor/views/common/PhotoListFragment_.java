/*
 * Concrete PhotoListFragment that reads its arguments, inflates frg_photo_list, binds the grid and
 * sends the annotated methods to the right thread. onCreate registers this fragment on its
 * notifier and injects the arguments. onViewCreated then notifies, which binds grdPhotos and calls
 * baseAfterView and init. UI methods run directly on the main thread or are posted there, load
 * runs through BackgroundExecutor, and the nested builder creates instances with the photo list
 * stored in their arguments.
 */
package fr.nornetor.views.common;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.nornetor.core.common.Photo;
import fr.nornetor.core.common.PhotoList;
import fr.geoveloparis.R;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoListFragment_
    extends PhotoListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view of the current view lifecycle. It is null before onCreateView and after
     * onDestroyView, which makes view lookups return null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the registration lands on this
        // fragment's notifier; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is kept if it supplies one. Otherwise frg_photo_list is inflated
        // without attaching, since the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_photo_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references drops the destroyed views, and a later background load sees a
        // null grid and skips display.
        contentView_ = null;
        grdPhotos = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, before any view exists, so photos is set by the time
        // init runs.
        injectFragmentArguments_();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, and it is what starts loading the photos.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoListFragment_.FragmentBuilder_ builder() {
        return new PhotoListFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // The grid is bound before baseAfterView and init, because load checks grdPhotos.
        grdPhotos = ((GridLayout) hasViews.internalFindViewById(R.id.grdPhotos));
        baseAfterView();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // This key must match the one written by FragmentBuilder_.photos; otherwise photos
            // stays null and nothing is displayed.
            if (args_.containsKey("extra_photo_ids")) {
                photos = ((PhotoList) args_.getSerializable("extra_photo_ids"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void showWaiter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhotoListFragment_.super.showWaiter();
                }
            }, 0);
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
                    PhotoListFragment_.super.hideWaiter();
                }
            }, 0);
        }
    }

    @Override
    protected void hideKeyboard() {
        // Unlike the other overrides, this one is always posted with a 100 ms delay, even when
        // called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoListFragment_.super.hideKeyboard();
            }
        }, 100);
    }

    @Override
    public void alert(int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhotoListFragment_.super.alert(message);
                }
            }, 0);
        }
    }

    @Override
    public void inform(int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.inform(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhotoListFragment_.super.inform(message);
                }
            }, 0);
        }
    }

    @Override
    public void init() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhotoListFragment_.super.init();
                }
            }, 0);
        }
    }

    @Override
    public void display(List<Photo> photos) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.display(photos);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhotoListFragment_.super.display(photos);
                }
            }, 0);
        }
    }

    @Override
    public void load() {
        // load returns at once; its body runs on a background thread, and display later returns to
        // the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PhotoListFragment_.super.load();
                } catch (Throwable e) {
                    // Errors in the background task go to the default uncaught exception handler
                    // instead of being lost with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public static class FragmentBuilder_
        extends FragmentBuilder<PhotoListFragment_.FragmentBuilder_, PhotoListFragment>
    {


        @Override
        public PhotoListFragment build() {
            PhotoListFragment_ fragment_ = new PhotoListFragment_();
            // The builder's args bundle becomes the fragment arguments, so the photo list survives
            // fragment recreation like any Android fragment arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public PhotoListFragment_.FragmentBuilder_ photos(PhotoList photos) {
            args.putSerializable("extra_photo_ids", photos);
            return this;
        }

    }

}
