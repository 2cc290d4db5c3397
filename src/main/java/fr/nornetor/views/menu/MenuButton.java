package fr.nornetor.views.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * An entry of the side menu: its title with an icon on its left.
 */
public class MenuButton extends AppCompatTextView {

    public MenuButton(Context context) {
        this(context, null);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        setCompoundDrawablePadding(padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinHeight(3 * padding);
        setTextSize(16);
    }

    /**
     * Shows a title and an icon tinted with a colour.
     */
    public void update(String title, int iconId, int color) {
        setText(title);
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), iconId)).mutate();
        DrawableCompat.setTint(icon, color);
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }
}
