/*
 * Picks the drawable that shows a bike station's fill level. The level is the share of bikes among
 * bikes plus free places, rounded up to the next 5 percent step, and it selects one of the
 * ic_bss_N icons. The single static method checks network availability through the Context first,
 * then reads the station's status, bike count and free place count. Cases that cannot give a
 * level, such as no network, a closed station or no bikes, fall back to the ic_bss_0 icon.
 */
package fr.nornetor.views.bikestations.utils;

import android.content.Context;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.utils.Internet;
import fr.geoveloparis.R;

/**
 * Holds no state; callers use the static method directly.
 */
public class BikeStationAvailabilities
{
    // METHODS
    /**
     * Gets the bike station image from its availablity value
     */
    public static int getImageResource(Context context, BikeStation bikeStation)
    {
        // ic_bss_0 is the fallback returned whenever one of the nested checks below fails, so
        // every exit path still yields a resource id.
        int imageResource = R.drawable.ic_bss_0;
        // Without network the icon stays at ic_bss_0, so no level is shown while offline.
        if (Internet.isAvailable(context))
        {
            // A closed station keeps ic_bss_0 whatever its counts say; for example, 10 bikes at a
            // CLOSED station still give the empty icon.
            if (bikeStation.status != BikeStation.Status.CLOSED)
            {
                // Zero bikes keeps ic_bss_0 without dividing, and the second test keeps the
                // divisor of the ratio below from being zero. Example: 0 bikes and 20 places skip
                // this block entirely.
                if (bikeStation.availableBikes != 0 && bikeStation.availableBikes + bikeStation.availablePlaces != 0)
                {
                    // The cast to float comes before dividing so integer division does not
                    // truncate the ratio to 0 or 1. Example: 3 bikes and 17 places give 3 / 20 =
                    // 0.15, so percent = 15 and the icon is ic_bss_15.
                    float ratio = (float) bikeStation.availableBikes / (bikeStation.availableBikes + bikeStation.availablePlaces);
                    // Scaling to 0..100 lets the bounds below be written as whole percentages. For
                    // example, 1 bike out of 3 docks gives about 33.3, which lands on ic_bss_35.
                    float percent = ratio * 100;

                    if (percent != 0)
                    {
                        // The first bound at or above percent wins, so a value exactly on a
                        // boundary, such as 5, takes the lower icon. A percent above 100 matches no
                        // branch and keeps the default icon.
                        if (percent <= 5)
                        {
                            imageResource = R.drawable.ic_bss_5;
                        }
                        else if (percent <= 10)
                        {
                            imageResource = R.drawable.ic_bss_10;
                        }
                        else if (percent <= 15)
                        {
                            imageResource = R.drawable.ic_bss_15;
                        }
                        else if (percent <= 20)
                        {
                            imageResource = R.drawable.ic_bss_20;
                        }
                        else if (percent <= 25)
                        {
                            imageResource = R.drawable.ic_bss_25;
                        }
                        else if (percent <= 30)
                        {
                            imageResource = R.drawable.ic_bss_30;
                        }
                        else if (percent <= 35)
                        {
                            imageResource = R.drawable.ic_bss_35;
                        }
                        else if (percent <= 40)
                        {
                            imageResource = R.drawable.ic_bss_40;
                        }
                        else if (percent <= 45)
                        {
                            imageResource = R.drawable.ic_bss_45;
                        }
                        else if (percent <= 50)
                        {
                            imageResource = R.drawable.ic_bss_50;
                        }
                        else if (percent <= 55)
                        {
                            imageResource = R.drawable.ic_bss_55;
                        }
                        else if (percent <= 60)
                        {
                            imageResource = R.drawable.ic_bss_60;
                        }
                        else if (percent <= 65)
                        {
                            imageResource = R.drawable.ic_bss_65;
                        }
                        else if (percent <= 70)
                        {
                            imageResource = R.drawable.ic_bss_70;
                        }
                        else if (percent <= 75)
                        {
                            imageResource = R.drawable.ic_bss_75;
                        }
                        else if (percent <= 80)
                        {
                            imageResource = R.drawable.ic_bss_80;
                        }
                        else if (percent <= 85)
                        {
                            imageResource = R.drawable.ic_bss_85;
                        }
                        else if (percent <= 90)
                        {
                            imageResource = R.drawable.ic_bss_90;
                        }
                        else if (percent <= 95)
                        {
                            imageResource = R.drawable.ic_bss_95;
                        }
                        else if (percent <= 100)
                        {
                            imageResource = R.drawable.ic_bss_100;
                        }
                    }
                }
            }
        }
        // The result is a drawable resource id from R, not a Drawable, so callers must resolve it
        // themselves.
        return imageResource;
    }
}
