/*
 * Stand-in for VTM's org.oscim.android.MapView (package org.mapsforge:vtm-android). The served view is a
 * GLSurfaceView that loads the native vtm-jni library and draws the map with OpenGL ES on its own render
 * thread; neither the library nor OpenGL can be had by the JVM here (x86 or Arm). This view keeps the
 * served view's members and its map (the served org.oscim.map.Map with its viewport, layers, animator and
 * events, the served Android gesture handler and graphics backend), and does no drawing: each frame the
 * render thread would draw is replaced by one map-frame step (animation, position and update events) on
 * the main looper, at a display's frame rate.
 */
package org.oscim.android;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.WindowManager;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.android.gl.AndroidGL;
import org.oscim.android.input.AndroidMotionEvent;
import org.oscim.android.input.GestureHandler;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.DateTime;
import org.oscim.backend.DateTimeAdapter;
import org.oscim.backend.GLAdapter;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.renderer.MapRenderer;

public class MapView extends SurfaceView {

    /** Time between two frames, as a 60 Hz display would ask for them. */
    static final long FRAME_MS = 16;

    public static double OPENGL_VERSION = 2.0;

    protected AndroidMap mMap;
    protected GestureDetector mGestureDetector;
    protected AndroidMotionEvent mMotionEvent;
    private final Point mScreenSize = new Point();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setWillNotDraw(true);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        AndroidGraphics.init();
        AndroidAssets.init(context);
        DateTimeAdapter.init(new DateTime());
        if (GLAdapter.gl == null) {
            GLAdapter.init(new AndroidGL());
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        CanvasAdapter.dpi = metrics.scaledDensity * CanvasAdapter.DEFAULT_DPI;
        Tile.SIZE = Tile.calculateTileSize();

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(mScreenSize);

        mMap = new AndroidMap(this);
        mMap.clearMap();
        mMap.updateMap(false);

        GestureHandler gestureHandler = new GestureHandler(mMap);
        mGestureDetector = new GestureDetector(context, gestureHandler);
        mGestureDetector.setOnDoubleTapListener(gestureHandler);
        mMotionEvent = new AndroidMotionEvent();
    }

    public void onDestroy() {
        mMap.destroy();
    }

    public void onPause() {
        mMap.pause(true);
    }

    public void onResume() {
        mMap.pause(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isClickable()) {
            return false;
        }
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        mMap.input.fire(null, mMotionEvent.wrap(motionEvent));
        mMotionEvent.recycle();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        if (!isInEditMode() && w > 0 && h > 0) {
            mMap.viewport().setViewSize(w, h);
            mMap.updateMap(true);
        }
    }

    public Map map() {
        return mMap;
    }

    /**
     * The map of this view. Where the served one asks the GL thread to render, this one runs the frame's
     * map step on the main looper and keeps stepping while an animation asks for more frames.
     */
    public static class AndroidMap extends Map {

        private final MapView mMapView;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean mRenderRequest;
        private boolean mPausing;

        private final Runnable mRedrawCb = new Runnable() {
            @Override
            public void run() {
                mRenderRequest = false;
                if (mPausing) {
                    return;
                }
                beginFrame();
                MapRenderer.frametime = System.currentTimeMillis();
                prepareFrame();
                doneFrame(false);
            }
        };

        public AndroidMap(MapView mapView) {
            super();
            mMapView = mapView;
        }

        @Override
        public int getWidth() {
            return mMapView.getWidth();
        }

        @Override
        public int getHeight() {
            return mMapView.getHeight();
        }

        @Override
        public int getScreenWidth() {
            return mMapView.mScreenSize.x;
        }

        @Override
        public int getScreenHeight() {
            return mMapView.mScreenSize.y;
        }

        @Override
        public void updateMap() {
            updateMap(true);
        }

        @Override
        public void updateMap(boolean redraw) {
            if (mPausing) {
                return;
            }
            if (!mRenderRequest) {
                mRenderRequest = true;
                mHandler.postDelayed(mRedrawCb, FRAME_MS);
            }
        }

        @Override
        public void render() {
            if (mPausing) {
                return;
            }
            updateMap(true);
        }

        @Override
        public void beginFrame() {
        }

        @Override
        public void doneFrame(boolean needsRedraw) {
            if (needsRedraw) {
                render();
            }
        }

        @Override
        public boolean post(Runnable runnable) {
            return mHandler.post(runnable);
        }

        @Override
        public boolean postDelayed(Runnable action, long delay) {
            return mHandler.postDelayed(action, delay);
        }

        public void pause(boolean pause) {
            mPausing = pause;
            if (!pause) {
                updateMap(true);
            }
        }

        @Override
        public void destroy() {
            mHandler.removeCallbacks(mRedrawCb);
            super.destroy();
        }
    }
}
