/*
 * Builds the app's slide-out menu and turns its buttons into navigation requests posted on the app
 * bus. init runs once the views are bound. It shows or hides each button according to feature
 * flags, manager availability and the stored "is_developer" preference. It also sets the account
 * label and can fill a row of buttons from POI categories. Most click handlers first log an
 * analytics event. Where needed they then check for internet, a connected account or loaded data,
 * and finally post a fragment event. An account update, or switching developer mode on or off
 * through a long press on the version text, reruns init so the visibility rules are applied again.
 */
package fr.nornetor.views.menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.rides.managers.RideManager;
import fr.nornetor.core.user.events.OnUserAccountUpdatedEvent;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.AppUtils;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.PoiCategoryCodes;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.core.utils.Urls;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment_;
import fr.nornetor.views.acounts.MyAccountFragment_;
import fr.nornetor.views.bikestations.BikeStationsListFragment_;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.nornetor.views.itinerary.ItineraryFragment_;
import fr.nornetor.views.pois.PoiByCategoryListFragment_;
import fr.nornetor.views.reports.MyReportsFragment_;
import fr.nornetor.views.rides.RidesMainFragment_;
import fr.nornetor.views.settings.SettingsContributeFragment_;
import fr.nornetor.views.settings.SettingsDeveloperFragment_;
import fr.nornetor.views.settings.SettingsHelpAndCommentsFragment_;
import fr.nornetor.views.settings.SettingsMainFragment_;
import fr.nornetor.views.stats.StatsFragment_;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Every view field below stays null until the views are bound, so any code that touches them must
 * run after binding.
 */
@EViewGroup(R.layout.drw_menu)
public class Menu extends BaseFrameLayout {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject
    protected AppBus bus;

    @Inject
    protected AccountManager accountManager;

    @Inject
    protected PoiCategoryRepository poiCategoryRepository;

    @Inject
    protected BikeStationManager bssManager;

    @Inject
    protected ReportManager reportManager;

    @Inject
    protected RideManager rideManager;

    @Inject
    protected Analytics analytics;

    @ViewById(R.id.imgLogo)
    protected View imgLogo;

    @ViewById(R.id.btnMyAccount)
    protected MenuButton btnMyAccount;

    @ViewById(R.id.btnStats)
    protected MenuButton btnStats;

    @ViewById(R.id.btnVls)
    protected MenuButton btnVls;

    @ViewById(R.id.btnRides)
    protected MenuButton btnRides;

    @ViewById(R.id.btnReports)
    protected MenuButton btnReports;

    @ViewById(R.id.btnSettings)
    protected MenuButton btnSettings;

    @ViewById(R.id.btnHelpNornetor)
    protected MenuButton btnHelpNornetor;

    @ViewById(R.id.btnDevelopperTools)
    protected MenuButton btnDevelopperTools;

    @ViewById(R.id.txtVersionName)
    protected TextView txtVersionName;

    @ViewById(R.id.layPoiCategoies)
    protected ViewGroup layPoiCategoies;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // --- CREATION ----------------------------------------------------------------------------------------------------------------------------------------------- //

    @AfterViews
    public void init() {

        // INVISIBLE keeps the logo's space in the layout, whereas the buttons below use GONE and
        // give up their space.
        imgLogo.setVisibility(AppFeature.NORNETOR.isAvailable(appContext) ? View.VISIBLE : View.INVISIBLE);
        txtVersionName.setText(AppUtils.getVersion(appContext));

        btnMyAccount.setVisibility(  accountManager.isAvailable()                             ? View.VISIBLE : View.GONE );
        btnStats.setVisibility(      accountManager.isAvailable()                             ? View.VISIBLE : View.GONE );
        btnVls.setVisibility(        bssManager.isAvailable()                                 ? View.VISIBLE : View.GONE );
        btnRides.setVisibility(      rideManager.isAvailable()                                ? View.VISIBLE : View.GONE );
        btnHelpNornetor.setVisibility(AppFeature.INCENTIVE_HELP_US.isAvailable(appContext)     ? View.VISIBLE : View.GONE );
        // The reports button is hidden here in every case.
        btnReports.setVisibility(                                                                             View.GONE );
        btnSettings.setVisibility(   AppFeature.SETTINGS.isAvailable(appContext)              ? View.VISIBLE : View.GONE );

        // The developer tools button is visible only while the "is_developer" preference is true.
        // enableLogs changes that preference and then reruns init, which updates this line.
        btnDevelopperTools.setVisibility(         ! Prefs.getBoolean(appContext, "is_developer") ? View.GONE : View.VISIBLE );

        // initAccount runs on each init as well as on resume, so the label follows logins made
        // anywhere in the app.
        initAccount();

        if (AppFeature.POIS_IN_MENU.isAvailable(appContext)) {
            initPois();
        }
    }

    public void onResume() {
        initAccount();
    }


