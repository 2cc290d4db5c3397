/*
 * Wraps a VTM map view behind the app's map interface, so the rest of the app can show base tiles,
 * overlays, markers and navigation without touching VTM directly. The constructor injects the bus
 * and repository, then `init` creates one layer group per `LayerPriority` and initialises the nine
 * model renderers. `setUpMap` must run next: it picks the online or offline tile source, installs
 * tap, long-press, map-event and touch handlers, and adds the scale bar. Every camera change goes
 * through `animateToMapPosition`, which merges requests into one shared `MapPositionBuilder` while
 * an animation runs. The lifecycle methods `onResume`, `onPause` and `onDestroy` save, restore and
 * release the map state, tile caches and VTM's static pools.
 */
package fr.nornetor.views.map.vtm;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import fr.nornetor.Prefs;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.cyclability.CyclabilityIntersection;
import fr.nornetor.core.cyclability.CyclabilityStreet;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.map.MapMode;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Objects;
import fr.nornetor.core.utils.Streams;
import fr.nornetor.core.utils.Zones;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.NornetorNavigationMapView;
import fr.nornetor.views.map.events.OnAddressSelectedEvent;
import fr.nornetor.views.map.events.OnMapSingleTapEvent;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.nornetor.views.map.renderers.BikeParkingModelMapRenderer;
import fr.nornetor.views.map.renderers.BikeStationMapViewModelRenderer;
import fr.nornetor.views.map.renderers.GeoAggloMapViewModelRenderer;
import fr.nornetor.views.map.renderers.ItineraryMapViewRenderer;
import fr.nornetor.views.map.renderers.PoiMapViewModelRenderer;
import fr.nornetor.views.map.renderers.ReportMapViewModelRenderer;
import fr.nornetor.views.map.renderers.RideMapViewModelRenderer;
import fr.nornetor.views.map.renderers.RideSetMapViewModelRenderer;
import fr.nornetor.views.map.renderers.UserPlaceMapViewModelRenderer;
import fr.nornetor.views.map.vtm.layers.CyclabilityStreetLayer;
import fr.nornetor.views.map.vtm.layers.GeoBuildingLayer;
import fr.nornetor.views.map.vtm.layers.GeoLabelLayer;
import fr.nornetor.views.map.vtm.layers.GeoScaleBar;
import fr.nornetor.views.map.vtm.layers.LongPressLayer;
import fr.nornetor.views.map.vtm.layers.SimpleItemizedMarkerLayer;
import fr.nornetor.views.map.vtm.layers.SimpleMarkerItem;
import fr.nornetor.views.map.vtm.layers.SingleTapLayer;
import fr.nornetor.views.map.vtm.layers.SortableLayer;
import fr.nornetor.views.map.vtm.layers.UserLocationLayer;
import fr.nornetor.views.map.vtm.renderers.BikeParkingVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.BikeStationVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.GeoAggloVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.ItineraryVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.PoiVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.ReportVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.RideSetVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.RideVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.UserPlaceVtmMapViewRenderer;
import fr.nornetor.views.map.vtm.renderers.VtmMapViewModelRenderer;
import fr.nornetor.views.map.vtm.tileproviders.NornetorMvtTileSource;
import fr.geoveloparis.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

import org.oscim.android.MapPreferences;
import org.oscim.android.MapView;
import org.oscim.android.cache.TileCache;
import org.oscim.backend.AssetAdapter;
import org.oscim.backend.CanvasAdapter;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.event.Event;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.map.Map;
import org.oscim.renderer.BitmapRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.bucket.TextItem;
import org.oscim.renderer.bucket.TextureBucket;
import org.oscim.renderer.bucket.TextureItem;
import org.oscim.scalebar.DefaultMapScaleBar;
import org.oscim.scalebar.MapScaleBar;
import org.oscim.scalebar.MapScaleBarLayer;
import org.oscim.scalebar.MetricUnitAdapter;
import org.oscim.theme.ThemeFile;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.OkHttpEngine;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.utils.ThreadUtils;
import org.osmdroid.events.ScrollEvent;

public class VtmMapView implements NornetorNavigationMapView<Layer> {

    protected Context context;

    /* Map elements */
    protected View.OnTouchListener onTouchListener;
    /**
     * Optional receiver of taps, long presses, bearing, zoom and scroll; when it is null, taps and
     * scrolls are posted on the bus instead.
     */
    protected Listener listener;

    /**
     * Created in `init`; `mMap` is its map and is the target of every layer, theme and animation
     * call below.
     */
    protected MapView mMapView;
    protected Map mMap;
    /**
     * Current base tile layer returned by `setBaseMap`; the building and label layers in
     * `baseMapLayers` render from it, so they are rebuilt whenever it is replaced.
     */
    protected VectorTileLayer mBaseVectorTileLayer;
    protected ItemizedLayer simpleMarkersLayer;

