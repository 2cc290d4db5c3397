/*
 * Lets the user place and describe a new report on a map, optionally with a camera photo, and
 * queues it for upload. Map scrolls are debounced into onAddressSelected, which stores the map
 * center in geoAddress and may start a reverse-geocoding request that keeps isGeocoding set until
 * it answers. validate reads that shared state in a fixed order. It waits while geocoding runs,
 * then checks the photo the report type requires, the description and the address, and finally
 * saves the Report, starts the uploader service and posts PopFragmentEvent. Photo capture goes
 * through takePicture, the camera activity and onActivityResult, which together set photo and
 * isPhotoTaken.
 */
package fr.nornetor.views.reports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.nornetor.core.common.Photo;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.map.MapMode;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.ReportType;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.AppUtils;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.core.utils.Zones;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.services.ReportUploaderService_;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.geoveloparis.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import javax.inject.Inject;

/**
 * Report Fragment
 */
public class ReportCreationFragment extends BaseFragment implements Titlable, NornetorMapView.Listener {

    protected ViewGroup layMap;
    protected ScrollView scvContent;
    protected TextView txtReportTypeDescription;
    protected TextView txtPhoto;
    protected EditText edtDescription;
    protected ImageView imgPhoto;
    @Inject
    protected Analytics analytics;
    /**
     * itinerary, bounds and reportType come from the fragment arguments and each may be null;
     * init, setUpMap and validate fall back when they are.
     */
    protected Itinerary itinerary;
    protected Bounds bounds;
    protected ReportType reportType;
    @Inject
    protected GeoLocationManager locationManager;
    @Inject
    protected NornetorMapView mapView;
    @Inject
    protected ReportRepository reportRepository;
    @Inject
    protected ReportTypeRepository reportTypeRepository;
    @Inject
    protected ReverseGeocodingClient reverseGeocodingClient;
    @Inject
    protected ReportClient reportClient;
    @Inject
    protected Picasso imageLoader;

    /**
     * A single Handler so that onScrollEvent can drop the lookup it queued earlier before queuing
     * a new one.
     */
    protected Handler handlerOnScroll = new Handler();

    /**
     * The location the report is saved at. init seeds it from the bounds center, and setGeoAddress
     * later updates it in place.
     */
    private GeoAddress geoAddress;
    /**
     * Set while a reverse-geocoding request is pending; validate keeps retrying instead of
     * submitting while it is true.
     */
    private boolean isGeocoding = false;
    /**
     * photo points at the temp file from takePicture even before the camera returns, and
     * isPhotoTaken turns true only on RESULT_OK, so code that uses the picture checks both.
     */
    private File photo;
    private boolean isPhotoTaken = false;

    @Override
    public String getTitle() {
        // Falls back to the generic contribute title when no report type was passed.
        return reportType != null ? reportType.title : appContext.getString(R.string.contribute);
    }

