/*
 * Parses a vector tile straight from its protocol buffers bytes. decode scans the top-level fields
 * for layers, and decodeLayer gathers each layer's key table, value table, extent and features.
 * decodeFeature then turns each feature's tag indexes and geometry commands into a MapElement,
 * scaled from the layer's extent to the VTM tile size. Nested Readers share the one byte array
 * read from the stream, each bounded to its own range, and a bad length or varint stops decoding
 * with an IOException.
 */
package fr.nornetor.views.map.vtm.tileproviders;

import fr.nornetor.core.utils.Streams;

import org.oscim.core.GeometryBuffer;
import org.oscim.core.MapElement;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.source.ITileDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a Mapbox vector tile (protocol buffers, spec 2.1) into map elements: each feature becomes an
 * element in tile pixels, tagged with its attributes and with "layer" = the name of its tile layer (as the
 * OpenMapTiles render theme matches them).
 */
public class MvtTileDecoder implements ITileDecoder {

    /**
     * Values of a feature's type field; any other value, 0 included, drops the feature.
     */
    private static final int GEOM_POINT = 1;
    private static final int GEOM_LINE = 2;
    private static final int GEOM_POLYGON = 3;

    /**
     * Command ids sit in the low 3 bits of a command integer and the repeat count in the bits
     * above, so 9 is one MoveTo and 18 is two LineTos.
     */
    private static final int CMD_MOVE_TO = 1;
    private static final int CMD_LINE_TO = 2;
    private static final int CMD_CLOSE_PATH = 7;

    @Override
    public boolean decode(Tile tile, ITileDataSink sink, InputStream is) throws IOException {
        // The whole stream is read into memory first because Reader works on a byte array.
        Reader tileReader = new Reader(Streams.readAll(is));
        while (tileReader.hasMore()) {
            int key = tileReader.varint();
            // A key packs the field number and wire type as field << 3 | type; only field 3 with
            // wire type 2 (key 26) is a layer, and any other field is skipped by its wire type.
            if ((key >>> 3) == 3 && (key & 7) == 2) {
                decodeLayer(tileReader.message(), sink);
            } else {
                tileReader.skip(key & 7);
            }
        }
        // Any IOException propagates before this call, so the sink is told of success only once
        // every layer has parsed.
        sink.completed(QueryResult.SUCCESS);
        return true;
    }

    private void decodeLayer(Reader layer, ITileDataSink sink) throws IOException {
        String name = "";
        int extent = 4096;
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // Features are kept as sub-readers and decoded only after the whole layer is read, because
        // the keys, values and extent may come after them in the message.
        List<Reader> features = new ArrayList<>();
        while (layer.hasMore()) {
            int key = layer.varint();
            switch (key >>> 3) {
                case 1:
                    name = layer.string();
                    break;
                case 2:
                    features.add(layer.message());
                    break;
                case 3:
                    keys.add(layer.string());
                    break;
                case 4:
                    values.add(decodeValue(layer.message()));
                    break;
                case 5:
                    extent = layer.varint();
                    break;
                default:
                    layer.skip(key & 7);
            }
        }
        // Maps tile units to VTM tile pixels: with an extent of 4096 and a tile size of 512, a
        // coordinate of 2048 lands at 256.
        float scale = Tile.SIZE / (float) extent;
        for (Reader feature : features) {
            MapElement element = decodeFeature(feature, keys, values, scale);
            if (element != null) {
                // Added after the feature's own tags, so every element carries the name of its
                // tile layer.
                element.tags.add(new Tag("layer", name));
                sink.process(element);
            }
        }
    }