    public void initAccount() {
        // A connected user's short username replaces the log-in text. Otherwise the localized
        // log-in string is shown.
        if(accountManager.isUserConnected()){
            Logs.debug(this, accountManager.getUser() + "");
            btnMyAccount.setText(accountManager.getUser().getShortUsername());
        }else{
            btnMyAccount.setText(appContext.getString(R.string.account_log_in));
        }
    }

    public void initPois() {
        // Old category buttons are removed first, so each rerun of init rebuilds the row instead
        // of adding to it.
        layPoiCategoies.removeAllViews();

        List<PoiCategory> mainCategories = poiCategoryRepository.getNonEmptyMainCategories();

        List<PoiCategoryCodes.Code> availableCodesInMenu = PoiCategoryCodes.Code.fromStrings(appContext.getResources().getStringArray(R.array.available_poi_categories_in_menu));

        MenuButton categoryView;
        for (PoiCategory mainCategory : mainCategories) {
            // A category gets a button only when it is a non-empty main category and its code is
            // listed in the available_poi_categories_in_menu resource array. For example, a listed
            // category with no content is still left out.
            if (availableCodesInMenu.contains(PoiCategoryCodes.Code.valueOf(mainCategory.code))) {

                categoryView = new MenuButton(this.uiContext);
                PoiCategoryCodes.Code.Representation categoryRepresentation = PoiCategoryCodes.Code.valueOf(mainCategory.code).getRepresentation();
                categoryView.update(mainCategory.getMenuTitle(this.appContext), categoryRepresentation.getIcon(), ContextCompat.getColor(appContext, categoryRepresentation.getColor()));
                categoryView.setOnClickListener(poiCategoryOnClickListener);
                // The category is stored in the tag, because one shared listener serves every
                // category button and reads the category back from the clicked view.
                categoryView.setTag(mainCategory);
                layPoiCategoies.addView(categoryView);
            }
        }
    }

    View.OnClickListener poiCategoryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PoiCategory poiCategory = (PoiCategory) view.getTag();

            PoiByCategoryListFragment_.FragmentBuilder_ builder = PoiByCategoryListFragment_
                    .builder()
                    .poiCategory(poiCategory);

            // EVENT categories open their list with date filtering turned on, while all other
            // categories open unfiltered.
            if (PoiCategoryCodes.Code.valueOf(poiCategory.code) == PoiCategoryCodes.Code.EVENT) {
                builder = builder.filterByDate(true);
            }

