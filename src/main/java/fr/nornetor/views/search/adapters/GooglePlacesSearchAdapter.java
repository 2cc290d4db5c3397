/*
 * Feeds an auto-complete field with address suggestions fetched over HTTP. Each filtering pass
 * runs autocomplete() on the filter's worker thread, which queries the backend with the typed text
 * and, when known, the map's centre, and parses the JSON reply into GeoAddress objects. Each place
 * is stored in the places map under a latitude,longitude key and turned into an AutoCompleteResult
 * row. publishResults swaps those rows in and tells the listener whether any were found, and
 * getGeoAddress maps a chosen row back to its place through the same key.
 */
package fr.nornetor.views.search.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.views.search.AutoCompleteResult;
import fr.nornetor.injects.AppComponent;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.views.map.NornetorMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Addresses offered while the user types, from the place-autocomplete service of the backend
 * (`api/v2/place_autocomplete` of the `nornetor_server` setting), nearest to the map's centre
 * first. Each result keeps the place it stands for.
 */
public class GooglePlacesSearchAdapter extends ArrayAdapter<AutoCompleteResult> {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final OkHttpClient httpClient;
    private final Gson gson;
    private final NornetorMapView mapView;
    /**
     * Told after every filtering pass whether rows were published; it must be non-null, since
     * publishResults calls it on both branches.
     */
    private final AutocompleteListener listener;

    /** place id -> place, of every result given so far */
    private final Map<String, GeoAddress> places = new HashMap<>();

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public GooglePlacesSearchAdapter(Context context, AppBus bus, NornetorMapView mapView, AutocompleteListener listener) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<AutoCompleteResult>());
        // The HTTP client and the JSON parser come from the app's dependency component.
        AppComponent component = DependencyInjector.from(context);
        this.httpClient = component.okHttpClient();
        this.gson = component.gson();
        this.mapView = mapView;
        this.listener = listener;
    }

    // --- RESULTS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    public AutoCompleteResult getAutoCompleteResult(int position) {
        return getItem(position);
    }

    /**
     * @return the place a result stands for, or null
     */
    public GeoAddress getGeoAddress(AutoCompleteResult result) {
        // The key is the latitude,longitude string built during filtering; a result that this
        // adapter's filter never produced gives null.
        return places.get(result.getPlaceId());
    }

    /**
     * Makes a blocking HTTP call, so it is only called from the filter's worker thread; every
     * failure is thrown to the caller.
     */
    private List<GeoAddress> autocomplete(String input) throws Exception {
        HttpUrl.Builder url = HttpUrl.parse(WebServiceModule.PROD_SERVER_URL + "api/v2/place_autocomplete").newBuilder()
                .addQueryParameter("input", input);
        // Without a map view or a known centre, the query goes out with no latitude or longitude
        // parameters.
        GeoPoint center = mapView != null ? mapView.getCurrentCenter() : null;
        if (center != null) {
            url.addQueryParameter("latitude", String.valueOf(center.getLatitude()))
                    .addQueryParameter("longitude", String.valueOf(center.getLongitude()));
        }
        // try-with-resources closes the response, and with it the body stream, on every path,
        // including the throw below.
        try (Response response = httpClient.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("autocomplete: HTTP " + response.code());
            }
            // The body must be a JSON array of GeoAddress objects; the TypeToken keeps the list's
            // element type, which Gson would otherwise lose to erasure.
            return gson.fromJson(response.body().charStream(), new TypeToken<List<GeoAddress>>() { }.getType());
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<AutoCompleteResult> results = new ArrayList<>();
                try {
                    for (GeoAddress place : autocomplete(String.valueOf(constraint))) {
                        // Id example: a place at latitude 48.5 and longitude 2.25 gets the id
                        // "48.5,2.25"; two places with the same coordinates share one id, and the
                        // later one replaces the earlier in the map.
                        String placeId = place.latitude + "," + place.longitude;
                        // Entries are never removed, so the map keeps every place seen across all
                        // of this adapter's queries.
                        places.put(placeId, place);
                        results.add(new AutoCompleteResult(placeId, place.getAddress()));
                    }
                } catch (Exception e) {
                    // Any failure, whether an HTTP error, a network error or a parsing error,
                    // leaves the results empty, so the listener gets onAutocompleteNoResult.
                    Logs.warn(this, "autocomplete failed: " + e);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                filterResults.count = results.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Turning auto-notification off keeps clear() and addAll() from each firing a
                // refresh; the single notifyDataSetChanged() below refreshes once and, in
                // ArrayAdapter, switches auto-notification back on.
                setNotifyOnChange(false);
                clear();
                addAll((List<AutoCompleteResult>) filterResults.values);
                notifyDataSetChanged();
                if (filterResults.count > 0) {
                    listener.onAutocompleteResults();
                } else {
                    listener.onAutocompleteNoResult();
                }
            }
        };
    }

    // --- LISTENER --------------------------------------------------------------------------------------------------------------------------------------------------- //

    public interface AutocompleteListener {
        void onAutocompleteResults();

        void onAutocompleteNoResult();
    }
}
