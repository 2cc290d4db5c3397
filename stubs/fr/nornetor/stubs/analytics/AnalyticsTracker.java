package fr.nornetor.stubs.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the hosted analytics service the app reports its screens, clicks and goals to (no
 * such service can be reached here). It reads its name from the app's analytics XML
 * (<analytics name="..."/>) and logs each hit it is sent, under the tag "Analytics".
 */
public class AnalyticsTracker {

    public static final String TAG = "Analytics";

    private final String name;

    public AnalyticsTracker(Context context, int configurationXmlId) {
        this.name = readName(context, configurationXmlId);
    }

    /** A screen seen */
    public void sendScreen(String screenName) {
        Log.i(TAG, name + " screen " + screenName);
    }

    /** An event: category, action and an optional label */
    public void sendEvent(String category, String action, String label) {
        Log.i(TAG, name + " event " + category + "/" + action + (label != null ? "/" + label : ""));
    }

    private static String readName(Context context, int xmlId) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "analytics".equals(parser.getName())) {
                    String value = parser.getAttributeValue(null, "name");
                    return value != null ? value : "";
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Can not read the analytics configuration", e);
        }
        return "";
    }
}