            // This listener posts a plain ShowFragmentEvent, while the fixed menu buttons use
            // ShowRootPlusFragmentEvent.
            bus.post(new ShowFragmentEvent(builder.build()));
        }
    };

    // --- EVENTS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    @Subscribe
    @UiThread
    public void onAccountUpdated(OnUserAccountUpdatedEvent e) {
        // This reruns the whole init, so visibility, the account label and the POI row are all
        // rebuilt after an account change.
        init();
    }


    // --- CLICK ACTIONS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    @Click(R.id.btnMyAccount)
    public void displayMyAccount() {
        Logs.method(this);

        analytics.menuClick("MenuSliderAccount");

        // Internet is checked before login state, so an offline user gets the internet dialog
        // whether or not they are connected.
        if (! Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else if(accountManager.isUserConnected()) {
            bus.post(new ShowRootPlusFragmentEvent(MyAccountFragment_.builder().build()));
        }
        else {
            bus.post(new ShowRootPlusFragmentEvent(MyAccountAuthenticationFragment_.builder().build()));
        }
    }

    @Click(R.id.btnStats)
    public void displayStats() {

        analytics.menuClick("MenuSliderStats");

        // A user who is not connected is asked to authenticate. The listener passed in opens the
        // stats screen once authentication succeeds, so the user still reaches it.
        if (!accountManager.isUserConnected()) {
             // pour accéder à la rubrique, il faut être connecté
            Dialogs.notifyAccountNeeded(uiContext, bus, new MyAccountAuthenticationFragment.AuthenticationListener() {

                @Override
                public void onUserAuthenticated() {
                    bus.post(new ShowRootPlusFragmentEvent(StatsFragment_.builder().build()));
                }
            });
        } else {
            bus.post(new ShowRootPlusFragmentEvent(StatsFragment_.builder().build()));
        }
    }

    @Click(R.id.btnItinerary)
    public void displayItinerary() {
        Logs.method(this);

        analytics.menuClick("MenuSliderItinerary");

        bus.post(new ShowRootPlusFragmentEvent(ItineraryFragment_.builder().build()));
    }

    @Click(R.id.btnRides)
    public void displayRides() {
        Logs.method(this);

        analytics.menuClick("MenuSliderRides");

        // The rides screen opens only after the ride manager reports its base data as ready.
        // Otherwise a "not loaded" dialog is shown.
        if (! rideManager.isReady()) {
            Dialogs.notifyBaseDataNotLoaded(uiContext);
        } else {
            bus.post(new ShowRootPlusFragmentEvent(RidesMainFragment_.builder().build()));
        }
    }

    @Click(R.id.btnReports)
    public void displayReports() {
        Logs.method(this);

        analytics.menuClick("MenuSliderReports");

        // Internet is checked first, then report data readiness, so only one dialog is shown even
        // when both checks would fail.
        if (! Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else if (! reportManager.isReady()) {
            Dialogs.notifyBaseDataNotLoaded(uiContext);
        } else {
            bus.post(new ShowRootPlusFragmentEvent(MyReportsFragment_.builder().build()));
        }
    }

    @Click(R.id.btnVls)
    public void displayVls() {
        Logs.method(this);

        analytics.menuClick("MenuSliderBss");

        // The bike station list needs its manager's data to be loaded.
        if (! bssManager.isReady()) {
            Dialogs.notifyBaseDataNotLoaded(uiContext);
        } else {
            bus.post(new ShowRootPlusFragmentEvent(BikeStationsListFragment_.builder().build()));
        }
    }

    @Click(R.id.btnHelpNornetor)
    public void displayHelpNornetor() {
        Logs.method(this);

        analytics.menuClick("MenuSliderHelpNornetor");

        bus.post(new ShowRootPlusFragmentEvent(SettingsContributeFragment_.builder().build()));
    }

    @Click(R.id.btnSettings)
    public void displaySettings() {
        Logs.method(this);

        analytics.menuClick("MenuSliderSettings");

        bus.post(new ShowRootPlusFragmentEvent(SettingsMainFragment_.builder().build()));
    }

    @Click(R.id.btnHelpAndComments)
    public void displayHelpAndComments() {
        Logs.method(this);

        analytics.menuClick("MenuSliderHelpAndComments");

        bus.post(new ShowRootPlusFragmentEvent(SettingsHelpAndCommentsFragment_.builder().build()));
    }

    @Click(R.id.btnInstagram)
    public void displayInstagram() {
        Logs.method(this);

        // The static goal is recorded as well as the menu click. Both are recorded before the
        // internet check, so they are counted even when offline.
        Analytics.goal("GoToInstagram");

        analytics.menuClick("MenuSliderInstagram");

        if (! Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else {
            // The URL comes from string resources and is opened only when a connection is
            // available. The same pattern is used for the three buttons below.
            Urls.goTo(uiContext, appContext.getString(R.string.url_instagram));
        }
    }

    @Click(R.id.btnFacebook)
    public void displayFacebook() {
        Logs.method(this);

        Analytics.goal("GoToFacebook");

        analytics.menuClick("MenuSliderFacebook");

        if (! Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else {
            Urls.goTo(uiContext, appContext.getString(R.string.url_facebook));
        }
    }

    @Click(R.id.btnTwitter)
    public void displayTwitter() {
        Logs.method(this);

        Analytics.goal("GoToTwitter");

        analytics.menuClick("MenuSliderTwitter");

        if (! Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else {
            Urls.goTo(uiContext, appContext.getString(R.string.url_twitter));
        }
    }

    @Click(R.id.btnGooglePlus)
    public void displayGooglePlus() {
        Logs.method(this);

        Analytics.goal("GoToGooglePlus");

        analytics.menuClick("MenuSliderGooglePlus");

        if (! Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        } else {
            Urls.goTo(uiContext, appContext.getString(R.string.url_google_plus));
        }
    }

    // --- SECRET BUTTONS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public native String generatePassword();

    @LongClick(R.id.txtVersionName)
    public void enableLogs() {

        // A long press switches developer mode off if it is on. Logging is disabled, the
        // preference is cleared and init hides the tools button.
        if ( Prefs.getBoolean(appContext, "is_developer") ) {
            Logs.enableLog(false);
            Prefs.editBoolean(appContext, "is_developer", false);
            Toasts.show(uiContext, "Sorry, You are not a developer anymore :(");
            init();
        } else {
            // When developer mode is off, a password prompt is shown. The input is compared with
            // the value returned by the native generatePassword.
            Dialogs.input(uiContext, "Password", "", "Ok", new Dialogs.DialogInputListener() {
                @Override
                public void onInputValidated(String value) {
                    String password = generatePassword();
                    // On a match, logging is enabled, including on release builds, developer mode
                    // is stored and init shows the tools button. A wrong input changes nothing and
                    // shows no message.
                    if ( value.equals(password) ) {
                        Logs.enableLog(true);
                        Logs.enablePrintOnReleaseBuild();
                        Prefs.editBoolean(appContext, "is_developer", true);
                        Toasts.show(uiContext, "Congrats, You are now a developer :)");
                        init();
                    }
                }
            });
        }
    }

    @Click(R.id.btnDevelopperTools)
    void showDeveloperSettings() {
        // The preference is checked again at click time, so the click does nothing unless
        // developer mode is on.
        if ( Prefs.getBoolean(appContext, "is_developer") ) {
            bus.post( new ShowFragmentEvent(SettingsDeveloperFragment_.builder().build()) );
        }
    }


}
