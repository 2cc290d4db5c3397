/*
 * Wires MyReportsCreationCartographyFragment into the fragment lifecycle. onCreate registers this
 * instance with its own notifier and reads an optional geoaddress from the arguments, and
 * onCreateView inflates frg_reports_cartography_creation unless the parent returns a view.
 * onViewCreated triggers onViewChanged, which binds layMap, edtDescription and layExplanation,
 * hooks btnSend to send, and then calls baseAfterView and init. Waiter, alert, inform,
 * onReportSent and onLongPress are routed to the main thread. onDestroyView clears the bound
 * views, and the next view creation binds them again.
 */
package fr.nornetor.views.reports;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyReportsCreationCartographyFragment_
    extends MyReportsCreationCartographyFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current while init_ registers the listener, and the
        // previous one is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because the root is held only
        // in between.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The view is inflated only when the parent returns none, and it is not attached to
            // container here.
            contentView_ = inflater.inflate(R.layout.frg_reports_cartography_creation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound views are cleared with the root so none of them refers to a destroyed
        // hierarchy.
        contentView_ = null;
        layMap = null;
        edtDescription = null;
        layExplanation = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // layMap must be bound before init runs at the end of this method, because init adds the
        // map view to it.
        layMap = ((ViewGroup) hasViews.internalFindViewById(R.id.layMap));
        edtDescription = ((EditText) hasViews.internalFindViewById(R.id.edtDescription));
        layExplanation = ((ViewGroup) hasViews.internalFindViewById(R.id.layExplanation));
        View view_btnSend = hasViews.internalFindViewById(R.id.btnSend);
        // The click listener is attached only when the layout contains btnSend; otherwise nothing
        // in this view triggers send.
        if (view_btnSend!= null) {
            view_btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyReportsCreationCartographyFragment_.this.send();
                }

            }
            );
        }
        baseAfterView();
        // init runs last, after every view and the send listener are in place.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // When the key is missing, geoAddress stays null, setUpMap zooms to the zone center,
            // and send waits for a tap.
            if (args_.containsKey("extra_geoaddress")) {
                geoAddress = ((GeoAddress) args_.getSerializable("extra_geoaddress"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The screen's menu is inflated before the parent's onCreateOptionsMenu, which then sees
        // these items.
        menuInflater.inflate(R.menu.menu_reports_cartography_creation, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void showWaiter() {
            // On the main thread the call runs directly; from any other thread it is queued with a
            // 0 ms delay and this method returns first.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.showWaiter();
            } else {
                UiThreadExecutor.runTask("", new Runnable() {

                    public void run() {
                        MyReportsCreationCartographyFragment_.super.showWaiter();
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
                        MyReportsCreationCartographyFragment_.super.hideWaiter();
                    }

                }, 0L);
            }
    }

    @Override
    protected void hideKeyboard() {
        // Always posted, even from the main thread, and delayed by 100 ms.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                MyReportsCreationCartographyFragment_.super.hideKeyboard();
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
                    MyReportsCreationCartographyFragment_.super.alert(message);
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
                    MyReportsCreationCartographyFragment_.super.inform(message);
                }

            }, 0L);
        }
    }

    @Override
    public void onReportSent() {
        // The toast and the pop event run on the main thread; when called from elsewhere they are
        // queued and run after this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReportSent();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                public void run() {
                    MyReportsCreationCartographyFragment_.super.onReportSent();
                }

            }, 0L);
        }
    }

    @Override
    public void onLongPress(final GeoPoint geoPoint) {
        // Only long presses are routed to the main thread here; the parent forwards them to
        // onSingleTap, which is not overridden, so single taps run on the caller's thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLongPress(geoPoint);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                public void run() {
                    MyReportsCreationCartographyFragment_.super.onLongPress(geoPoint);
                }

            }, 0L);
        }
    }

}
