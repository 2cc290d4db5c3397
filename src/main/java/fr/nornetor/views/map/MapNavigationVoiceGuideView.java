/*
 * Floating button that shows whether voice guidance is on by reading a boolean preference, and
 * refreshes its icon at init, on resume and when navigation settings change. Toggling posts the
 * opposite of the stored value on the bus rather than writing the preference here.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.speeches.Speecher;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.events.EnableVoiceGuideEvent;
import fr.nornetor.views.map.events.NavigationSettingsUpdatedEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class MapNavigationVoiceGuideView
    extends BaseFrameLayout
{

    @Inject
    protected Speecher speecher;

    @Inject
    protected Analytics analytics;

    //region Views
    protected FloatingActionButton imgNavigationVoiceGuide;
    //endregion Views


    public MapNavigationVoiceGuideView(Context context) {
        super(context);
    }

    public MapNavigationVoiceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapNavigationVoiceGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        // imgNavigationVoiceGuide must be bound before this call, since refreshButton sets its
        // image.
        refreshButton();
    }

    public void onResume() {
        refreshButton();
    }

    public void refreshButton() {
        // The preference key comes from a string resource; true selects the active icon and false
        // the off icon.
        boolean volumeActive = Prefs.getBoolean(uiContext, appContext.getString(R.string.prefs_navigation_voice_guide_value));
        if(volumeActive){
            imgNavigationVoiceGuide.setImageResource(R.drawable.ic_fab_voice_guide);
        }else{
            imgNavigationVoiceGuide.setImageResource(R.drawable.ic_fab_voice_guide_off);
        }
    }

    @Subscribe
    public void onNavigationSettingsUpdated(NavigationSettingsUpdatedEvent event) {
        // Redraws from the stored preference, so the icon follows whatever value was saved when
        // the settings changed.
        refreshButton();
    }

    public void updateVoiceGuideSettings() {
        // Only reads the stored value; this method changes no preference and no icon, and the icon
        // is redrawn by onNavigationSettingsUpdated or onResume.
        boolean oldValue = Prefs.getBoolean(uiContext, appContext.getString(R.string.prefs_navigation_voice_guide_value));
        boolean newValue = !oldValue;

        // Notify others listeners.
        bus.post(new EnableVoiceGuideEvent(newValue));
    }



}