    /**
     * Runs once the views are bound. Seeding geoAddress from the bounds center lets a report be
     * sent without moving the map. The photo label starts in its gray hint state until
     * onActivityResult changes it.
     */
    public void init() {
        analytics.view("ReportsCreationLocation");
        if (bounds != null) {
            geoAddress = new GeoAddress(bounds.getCenter());
        }

        // The injected map view fills the layMap container in both directions.
        layMap.addView(mapView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setUpMap();

        txtPhoto.setText(R.string.contribution_add_photo);
        txtPhoto.setTextColor(ContextCompat.getColor(appContext, R.color.common_hint_gray));

        if (reportType != null) {
            txtReportTypeDescription.setText(reportType.description);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Map lifecycle follows the fragment; on pause the map is paused before super.onPause.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    private void setUpMap() {
        mapView.setMapListener(this);
        // Online or offline mode is chosen once, from connectivity at setup time.
        mapView.setMapMode(Internet.isAvailable(appContext) ? MapMode.Online : MapMode.Offline);
        mapView.setShowFacilities(false);
        mapView.setShowCyclability(false);
        mapView.setUpMap();
        mapView.showUserLocation();
        mapView.addOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // While a finger drags on the map, the enclosing ScrollView must not
                            // take over the gesture, so the map pans instead of the page
                            // scrolling.
                            scvContent.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // On release or cancel, the ScrollView may intercept touches again.
                            scvContent.requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                } catch (Exception e) {
                    ExceptionsHandler.handle(e);
                }

                return true; // Handled
            }
        });
        if (itinerary != null) {
            // The single itinerary is displayed and marked as the selected one by its own id.
            mapView.getItineraryManager().display(Collections.singletonList(itinerary), itinerary.id);
        }
        // Without bounds the map frames the default zone from Zones.
        if (bounds != null) {
            mapView.zoomToArea(bounds);
        } else {
            mapView.zoomToArea(Zones.getBounds(appContext));
        }
    }

    public void onZoom() {

    }

    @Override
    public void onScroll(OnScrollEvent event) {
        // Each scroll restarts the address-lookup delay and refreshes the visible reports.
        onScrollEvent();
        mapView.getReportManager().refresh();
    }

    @Override
    public void onSingleTap(GeoPoint geoPoint) {
        // A tap recenters the map on the point; a long press does the same.
        mapView.navigateToGeoPoint(geoPoint);
    }

    @Override
    public void onLongPress(GeoPoint geoPoint) {
        onSingleTap(geoPoint);
    }

    @Override
    public void onBearingChanged(float bearing) {

    }

    @Override
    public void onBikeStationSelected(String bikeStationId) {

    }

    @Override
    public void onReportSelected(String reportId) {
        // Unknown ids are ignored. A report with a photo opens full screen, otherwise its
        // description is shown in a dialog.
        Report report = reportRepository.get(reportId);
        if (report != null) {
            if (report.hasPhoto()) {
                Dialogs.showFullScreenPhoto(uiContext, imageLoader, report.toPhoto());
            } else {
                Dialogs.notify(uiContext, report.description);
            }
        }
    }

    /**
     * The given address is copied field by field, so the stored object stays the same instance.
     * When nothing is stored yet, the given object itself becomes the stored one before the copy.
     */
    private void setGeoAddress(GeoAddress geoAddress) {
        if (this.geoAddress == null) {
            this.geoAddress = geoAddress;
        }
        this.geoAddress.setAddress(geoAddress.getAddress());
        this.geoAddress.setLatitude(geoAddress.getLatitude());
        this.geoAddress.setLongitude(geoAddress.getLongitude());
    }

    /**
     * Affichage et gestion du clic sur la photographie
     */
    public void showPopup() {

        // Once a picture exists, tapping shows it full screen; before that, tapping starts the
        // camera.
        if (isPhotoTaken) {
            Photo aPhoto = new Photo();
            aPhoto.url = photo.getAbsolutePath();
            Dialogs.showFullScreenPhoto(uiContext, aPhoto, true);
        } else {
            takePicture();
        }
    }

    /**
     * Creates a unique temp JPEG in the app's pictures directory and asks a camera app to write
     * into it. createTempFile appends random digits after the nornetor_yyyyMMdd_HHmmss prefix. This
     * does nothing once a photo has been taken.
     */
    public void takePicture() {
        try {
            if (!isPhotoTaken) {

                // App-specific external pictures directory, so the FileProvider can expose the
                // file to the camera app.
                File storageDir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "nornetor_" + timeStamp;
                photo = File.createTempFile(
                        imageFileName,
                        ".jpg",
                        storageDir
                );
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera starts only when some activity handles ACTION_IMAGE_CAPTURE;
                // otherwise the temp file exists but isPhotoTaken stays false.
                if (takePictureIntent.resolveActivity(appContext.getPackageManager()) != null) {
                    if (photo != null) {

                        // The camera app writes the picture through a FileProvider URI
                        Uri photoURI = FileProvider.getUriForFile(appContext, AppUtils.getPackage(appContext) + ".fileprovider", photo);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                        // onActivityResult matches this request code 1023.
                        startActivityForResult(takePictureIntent, 1023);
                    }
                }
            }
        } catch (IOException ex) {
            // Reached when createTempFile cannot create the file; the user sees a generic error
            // toast.
            ExceptionsHandler.handle(ex);
            Toasts.error(uiContext, R.string.common_error_unknown);
        }
    }

    /**
     * Réponse à l'appel de prise de vue
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture does not match this check, so isPhotoTaken stays false and the next
        // tap on the photo starts the camera again.
        if (requestCode == 1023 && resultCode == Activity.RESULT_OK) {
            isPhotoTaken = true;
            // The whole file is decoded into a bitmap for the preview.
            imgPhoto.setImageBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath()));
            txtPhoto.setText(R.string.contribution_photo_added);
            txtPhoto.setTextColor(ContextCompat.getColor(appContext, R.color.nornetor_gray));
        }
    }

    /**
     * Validation du signalement et envoie
     */
    public void validate() {

        // While reverse geocoding runs, submission is deferred through redoDone, which leads back
        // to validate until the callback clears isGeocoding.
        if (isGeocoding) {
            Logs.debug(this, "isGeocoding, recall later");
            redoDone();
        } else {

            // Reports whose type needs a photo are stopped until a capture has succeeded;
            // confirming the dialog opens the camera.
            if (reportType != null && reportType.needPhoto && (photo == null || !isPhotoTaken)) {
                Dialogs.notify(uiContext, null, appContext.getString(R.string.common_need_a_photo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePicture();
                    }
                });
            } else {

                String description = edtDescription.getText().toString();
                // An empty or null description blocks submission and sends focus to the text
                // field.
                if (Strings.isNullOrEmpty(description)) {
                    Dialogs.notify(uiContext, null, getString(R.string.common_need_a_description), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edtDescription.requestFocus();
                        }
                    });
                } else {

                    // An address must exist and pass isValid; otherwise only an error toast is
                    // shown and the form stays open.
                    if (geoAddress != null && geoAddress.isValid()) {

                        Report report = new Report();

                        report.latitude = geoAddress.latitude;
                        report.longitude = geoAddress.longitude;
                        report.address = geoAddress.getAddress();

                        report.description = description;

                        if (itinerary != null) {
                            report.computedRouteId = itinerary.id;
                        }

                        // Without a report type, the type id falls back to 1.
                        report.reportTypeId = reportType != null ? reportType.id : 1;

                        // Only a picture the camera handed back (a cancelled capture leaves an empty file)
                        if (photo != null && isPhotoTaken) {
                            report.photo = photo.getAbsolutePath();
                        }

                        // The report is stored locally, then the uploader service starts. The
                        // fragment is popped right away, without waiting for the upload.
                        reportRepository.save(report);
                        ReportUploaderService_.start(appContext);

                        Toasts.ok(uiContext, R.string.reports_sent);

                        bus.post(new PopFragmentEvent());
                    } else {
                        Toasts.ok(uiContext, R.string.error_unknown);
                    }
                }
            }
        }
    }

    /**
     * Calls validate() again
     */
    public void redoDone() {
        validate();
    }

    public void onAddressSelected(GeoAddress geoAddress) {
        Logs.debug(this, "geoAddress: " + geoAddress);
        // Null addresses are ignored.
        if (geoAddress != null) {
            setGeoAddress(geoAddress);

            // A lookup starts only for an address with no title that needReverseGeocoding accepts;
            // the flag blocks validate until a callback runs.
            if (!geoAddress.hasTitle() && geoAddress.needReverseGeocoding(appContext)) {
                isGeocoding = true;

                reverseGeocodingClient.reverseGeocode(geoAddress.getLatitude(), geoAddress.getLongitude(), new NornetorCallback<GeoAddress>() {
                    @Override
                    public void onFailure(ClientFailure error) {
                        // On failure the coordinates already stored are kept, and clearing the
                        // flag lets validate go on.
                        isGeocoding = false;
                    }

                    @Override
                    public void onSuccess(GeoAddress address) {
                        isGeocoding = false;
                        // The resolved address overwrites the stored address text and coordinates.
                        setGeoAddress(address);
                    }
                });
            }
        }
    }

    public void onScrollEvent() {
        if (handlerOnScroll != null) {
            // Debounce example: scrolls at 0, 200 and 400 ms each remove the earlier runnable, so
            // only the last one runs, at 900 ms, and the center is looked up once.
            handlerOnScroll.removeCallbacksAndMessages(null);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // The center is read when the runnable runs, so it reflects where the map came
                    // to rest.
                    GeoPoint geoPoint = mapView.getCurrentCenter();
                    onAddressSelected(new GeoAddress(geoPoint));
                }
            };
            handlerOnScroll.postDelayed(runnable, 500);
        }
    }
}
