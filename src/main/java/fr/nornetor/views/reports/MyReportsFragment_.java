/*
 * Subclass that sets up MyReportsFragment: during onCreate it registers itself on its own view
 * notifier and turns on the options menu. After the view is created, onViewChanged binds the three
 * views, routes list clicks to displayReport, then runs baseAfterView and init. The UI-thread
 * methods run directly on the main thread and are posted there from any other thread,
 * reloadReportsTypes runs on the background executor, and the builder creates instances with
 * arguments.
 */
package fr.nornetor.views.reports;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyReportsFragment_
        extends MyReportsFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Owned by this instance; init_ registers the fragment on it while it is swapped in as the
     * current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier makes the registration in init_ land on this fragment's
        // own notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then return
        // null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is used when it supplies one; otherwise the layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_my_reports, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are dropped with the view and bound again by the next onViewChanged.
        contentView_ = null;
        lstReports = null;
        pgbWaiter = null;
        txtNoReportsYet = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, so view binding and init happen once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyReportsFragment_.FragmentBuilder_ builder() {
        return new MyReportsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound before init runs, since init and the methods it starts use these fields.
        lstReports = ((ListView) hasViews.internalFindViewById(R.id.lstReports));
        pgbWaiter = ((ProgressBar) hasViews.internalFindViewById(R.id.pgbWaiter));
        txtNoReportsYet = ((TextView) hasViews.internalFindViewById(R.id.txtNoReportsYet));
        {
            View view = hasViews.internalFindViewById(R.id.lstReports);
            // The click listener is attached only when the list view is found.
            if (view!= null) {
                ((ListView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {


                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                MyReportsFragment_.this.displayReport(position);
                            }

                        }
                );
            }
        }
        // The base class's after-view setup runs before this fragment's init.
        baseAfterView();
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base method clears the menu and inflates it again.
        inflater.inflate(R.menu.menu_reports, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void showWaiter() {
        // On the main thread the call is made directly; from any other thread it is posted to the
        // main thread with no delay. The methods below follow the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsFragment_.super.showWaiter();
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
                    MyReportsFragment_.super.hideWaiter();
                }
            }, 0);
        }
    }

    @Override
    protected void hideKeyboard() {
        // Always posted, even from the main thread, with a 100 ms delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyReportsFragment_.super.hideKeyboard();
            }
        }, 100);
    }

    @Override
    public void alert(final int message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsFragment_.super.alert(message);
                }
            }, 0);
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
                    MyReportsFragment_.super.inform(message);
                }
            }, 0);
        }
    }

    @Override
    public void loadAllReports() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadAllReports();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsFragment_.super.loadAllReports();
                }
            }, 0);
        }
    }

    @Override
    public void showReports(final boolean showReports) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showReports(showReports);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsFragment_.super.showReports(showReports);
                }
            }, 0);
        }
    }

    @Override
    public void showReportsLoader(final boolean showLoader) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showReportsLoader(showLoader);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsFragment_.super.showReportsLoader(showLoader);
                }
            }, 0);
        }
    }

    @Override
    public void showReports() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showReports();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MyReportsFragment_.super.showReports();
                }
            }, 0);
        }
    }

    @Override
    public void reloadReportsTypes() {
        // Runs the base method on the background executor, so the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyReportsFragment_.super.reloadReportsTypes();
                } catch (Throwable e) {
                    // Errors are handed to the default uncaught-exception handler instead of being
                    // lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<MyReportsFragment_.FragmentBuilder_, MyReportsFragment>
    {


        public MyReportsFragment build() {
            MyReportsFragment_ fragment_ = new MyReportsFragment_();
            // The arguments gathered by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
