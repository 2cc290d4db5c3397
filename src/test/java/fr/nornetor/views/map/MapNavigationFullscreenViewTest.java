/*
 * Drives the fullscreen navigation view's switch button from the textual mode to the compass mode
 * and back. It checks that the compass mode mutes the notification, voice and vibration feed-back
 * managers and that the textual mode unmutes them. The view is created with its constructor rather
 * than inflated from a layout, so its setup through onFinishInflate is called by hand. It is
 * placed in the activity only for the last step, which leaves the compass through its own switch
 * image.
 */
package fr.nornetor.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.geoveloparis.R;
import fr.nornetor.core.map.NavigationDisplayMode;
import fr.nornetor.views.map.events.SwitchNavigationDisplayModeEvent;

/**
 * The fullscreen navigation's switch between the textual and the compass modes.
 */
@RunWith(RobolectricTestRunner.class)
public class MapNavigationFullscreenViewTest {

    @Test
    public void compassModeMutesTheFeedBacksAndTextualModeGivesThemBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MapNavigationFullscreenView_ view = new MapNavigationFullscreenView_(activity, null);
        // The view is built with a constructor, not inflated, so onFinishInflate is called by
        // hand; the later findViewById calls on btnSwitch depend on it.
        view.onFinishInflate();
        // Starting from the textual mode makes the first click move to the compass mode and the
        // second move back.
        view.switchNavigationDisplayMode(new SwitchNavigationDisplayModeEvent(NavigationDisplayMode.TEXTUAL));

        view.findViewById(R.id.btnSwitch).performClick();
        assertEquals(NavigationDisplayMode.COMPASS, view.currentNavigationDisplayMode);
        assertEquals(View.VISIBLE, view.viewFullscreenCompass.getVisibility());
        assertTrue(view.notificationFeedBackManager.isMute());
        assertTrue(view.voiceFeedBackManager.isMute());
        assertTrue(view.vibrationFeedBackManager.isMute());

        view.findViewById(R.id.btnSwitch).performClick();
        assertEquals(NavigationDisplayMode.TEXTUAL, view.currentNavigationDisplayMode);
        assertEquals(View.VISIBLE, view.viewFullscreenTextual.getVisibility());
        assertFalse(view.notificationFeedBackManager.isMute());
        assertFalse(view.voiceFeedBackManager.isMute());
        assertFalse(view.vibrationFeedBackManager.isMute());

        // back to the map from the compass: the feed-backs come back
        activity.setContentView(view);
        // This click goes from the textual mode back to the compass mode, so the next click leaves
        // a muted compass.
        view.findViewById(R.id.btnSwitch).performClick();
        view.findViewById(R.id.imgNavigationFullscreenSwitch).performClick();
        assertFalse(view.notificationFeedBackManager.isMute());
        assertFalse(view.voiceFeedBackManager.isMute());
    }
}
