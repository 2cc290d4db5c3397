/*
 * Shows an about page in a web view when a network connection is available, otherwise a notice in
 * its place, and offers a feedback button. AndroidAnnotations generates the subclass that inflates
 * the layout, binds the annotated views, then calls init and routes the button click to
 * sendFeedback.
 */
package fr.nornetor.views;

import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.AppUtils;
import fr.nornetor.core.utils.IncentiveUtils;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.geoveloparis.R;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_about)
public class AboutFragment extends BaseFragment implements Titlable {

    @Inject
    protected Analytics analytics;

    @ViewById
    protected TextView txtInternetNotAvailable;
    @ViewById
    protected WebView wbvAbout;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return appContext.getString(R.string.prefs_about);
    }

    /**
     * Runs only after the annotated views are bound, so both views are non-null here.
     */
    @AfterViews
    public void init() {
        if (Internet.isAvailable(appContext)) {
            // 1024 * 1024 * 256 = 268,435,456 bytes.
            wbvAbout.getSettings().setAppCacheMaxSize(1024 * 1024 * 256);// 256Mo
            wbvAbout.getSettings().setAppCachePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + AppUtils.getPackage(appContext));
            wbvAbout.getSettings().setAppCacheEnabled(true);
            // Serves a cached copy even if expired, going to the network only when nothing is
            // cached.
            wbvAbout.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            wbvAbout.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    // Returning true after loading in the same view keeps followed links inside
                    // this web view.
                    return true;
                }
            });
            wbvAbout.loadUrl(getResources().getString(R.string.url_about));
        } else {
            // Connectivity is checked once, when views are bound.
            txtInternetNotAvailable.setVisibility(View.VISIBLE);
            wbvAbout.setVisibility(View.GONE);
        }
    }

    @Click(R.id.btnSendFeedback)
    public void sendFeedback() {
        Logs.debug(this, "sendFeedback");

        analytics.menuClick("MenuSliderFeedback");
        IncentiveUtils.launchFeedback(uiContext);
    }
}
