/*
 * A card that shows one Photo: its optional title, and an image loaded by Picasso from the photo
 * server URL followed by the photo's url. Content can arrive before or after the views are bound,
 * so init and setPhoto both lead into displayInformations. That method only acts once the title
 * view and a photo are both present. The card stays invisible until then, and a tap opens the
 * photo full screen when the network is available.
 */
package fr.nornetor.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.nornetor.core.common.Photo;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BaseRelativeLayout;
import fr.geoveloparis.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import javax.inject.Inject;

/**
 * Photo card view
 * 
 */
@EViewGroup(R.layout.view_photo_card)
public class PhotoCardView extends BaseRelativeLayout
{
    // INJECTS
    @Inject
    protected Picasso imageLoader;

    // VIEWS
    @ViewById(R.id.imgPhoto)
    protected ImageView imgPhoto;

    @ViewById(R.id.txtTitle)
    protected TextView txtTitle;

    @ViewById(R.id.pgbWaiter)
    protected ProgressBar pgbWaiter;

    @ViewById(R.id.imgError)
    protected ImageView imgError;

    // FIELDS
    protected Photo photo;

    // CONSTRUCTORS
    public PhotoCardView(Context context)
    {
        super(context);
    }

    public PhotoCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PhotoCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // METHODS
    @AfterViews
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void init()
    {
        Logs.info(this, "init");

        if (!isInEditMode())
        {
            // The card is hidden until a photo is displayed, so an empty card is not shown.
            setVisibility(View.INVISIBLE);
            displayInformations();
        }
    }

    public void displayInformations()
    {
        // Either order works. If setPhoto runs before binding, txtTitle is still null and init
        // repeats the call later; if binding comes first, photo stays null until setPhoto.
        if (txtTitle != null && photo != null)
        {
            Logs.info(this, "displayInformations");

            setVisibility(View.VISIBLE);

            if (!Strings.isNullOrEmpty(photo.title))
            {
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(photo.title);
            }
            else
            {
                // GONE rather than INVISIBLE, so an empty title takes no space in the card.
                txtTitle.setVisibility(View.GONE);
            }

            // The progress bar is not touched on success; only the error path switches it off and
            // shows imgError.
            imageLoader.load(appContext.getString(R.string.url_server_photos) + photo.url).into(imgPhoto, new Callback()
            {
                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError()
                {
                    pgbWaiter.setVisibility(View.INVISIBLE);
                    imgError.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Click(R.id.viewPhotoCard)
    public void onCardClick()
    {
        Logs.debug(this, "photo: " + photo);

        // Taps without a photo or without network do nothing.
        if (photo != null)
        {
            if (Internet.isAvailable(appContext))
            {
                Dialogs.showFullScreenPhoto(uiContext, imageLoader, photo);
            }
        }
    }

    public void setPhoto(Photo photo)
    {
        // A null photo is ignored, so a previously set photo stays displayed.
        if (photo != null)
        {
            this.photo = photo;
            displayInformations();
        }
    }
}
