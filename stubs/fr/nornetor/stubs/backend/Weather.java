/*
 * Stand-in for the weather service read through R.string.url_weather_fr (part of BackendServer).
 * Computes the forecast for now and for three hours later from the request time and the small
 * climate table "weather" of data/seed.json (monthly mean temperature and cloudiness); icons are
 * served by the stand-in's photo path.
 */
package fr.nornetor.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;

final class Weather {

    static JsonArray forecast(BackendData data, Calendar now, String baseUrl) {
        JsonArray answer = new JsonArray();
        for (int hoursLater : new int[]{0, 3}) {
            Calendar at = (Calendar) now.clone();
            at.add(Calendar.HOUR_OF_DAY, hoursLater);
            answer.add(at(data, at, baseUrl));
        }
        return answer;
    }

    private static JsonObject at(BackendData data, Calendar at, String baseUrl) {
        JsonObject month = data.get("weather").get(at.get(Calendar.MONTH));
        double hour = at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) / 60.0;
        // daily swing of 8 degrees around the monthly mean, warmest at 15:00
        double temperature = month.get("meanTemperature").getAsDouble() + 4 * Math.cos((hour - 15) / 24 * 2 * Math.PI);
        // cloudiness varies from day to day around the monthly mean
        int day = at.get(Calendar.DAY_OF_YEAR);
        double cloudiness = month.get("meanCloudiness").getAsDouble() + 0.3 * Math.sin(day * 2.1 + hour / 6);
        String condition = cloudiness < 0.35 ? "clear" : cloudiness < 0.65 ? "clouds" : "rain";
        if (!"rain".equals(condition) && (hour < 7 || hour >= 20)) condition = condition + "_night";

        JsonObject current = new JsonObject();
        current.addProperty("condition", condition);
        current.addProperty("icon", baseUrl + "photos/weather/" + condition + ".png");
        current.addProperty("temperature", Math.round(temperature * 10) / 10.0);
        JsonObject weather = new JsonObject();
        weather.addProperty("time", at.getTimeInMillis() / 1000);
        weather.add("currentCondition", current);
        return weather;
    }
}