    protected List<Layer> baseMapLayers;
    /**
     * Saves and restores the map position across `onPause` and `onResume`, under a preferences
     * name made unique per instance in `init`.
     */
    protected MapPreferences mPrefs;
    protected CyclabilityStreetLayer cyclabilityStreetLayer;
    protected TileSource mTileSource;

    /* Tile caches */
    protected TileCache mCacheOnline;
    /**
     * One cache per map mode, each in its own database file; `useCache` disposes the old one
     * before replacing it, and `onDestroy` releases both.
     */
    protected TileCache mCacheOffline;
    protected DefaultMapScaleBar mapScaleBar;

    /* Layers */
    protected UserLocationLayer userLocationLayer;
    protected LongPressLayer longPressLayer;
    protected SingleTapLayer singleTapLayer;

    public static int zOrder = 0;

    /* Map state */
    protected MapMode currentMapMode;
    /**
     * Set on finger down and cleared on finger up by the touch listener; a map move seen while it
     * is true marks the next scroll event as user-initiated.
     */
    protected boolean isUserTouchingMap = false;
    protected boolean scrollInitiatedByUser = false;
    /**
     * Created when the instance is built, so they post to the looper of the constructing thread.
     */
    protected Handler handlerOnScroll = new Handler();
    protected Handler handlerOnZoom = new Handler();
    protected boolean showBikeFacility = false;
    protected boolean showBuildings = false;
    protected float currentBearing = 0;
    protected int currentZoomLevel = 0;

    /* Map position */
    protected MapPositionBuilder currentMapPositionBuilder;
    /**
     * Last position reported by map events; `animateToMapPosition` waits until it is set before
     * animating.
     */
    protected MapPosition currentMapPosition;

    @Inject
    protected AppBus bus;

    @Inject
    protected BikeStationRepository bssRepository;

    protected BikeParkingVtmMapViewRenderer bikeParkingMapManager = new BikeParkingVtmMapViewRenderer();
    protected BikeStationVtmMapViewRenderer bikeStationMapManager = new BikeStationVtmMapViewRenderer();
    protected GeoAggloVtmMapViewRenderer geoAggloMapManager = new GeoAggloVtmMapViewRenderer();
    protected UserPlaceVtmMapViewRenderer userPlaceMapManager = new UserPlaceVtmMapViewRenderer();
    protected PoiVtmMapViewRenderer poiMapManager = new PoiVtmMapViewRenderer();
    protected ReportVtmMapViewRenderer reportMapManager = new ReportVtmMapViewRenderer();
    protected RideVtmMapViewRenderer rideMapManager = new RideVtmMapViewRenderer();
    protected RideSetVtmMapViewRenderer rideSetMapManager = new RideSetVtmMapViewRenderer();
    protected ItineraryVtmMapViewRenderer itineraryMapManager = new ItineraryVtmMapViewRenderer();

    /**
     * Holds every model renderer so `init` and `setMapListener` can reach them all in one loop.
     */
    protected List<VtmMapViewModelRenderer> mapViewModelManagers = new ArrayList<>();

    public void init(Context context) {
        mMapView = new MapView(context);
        mMap = mMapView.map();

        // A random suffix gives each instance its own preferences name, so two map views never
        // share saved positions.
        mPrefs = new MapPreferences("map" + new Random().nextInt(), context);

        // Layer groups must exist before `addLayer` inserts a `SortableLayer` at its priority, so
        // they are created before any renderer or layer is set up.
        for (SortableLayer.LayerPriority layerPriority : SortableLayer.LayerPriority.values()) {
            mMap.layers().addGroup(layerPriority.getPriority());
        }

        mapViewModelManagers = new ArrayList<>();
        mapViewModelManagers.add(bikeParkingMapManager);
        mapViewModelManagers.add(bikeStationMapManager);
        mapViewModelManagers.add(geoAggloMapManager);
        mapViewModelManagers.add(poiMapManager);
        mapViewModelManagers.add(reportMapManager);
        mapViewModelManagers.add(rideMapManager);
        mapViewModelManagers.add(rideSetMapManager);
        mapViewModelManagers.add(userPlaceMapManager);
        mapViewModelManagers.add(itineraryMapManager);

        // Each renderer gets this view and the map so it can add its own layers through
        // `addLayer`.
        for(VtmMapViewModelRenderer modelMapManager : mapViewModelManagers) {
            modelMapManager.init(context, this, mMap);
        }
        // add a SimpleItemizedMarkerLayer (just markers)
        simpleMarkersLayer = new SimpleItemizedMarkerLayer(context, mMap, SortableLayer.LayerPriority.MARKERS.getPriority());
        addLayer(simpleMarkersLayer);
    }

