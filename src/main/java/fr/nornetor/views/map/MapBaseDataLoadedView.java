/*
 * Shows a translucent white overlay and hides it again; showForAFewTime makes it VISIBLE and then
 * calls hideAfterDelay, which here sets it GONE at once.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import fr.nornetor.injects.base.BaseFrameLayout;

public class MapBaseDataLoadedView extends BaseFrameLayout
{
    public MapBaseDataLoadedView(Context context, AttributeSet attrs) {super(context, attrs);}

    public void init()
    {
        // parseColor reads #AARRGGBB, so this is white at alpha 0xEE.
        setBackgroundColor(Color.parseColor("#EEFFFFFF"));
    }

    public void showForAFewTime()
    {
        setVisibility(View.VISIBLE);
        hideAfterDelay();
    }

    public void hideAfterDelay()
    {
        setVisibility(View.GONE);
    }
}
