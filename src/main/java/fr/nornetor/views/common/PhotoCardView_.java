/*
 * Concrete PhotoCardView that inflates view_photo_card into itself, binds its child views by id
 * into the parent's fields and wires the card click to onCardClick. The constructors register this
 * instance on its own OnViewChangedNotifier. onFinishInflate then inflates the layout and
 * notifies, which runs onViewChanged and finally init. init, showLoader and hideLoader are
 * overridden to run on the main thread, either directly or by posting.
 */
package fr.nornetor.views.common;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoCardView_
    extends PhotoCardView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since build calls onFinishInflate itself and the
     * framework may call it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PhotoCardView_(Context context) {
        super(context);
        init_();
    }

    public PhotoCardView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public PhotoCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PhotoCardView build(Context context) {
        PhotoCardView_ instance = new PhotoCardView_(context);
        // A view made in code is not inflated from XML, so onFinishInflate is called here to add
        // and bind the children before the card is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_photo_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped only for the registration, so this view listens to its
        // own notifier and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public void onViewChanged(HasViews hasViews) {
        // The lookups search this view's own hierarchy through internalFindViewById; an id missing
        // from the layout leaves its field null.
        pgbWaiter = ((ProgressBar) hasViews.internalFindViewById(R.id.pgbWaiter));
        imgError = ((ImageView) hasViews.internalFindViewById(R.id.imgError));
        imgPhoto = ((ImageView) hasViews.internalFindViewById(R.id.imgPhoto));
        txtTitle = ((TextView) hasViews.internalFindViewById(R.id.txtTitle));
        View view_viewPhotoCard = hasViews.internalFindViewById(R.id.viewPhotoCard);
        if (view_viewPhotoCard!= null) {
            view_viewPhotoCard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhotoCardView_.this.onCardClick();
                }

            }
            );
        }
        // Called last, so displayInformations sees the bound views.
        init();
    }

    @Override
    public void showLoader() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoader();
        } else {
            // Off the main thread the call is posted with no delay, so it runs later and the
            // caller does not wait for it.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhotoCardView_.super.showLoader();
                }
            }, 0);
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
                    PhotoCardView_.super.hideLoader();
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
                    PhotoCardView_.super.init();
                }
            }, 0);
        }
    }

}