    // API

    @Override
    public BikeParkingModelMapRenderer getBikeParkingManager() {
        return bikeParkingMapManager;
    }

    @Override
    public BikeStationMapViewModelRenderer getBikeStationManager() {
        return bikeStationMapManager;
    }

    @Override
    public GeoAggloMapViewModelRenderer getGeoAggloManager() {
        return geoAggloMapManager;
    }

    @Override
    public UserPlaceMapViewModelRenderer getUserPlaceManager() {
        return userPlaceMapManager;
    }

    @Override
    public PoiMapViewModelRenderer getPoiManager() {
        return poiMapManager;
    }

    @Override
    public ReportMapViewModelRenderer getReportManager() {
        return reportMapManager;
    }

    @Override
    public RideMapViewModelRenderer getRideManager() {
        return rideMapManager;
    }

    @Override
    public RideSetMapViewModelRenderer getRideSetManager() {
        return rideSetMapManager;
    }

    @Override
    public ItineraryMapViewRenderer getItineraryManager() {
        return itineraryMapManager;
    }

    @Override
    public View getView() {
        return mMapView;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public VtmMapView(Context context) {
        // Keeps the application context so that later use of `context` does not hold on to an
        // Activity; `setContext` can replace it afterwards.
        this.context = context.getApplicationContext();
        Logs.info(this, "creating a VtmMapView");
        // Injection must come before `bus.register` and `init`, because `bus` is null until it
        // runs.
        DependencyInjector.from(context).inject(this);
        bus.register(this);
        init(context);
    }

    @Override
    public void setUpMap() {
        // The map mode and the two display flags are read first, because `getTheme` uses all three
        // when the tile source is chosen just below.
        currentMapMode = MapMode.getValueOf(Prefs.getString(context, "map_mode"));
        showBikeFacility = Prefs.getBoolean(context, "show_facilities");
        showBuildings = Prefs.getBoolean(context, "show_buildings_on_map");
        if (currentMapMode == MapMode.Online) {
            useOnlineMap();
        } else {
            // the first time, the map file is copied out of the assets
            setMapMode(MapMode.Offline);
        }

        // Long presses are converted to the app's own `GeoPoint`; without a listener they become
        // an address-selected event with an empty label.
        longPressLayer = new LongPressLayer(mMapView.map());
        addLayer(longPressLayer);
        longPressLayer.setListener(new LongPressLayer.Listener() {
            @Override
            public void onLongPress(GeoPoint geoPoint) {
                if (listener != null) {
                    listener.onLongPress(new fr.nornetor.core.engine.GeoPoint(geoPoint.getLatitude(), geoPoint.getLongitude()));
                } else {
                    bus.post(new OnAddressSelectedEvent(new GeoAddress("", geoPoint.getLatitude(), geoPoint.getLongitude())));
                }
            }
        });

        // Single taps go to the listener with their coordinates; without one, only a bare tap
        // event is posted on the bus.
        singleTapLayer = new SingleTapLayer(mMapView.map());
        addLayer(singleTapLayer);
        singleTapLayer.setListener(new SingleTapLayer.Listener() {
            @Override
            public void onSingleTap(GeoPoint geoPoint) {
                if (listener != null) {
                    listener.onSingleTap(new fr.nornetor.core.engine.GeoPoint(geoPoint.getLatitude(), geoPoint.getLongitude()));
                } else {
                    bus.post(new OnMapSingleTapEvent());
                }
            }
        });

        // listen to map position updates
        mMap.events.bind(new Map.UpdateListener() {
            @Override
            public void onMapEvent(Event e, MapPosition mapPosition) {
                // Bearing and zoom are compared with the last values seen, so the listener hears
                // only real changes and not every frame.
                if (mapPosition.bearing != currentBearing) {
                    currentBearing = mapPosition.bearing;
                    if (listener != null) {
                        listener.onBearingChanged(currentBearing);
                    }
                }

                if (mapPosition.zoomLevel != currentZoomLevel) {
                    currentZoomLevel = mapPosition.zoomLevel;
                    Logs.debug(this, "onZoom : " + currentZoomLevel);
                    if (listener != null) {
                        listener.onZoom();
                    }
                }

                if (mapPosition != null) {
                    // Projected x and y of 0.5 are latitude 0, longitude 0 in VTM's unit-square
                    // Mercator space; such a position is stored only when nothing is known yet, so
                    // a real stored position is never replaced by it.
                    if (mapPosition.x == 0.5 && mapPosition.y == 0.5) {
                        if (currentMapPosition == null) {
                            currentMapPosition = mapPosition;
                        }
                    } else {
                        currentMapPosition = mapPosition;
                    }
                }
                if (e == Map.MOVE_EVENT || e == Map.POSITION_EVENT) {
                    // A move counts as user-initiated only if a finger was down when it happened;
                    // programmatic animations (VTM tells them by POSITION_EVENT only) leave the flag false.
                    if (isUserTouchingMap) scrollInitiatedByUser = true;
                    sendOnScrollEvent(null);
                }
            }
        });

        // The external touch listener is informed but its return value is ignored; whether the
        // event is consumed depends only on the MapView's own handling.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isUserTouchingMap = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isUserTouchingMap = false;
                }
                if (onTouchListener != null) {
                    onTouchListener.onTouch(v, event);
                }
                return mMapView.onTouchEvent(event);
            }
        });

        mMapView.setZOrderMediaOverlay(true);


        addScaleBar();
    }


    // Layers
    public void useCache(TileSource tileSource, MapMode mapMode) {
        TileCache tileCache;
        if (mapMode == MapMode.Online) {
            tileCache = mCacheOnline;
        } else {
            tileCache = mCacheOffline;
        }
        if (tileCache != null) {
            tileCache.dispose();
        }
        // The file name is taken from the mode's name, so the online and offline caches keep
        // separate databases.
        tileCache = new TileCache(context, null, "tilecache_" + mapMode.getName() + ".db");
        // 512 shifted by ten bits gives 512 × 1024 = 524,288, the size passed to the cache.
        tileCache.setCacheSize(512 * (1 << 10));
        // The cache is attached to the source before the source is handed to `setBaseMap` by both
        // callers.
        tileSource.setCache(tileCache);
        if (mapMode == MapMode.Online) {
            mCacheOnline = tileCache;
        } else {
            mCacheOffline = tileCache;
        }
    }

    public void addScaleBar() {

        // The scale factor is dpi / 160, so at 480 dpi it is 3.0, and the bar's 5-unit offset
        // below becomes 15 pixels.
        mapScaleBar = new DefaultMapScaleBar(mMap, CanvasAdapter.dpi / 160.0f);
        mapScaleBar.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.SINGLE);
        mapScaleBar.setDistanceUnitAdapter(MetricUnitAdapter.INSTANCE);
        mapScaleBar.setScaleBarPosition(MapScaleBar.ScaleBarPosition.BOTTOM_LEFT);

        MapScaleBarLayer mapScaleBarLayer = new GeoScaleBar(mMap, mapScaleBar);
        BitmapRenderer renderer = mapScaleBarLayer.getRenderer();
        renderer.setPosition(GLViewport.Position.BOTTOM_LEFT);
        renderer.setOffset(5.0f * CanvasAdapter.dpi / 160.0f, 0);

        addLayer(mapScaleBarLayer);
    }

    /**
     * Debounces scroll notifications: each call cancels the pending runnable and schedules a new
     * one 500 ms later. During a continuous drag the listener gets one `OnScrollEvent`, 500 ms
     * after the last move.
     */
    public void sendOnScrollEvent(ScrollEvent event){
        if(handlerOnScroll !=null) {
            handlerOnScroll.removeCallbacksAndMessages(null);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScroll(new OnScrollEvent(scrollInitiatedByUser));

                    } else if (bus!=null) {
                        bus.post(new OnScrollEvent(scrollInitiatedByUser));
                    }
                    // Reset after delivery so that a later programmatic move is not reported as a
                    // user scroll.
                    scrollInitiatedByUser = false;
                }
            };
            handlerOnScroll.postDelayed(runnable,500);
        }
    }

    /**
     * Center map on user location
     */
    @Override
    public void enableFollowUserLocation() {
        // Dereferences `userLocationLayer`, so `showUserLocation` has to have run first, as
        // `startNavigation` ensures.
        userLocationLayer.enableFollowLocation();
    }

    public void enableFollowUserLocationOnLowScreen() {
        // The vertical offset set here is undone by `disableFollowUserLocationOnLowScreen`, which
        // sets it back to 0.
        mMap.viewport().setMapViewCenterY(0.5f);
    }

    @Override
    public boolean isFollowingUserLocation() {
        return (userLocationLayer != null && userLocationLayer.isFollowLocationEnabled());
    }

    @Override
    public void disableFollowUserLocation() {
        userLocationLayer.disableFollowLocation();
    }

    public void disableFollowUserLocationOnLowScreen() {
        mMap.viewport().setMapViewCenterY(0.0f);
    }

    @Override
    public void addOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /**
     * The same listener is handed to every renderer, so marker taps and map gestures end up at one
     * receiver.
     */
    @Override
    public void setMapListener(Listener listener) {
        this.listener = listener;
        for(VtmMapViewModelRenderer modelMapManager : mapViewModelManagers) {
            modelMapManager.setListener(listener);
        }
    }

    @Override
    public void zoomToArea(Bounds bounds) {
        // The new builder is computed from the bounds with the current animation target passed in,
        // then animated like any other camera request.
        MapPositionBuilder mapPositionBuilder = new MapPositionBuilder();
        mapPositionBuilder.setBounds(mMap, bounds, currentMapPositionBuilder);
        animateToMapPosition(mapPositionBuilder);
    }

    /**
     * Display position of user location
     */
    @Override
    public void showUserLocation() {
        // Created only once; later calls neither recreate nor re-add the layer. An already known
        // fix is applied straight away, so the dot shows before the next location update.
        if (userLocationLayer == null) {
            userLocationLayer = new UserLocationLayer(context, mMap, this);
            userLocationLayer.setEnabled(true);
            if (userLocationLayer.getCurrentLocation() != null) {
                userLocationLayer.setPosition(userLocationLayer.getCurrentLocation().getLatitude(), userLocationLayer.getCurrentLocation().getLongitude(), userLocationLayer.getAccuracy());
            }
            addLayer(userLocationLayer);
        }
    }

    @Override
    public void onResume() {
        // Restores the position saved by `onPause` before the view resumes.
        mPrefs.load(mMapView.map());
        mMapView.onResume();
        mMapView.setZOrderMediaOverlay(true);
        invalidate();

        // The mode may have changed in settings while paused; the tile source is switched only
        // when it differs from the one in use.
        MapMode mapMode = MapMode.getValueOf(Prefs.getString(context, "map_mode"));

        if(currentMapMode != mapMode){
            setMapMode(mapMode);
        }
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        // The view is paused before the position is saved, so the saved state matches what was
        // last displayed.
        mPrefs.save(mMapView.map());
    }

    @Override
    public void navigateToCurrentLocation() {
        fr.nornetor.core.engine.GeoPoint geoPoint = getCurrentLocation();

        if (geoPoint != null) {
            navigateToGeoPoint(geoPoint);
        }
    }

    /**
     * Falls back in order: the live location from the user layer, then the saved
     * "last_known_position", then the zone centre; it returns null only when all three are
     * missing, and `navigateToCurrentLocation` then does nothing.
     */
    public fr.nornetor.core.engine.GeoPoint getCurrentLocation() {
        fr.nornetor.core.engine.GeoPoint geoPoint;

        if (userLocationLayer != null && userLocationLayer.getCurrentLocation() != null) {
            Logs.debug(this, "current");
            geoPoint = userLocationLayer.getCurrentLocation();
        } else if (Prefs.getObject(context, "last_known_position", GeoAddress.class) != null) {
            Logs.debug(this, "last known");
            GeoAddress geoAddress = Prefs.getObject(context, "last_known_position", GeoAddress.class);
            geoPoint = geoAddress.toGeoPoint();
        } else {
            GeoAddress geoAddress = Zones.getCenter(context);
            if(geoAddress != null) {
                Logs.debug(this, "zoneCenter");
                geoPoint = geoAddress.toGeoPoint();
            } else {
                Logs.debug(this, "no zoneCenter");
                geoPoint = null;
            }
        }
        return geoPoint;
    }

    @Override
    public void navigateToGeoPoint(fr.nornetor.core.engine.GeoPoint geoPoint) {
        Logs.method(this, String.valueOf(geoPoint));
        MapPositionBuilder mapPositionBuilder = new MapPositionBuilder();
        mapPositionBuilder.setX(MercatorProjection.longitudeToX(geoPoint.getLongitude()));
        mapPositionBuilder.setY(MercatorProjection.latitudeToY(geoPoint.getLatitude()));
        animateToMapPosition(mapPositionBuilder);
    }

    @Override
    public void navigateToGeoAddress(GeoAddress geoAddress) {
        navigateToGeoPoint(geoAddress.toGeoPoint());
    }

    /**
     * Order matters: old base layers go first, the cache is attached before `setBaseMap`, the
     * theme is applied to the new base layer, and the building and label layers are built on top
     * of it.
     */
    public void useOnlineMap() {
        clearBaseLayers();
        mTileSource = NornetorMvtTileSource.builder().httpFactory(new OkHttpEngine.OkHttpFactory()).build();
        useCache(mTileSource, MapMode.Online);
        mBaseVectorTileLayer = mMap.setBaseMap(mTileSource);
        setTheme(getTheme());
        showBaseLayers();
        mMap.clearMap();
        invalidate();
    }

    /**
     * Nulling both fields lets `showBaseLayers` start a fresh list and keeps a disposed tile layer
     * from being removed twice.
     */
    private void clearBaseLayers() {
        if (mBaseVectorTileLayer != null) {
            removeLayer(mBaseVectorTileLayer);
            mBaseVectorTileLayer = null;
        }
        if (baseMapLayers != null) {
            for (Layer layer : baseMapLayers) {
                removeLayer(layer);
            }
            baseMapLayers = null;
        }
    }

    /**
     * Both overlays are built from `mBaseVectorTileLayer`, so this must run after `setBaseMap` has
     * replaced it.
     */
    public void showBaseLayers() {
        if (baseMapLayers == null) {
            baseMapLayers = new ArrayList<>();
        }
        GeoBuildingLayer buildingLayer = new GeoBuildingLayer(mMap, mBaseVectorTileLayer);
        baseMapLayers.add(buildingLayer);
        addLayer(buildingLayer);

        GeoLabelLayer labelLayer = new GeoLabelLayer(mMap, mBaseVectorTileLayer);
        baseMapLayers.add(labelLayer);
        addLayer(labelLayer);
    }

    /**
     * Labels are requested in English. The cache is attached before the file is opened; if opening
     * fails, the previous base layers stay on screen and only a warning is logged.
     */
    public void useOfflineMap(String mapFileName) {
        MapFileTileSource tileSource = new MapFileTileSource();
        tileSource.setPreferredLanguage("en");
        useCache(tileSource, MapMode.Offline);
        if (tileSource.setMapFile(mapFileName)) {
            clearBaseLayers();
            mBaseVectorTileLayer = mMap.setBaseMap(tileSource);
            setTheme(getTheme());
            showBaseLayers();
            mMap.clearMap();
            invalidate();
            // Clears the saved map state so that the next `onResume` load does not restore a
            // position saved before the switch.
            mPrefs.clear();
        } else {
            Logs.warn(this, "Can not setUpMapFile");
        }
    }

    @Override
    public void zoomToGeoAddress(GeoAddress geoAddress) {
        zoomToGeoPoint(geoAddress.toGeoPoint());
    }

    @Override
    public void zoom(int zoomLevel) {
        setMapZoom(zoomLevel);
    }

    @Override
    public void zoomToGeoPoint(fr.nornetor.core.engine.GeoPoint geoPoint) {
        MapPositionBuilder mapPositionBuilder = new MapPositionBuilder();
        // Zoom is fixed at level 15 whatever the current zoom is.
        mapPositionBuilder.setZoomLevel(15);
        mapPositionBuilder.setX(MercatorProjection.longitudeToX(geoPoint.getLongitude()));
        mapPositionBuilder.setY(MercatorProjection.latitudeToY(geoPoint.getLatitude()));
        animateToMapPosition(mapPositionBuilder);
    }

    @Override
    public void displayMarkers(GeoAddress... geoAddresses) {
        displayMarkers(R.drawable.ic_itinerary_departure_marker, geoAddresses);
    }

    /**
     * Replaces every plain marker with the given set; null addresses are skipped, so an all-null
     * call leaves the map without markers.
     */
    @Override
    public void displayMarkers(int drawable, GeoAddress... geoAddresses) {
        clearMarkers();
        for (GeoAddress geoAddress : geoAddresses) {
            if (geoAddress != null) {
                SimpleMarkerItem marker = new SimpleMarkerItem(context, drawable, geoAddress.toGeoPoint());
                simpleMarkersLayer.addItem(marker);
            }
        }
        invalidate();
    }

    @Override
    public void clearMarkers() {
        if (simpleMarkersLayer != null) {
            simpleMarkersLayer.removeAllItems();
        }
        invalidate();
    }

    @Override
    public void setShowFacilities(boolean showBikeFacility) {
        // The theme is rebuilt only on a real change, since `setTheme` reloads the styling of the
        // whole map.
        if (this.showBikeFacility != showBikeFacility) {
            this.showBikeFacility = showBikeFacility;
            setTheme(getTheme());
        }
    }

    @Override
    public void setShowBuildings(boolean showBuildings) {
        if (this.showBuildings != showBuildings) {
            this.showBuildings = showBuildings;
            setTheme(getTheme());
        }
    }

    @Override
    public void setShowCyclability(boolean isShowCyclability) {
        setTheme(getTheme());
    }

    @Override
    public fr.nornetor.core.engine.GeoPoint getCurrentCenter() {
        MapPosition mapCenter = mMapView.map().getMapPosition();
        return new fr.nornetor.core.engine.GeoPoint(mapCenter.getLatitude(), mapCenter.getLongitude());
    }

    @Override
    public Bounds getCurrentBounds() {
        // Takes the visible box with no extra margin and passes its edges in the order `Bounds`
        // takes them: minimum and maximum longitude, then maximum and minimum latitude.
        BoundingBox bounds = mMapView.map().getBoundingBox(0);
        return new Bounds(bounds.getMinLongitude(), bounds.getMaxLongitude(), bounds.getMaxLatitude(), bounds.getMinLatitude());
    }

    @Override
    public int getCurrentZoomLevel() {
        return mMapView.map().getMapPosition().getZoomLevel();
    }

    @Override
    public void zoom() {
        // One step in from the current zoom, capped at 18: from 17 it animates to 18, and from 18
        // it stays at 18.
        int zoomLevel = mMapView.map().getMapPosition().getZoomLevel() + 1;

        if (zoomLevel > 18) {
            zoomLevel = 18;
        }

        MapPositionBuilder mapPositionBuilder = new MapPositionBuilder();
        mapPositionBuilder.setZoomLevel((zoomLevel));
        animateToMapPosition(mapPositionBuilder);
    }

    @Override
    public void setBearing(int bearing) {
        setMapOrientation(bearing);
    }

    @Override
    public void setMapMode(MapMode mapMode) {
        // The mode is stored before loading so that `getTheme` in the loaders picks the matching
        // theme.
        currentMapMode = mapMode;
        if (mapMode == MapMode.Offline) {
            // The bundled offline map is copied to the cache directory only when no copy is there;
            // any read or write failure is rethrown unchecked.
            File file = new File(context.getCacheDir() + "/zone.map");

            if (!file.exists()) {
                // Copy the .map file in assets to the cache dir
                try {
                    InputStream inputStream = context.getAssets().open("zone.map");
                    byte[] buffer = Streams.readAll(inputStream);
                    inputStream.close();

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(buffer);
                    fos.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            useOfflineMap(context.getCacheDir() + "/zone.map");
        } else {
            useOnlineMap();
        }
    }

    @Override
    public void displayCyclabilityStreet(CyclabilityStreet street) {
        // The previous street layer is always removed first, so a null street leaves no
        // cyclability street on the map.
        clearCyclability();
        if (street == null) {
            Logs.warn(this, "street is null");
        } else {
            // A new layer is made on each call; with null points it is still added, but with an
            // empty path.
            cyclabilityStreetLayer = new CyclabilityStreetLayer(context, mMap);
            if (street.getPoints() != null) {
                cyclabilityStreetLayer.clearPath();
                cyclabilityStreetLayer.setEnabled(true);
                for (fr.nornetor.core.engine.GeoPoint coords : street.getPoints()) {
                    cyclabilityStreetLayer.addPoint(new GeoPoint(coords.getLatitude(), coords.getLongitude()));
                }
            }
            addLayer(cyclabilityStreetLayer);
            invalidate();
        }
    }

    @Override
    public void displayCyclabilityIntersection(CyclabilityIntersection intersection) {
        // Intersections are not displayed in this map view.
    }

    public void clearCyclability() {
        if (cyclabilityStreetLayer != null) {
            removeLayer(cyclabilityStreetLayer);
            cyclabilityStreetLayer = null;
        }
        invalidate();
    }

    @Override
    public void invalidate() {
        mMap.updateMap(true);
    }

    public void setTheme(ThemeFile theme) {
        mMap.setTheme(theme);
    }

    @Override
    public void onDestroy() {
        Logs.method(this);

        // Release order: scale bar, caches, pending handler callbacks, base layers, then the map,
        // VTM's shared static pools and finally the view.
        if (mapScaleBar != null) {
            mapScaleBar.destroy();
        }

        if (mCacheOnline != null) {
            mCacheOnline.dispose();
            mCacheOnline = null;
        }
        if (mCacheOffline != null) {
            mCacheOffline.dispose();
            mCacheOffline = null;
        }

        if (handlerOnZoom != null) {
            handlerOnZoom.removeCallbacksAndMessages(null);
        }

        if (handlerOnScroll != null) {
            handlerOnScroll.removeCallbacksAndMessages(null);
        }
        clearBaseLayers();
        mMap.destroy();

        // These are static VTM resources shared by every map; clearing them here frees textures
        // and text items that outlive the map instance.
        AssetAdapter.init(null);
        TextureBucket.pool.clear();
        TextItem.pool.clear();
        TextureItem.disposeTextures();

        mMapView.onDestroy();
    }

    public ThemeFile getTheme() {
        // Online mode uses the MVT theme, which honours both the buildings and the facilities
        // flags; every other mode uses the VTM theme, which takes only the facilities flag.
        return currentMapMode == MapMode.Online
                ? CustomVtmThemes.getMvtTheme(context, showBuildings, showBikeFacility)
                : CustomVtmThemes.getVtmTheme(context, showBikeFacility);
    }

    @Override
    public void removeLayer(Layer layer) {
        // Locks the layer list so removal does not interleave with other code that locks on it.
        synchronized(mMap.layers()) {
            mMap.layers().remove(layer);
        }
    }

    @Override
    public boolean containsLayer(Layer layer) {
        return mMap.layers().contains(layer);
    }

    @Override
    public void addLayer(Layer layer) {
        // Null and already present layers are ignored. Sortable layers go into the group created
        // in `init` for their priority; any other layer is appended on top.
        if (layer != null && !mMap.layers().contains(layer)) {
            if(layer instanceof SortableLayer) {
                Logs.debug(this, "Adding layer : " + Objects.name(layer) + "("+((SortableLayer) layer).getPriority()+")");
                mMap.layers().add(layer, ((SortableLayer)layer).getPriority());
            } else {
                mMap.layers().add(layer);
            }
        }
    }

    public void setMapOrientation(float orientation) {
        MapPositionBuilder mapPositionBuilder = new MapPositionBuilder();
        mapPositionBuilder.setBearing(orientation);
        animateToMapPosition(mapPositionBuilder);
    }

    public void setMapTilt(int tilt) {
        MapPositionBuilder mapPositionBuilder = new MapPositionBuilder();
        mapPositionBuilder.setTilt(tilt);
        animateToMapPosition(mapPositionBuilder);
    }

    public void setMapZoom(int zoom) {
        MapPositionBuilder mapPositionBuilder = new MapPositionBuilder();
        mapPositionBuilder.setZoomLevel(zoom);
        animateToMapPosition(mapPositionBuilder);
    }

    public void animateToMapPosition(MapPositionBuilder mapPositionBuilder) {
        // Synchronized on this view, so two callers never build and start the shared target at the
        // same time.
        synchronized (this) {
            if (mapPositionBuilder != null) {
                boolean isAnimating = mMapView.map().animator().isActive();
                // With no known position the builder cannot be seeded, and VTM animates only on
                // the main thread, so the request is retried later.
                if (currentMapPosition == null || !ThreadUtils.isMainThread()) {
                    // no known position yet, or called from another thread (VTM animates on the main thread only): retry later
                    delayAnimateToMapPosition(mapPositionBuilder);
                } else {
                    // A new target is seeded from the last known position only when no animation
                    // is running; otherwise the request merges into the running target. For
                    // example, `stopNavigation` calls `setMapTilt(0)` and then
                    // `setMapOrientation(0)`: the second call finds the animator active, so one
                    // 300 ms animation ends both flat and north up.
                    if (currentMapPositionBuilder == null || !isAnimating) {
                        currentMapPositionBuilder = new MapPositionBuilder(currentMapPosition);
                    }
                    currentMapPositionBuilder.updateFrom(mapPositionBuilder);
                    mMapView.map().animator().animateTo(300, currentMapPositionBuilder.toMapPosition());
                }
            }
        }
    }

    public void delayAnimateToMapPosition(MapPositionBuilder mapPositionBuilder) {
        // Posts to the main looper, so the retry also moves a call made from another thread onto
        // the main thread; it keeps retrying every 100 ms until a map position is known.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateToMapPosition(mapPositionBuilder);
            }
        }, 100);
    }

    // Navigation

    /**
     * Tilt of the map while navigating, in degrees.
     */
    protected static final int NAVIGATION_TILT = 40;

    /**
     * The map follows the user, shown low on the screen so that more of the road ahead shows, tilted.
     */
    @Override
    public void startNavigation() {
        // Showing the user layer must come before enabling follow, since enabling follow
        // dereferences that layer.
        showUserLocation();
        enableFollowUserLocation();
        enableFollowUserLocationOnLowScreen();
        setMapTilt(NAVIGATION_TILT);
    }

    /**
     * The user moves the map: it stops following.
     */
    @Override
    public void pauseNavigation() {
        disableFollowUserLocation();
    }

    @Override
    public void resumeNavigation() {
        startNavigation();
    }

    /**
     * Back to the plain map: no follow, centred, flat, north up, no itinerary.
     */
    @Override
    public void stopNavigation() {
        // Guarded because disabling follow dereferences the user layer, which exists only after
        // `showUserLocation`; the other steps reset the screen offset, tilt and bearing, which the
        // merge in `animateToMapPosition` can combine into one animation.
        if (userLocationLayer != null) {
            disableFollowUserLocation();
        }
        disableFollowUserLocationOnLowScreen();
        setMapTilt(0);
        setMapOrientation(0);
        itineraryMapManager.clear();
    }
}