    private MapElement decodeFeature(Reader feature, List<String> keys, List<String> values, float scale) throws IOException {
        int type = 0;
        // Empty defaults let a feature without tags or geometry get through parsing; with no
        // geometry its element stays of type NONE and is dropped.
        int[] tags = new int[0];
        int[] geometry = new int[0];
        while (feature.hasMore()) {
            int key = feature.varint();
            switch (key >>> 3) {
                case 2:
                    tags = feature.packed();
                    break;
                case 3:
                    type = feature.varint();
                    break;
                case 4:
                    geometry = feature.packed();
                    break;
                default:
                    feature.skip(key & 7);
            }
        }
        if (type != GEOM_POINT && type != GEOM_LINE && type != GEOM_POLYGON) {
            return null;
        }
        MapElement element = new MapElement();
        // Tags come as pairs of indexes into the key and value tables; a trailing odd index is
        // ignored, and pairs past either table or pointing at a value of no known type are
        // skipped.
        for (int i = 0; i + 1 < tags.length; i += 2) {
            if (tags[i] < keys.size() && tags[i + 1] < values.size() && values.get(tags[i + 1]) != null) {
                element.tags.add(new Tag(keys.get(tags[i]), values.get(tags[i + 1])));
            }
        }
        decodeGeometry(element, type, geometry, scale);
        return element.type != GeometryBuffer.GeometryType.NONE ? element : null;
    }

    /** Runs the geometry commands (zigzag-encoded deltas in tile units). */
    private void decodeGeometry(GeometryBuffer element, int type, int[] geometry, float scale) {
        // The cursor carries across commands and rings, since every coordinate is a delta from the
        // previous point, not from the start of its ring.
        int x = 0, y = 0;
        boolean hasPolygon = false;
        if (type == GEOM_POINT) {
            // All points of a point feature go into one points geometry, each MoveTo pair adding
            // one point.
            element.startPoints();
        }
        int i = 0;
        while (i < geometry.length) {
            int command = geometry[i] & 7;
            int count = geometry[i] >>> 3;
            i++;
            if (command == CMD_MOVE_TO || command == CMD_LINE_TO) {
                // The i + 1 bound stops at a truncated coordinate pair instead of reading past the
                // array.
                for (int c = 0; c < count && i + 1 < geometry.length; c++) {
                    x += deZigZag(geometry[i++]);
                    y += deZigZag(geometry[i++]);
                    if (command == CMD_MOVE_TO) {
                        if (type == GEOM_LINE) {
                            element.startLine();
                        } else if (type == GEOM_POLYGON) {
                            // a clockwise ring (in screen coordinates) starts a polygon, else a hole
                            if (!hasPolygon || isOuterRing(geometry, i - 2, x, y)) {
                                // The first ring always opens a polygon, whatever its winding, so
                                // a hole never comes before an outer ring.
                                element.startPolygon();
                                hasPolygon = true;
                            } else {
                                element.startHole();
                            }
                        }
                    }
                    // Scaling is applied only when storing; the cursor stays in integer tile units
                    // so that later deltas add exactly.
                    element.addPoint(x * scale, y * scale);
                }
            } else if (command == CMD_CLOSE_PATH) {
                // rings are implicitly closed in the buffer
            } else {
                // An unknown command ends decoding, and the points already added are kept.
                return;
            }
        }
    }

    /** Signed area of the ring starting at the MoveTo at index start: positive = outer ring. */
    private boolean isOuterRing(int[] geometry, int start, int x0, int y0) {
        // Shoelace sum over the ring, from the MoveTo point through the LineTo commands after it,
        // kept in a long so that products of large coordinates cannot overflow an int.
        long area = 0;
        int x = x0, y = y0;
        // start + 2 steps over the MoveTo's own coordinate pair to the next command.
        int i = start + 2;
        while (i < geometry.length) {
            int command = geometry[i] & 7;
            int count = geometry[i] >>> 3;
            if (command != CMD_LINE_TO) {
                // A ClosePath or the next MoveTo ends the ring.
                break;
            }
            i++;
            for (int c = 0; c < count && i + 1 < geometry.length; c++) {
                int nx = x + deZigZag(geometry[i++]);
                int ny = y + deZigZag(geometry[i++]);
                area += (long) x * ny - (long) nx * y;
                x = nx;
                y = ny;
            }
        }
        // Closing edge back to the first point; for the square (0,0), (10,0), (10,10), (0,10) the
        // terms are 0 + 100 + 100 + 0 = 200, positive, so it is outer, and with y pointing down
        // this order runs clockwise on screen.
        area += (long) x * y0 - (long) x0 * y;
        return area > 0;
    }

