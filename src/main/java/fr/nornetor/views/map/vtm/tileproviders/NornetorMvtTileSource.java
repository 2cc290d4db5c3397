package fr.nornetor.views.map.vtm.tileproviders;

import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.OverzoomTileDataSource;
import org.oscim.tiling.source.UrlTileDataSource;
import org.oscim.tiling.source.UrlTileSource;

/**
 * The online base map: Mapbox vector tiles (OpenMapTiles schema) fetched over HTTP from the app's tile
 * server, {z}/{x}/{y}.pbf under its URL, decoded by {@link MvtTileDecoder}.
 */
public class NornetorMvtTileSource extends UrlTileSource {

    /** The tile server; it defaults to the app's backend on this machine */
    public static final String DEFAULT_URL = "http://127.0.0.1:47321/tiles";
    public static final String DEFAULT_PATH = "/{Z}/{X}/{Y}.pbf";

    public static class Builder<T extends Builder<T>> extends UrlTileSource.Builder<T> {

        public Builder() {
            super(DEFAULT_URL, DEFAULT_PATH);
            zoomMin(0);
            zoomMax(14);
            overZoom(18);
        }

        @Override
        public NornetorMvtTileSource build() {
            return new NornetorMvtTileSource(this);
        }
    }

    @SuppressWarnings("rawtypes")
    public static Builder<?> builder() {
        return new Builder();
    }

    protected NornetorMvtTileSource(Builder<?> builder) {
        super(builder);
    }

    @Override
    public ITileDataSource getDataSource() {
        return new OverzoomTileDataSource(new UrlTileDataSource(this, new MvtTileDecoder(), getHttpEngine()), mOverZoom);
    }
}
