/*
 * Builds each dialog through the private builder, which sets the light theme, and returns it
 * already shown so callers can dismiss it. Button callbacks either run a listener passed by the
 * caller, post an event on the AppBus, open the system location settings, zoom the map or send
 * feedback through the itinerary web service client. The two one-time notices store a boolean
 * preference before they show anything, so later calls return null. The ride statistics dialog can
 * open the itinerary feedback dialog, whose Send button a text watcher enables only when its
 * fields are filled. The full-screen photo dialogs share one FullScreenPhoto layout and differ
 * only in how they load the image: through Picasso from the photo server, by decoding a local
 * file, or from a URI.
 */
package fr.nornetor.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import com.squareup.picasso.Picasso;

import fr.geoveloparis.R;
import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.Photo;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.geoagglos.GeoAgglo;
import fr.nornetor.core.itinerary.ItineraryFeedback;
import fr.nornetor.core.itinerary.webservices.ItineraryFeedbackClient;
import fr.nornetor.core.navigation.LiveStats;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment;
import fr.nornetor.views.acounts.MyAccountAuthenticationFragment_;
import fr.nornetor.views.events.EnableVoiceGuideEvent;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.map.NornetorMapView;

/**
 * The app's dialogs (material-dialogs): notices, questions, text input, single choice, number
 * picking, loaders, ride statistics and full screen photos. Each one is shown when made.
 */
public class Dialogs {

    // --- LISTENERS --------------------------------------------------------------------------------------------------------------------------------------------- //

    public interface DialogInputListener {
        /**
         * Called only from the positive button, with the text as typed; it may be empty because
         * input allows empty input.
         */
        void onInputValidated(String input);
    }

    public interface DialogSelectListener {
        /**
         * Receives the index into the values array passed to select.
         */
        void onItemSelected(int position);
    }

    public interface DialogNumberPickerListener {
        /**
         * Receives the picker's value, which stays within the min and max given to numberPicker.
         */
        void onNumberPicked(int number);
    }

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    /** Bounds of the average speed picker, in km/h */
    private static final int AVERAGE_SPEED_MIN = 5;
    /**
     * Used only by the short numberPicker overload; a current speed of 50 is shown as 40 because
     * numberPicker clamps it.
     */
    private static final int AVERAGE_SPEED_MAX = 40;

    /** Set once the one-time notices have been shown */
    static final String PREFS_VOICE_GUIDE_AVAILABLE_NOTIFIED = "notified_voice_guide_available";
    /**
     * These are stored as booleans through Prefs; once a key is true, the matching notify method
     * returns null and shows nothing.
     */
    static final String PREFS_USER_TRACE_AVAILABLE_NOTIFIED = "notified_user_trace_available";

