/*
 * Shows the details of a point of interest in a slide-up panel and runs the actions offered on it.
 * setPoi stores the POI and calls init, which waits until both the bound views and the POI exist.
 * load then resolves the POI's category and label ids through the repositories and hands the lists
 * to display, which fills every text, image and photo slot. The click handlers read the same poi
 * field to log analytics and open the website, dialer, share sheet or photos. goToPoi builds an
 * itinerary request from the current location to the POI, shows a loading dialog and posts the
 * result on the bus.
 */
package fr.nornetor.views.map;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.exceptions.RequestBuidlerException;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.PoiLabel;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.pois.repositories.PoiLabelRepository;
import fr.nornetor.core.user.User;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.AvailableTransportModes;
import fr.nornetor.core.utils.DateTimes;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.IncentiveUtils;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.ItineraryWaypoints;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.PhoneCalls;
import fr.nornetor.core.utils.PoiCategoryCodes;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.core.utils.Urls;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.common.PhotoCardView;
import fr.nornetor.views.common.PhotoListFragment_;
import fr.nornetor.views.common.transformations.CircleTransform;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.events.floatingactionbutton.OnFabPoiClickedEvent;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Response;

import org.joda.time.DateTime;

/**
 * Afficher les détails d'un POI
 */
public class MapMainSlidingPoiView extends BaseFrameLayout {

    /**
     * Filled by injection. load needs the two repositories, display the image loader and
     * analytics, and goToPoi the location, itinerary, history and account services.
     */
    @Inject protected ItineraryRequestHistoryRepository itineraryRequestHistoryRepository;
    @Inject protected PoiLabelRepository poiLabelRepository;
    @Inject protected PoiCategoryRepository poiCategoryRepository;
    @Inject protected Picasso imageLoader;
    @Inject protected GeoLocationManager geoLocationManager;
    @Inject protected ItineraryClient itineraryClient;
    @Inject protected AccountManager accountManager;
    @Inject protected Analytics analytics;

    /**
     * View references are null until the layout is bound. init treats a null txtName as the sign
     * that binding has not happened yet.
     */
    protected TextView txtName;
    protected TextView txtCategories;
    protected TextView txtAddress;
    protected TextView txtEventDates;
    protected ViewGroup layEventDates;
    protected TextView txtDescription;
    protected ImageView imgPhoto;
    protected ViewGroup btnWebsite;
    protected ViewGroup layDescription;
    protected ViewGroup btnCall;
    protected ViewGroup layPhotos;
    protected PhotoCardView viewPhoto1;
    protected PhotoCardView viewPhoto2;
    protected TextView btnSeeMorePhoto;

    /**
     * Création en dur
     */
    public MapMainSlidingPoiView(Context context) {
        super(context);
    }

    /**
     * Constructeur pour le XML
     */
    public MapMainSlidingPoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMainSlidingPoiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** --------------------------------------------------------------------------------
     * POI
     * ---------------------------------------------------------------------------------- */

    private Poi poi;
    /**
     * Holds the dialog from the latest displayLoader call until hideLoader dismisses it. Every
     * handler below reads poi and assumes setPoi has already run with a non-null POI.
     */
    private Dialog loader;

    /**
     * Called both from setPoi and once the views are bound. Whichever of the two happens second
     * passes the check and triggers load, so the order in which they arrive does not matter.
     */
    public void init() {

        // Vérifier
        if (txtName == null || poi == null) return;

        // Charger
        this.load();
    }

    /**
     * Missing id lists stay as empty lists, so display always receives non-null lists. Label ids
     * go through asArray, while category ids are passed as they are.
     */
    public void load() {

        List<PoiCategory> poiCategories = new ArrayList<>();
        if (this.poi.categories != null) {
            poiCategories = this.poiCategoryRepository.getFromIds(this.poi.categories);
        }

        List<PoiLabel> poiLabels = new ArrayList<>();
        if (this.poi.labels != null) {
            poiLabels = this.poiLabelRepository.getFromIds(this.poi.labels.asArray());
        }

        // Afficher
        this.display(poiCategories, poiLabels);
    }

