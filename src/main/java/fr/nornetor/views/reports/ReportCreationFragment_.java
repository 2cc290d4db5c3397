/*
 * Subclass that builds the report fragment on the AndroidAnnotations runtime: it reads the
 * itinerary, bounds and report type from the arguments, inflates frg_report_create, binds the
 * widgets and click handlers, then calls baseAfterView and init. The steps run in this order:
 * onCreate handles arguments and listener registration, onCreateView inflates, and onViewCreated
 * binds through onViewChangedNotifier_. onDestroyView drops every view reference. Several UI
 * methods are overridden so they run on the main thread, and redoDone runs validate again from a
 * background task after a short delay. FragmentBuilder_ writes the argument keys that
 * injectFragmentArguments_ reads back.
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.reports.ReportType;
import fr.geoveloparis.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Report Fragment
 */
public final class ReportCreationFragment_
        extends ReportCreationFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the root view between onCreateView and onDestroyView; null outside that window.
     */
    private View contentView_;

    /**
     * A notifier for this instance, which delivers the view-bound callback to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ attach to it;
        // the previous notifier is restored afterwards. Arguments are injected before
        // super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView every lookup yields null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; otherwise the layout is inflated with attachToRoot
        // false, because the fragment's container attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_report_create, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released so they are not held past the view's life; onViewChanged binds them
        // again when a new view is created.
        contentView_ = null;
        layMap = null;
        scvContent = null;
        txtReportTypeDescription = null;
        txtPhoto = null;
        imgPhoto = null;
        edtDescription = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Enables the onCreateOptionsMenu callback below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged, which binds the widgets and then calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout yield null; click listeners are attached only to views that
        // were found.
        layMap = hasViews.internalFindViewById(R.id.layMap);
        scvContent = hasViews.internalFindViewById(R.id.scvContent);
        txtReportTypeDescription = hasViews.internalFindViewById(R.id.txtReportTypeDescription);
        txtPhoto = hasViews.internalFindViewById(R.id.txtPhoto);
        imgPhoto = hasViews.internalFindViewById(R.id.imgPhoto);
        edtDescription = hasViews.internalFindViewById(R.id.edtDescription);
        View view_layPhoto = hasViews.internalFindViewById(R.id.layPhoto);
        View view_btnSend = hasViews.internalFindViewById(R.id.btnSend);

        if (imgPhoto != null) {
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportCreationFragment_.this.showPopup();
                }
            });
        }
        if (view_layPhoto != null) {
            view_layPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportCreationFragment_.this.takePicture();
                }
            });
        }
        if (view_btnSend != null) {
            view_btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportCreationFragment_.this.validate();
                }
            });
        }
        // baseAfterView runs before init, once every field above is bound.
        baseAfterView();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each value is read only when its key is present; absent ones leave the field null.
            if (args_.containsKey("extra_itinerary")) {
                itinerary = ((Itinerary) args_.getParcelable("extra_itinerary"));
            }
            if (args_.containsKey("extra_bounds")) {
                bounds = ((Bounds) args_.getParcelable("extra_bounds"));
            }
            if (args_.containsKey("extra_report_type")) {
                // The report type travels as a Serializable, while itinerary and bounds are
                // Parcelables, matching the builder.
                reportType = ((ReportType) args_.getSerializable("extra_report_type"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu_empty resource before the base class adds its own items.
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void showWaiter() {
        // Called on the main thread it runs directly; from any other thread it is posted to the UI
        // thread with no delay. alert, inform, validate and onAddressSelected follow the same
        // pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWaiter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ReportCreationFragment_.super.showWaiter();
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
                    ReportCreationFragment_.super.hideWaiter();
                }
            }, 0L);
        }
    }

    @Override
    protected void hideKeyboard() {
        // Always posted with a 100 ms delay, even when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportCreationFragment_.super.hideKeyboard();
            }
        }, 100L);
    }

    @Override
    public void alert(final int messageId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.alert(messageId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ReportCreationFragment_.super.alert(messageId);
                }
            }, 0L);
        }
    }

    @Override
    public void inform(final int messageId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.inform(messageId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ReportCreationFragment_.super.inform(messageId);
                }
            }, 0L);
        }
    }

    @Override
    public void validate() {
        // validate reads and changes views, so calls from the background redoDone task are posted
        // back to the main thread here.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.validate();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ReportCreationFragment_.super.validate();
                }
            }, 0L);
        }
    }

    @Override
    public void onAddressSelected(final GeoAddress geoAddress) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAddressSelected(geoAddress);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ReportCreationFragment_.super.onAddressSelected(geoAddress);
                }
            }, 0L);
        }
    }

    @Override
    public void redoDone() {
        // Runs the base redoDone, and so validate, on a background task after 100 ms; validate
        // then posts itself to the main thread. If a lookup takes 350 ms, this loop repeats
        // roughly every 100 ms until isGeocoding clears and the report is submitted.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100L, "") {
            @Override
            public void execute() {
                try {
                    ReportCreationFragment_.super.redoDone();
                } catch (Throwable e) {
                    // Any throwable is forwarded to the default uncaught-exception handler instead
                    // of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects the itinerary, bounds and report type into the arguments under the keys
     * injectFragmentArguments_ reads.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ReportCreationFragment> {


        @Override
        public ReportCreationFragment build() {
            // build returns this subclass, so creation goes through the argument and binding steps
            // above.
            ReportCreationFragment_ fragment_ = new ReportCreationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ itinerary(Itinerary itinerary) {
            args.putParcelable("extra_itinerary", itinerary);
            return this;
        }

        public FragmentBuilder_ bounds(Bounds bounds) {
            args.putParcelable("extra_bounds", bounds);
            return this;
        }

        public FragmentBuilder_ reportType(ReportType reportType) {
            args.putSerializable("extra_report_type", reportType);
            return this;
        }

    }

}
