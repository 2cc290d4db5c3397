package fr.nornetor.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import java.util.Locale;

import fr.geoveloparis.R;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.Waypoint;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.core.pois.Poi;

/**
 * What the app offers to help it: feedback, bug and idea e-mails, the store page to rate it, and
 * the share sheets (the app, an itinerary, an address...). Shared texts start with the share
 * header and end with the share footer.
 */
public class IncentiveUtils {

    // --- CONTACT ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static void launchFeedback(Context context) {
        sendMail(context, context.getString(R.string.incentive_feedback_subject));
    }

    public static void launchBugs(Context context) {
        sendMail(context, context.getString(R.string.incentive_bug_subject));
    }

    public static void launchIdeaBox(Context context) {
        sendMail(context, context.getString(R.string.incentive_idea_subject));
    }

    /** The app's page in the store */
    public static void launchRate(Context context) {
        Urls.goTo(context, "market://details?id=" + AppUtils.getPackage(context));
    }

    // --- SHARING ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static String getShareHeader(Context context) {
        return context.getString(R.string.incentive_share_header) + "<br>";
    }

    public static String getShareFooter(Context context) {
        return context.getString(R.string.incentive_share_footer);
    }

    /** The app itself */
    public static void launchShare(Context context) {
        share(context, context.getString(R.string.incentive_share_app_subject), context.getString(R.string.incentive_share_app));
    }

    /** From its departure to its arrival, with its distance and duration */
    public static void launchShareItinerary(Context context, Itinerary itinerary) {
        Waypoint departure = itinerary.getDeparture();
        Waypoint arrival = itinerary.getArrival();
        String body = context.getString(R.string.incentive_share_itinerary,
                departure != null ? departure.title : "", arrival != null ? arrival.title : "",
                Distances.format(itinerary.distances != null ? itinerary.distances.total : 0), Durations.format(itinerary.duration));
        share(context, context.getString(R.string.incentive_share_itinerary_subject), body);
    }

    /** Its name and a geo: link to it */
    public static void launchShareAddress(Context context, GeoAddress address) {
        share(context, context.getString(R.string.incentive_share_address_subject), describe(context, address.getTitle(context), address.getAddress(), address.getLatitude(), address.getLongitude()));
    }

    /** Its name, address, phone, web site and a geo: link to it */
    public static void launchSharePoi(Context context, Poi poi) {
        StringBuilder body = new StringBuilder(describe(context, poi.title, poi.address, poi.latitude, poi.longitude));
        if (!Strings.isNullOrEmpty(poi.phone)) {
            body.append("<br>").append(poi.phone);
        }
        if (!Strings.isNullOrEmpty(poi.web)) {
            body.append("<br>").append(poi.web);
        }
        share(context, poi.title, body.toString());
    }

    /** Its capacity, its address when known and a geo: link to it */
    public static void launchShareParking(Context context, BikeParking parking, String address) {
        String title = context.getString(R.string.common_parking) + " (" + parking.capacity + " " + context.getString(R.string.common_spaces) + ")";
        share(context, context.getString(R.string.common_parking), describe(context, title, address, parking.latitude, parking.longitude));
    }

    // --- INTERNAL ---------------------------------------------------------------------------------------------------------------------------------------------- //

    static String describe(Context context, String title, String address, Double latitude, Double longitude) {
        StringBuilder body = new StringBuilder();
        if (!Strings.isNullOrEmpty(title)) {
            body.append("<b>").append(title).append("</b><br>");
        }
        if (!Strings.isNullOrEmpty(address) && !address.equals(title)) {
            body.append(address).append("<br>");
        }
        if (latitude != null && longitude != null) {
            body.append(String.format(Locale.US, "geo:%.6f,%.6f", latitude, longitude));
        }
        return body.toString();
    }

    private static void share(Context context, String subject, String htmlBody) {
        String text = fromHtml(getShareHeader(context) + htmlBody + "<br><br>" + getShareFooter(context));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, context.getString(R.string.common_share)));
    }

    private static void sendMail(Context context, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.incentive_contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject + " - " + context.getString(R.string.app_name) + " " + AppUtils.getVersion(context));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n--\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logs.warn(IncentiveUtils.class, "No application for " + intent);
        }
    }

    @SuppressWarnings("deprecation")
    private static String fromHtml(String html) {
        return Html.fromHtml(html).toString();
    }
}
