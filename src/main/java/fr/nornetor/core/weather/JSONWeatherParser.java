/*
 * Turns the weather service's JSON text into a list of Weather objects, one per array element and
 * in array order. A missing time reads as 0, a missing condition as null and a missing temperature
 * as NaN, but a missing currentCondition object or icon throws JSONException and fails the whole
 * parse.
 */
package fr.nornetor.core.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fr.nornetor.core.weather.model.Weather;

/**
 * Reads the weather service's answer: a JSON array of {"time": seconds, "currentCondition": {"condition",
 * "icon", "temperature"}}, in time order.
 */
public class JSONWeatherParser {

    public static List<Weather> getWeather(String data) throws JSONException {
        List<Weather> weathers = new ArrayList<>();
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Weather weather = new Weather();
            weather.time = item.optLong("time");
            JSONObject current = item.getJSONObject("currentCondition");
            weather.currentCondition = new Weather.CurrentCondition();
            weather.currentCondition.condition = current.optString("condition", null);
            weather.currentCondition.icon = current.getString("icon");
            // NaN keeps an absent temperature apart from a real reading of 0 °C.
            weather.currentCondition.temperature = current.optDouble("temperature", Double.NaN);
            weathers.add(weather);
        }
        return weathers;
    }
}
