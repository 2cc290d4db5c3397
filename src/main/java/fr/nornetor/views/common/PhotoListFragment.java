/*
 * Shows a grid of photo cards for the PhotoList passed as the extra_photo_ids argument. After the
 * views are bound, init triggers load, which runs in the background. load hands the list to
 * display on the UI thread, where one PhotoCardView per photo is added to the grid.
 */
package fr.nornetor.views.common;

import android.support.v7.widget.GridLayout;

import fr.nornetor.core.common.Photo;
import fr.nornetor.core.common.PhotoList;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFragment;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Photo list fragment
 * 
 */
@EFragment(R.layout.frg_photo_list)
public class PhotoListFragment extends BaseFragment implements Titlable
{
    // INJECTS
    @Inject
    protected GeoLocationManager geoLocationManager;

    // VIEWS
    @ViewById(R.id.grdPhotos)
    protected GridLayout grdPhotos;

    // FIELDS
    @FragmentArg("extra_photo_ids")
    protected PhotoList photos;

    // METHODS
    @Override
    public String getTitle()
    {
        return appContext.getString(R.string.common_photos);
    }

    @AfterViews
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void init()
    {
        Logs.info(this, "init");

        load();
    }

    @Background
    public void load()
    {
        // Nothing is shown if the grid is not bound or no list was passed.
        if (grdPhotos != null)
        {
            if (photos != null)
            {
                display(photos);
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void display(List<Photo> photos)
    {
        Logs.debug(this, "photos: " + photos.size());

        for (Photo photo : photos)
        {
            // build inflates and binds the card at once, so setPhoto can display the photo
            // immediately.
            PhotoCardView photoView = PhotoCardView_.build(uiContext);
            photoView.setPhoto(photo);

            // Row weight 0 and column weight 1, with width 0, make the grid split its width
            // equally among the cards of a row instead of sizing them to their content.
            final GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 0f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;

            grdPhotos.addView(photoView, lp);
        }
    }
}
