package fr.nornetor.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import fr.geoveloparis.R;

/**
 * The app's dialogs (material-dialogs): notices, questions, text input, single choice, number
 * picking and loaders. Each one is shown when made.
 */
public class Dialogs {

    // --- LISTENERS --------------------------------------------------------------------------------------------------------------------------------------------- //

    public interface DialogInputListener {
        void onInputValidated(String input);
    }

    public interface DialogSelectListener {
        void onItemSelected(int position);
    }

    public interface DialogNumberPickerListener {
        void onNumberPicked(int number);
    }

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    /** Bounds of the average speed picker, in km/h */
    private static final int AVERAGE_SPEED_MIN = 5;
    private static final int AVERAGE_SPEED_MAX = 40;

    // --- NOTICES ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static MaterialDialog notify(Context context, String message) {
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
                        if (onOk != null) {
                            onOk.onClick(dialog.getActionButton(which));
                        }
                    }
                });
        if (title != null) {
            builder.title(title);
        }
        return builder.show();
    }

    public static MaterialDialog notifyInternetNeeded(Context context) {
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
        return builder(context)
                .title(R.string.common_gps_needed_title)
                .content(R.string.common_gps_needed)
                .positiveText(R.string.common_settings)
                .negativeText(R.string.common_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ExceptionsHandler.handle(e);
                        }
                    }
                })
                .show();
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
                        listener.onInputValidated(input.toString());
                    }
                })
                .show();
    }

    /** One choice among values, selected preselected; a tap on a value picks it */
    public static MaterialDialog select(Context context, String title, String[] values, int selected, final DialogSelectListener listener) {
        return builder(context)
                .title(title)
                .items((CharSequence[]) values)
                .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        listener.onItemSelected(which);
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
        picker.setValue(Math.max(min, Math.min(max, current)));
        picker.setWrapSelectorWheel(false);
        return builder(context)
                .title(title)
                .customView(picker, false)
                .positiveText(R.string.common_validate)
                .negativeText(R.string.common_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        picker.clearFocus();
                        listener.onNumberPicked(picker.getValue());
                    }
                })
                .show();
    }

    /** An average speed, in km/h */
    public static MaterialDialog numberPicker(Context context, String title, int current, DialogNumberPickerListener listener) {
        return numberPicker(context, title, current, AVERAGE_SPEED_MIN, AVERAGE_SPEED_MAX, listener);
    }

    // --- LOADERS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static Dialog loader(Context context) {
        return loader(context, R.string.common_loading);
    }

    public static Dialog loader(Context context, int messageId) {
        return builder(context)
                .content(messageId)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    // --- INTERNAL ---------------------------------------------------------------------------------------------------------------------------------------------- //

    private static MaterialDialog.Builder builder(Context context) {
        return new MaterialDialog.Builder(context).theme(Theme.LIGHT);
    }
}
