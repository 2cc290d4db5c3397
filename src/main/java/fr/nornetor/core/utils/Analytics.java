/*
 * Sends usage events to an AnalyticsTracker that each constructor call creates from the context
 * and configuration id. Instance methods pass a category, an action and an optional label straight
 * to their own tracker. The constructor also stores the new object in a static field, so the
 * static methods can report without holding an instance. They go through send, which uses
 * whichever instance was built last. Before any instance exists, static events are only logged at
 * debug level and are lost.
 */
package fr.nornetor.core.utils;

import android.content.Context;

import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.stubs.analytics.AnalyticsTracker;

/**
 * The app's analytics: screens seen (view), taps (click, menuClick, swipe), goals reached and
 * account events, sent to the analytics service configured by the given XML. The static members
 * report through the last instance made (the app's single one).
 */
public class Analytics {

    /** What the user did with a tracked object (a point of interest...) */
    public enum TrackedObjectAction {
        /**
         * poi sends these constant names as the event action, so renaming a constant changes what
         * the analytics service receives.
         */
        View,
        GoTo,
        Website,
        Call
    }

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    private static final String CATEGORY_CLICK = "Click";
    /**
     * Each category is the first field of a sendEvent call; poi writes its own "Poi" category
     * inline instead.
     */
    private static final String CATEGORY_MENU = "Menu";
    private static final String CATEGORY_SWIPE = "Swipe";
    private static final String CATEGORY_GOAL = "Goal";
    private static final String CATEGORY_SHARE = "Share";
    private static final String CATEGORY_ACCOUNT = "Account";

    /**
     * Null until the first constructor call; each later constructor call replaces it.
     */
    private static Analytics instance;

    private final AnalyticsTracker tracker;

    // --- CONSTRUCTOR ------------------------------------------------------------------------------------------------------------------------------------------- //

    public Analytics(Context context, int configurationXmlId) {
        this.tracker = new AnalyticsTracker(context, configurationXmlId);
        // Assigned after the tracker field, so send reads an instance whose tracker is already
        // set.
        instance = this;
    }

    // --- SCREENS AND TAPS -------------------------------------------------------------------------------------------------------------------------------------- //

    public void view(String screenName) {
        tracker.sendScreen(screenName);
    }

    public void click(String name) {
        // The label is null: a click carries only its category and the tap name as the action.
        tracker.sendEvent(CATEGORY_CLICK, name, null);
    }

    public void menuClick(String name) {
        tracker.sendEvent(CATEGORY_MENU, name, null);
    }

    public void swipe(String name) {
        tracker.sendEvent(CATEGORY_SWIPE, name, null);
    }

    // --- TRACKED OBJECTS ------------------------------------------------------------------------------------------------------------------------------------------ //

    public void poi(TrackedObjectAction action, String title, long id) {
        // The label joins title and id, e.g. action GoTo, title "Museum", id 12 gives "Museum
        // (12)"; a null title gives "null (12)".
        tracker.sendEvent("Poi", action.name(), title + " (" + id + ")");
    }

    // --- ACCOUNT ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public void signIn(String provider) {
        tracker.sendEvent(CATEGORY_ACCOUNT, "SignIn", provider);
    }

    public void signIn(String provider, ClientFailure failure) {
        // With a failure the label is the provider, a space and the failure type; with a null
        // failure it is the provider alone.
        tracker.sendEvent(CATEGORY_ACCOUNT, "SignInFailed", provider + (failure != null ? " " + failure.getType() : ""));
    }

    // --- GOALS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    public static void goal(String name) {
        // Static, so it is routed through send and depends on an instance having been built.
        send(CATEGORY_GOAL, "Reached", name);
    }

    public static void goalStart(String name) {
        send(CATEGORY_GOAL, "Started", name);
    }

    public static void share(String kind) {
        send(CATEGORY_SHARE, "Share", kind);
    }

    public static void signUp(String provider, boolean succeeded) {
        // The flag only picks the action name; the provider is the label in both cases.
        send(CATEGORY_ACCOUNT, succeeded ? "SignUp" : "SignUpFailed", provider);
    }

    // --- INTERNAL ---------------------------------------------------------------------------------------------------------------------------------------------- //

    private static void send(String category, String action, String label) {
        // Read once into a local so that the null check and the call use the same reference.
        Analytics analytics = instance;
        if (analytics != null) {
            analytics.tracker.sendEvent(category, action, label);
        } else {
            // Nothing is queued or retried: the event is only written to the log.
            Logs.debug(Analytics.class, "No analytics yet, not sent: " + category + "/" + action + "/" + label);
        }
    }
}