    private static String decodeValue(Reader value) throws IOException {
        // Stays null when no known value field is present, and the tag loop then skips any tag
        // pointing at it; if several fields appear, the last one wins.
        String result = null;
        while (value.hasMore()) {
            int key = value.varint();
            switch (key >>> 3) {
                case 1:
                    result = value.string();
                    break;
                case 2:
                    // Floats and doubles arrive as little-endian bit patterns and, like every
                    // value type, are turned into text.
                    result = String.valueOf(Float.intBitsToFloat(value.fixed32()));
                    break;
                case 3:
                    result = String.valueOf(Double.longBitsToDouble(value.fixed64()));
                    break;
                case 4:
                case 5:
                    result = String.valueOf(value.varint64());
                    break;
                case 6:
                    long v = value.varint64();
                    // Field 6 is a zigzag sint64, so 3 decodes to -2 and 4 to 2.
                    result = String.valueOf((v >>> 1) ^ -(v & 1));
                    break;
                case 7:
                    result = String.valueOf(value.varint() != 0);
                    break;
                default:
                    value.skip(key & 7);
            }
        }
        return result;
    }

    private static int deZigZag(int n) {
        // Zigzag maps 0, 1, 2, 3, 4 back to 0, -1, 1, -2, 2, with the low bit as the sign.
        return (n >>> 1) ^ -(n & 1);
    }

    /** A protocol buffers reader over a byte range. */
    private static class Reader {
        private final byte[] data;
        private int pos;
        private final int end;

        Reader(byte[] data) {
            this(data, 0, data.length);
        }

        Reader(byte[] data, int start, int end) {
            this.data = data;
            this.pos = start;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        long varint64() throws IOException {
            long result = 0;
            int shift = 0;
            // Up to ten bytes of seven bits each, least significant first: 0x96 0x01 gives 22 + (1
            // << 7) = 150.
            while (shift < 64) {
                if (pos >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = data[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
                shift += 7;
            }
            throw new IOException("bad varint");
        }

        int varint() throws IOException {
            // Keeps the low 32 bits, so a negative int32 written as a ten-byte varint comes back
            // as the same negative int.
            return (int) varint64();
        }

        int fixed32() throws IOException {
            if (pos + 4 > end) throw new IOException("truncated fixed32");
            // Little-endian, so the first byte is the least significant.
            int v = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
            pos += 4;
            return v;
        }

        long fixed64() throws IOException {
            // The low word comes first; the masks stop sign extension from the int halves.
            long low = fixed32() & 0xffffffffL;
            long high = fixed32() & 0xffffffffL;
            return low | high << 32;
        }

        Reader message() throws IOException {
            int length = varint();
            // The sub-reader covers only the length-prefixed bytes and shares the array, and the
            // parent moves past them.
            if (length < 0 || pos + length > end) throw new IOException("truncated message");
            Reader reader = new Reader(data, pos, pos + length);
            pos += length;
            return reader;
        }

        String string() throws IOException {
            int length = varint();
            if (length < 0 || pos + length > end) throw new IOException("truncated string");
            String s = new String(data, pos, length, "UTF-8");
            pos += length;
            return s;
        }

        int[] packed() throws IOException {
            Reader reader = message();
            List<Integer> values = new ArrayList<>();
            while (reader.hasMore()) {
                values.add(reader.varint());
            }
            int[] result = new int[values.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = values.get(i);
            }
            return result;
        }

        void skip(int wireType) throws IOException {
            switch (wireType) {
                case 0:
                    // Wire types 0, 1, 2 and 5 are varint, 64-bit, length-delimited and 32-bit;
                    // any other type, groups included, raises an IOException.
                    varint64();
                    break;
                case 1:
                    pos += 8;
                    break;
                case 2:
                    pos += varint();
                    break;
                case 5:
                    pos += 4;
                    break;
                default:
                    throw new IOException("bad wire type " + wireType);
            }
        }
    }
}
