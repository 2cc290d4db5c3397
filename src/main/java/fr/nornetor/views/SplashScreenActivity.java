package fr.nornetor.views;

import android.app.Activity;

import fr.geoveloparis.R;
import fr.nornetor.Prefs;
import fr.nornetor.services.RefreshDataService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * The launcher: starts the data refresh and goes on to the main screen once the base data is
 * loaded.
 */
@EActivity(R.layout.act_splash)
public class SplashScreenActivity extends Activity {

    @AfterViews
    protected void init() {
        RefreshDataService.start(this);
        waitForBaseData();
    }

    @UiThread(delay = 300)
    protected void waitForBaseData() {
        if (isFinishing()) return;
        if (!Prefs.getBoolean(this, "base_data_loaded")) {
            waitForBaseData();
            return;
        }
        MainActivity_.intent(this).start();
        finish();
    }
}