    // --- NOTICES ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static MaterialDialog notify(Context context, String message) {
        // Gives a dialog with no title and an OK button that only closes it.
        return notify(context, null, message, null);
    }

    /**
     * A notice with an OK button; onOk (may be null) runs when OK is tapped.
     */
    public static MaterialDialog notify(Context context, String title, String message, final View.OnClickListener onOk) {
        MaterialDialog.Builder builder = builder(context)
                .content(message)
                .positiveText(R.string.common_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // onOk gets the OK button view, not the dialog; a null onOk leaves OK with
                        // nothing to run.
                        if (onOk != null) {
                            onOk.onClick(dialog.getActionButton(which));
                        }
                    }
                });
        // The title is set only when one is given, so the one-argument notify has no title.
        if (title != null) {
            builder.title(title);
        }
        return builder.show();
    }

    public static MaterialDialog notifyInternetNeeded(Context context) {
        // Both texts come from string resources, and OK has no action.
        return notify(context, context.getString(R.string.common_internet_needed_title), context.getString(R.string.common_error_internet_not_available_feature), null);
    }

    public static MaterialDialog notifyReleaseVersionNeeded(Context context) {
        return notify(context, null, context.getString(R.string.common_release_version_needed), null);
    }

    public static MaterialDialog notifyBaseDataNotLoaded(Context context) {
        return notify(context, null, context.getString(R.string.common_base_data_not_loaded), null);
    }

    /** Asks to turn the location on; the settings button opens the system's location settings */
    public static MaterialDialog notifyGPSNeeded(final Context context) {
        // Cancel has no callback; only the settings button does something.
        return builder(context)
                .title(R.string.common_gps_needed_title)
                .content(R.string.common_gps_needed)
                .positiveText(R.string.common_settings)
                .negativeText(R.string.common_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // NEW_TASK allows startActivity from a context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no activity handles the settings action, the exception goes to
                        // ExceptionsHandler instead of escaping the button callback.
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ExceptionsHandler.handle(e);
                        }
                    }
                })
                .show();
    }

    /**
     * Tells that the feature needs an account; "log in" opens the authentication screen, which
     * calls the listener back once the user is logged in.
     */
    public static MaterialDialog notifyAccountNeeded(Context context, final AppBus bus, final MyAccountAuthenticationFragment.AuthenticationListener listener) {
        return builder(context)
                .title(R.string.dialog_account_needed_title)
                .content(R.string.dialog_account_needed)
                .positiveText(R.string.dialog_account_needed_log_in)
                .negativeText(R.string.common_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The fragment is built only when the user taps log in, and the listener
                        // is attached before the fragment is posted, so it is in place whenever
                        // the fragment is shown.
                        MyAccountAuthenticationFragment fragment = MyAccountAuthenticationFragment_.builder().build();
                        fragment.setAuthenticationListener(listener);
                        // The fragment is displayed by whatever handles ShowFragmentEvent on the
                        // bus, not by this class.
                        bus.post(new ShowFragmentEvent(fragment));
                    }
                })
                .show();
    }

    /**
     * Offers, once, to turn the voice guidance on; yes posts EnableVoiceGuideEvent(true).
     */
    public static MaterialDialog notifyVoiceGuideAvailable(Context context, final AppBus bus) {
        // Once shown, later calls return null, so callers must allow for a null dialog.
        if (Prefs.getBoolean(context, PREFS_VOICE_GUIDE_AVAILABLE_NOTIFIED)) {
            return null;
        }
        // The flag is written before the dialog appears, so the notice counts as seen even if the
        // user dismisses it without answering.
        Prefs.editBoolean(context, PREFS_VOICE_GUIDE_AVAILABLE_NOTIFIED, true);
        return builder(context)
                .title(R.string.dialog_voice_guide_available_title)
                .content(R.string.dialog_voice_guide_available)
                .positiveText(R.string.common_yes)
                .negativeText(R.string.common_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // No answer is sent for "no"; the voice guidance setting is left as it
                        // was.
                        bus.post(new EnableVoiceGuideEvent(true));
                    }
                })
                .show();
    }

    /**
     * Tells, once, that the rides are recorded as user traces (which the settings can turn off).
     */
    public static MaterialDialog notifyUserTraceAvailable(Context context, AppBus bus, Analytics analytics) {
        if (Prefs.getBoolean(context, PREFS_USER_TRACE_AVAILABLE_NOTIFIED)) {
            return null;
        }
        Prefs.editBoolean(context, PREFS_USER_TRACE_AVAILABLE_NOTIFIED, true);
        // Reported as a screen view, and only the first time, because the preference check returns
        // earlier after that.
        analytics.view("UserTraceAvailable");
        return builder(context)
                .title(R.string.dialog_user_trace_available_title)
                .content(R.string.dialog_user_trace_available)
                .positiveText(R.string.common_ok)
                .show();
    }

    /** What each bike facility icon of the navigation means */
    public static MaterialDialog showFacilitiesExplanation(Context context) {
        // Each row pairs a drawable id with a string id; the loop uses index 0 for the icon and
        // index 1 for the label.
        int[][] facilities = {
                {R.drawable.gv_ic_road_type_cycleway, R.string.dialog_facility_cycleway},
                {R.drawable.gv_ic_road_type_cycle_lane, R.string.dialog_facility_cycle_lane},
                {R.drawable.gv_ic_road_type_greenway, R.string.dialog_facility_greenway},
                {R.drawable.gv_ic_road_type_bus_lane, R.string.dialog_facility_bus_lane},
        };
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 32 dp converted to pixels, e.g. 64 px on a screen whose density is 2.0, used for both
        // the width and the height of the icon.
        int iconSize = dp(context, 32);
        for (int[] facility : facilities) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The rows are built in code, with no layout resource; the vertical padding spaces
            // them apart.
            row.setPadding(0, dp(context, 6), 0, dp(context, 6));
            ImageView icon = new ImageView(context);
            icon.setImageResource(facility[0]);
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView label = new TextView(context);
            label.setText(facility[1]);
            label.setPadding(dp(context, 12), 0, 0, 0);
            row.addView(label);
            list.addView(row);
        }
        return builder(context)
                .title(R.string.dialog_facilities_title)
                .customView(list, true)
                .positiveText(R.string.common_close)
                .show();
    }

    /** An agglomeration the app covers: its name and description; "see on map" shows its area */
    public static MaterialDialog showGeoAgglo(Context context, final GeoAgglo geoAgglo, final NornetorMapView mapView) {
        // The title is the agglomeration's name; "see on map" zooms the map to its bounds.
        MaterialDialog.Builder builder = builder(context)
                .title(geoAgglo.name)
                .positiveText(R.string.common_see_on_map)
                .negativeText(R.string.common_close)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        mapView.zoomToArea(geoAgglo.getBounds());
                    }
                });
        // A null or empty description leaves the dialog with a title and buttons only.
        if (!Strings.isNullOrEmpty(geoAgglo.description)) {
            builder.content(geoAgglo.description);
        }
        return builder.show();
    }

    // --- STATISTICS -------------------------------------------------------------------------------------------------------------------------------------------- //

    /**
     * The statistics of the ride that just ended. OK runs onOk; after a navigation (the stats
     * name an itinerary), a second button lets the user report an issue on that itinerary.
     */
    public static MaterialDialog showLiveStats(final Context context, final LiveStats liveStats, AppBus bus,
                                               final ItineraryFeedbackClient itineraryFeedbackClient, final AccountManager accountManager,
                                               final View.OnClickListener onOk) {
        // The text is built as HTML, with bold values and <br/> breaks, and fromHtml turns it into
        // styled text for the content.
        StringBuilder text = new StringBuilder();
        text.append(context.getString(R.string.dialog_live_stats_distance)).append(": <b>").append(Distances.format(liveStats.distance)).append("</b><br/>");
        text.append(context.getString(R.string.dialog_live_stats_duration)).append(": <b>").append(Durations.format(liveStats.duration)).append("</b><br/>");
        // The average speed is cut down by the cast while the vertical gain is rounded: 14.9 km/h
        // shows as 14, and 12.5 m shows as 13.
        text.append(context.getString(R.string.dialog_live_stats_average_speed)).append(": <b>").append((int) liveStats.avgSpeed).append(" km/h</b><br/>");
        text.append(context.getString(R.string.dialog_live_stats_vertical_gain)).append(": <b>").append(Math.round(liveStats.verticalGain)).append(" m</b><br/>");
        text.append(context.getString(R.string.dialog_live_stats_calories)).append(": <b>").append((int) liveStats.calories).append("</b>");
        // The time range appears only when both ends are known, e.g. "09:05 -> 09:47".
        if (liveStats.startDateTime != null && liveStats.endDateTime != null) {
            text.append("<br/>").append(DateTimes.toHoursAndMinutes(liveStats.startDateTime)).append(" -> ").append(DateTimes.toHoursAndMinutes(liveStats.endDateTime));
        }
        MaterialDialog.Builder builder = builder(context)
                .title(R.string.dialog_live_stats_title)
                .content(fromHtml(text.toString()))
                .positiveText(R.string.common_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (onOk != null) {
                            onOk.onClick(dialog.getActionButton(which));
                        }
                    }
                });
        // The neutral button exists only for rides with a non-empty itinerary id; other rides get
        // OK alone.
        if (!Strings.isNullOrEmpty(liveStats.itineraryId)) {
            builder.neutralText(R.string.dialog_live_stats_report_issue)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Opens a second dialog and passes on the feedback client and the
                            // account manager that this method received only for this purpose.
                            showItineraryFeedback(context, liveStats.itineraryId, itineraryFeedbackClient, accountManager);
                        }
                    });
        }
        return builder.show();
    }

    /** A description (and an e-mail when no user is logged in) sent as feedback on an itinerary */
    static MaterialDialog showItineraryFeedback(final Context context, final String itineraryId,
                                                final ItineraryFeedbackClient itineraryFeedbackClient, final AccountManager accountManager) {
        final MaterialDialog dialog = builder(context)
                .title(R.string.itinerary_issue_on_itinerary)
                .customView(R.layout.dlg_itinerary_feedback, true)
                .positiveText(R.string.common_send)
                .negativeText(R.string.common_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Both fields are read from the custom view when Send is tapped. The
                        // description is sent untrimmed and the e-mail trimmed, so a connected
                        // user whose e-mail row is hidden sends whatever that field holds.
                        String description = ((EditText) dialog.getCustomView().findViewById(R.id.edtDescription)).getText().toString();
                        String email = ((EditText) dialog.getCustomView().findViewById(R.id.edtEmail)).getText().toString().trim();
                        // The request is asynchronous, and the user learns its outcome only from a
                        // toast: thanks on success, a generic error on failure.
                        itineraryFeedbackClient.sendItineraryFeedback(itineraryId, description, email, new NornetorCallback<ItineraryFeedback>() {
                            @Override
                            public void onSuccess(ItineraryFeedback feedback) {
                                Toasts.showThanks(context);
                            }

                            @Override
                            public void onFailure(ClientFailure failure) {
                                Toasts.error(context, R.string.error_unknown);
                            }
                        });
                    }
                })
                .build();
        // The dialog is made with build() rather than show(), so that the button, the fields and
        // the watcher are wired up before it appears.
        final View send = dialog.getActionButton(DialogAction.POSITIVE);
        final EditText edtDescription = dialog.getCustomView().findViewById(R.id.edtDescription);
        final EditText edtEmail = dialog.getCustomView().findViewById(R.id.edtEmail);
        // Read once, when the dialog is built; logging in while the dialog is open does not show
        // or hide the e-mail row.
        final boolean userConnected = accountManager.isUserConnected();
        // Only users who are not logged in are asked for an e-mail.
        dialog.getCustomView().findViewById(R.id.layEmail).setVisibility(userConnected ? View.GONE : View.VISIBLE);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The description needs at least one non-blank character. The e-mail must pass
                // Emails.isValid, unless the user is connected, in which case it is not checked.
                boolean descriptionIsOk = edtDescription.getText().toString().trim().length() > 0;
                boolean emailIsOk = userConnected || Emails.isValid(edtEmail.getText().toString().trim());
                // Example: a connected user who types "x" enables Send; a user who is not logged
                // in also needs a valid e-mail address.
                send.setEnabled(descriptionIsOk && emailIsOk);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // One watcher serves both fields, so an edit in either field checks both conditions again.
        edtDescription.addTextChangedListener(watcher);
        edtEmail.addTextChangedListener(watcher);
        dialog.show();
        // Send starts disabled because the watcher runs only on edits, and both fields are still
        // empty at this point.
        send.setEnabled(false);
        return dialog;
    }

    // --- PHOTOS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    /** A photo of the photo server, full screen, under its own title */
    public static Dialog showFullScreenPhoto(Context context, Picasso imageLoader, Photo photo) {
        // Delegates with the photo's own title as the title shown.
        return showFullScreenPhoto(context, imageLoader, photo.title, photo);
    }

    /** A photo of the photo server, full screen, under the title given */
    public static Dialog showFullScreenPhoto(Context context, Picasso imageLoader, String title, Photo photo) {
        FullScreenPhoto screen = new FullScreenPhoto(context, title, photo.copyright);
        // photo.url is appended to the photo server's base url from resources. Picasso loads it
        // asynchronously, so the dialog opens at once and the image appears once it has loaded.
        imageLoader.load(context.getString(R.string.url_server_photos) + photo.url).into(screen.image);
        screen.dialog.show();
        return screen.dialog;
    }

    /**
     * A photo full screen, read from its url: with isLocalFile, a path on the device (a photo
     * just taken).
     */
    public static Dialog showFullScreenPhoto(Context context, Photo photo, boolean isLocalFile) {
        FullScreenPhoto screen = new FullScreenPhoto(context, photo.title, photo.copyright);
        // For a local file, the photo is decoded here on the calling thread, not through Picasso.
        if (isLocalFile) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This bounds-only pass fills outWidth and outHeight without decoding any pixels.
            BitmapFactory.decodeFile(photo.url, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int largestSide = Math.max(bounds.outWidth, bounds.outHeight);
            int screenSide = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
            // The sample size doubles while the next halving would still be at least as large as
            // the screen. Example: 4000 px on a 1920 px screen gives 2 (4000/2 = 2000 ≥ 1920, then
            // 4000/4 = 1000 stops), so the photo decodes at about 2000 px.
            while (largestSide / (options.inSampleSize * 2) >= screenSide) {
                options.inSampleSize *= 2;
            }
            // decodeFile returns null for an unreadable file, which leaves the image view empty
            // while the dialog still opens.
            screen.image.setImageBitmap(BitmapFactory.decodeFile(photo.url, options));
        } else {
            // Otherwise the url is parsed as a URI and handed to the ImageView to load.
            screen.image.setImageURI(Uri.parse(photo.url));
        }
        screen.dialog.show();
        return screen.dialog;
    }

    /** A black full screen dialog: the photo, its title above and its copyright below; a tap closes it */
    private static class FullScreenPhoto {
        /**
         * Kept so the callers can show the dialog and then fill the image after the layout has
         * been built.
         */
        final Dialog dialog;
        final ImageView image;

        FullScreenPhoto(Context context, String title, String copyright) {
            // A platform theme that covers the whole screen and has no title bar.
            dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.BLACK);
            int padding = dp(context, 12);
            if (!Strings.isNullOrEmpty(title)) {
                layout.addView(photoText(context, title, padding, 18));
            }
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The title also serves as the image's accessibility description.
            image.setContentDescription(title);
            // A height of 0 with a weight of 1 gives the image all the height that the texts leave
            // free.
            layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            if (!Strings.isNullOrEmpty(copyright)) {
                layout.addView(photoText(context, "\u00A9 " + copyright, padding, 12));
            }
            // A tap on the layout closes the dialog, and setCancelable lets the back button close
            // it too.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            dialog.setCancelable(true);
        }

        private static TextView photoText(Context context, String text, int padding, int sizeSp) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            view.setPadding(padding, padding, padding, padding);
            return view;
        }
    }

    // --- QUESTIONS --------------------------------------------------------------------------------------------------------------------------------------------- //

    /** A yes/no question; onYes runs on yes */
    public static MaterialDialog ask(Context context, String question, final View.OnClickListener onYes) {
        return builder(context)
                .content(question)
                .positiveText(R.string.common_yes)
                .negativeText(R.string.common_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Unlike onOk in notify, onYes is called without a null check, so callers
                        // must pass a listener.
                        onYes.onClick(dialog.getActionButton(which));
                    }
                })
                .show();
    }

    /** A one-line text field, filled with prefill; the listener gets the text when validated */
    public static MaterialDialog input(Context context, String title, String prefill, String validateText, final DialogInputListener listener) {
        return builder(context)
                .title(title)
                .positiveText(validateText)
                .negativeText(R.string.common_cancel)
                .input(null, prefill, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Runs only when the positive button validates, with the CharSequence
                        // turned into a String.
                        listener.onInputValidated(input.toString());
                    }
                })
                .show();
    }

    /** One choice among values, selected preselected; a tap on a value picks it */
    public static MaterialDialog select(Context context, String title, String[] values, int selected, final DialogSelectListener listener) {
        return builder(context)
                .title(title)
                .items(values)
                .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // With no positive button, the tap on an item is what delivers the choice.
                        listener.onItemSelected(which);
                        // Returning true accepts the tapped item as the selection.
                        return true;
                    }
                })
                .negativeText(R.string.common_cancel)
                .show();
    }

    /** A number between min and max, starting at current */
    public static MaterialDialog numberPicker(Context context, String title, int current, int min, int max, final DialogNumberPickerListener listener) {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // current is clamped into the range, e.g. 3 with a range of 5 to 40 starts the picker at
        // 5.
        picker.setValue(Math.max(min, Math.min(max, current)));
        // Scrolling stops at min and max instead of wrapping round from one end to the other.
        picker.setWrapSelectorWheel(false);
        return builder(context)
                .title(title)
                .customView(picker, false)
                .positiveText(R.string.common_validate)
                .negativeText(R.string.common_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Clearing focus commits a value typed into the picker's text field before
                        // getValue reads it.
                        picker.clearFocus();
                        listener.onNumberPicked(picker.getValue());
                    }
                })
                .show();
    }

    /** An average speed, in km/h */
    public static MaterialDialog numberPicker(Context context, String title, int current, DialogNumberPickerListener listener) {
        // Fixes the range to the average speed bounds of 5 to 40 km/h.
        return numberPicker(context, title, current, AVERAGE_SPEED_MIN, AVERAGE_SPEED_MAX, listener);
    }

    // --- LOADERS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static Dialog loader(Context context) {
        return loader(context, R.string.common_loading);
    }

    public static Dialog loader(Context context, int messageId) {
        // An indeterminate spinner that the user cannot cancel, so the caller must dismiss the
        // dialog it gets back.
        return builder(context)
                .content(messageId)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    // --- INTERNAL ---------------------------------------------------------------------------------------------------------------------------------------------- //

    private static MaterialDialog.Builder builder(Context context) {
        // The single place that sets the light theme for every dialog made through MaterialDialog.
        return new MaterialDialog.Builder(context).theme(Theme.LIGHT);
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels with rounding, e.g. 12 dp at a density of 1.5 gives 18 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("deprecation")
    private static CharSequence fromHtml(String html) {
        // The one-argument fromHtml is deprecated on newer Android versions; the annotation only
        // silences that warning.
        return Html.fromHtml(html);
    }
}
