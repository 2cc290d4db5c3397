package fr.nornetor.injects.modules;

import android.content.Context;

import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.NornetorNavigationMapView;
import fr.nornetor.views.map.vtm.VtmMapView;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the maps: the main map (one for the app, moved from screen to screen) and plain maps for the
 * screens that show one of their own. Both are VTM maps.
 */
@Module
public class MapModule {

    private final Context context;

    public MapModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public NornetorNavigationMapView provideMainMapView() {
        return new VtmMapView(context);
    }

    @Provides
    public NornetorMapView provideMapView() {
        return new VtmMapView(context);
    }
}
