package fr.nornetor.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.geoveloparis.R;

/**
 * The app's toasts. ok, warn and error show the message on a green, orange or red background.
 */
public class Toasts {

    // --- PLAIN ------------------------------------------------------------------------------------------------------------------------------------------------- //

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showThanks(Context context) {
        ok(context, R.string.common_thanks);
    }

    /** The message beside an icon */
    public static void showMessageWithIcon(Context context, int messageId, int iconId) {
        String message = context.getString(messageId);
        LinearLayout layout = createLayout(context, ContextCompat.getColor(context, R.color.nornetor_gray));
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        int size = dp(context, 32);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        layout.addView(createText(context, message));
        show(context, message, layout, Toast.LENGTH_LONG);
    }

    // --- COLOURED ---------------------------------------------------------------------------------------------------------------------------------------------- //

    public static void ok(Context context, int messageId) {
        colored(context, context.getString(messageId), R.color.nornetor_green, Toast.LENGTH_SHORT);
    }

    public static void warn(Context context, int messageId) {
        warn(context, context.getString(messageId));
    }

    public static void warn(Context context, String message) {
        colored(context, message, R.color.common_orange, Toast.LENGTH_LONG);
    }

    public static void error(Context context, int messageId) {
        colored(context, context.getString(messageId), R.color.nornetor_red, Toast.LENGTH_LONG);
    }

    // --- INTERNAL ---------------------------------------------------------------------------------------------------------------------------------------------- //

    private static void colored(Context context, String message, int colorId, int duration) {
        LinearLayout layout = createLayout(context, ContextCompat.getColor(context, colorId));
        layout.addView(createText(context, message));
        show(context, message, layout, duration);
    }

    private static void show(Context context, String message, LinearLayout view, int duration) {
        // made as a text toast first so that the message stays the toast's text
        Toast toast = Toast.makeText(context, message, duration);
        toast.setView(view);
        toast.show();
    }

    private static LinearLayout createLayout(Context context, int backgroundColor) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, 12);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dp(context, 8));
        layout.setBackground(background);
        return layout;
    }

    private static TextView createText(Context context, String message) {
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setPadding(dp(context, 8), 0, 0, 0);
        return text;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
