/*
 * Robolectric tests that show settings and about fragments in a bare host activity, then check
 * what a preference tap stores, which restart events reach the app bus and how the about screen
 * looks offline. Each test builds its own activity through showFragment; pick then answers
 * whichever list dialog the last tap opened.
 */
package fr.nornetor.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import fr.geoveloparis.R;
import fr.nornetor.Prefs;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.views.AboutFragment_;
import fr.nornetor.views.SplashScreenActivity_;
import fr.nornetor.views.events.ReplaceActivityEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Bus subscriber that keeps each replace-activity event in arrival order, so a test can count
     * restarts and inspect each one's intent.
     */
    public static class Recorder {
        final List<ReplaceActivityEvent> restarts = new ArrayList<>();

        @Subscribe
        public void onReplace(ReplaceActivityEvent event) {
            restarts.add(event);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void navigationDisplayModeChoiceIsStored() {
        PreferenceFragmentCompat fragment = show(SettingsNavigationFragment_.builder().build());
        fragment.findPreference(app.getString(R.string.prefs_navigation_default_display_mode_value)).performClick();
        // The dialog positions are zero-based, so 2 taps the third entry, which the assertion
        // expects to store "COMPASS".
        pick(2);
        assertEquals("COMPASS", Prefs.getString(app, app.getString(R.string.prefs_navigation_default_display_mode_value)));
    }

    @Test
    public void mapReloadAndServerSwitchRestartThroughTheSplashScreen() {
        Recorder recorder = new Recorder();
        // The bus is a shared singleton, so the recorder is unregistered at the end.
        AppBusOtto.getInstance().register(recorder);

        PreferenceFragmentCompat map = show(SettingsMapFragment_.builder().build());
        map.findPreference(app.getString(R.string.prefs_map_reload_data_value)).performClick();
        assertTrue(Prefs.getBoolean(app, "base_data_needs_reloading"));

        // Clearing the reload flag here means the assertion after the server switch proves that
        // this switch set it again, not the earlier map reload.
        Prefs.editBoolean(app, "base_data_needs_reloading", false);
        PreferenceFragmentCompat developer = show(SettingsDeveloperFragment_.builder().build());
        developer.findPreference(app.getString(R.string.prefs_developer_server_value)).performClick();
        pick(0);
        assertEquals("http://dev.cycling-api.example/backend/", Prefs.getString(app, WebServiceModule.PREF_SERVER_URL));
        assertTrue(Prefs.getBoolean(app, "base_data_needs_reloading"));
        // Both taps together must post exactly two events, so index 1 is the server switch's
        // restart.
        assertEquals(2, recorder.restarts.size());
        assertEquals(SplashScreenActivity_.class.getName(), recorder.restarts.get(1).intent.getComponent().getClassName());
        AppBusOtto.getInstance().unregister(recorder);
    }

    @Test
    public void aboutShowsTheNoInternetTextOffline() {
        // A null active network makes the connectivity manager report no connection, the offline
        // case the fragment must show.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Fragment about = showFragment(AboutFragment_.builder().build());
        assertEquals(View.VISIBLE, about.getView().findViewById(R.id.txtInternetNotAvailable).getVisibility());
        assertEquals(View.GONE, about.getView().findViewById(R.id.wbvAbout).getVisibility());
    }

    private PreferenceFragmentCompat show(Fragment fragment) {
        return (PreferenceFragmentCompat) showFragment(fragment);
    }

    /**
     * A new activity per call keeps fragments from piling up; commitNow attaches the view at once,
     * and idling the main looper runs any work the fragment posted.
     */
    private Fragment showFragment(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Taps the item at position in the select dialog shown last */
    private static void pick(int position) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // A RecyclerView creates no view holders until it has been measured and laid out, so
        // without these two calls findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
