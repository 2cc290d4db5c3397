/*
 * Shows a weather badge on the map: a loader while fetching, two condition icons on success, and a
 * warning area otherwise. loadWeather only starts work when the weather feature is available and
 * the show_weather_on_map preference is on. It then starts a LoadWeatherAsyncTask with the current
 * view references. That task hides both areas and shows the loader, fetches and parses the
 * forecast off the main thread, and then shows either the icons or the warning. Loading starts
 * from init(), from refreshWeather() when a connection exists, and whenever the view turns
 * visible.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import fr.nornetor.Prefs;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.weather.JSONWeatherParser;
import fr.nornetor.core.weather.model.Weather;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.geoveloparis.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class MapWeatherView
    extends BaseFrameLayout
{

    /**
     * Loads the condition icons into the two image views.
     */
    @Inject
    protected Picasso imageLoader;
    /**
     * Fetches the forecast text inside the background task.
     */
    @Inject
    protected OkHttpClient client;


    /**
     * The view fields below are filled in by a subclass after inflation; until then they are null,
     * and a task started then has nothing to update.
     */
    protected ImageView imgWeatherLater;
    protected ImageView imgWeatherNow;
    protected ProgressBar pgbLoader;
    protected ViewGroup layWeather;
    protected ViewGroup layWarn;

    public MapWeatherView(Context context) {
        super(context);
    }

    public MapWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        // In the layout editor nothing is fetched.
        if (!isInEditMode()) {
            loadWeather();
        }
    }

    // region FRAGMENT ACTIONS

    public void refreshWeather() {
        // Without a connection the user sees a dialog instead, so no request is made that would
        // fail.
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        }
        else {
            loadWeather();
        }
    }

    public void loadWeather() {
        if (AppFeature.WEATHER.isAvailable(appContext) && Prefs.getBoolean(appContext, "show_weather_on_map")) {
            // Each call starts a new task, and the view references are captured at this moment.
            new LoadWeatherAsyncTask(uiContext, client, imageLoader, pgbLoader, layWeather, layWarn, imgWeatherNow, imgWeatherLater)
                    .execute();
        }
    }

    // endregion

    // region OVERRIDE FUNCITONS

    @Override
    public void setVisibility(int visibility) {
        // Reloads only on a change into VISIBLE. getVisibility() is read before
        // super.setVisibility, so it still returns the old value; calling super first would make
        // the test always false.
        if (visibility == View.VISIBLE && getVisibility() != View.VISIBLE) {
            loadWeather();
        }
        super.setVisibility(visibility);
    }

    // endregion

    // region SUBCLASSES

    private static class LoadWeatherAsyncTask
    extends AsyncTask<String, Void, List<Weather>>
    {

        // region FIELDS

        private final Context uiContext;

        private final Picasso imageLoader;

        private final OkHttpClient client;

        /**
         * Weak references let the views be collected while the request is still running, so every
         * use below checks for null first.
         */
        private final WeakReference<ProgressBar> pgbLoaderReference;
        private final WeakReference<ViewGroup> layWeatherReference;
        private final WeakReference<ViewGroup> layWarnReference;
        private final WeakReference<ImageView> imgWeatherNowReference;
        private final WeakReference<ImageView> imgWeatherLaterReference;

        // endregion

        // region CONSTRUCTORS

        public LoadWeatherAsyncTask(Context context,
                                    OkHttpClient client,
                                    Picasso imageLoader,
                                    ProgressBar pgbLoader,
                                    ViewGroup layWeather,
                                    ViewGroup layWarn,
                                    ImageView imgWeatherNow,
                                    ImageView imgWeatherLater) {
            this.uiContext = context;
            this.client = client;
            this.imageLoader = imageLoader;
            this.imgWeatherNowReference = new WeakReference<>(imgWeatherNow);
            this.layWarnReference = new WeakReference<>(layWarn);
            this.imgWeatherLaterReference = new WeakReference<>(imgWeatherLater);
            this.pgbLoaderReference = new WeakReference<>(pgbLoader);
            this.layWeatherReference = new WeakReference<>(layWeather);
        }

        // endregion

        // region LIFECYCLE

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show loading animation
            ProgressBar pgbLoader = pgbLoaderReference.get();
            // Runs on the thread that called execute, before the background work starts.
            if (pgbLoader != null) {
                pgbLoader.setVisibility(View.VISIBLE);
            }

            // hide weather view and warn view
            ViewGroup layWeather = layWeatherReference.get();
            // INVISIBLE rather than GONE keeps the space taken by both areas, so the layout does
            // not jump while loading.
            if (layWeather != null) {
                layWeather.setVisibility(View.INVISIBLE);
            }
            ViewGroup layWarn = layWarnReference.get();
            if (layWarn != null) {
                layWarn.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected List<Weather> doInBackground(String... params) {
            // Stays null if the request or the parsing throws, which makes onPostExecute show the
            // warning.
            List<Weather> weathers = null;
            // The request blocks, which is allowed here because doInBackground runs off the main
            // thread.
            try {
                // build weather request url
                Request request = new Request.Builder()
                        .url(uiContext.getString(R.string.url_weather_fr))
                        .build();
                // request
                Response response = client.newCall(request).execute();

                // get response as string
                String responseBody = response.body().string();

                // parsing response
                weathers = JSONWeatherParser.getWeather(responseBody);
            }
            catch (IOException | JSONException e) {
                // Network and parse errors are handed to the exception handler, not thrown on.
                ExceptionsHandler.handle(e);
            }

            return weathers;
        }

        @Override
        protected void onPostExecute(List<Weather> weathers) {
            ProgressBar pgbLoader = pgbLoaderReference.get();
            if (pgbLoader != null) {
                pgbLoader.setVisibility(View.INVISIBLE);
            }

            ViewGroup layWeather = layWeatherReference.get();
            ViewGroup layWarn = layWarnReference.get();

            // If either area has been collected the result is dropped, though the loader was still
            // hidden above.
            if (layWeather != null && layWarn != null) {
                // The icons are used only when exactly two forecasts arrive; null or any other
                // count, such as 0 or 3, shows the warning instead.
                if (weathers != null && weathers.size() == 2) {
                    layWeather.setVisibility(View.VISIBLE);
                    layWarn.setVisibility(View.INVISIBLE);

                    ImageView imgWeatherNow = imgWeatherNowReference.get();
                    if (imgWeatherNow != null) {
                        // Index 0 fills the "now" image and index 1 the "later" image, each icon
                        // skipped if its view is gone.
                        Weather weatherNow = weathers.get(0);
                        imageLoader.load(weatherNow.currentCondition.getIcon())
                                .into(imgWeatherNow);
                    }

                    ImageView imgWeatherLater = imgWeatherLaterReference.get();
                    if (imgWeatherLater != null) {
                        Weather weatherLater = weathers.get(1);
                        imageLoader.load(weatherLater.currentCondition.getIcon())
                                .into(imgWeatherLater);
                    }
                }
                else {
                    // Since the warning area also triggers a refresh when tapped, this state lets
                    // the user retry.
                    layWarn.setVisibility(View.VISIBLE);
                    layWeather.setVisibility(View.INVISIBLE);
                }
            }
        }

        // endregion

    }

    // endregion
}