    public void display(List<PoiCategory> poiCategories, List<PoiLabel> poiLabels) {

        // Logged on every display, so showing the same POI again records another view.
        this.analytics.view("PoiSlideUp");

        // Nom
        this.txtName.setText(this.poi.title);
        // Falls back to the first category's title only when the POI has no title. For example, an
        // untitled POI with categories [A, B] is named with A's title.
        if (Strings.isNullOrEmpty(this.poi.title) && poiCategories != null && poiCategories.size() > 0) {
            this.txtName.setText(poiCategories.get(0).getTitle(appContext));
        }

        // Adresse
        this.txtAddress.setText(this.poi.address);

        // Description
        if (Strings.isNullOrEmpty(this.poi.description)) {
            this.layDescription.setVisibility(GONE);
            // Clears the text as well as hiding it, so a previous POI's description does not
            // linger in this reused view.
            this.txtDescription.setText("");
        }
        else {
            this.layDescription.setVisibility(VISIBLE);;
            // The description is parsed as HTML, so its tags are rendered rather than shown as
            // text.
            this.txtDescription.setText(Html.fromHtml(this.poi.description));
        }

        // Site internet
        this.btnWebsite.setVisibility(Strings.isNullOrEmpty(this.poi.web) ? GONE : VISIBLE);

        // Téléphone
        this.btnCall.setVisibility(Strings.isNullOrEmpty(this.poi.phone) ? GONE : VISIBLE);

        // Dates pour les évènements
        this.layEventDates.setVisibility(this.poi.startDate != null ? VISIBLE : GONE);
        if (this.poi.startDate != null) {

            // Shows only the day and short month. The year is added separately below when it
            // differs from the current one.
            String datePattern = "dd MMM";
            String startDate = DateTimes.simpleFormat(this.poi.startDate, datePattern);
            String dates = startDate;

            // Date de fin
            if (this.poi.endDate != null && DateTimes.isSameDay(this.poi.startDate, this.poi.endDate) == false) {
                // A range is shown only when an end date exists and falls on a different day. A
                // one-day event, or one with no end date, shows just its start.
                String endDate = DateTimes.simpleFormat(this.poi.endDate, datePattern);
                // Builds "<from> start <to> end" from localized string resources, so the wording
                // follows the device language.
                dates = appContext.getString(R.string.common_datetime_from) + " " + startDate + " "
                        + appContext.getString(R.string.common_datetime_to) + " " + endDate;
            }

            // Ajouter l'année
            if (this.poi.startDate.getYear() != new DateTime().getYear()) {
                // The year comes from the start date only, so an event that starts this year and
                // ends next year gets no year suffix.
                dates += " (" + this.poi.startDate.getYear() + ")";
            }
            this.txtEventDates.setText(dates);
        }

        // Photo
        if (this.poi.hasPhoto() && Internet.isAvailable(appContext)) {
            this.imgPhoto.setVisibility(VISIBLE);
            // Removes any white tint the category-icon branch left on this reused ImageView;
            // otherwise the tint would cover the photo.
            this.imgPhoto.clearColorFilter();
            // The URL is the server base string followed by the main thumbnail path, and the image
            // is cropped to a circle.
            this.imageLoader.load(appContext.getString(R.string.url_server_photos)+this.poi.getMainPhotoThumbnail())
                    .transform(new CircleTransform())
                    .into(this.imgPhoto);

        } else  if (poiCategories != null && poiCategories.size() > 0) {
            this.imgPhoto.setVisibility(VISIBLE);
            this.imgPhoto.setColorFilter(ContextCompat.getColor(appContext, R.color.common_white));
            // With no photo or no network, the first category's code is mapped to its icon, which
            // is tinted white.
            this.imgPhoto.setImageResource(PoiCategoryCodes.Code.fromString(poiCategories.get(0).code).getRepresentation().getIcon());

        } else {
            this.imgPhoto.setVisibility(GONE);
        }

        // Catégories
        StringBuilder categories = new StringBuilder();
        for(PoiCategory category : poiCategories) {
            // A separator goes before every item but the first, judged by whether anything has
            // been appended yet. Categories come before labels: categories A and B with label L
            // give "A, B, L".
            categories.append((categories.length() != 0) ? ", " : "");
            categories.append(category.getTitle(this.appContext));
        }
        for(PoiLabel label : poiLabels) {
            categories.append((categories.length() != 0) ? ", " : "");
            categories.append(label.title);
        }
        this.txtCategories.setText(categories);

        // Photos
        this.btnSeeMorePhoto.setVisibility(GONE);
        this.viewPhoto1.setVisibility(INVISIBLE);
        this.viewPhoto2.setVisibility(INVISIBLE);
        this.layPhotos.setVisibility((GONE));

        // Reveals in steps: one photo shows the first card, two show both cards, and three or more
        // also show the button that opens the full list.
        if (this.poi.hasPhoto()) {
            this.layPhotos.setVisibility(VISIBLE);
            this.viewPhoto1.setPhoto(this.poi.photos.get(0));
            this.viewPhoto1.setVisibility(VISIBLE);

            if (this.poi.photos.size() > 1) {
                this.viewPhoto2.setPhoto(this.poi.photos.get(1));
                this.viewPhoto2.setVisibility(VISIBLE);

                if (this.poi.photos.size() > 2) {
                    this.btnSeeMorePhoto.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Afficher la photo en plein écran dans une boite de dialogue
     */
    public void showFullScreenPhoto() {
        // The click is logged before the checks, so it counts even when no photo or no network
        // stops the dialog.
        this.analytics.click("PoiSlideUpPhoto");

        // Vérifier
        if (this.poi.photos == null || this.poi.photos.size() <= 0) return;
        // Returns silently without network. Only the first photo is ever shown here.
        if(Internet.isAvailable(appContext) == false) return;

        // Afficher la photo en plein écran
        Dialogs.showFullScreenPhoto(uiContext, imageLoader, this.poi.title, this.poi.photos.get(0));
    }

    /**
     * Afficher la liste des photos du POI
     */
    public void showPoiPhotos() {
        // Hands the full photo list to a new fragment through the bus, for whatever listens for
        // ShowFragmentEvent.
        this.bus.post(new ShowFragmentEvent(PhotoListFragment_.builder().photos(this.poi.photos).build()));
    }

    /**
     * Afficher l'itinéraire vers le POI
     */
    public void goToPoi() {
        // Click path for the itinerary link. It shares the bus handler, which never reads the
        // event argument.
        this.goToPoi(null);
    }
    /**
     * Also reached through the bus when an OnFabPoiClickedEvent is posted.
     */
    @Subscribe
    public void goToPoi(OnFabPoiClickedEvent event) {
        analytics.click("PoiSlideUpItinerary");
        analytics.poi(Analytics.TrackedObjectAction.GoTo, this.poi.title, this.poi.id);

        // Localisation actuelle
        GeoAddress currentLocation = this.geoLocationManager.getCurrentLocationAsGeoAddress();

        // Vérifier
        if (currentLocation == null) {
            // Without a known position no request is built and no loader is shown.
            Toasts.warn(uiContext, R.string.common_current_location_not_known);
            return;
        }

        // Vue
        this.displayLoader();

        // Construire les paramètres pour l'itinéraire
        ItineraryRequest.Builder builder = new ItineraryRequest.Builder()
            .waypoints(Arrays.asList(ItineraryWaypoints.fromGeoAddress(appContext, currentLocation), ItineraryWaypoints.fromGeoAddress(appContext, this.poi.toGeoAddress())))
            .transportModes(AvailableTransportModes.getAllowedTransportModes(this.appContext));

        // Ajouter les paramètres de l'utilisateur
        if (AvailableTransportModes.isAvailable(this.appContext, "BIKE") && this.accountManager.isAvailable() && this.accountManager.isUserConnected() && this.accountManager.getUser() != null) {
            // Reached only when BIKE is an allowed mode, the account service is available, a user
            // is connected and getUser returns one. Speed, type and profile are set only if that
            // user has parameters; otherwise the builder keeps its own values.
            User user = this.accountManager.getUser();
            if (user.getParameters() != null) {
                builder.bikeAverageSpeed(user.getParameters().getAverageSpeed());
                builder.bikeType(user.getParameters().getBikeType());
                builder.bikeProfile(user.getParameters().getProfile());
            }
        }

        // Construire un objet `ItineraryRequest`
        ItineraryRequest itineraryRequest;
        try {
            // build can throw RequestBuidlerException. The loader opened above must then be hidden
            // here, or the dialog would stay on screen.
            itineraryRequest = builder.build();

        } catch (RequestBuidlerException e) {
            ExceptionsHandler.handle(e);
            this.hideLoader();
            return;
        }

        // Enregistrer la requête dans l'historique
        this.itineraryRequestHistoryRepository.add(itineraryRequest);

        // Requêter API
        this.itineraryClient.loadItineraries(itineraryRequest, new ItineraryClientCallback<List<Itinerary>>() {
            @Override
            public void success(List<Itinerary> result) {
                bus.post(new ShowItinerariesEvent(result));
                hideLoader();
            }

            @Override
            public void failure(Response response, Throwable t) {
                Logs.debug(this, "failure: " + t.getMessage());
                // The user sees the same error toast whatever the cause; the detail goes only to
                // the debug log.
                Toasts.error(uiContext, R.string.itinerary_calculate_error);
                hideLoader();
            }
        });
    }

    /**
     * Afficher le site Internet du POI
     */
    public void showWebsite() {
        analytics.click("PoiSlideUpWebSite");
        analytics.poi(Analytics.TrackedObjectAction.Website, this.poi.title, this.poi.id);
        // Analytics are logged before the check, so the click counts even when the POI has no
        // website.
        if (Strings.isNullOrEmpty(this.poi.web) == false) {
            Urls.goTo(uiContext, this.poi.web);
        }
    }

    /**
     * Appeler le POI
     */
    public void callPoi() {
        analytics.click("PoiSlideUpCall");
        analytics.poi(Analytics.TrackedObjectAction.Call, this.poi.title, this.poi.id);
        // The number is not checked here. display hides the call button when the phone is empty.
        PhoneCalls.make(uiContext, this.poi.phone);
    }

    /**
     * Partager le POI
     */
    public void sharePoi() {
        analytics.click("PoiSlideUpShare");
        IncentiveUtils.launchSharePoi(uiContext, this.poi);
    }

    /**
     * Afficher le loader
     */
    public void displayLoader() {
        // Keeps only the latest dialog, which is the one hideLoader dismisses.
        loader = Dialogs.loader(uiContext);
    }
    @Override
    public void hideLoader() {
        // Does nothing when no dialog has been created yet or it is already closed.
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    /**
     * Getter / setter
     */
    public void setPoi(Poi poi) {
        // The POI is dereferenced for analytics before it is stored, so it must not be null. init
        // then loads it only if the views are already bound.
        analytics.poi(Analytics.TrackedObjectAction.View, poi.title, poi.id);
        this.poi = poi;
        this.init();
    }
    public Poi getPoi() {
        return this.poi;
    }
}
