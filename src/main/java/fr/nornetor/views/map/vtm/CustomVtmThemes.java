/*
 * Builds the VTM map's render themes by reading a theme XML from the class path and editing its
 * text before VTM parses it. getMvtTheme starts from the OpenMapTiles theme and, depending on two
 * flags, rewrites its building and path matching rules. getVtmTheme picks the biker or the default
 * theme without edits. EditedTheme is both the theme file and the provider of the theme's symbols,
 * and it compares by file and edits, so two themes built with the same options are equal.
 */
package fr.nornetor.views.map.vtm;

import android.content.Context;

import fr.nornetor.core.utils.Streams;

import org.oscim.theme.IRenderTheme;
import org.oscim.theme.ThemeFile;
import org.oscim.theme.VtmThemes;
import org.oscim.theme.XmlRenderThemeMenuCallback;
import org.oscim.theme.XmlThemeResourceProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The render themes of the map, taken from the served VTM themes (read from the class path, with their
 * symbols and patterns):
 * <ul>
 * <li>online (vector tiles of the OpenMapTiles schema): the OpenMapTiles theme; buildings are left out
 * unless asked for, and bike facilities (cycleways) are drawn as cycleways or as plain paths;</li>
 * <li>offline (mapsforge file): the biker theme with bike facilities, else the default theme.</li>
 * </ul>
 */
public class CustomVtmThemes {

    /**
     * These strings are matched literally against the theme XML, spaces and quotes included; if
     * the file's text differs, the edit silently changes nothing.
     */
    private static final String BUILDING_RULE = "<m k=\"layer\" v=\"building|building:part\">";
    private static final String NO_BUILDING_RULE = "<m k=\"layer\" v=\"-\">";
    private static final String PATH_RULE = "<m k=\"subclass\" v=\"footway|path|cycleway|bridleway\">";
    private static final String PATH_RULE_WITHOUT_CYCLEWAY = "<m k=\"subclass\" v=\"footway|path|bridleway\">";

    public static ThemeFile getMvtTheme(Context context, boolean showBuildings, boolean showBikeFacility) {
        EditedTheme theme = new EditedTheme(VtmThemes.OPENMAPTILES, "vtm/openmaptiles.xml");
        if (!showBuildings) {
            // Replaces the list of building layers with a single other value, so the rule no
            // longer matches building or building:part.
            theme.replace(BUILDING_RULE, NO_BUILDING_RULE);
        }
        if (!showBikeFacility) {
            // Drops cycleway from the path subclasses, so cycleways no longer take this rule's
            // style.
            theme.replace(PATH_RULE, PATH_RULE_WITHOUT_CYCLEWAY);
        }
        return theme;
    }

    public static ThemeFile getVtmTheme(Context context, boolean showBikeFacility) {
        // Neither theme gets edits, so showBikeFacility only picks the file.
        return showBikeFacility
                ? new EditedTheme(VtmThemes.BIKER, "vtm/biker.xml")
                : new EditedTheme(VtmThemes.DEFAULT, "vtm/default.xml");
    }

    /**
     * A served theme read from the class path (under assets/), with text replacements.
     */
    static class EditedTheme implements ThemeFile, XmlThemeResourceProvider {

        private final VtmThemes base;
        private final String path;
        /**
         * A text log of the edits, one "from->to;" per edit in order, read only by equals and
         * hashCode.
         */
        private final StringBuilder replacements = new StringBuilder();
        private String[][] edits = new String[0][];
        private XmlRenderThemeMenuCallback menuCallback;
        private boolean mapsforgeTheme;

        EditedTheme(VtmThemes base, String path) {
            this.base = base;
            this.path = path;
            this.mapsforgeTheme = base.isMapsforgeTheme();
        }

        void replace(String from, String to) {
            // The array grows by one per edit and keeps the order in which edits were added, which
            // is the order they are applied in.
            String[][] more = new String[edits.length + 1][];
            System.arraycopy(edits, 0, more, 0, edits.length);
            more[edits.length] = new String[]{from, to};
            edits = more;
            replacements.append(from).append("->").append(to).append(';');
        }

        @Override
        public InputStream getRenderThemeAsStream() throws IRenderTheme.ThemeException {
            InputStream is = CustomVtmThemes.class.getResourceAsStream("/assets/" + path);
            if (is == null) {
                throw new IRenderTheme.ThemeException("theme not found: " + path);
            }
            try {
                // The whole file is read as UTF-8, and each edit replaces every literal occurrence
                // in the order added, so a later edit sees the text left by earlier ones.
                String xml = new String(Streams.readAll(is), StandardCharsets.UTF_8);
                is.close();
                for (String[] edit : edits) {
                    xml = xml.replace(edit[0], edit[1]);
                }
                return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // An I/O error is raised as the theme exception the interface declares, keeping
                // only its message.
                throw new IRenderTheme.ThemeException(e.getMessage());
            }
        }

        @Override
        public InputStream createInputStream(String relativePath, String source) throws IOException {
            // Example: source "assets:symbols/bike.svg" with prefix "vtm/" is looked up first as
            // /assets/vtm/symbols/bike.svg, then as /assets/symbols/bike.svg.
            String name = source.startsWith("assets:") ? source.substring("assets:".length()) : source;
            String prefix = relativePath == null ? "" : relativePath;
            InputStream is = CustomVtmThemes.class.getResourceAsStream("/assets/" + prefix + name);
            if (is == null) {
                is = CustomVtmThemes.class.getResourceAsStream("/assets/" + name);
            }
            if (is == null) {
                throw new IOException("theme resource not found: " + source);
            }
            return is;
        }

        @Override
        public XmlRenderThemeMenuCallback getMenuCallback() {
            return menuCallback;
        }

        @Override
        public String getRelativePathPrefix() {
            return base.getRelativePathPrefix();
        }

        @Override
        public XmlThemeResourceProvider getResourceProvider() {
            return this;
        }

        @Override
        public boolean isMapsforgeTheme() {
            return mapsforgeTheme;
        }

        @Override
        public void setMapsforgeTheme(boolean mapsforgeTheme) {
            this.mapsforgeTheme = mapsforgeTheme;
        }

        @Override
        public void setMenuCallback(XmlRenderThemeMenuCallback menuCallback) {
            this.menuCallback = menuCallback;
        }

        @Override
        public void setResourceProvider(XmlThemeResourceProvider resourceProvider) {
        }

        @Override
        public boolean equals(Object o) {
            // Two themes are equal when they read the same file with the same edits in the same
            // order, as with two getMvtTheme calls given the same flags.
            return o instanceof EditedTheme && ((EditedTheme) o).path.equals(path)
                    && ((EditedTheme) o).replacements.toString().equals(replacements.toString());
        }

        @Override
        public int hashCode() {
            return path.hashCode() * 31 + replacements.toString().hashCode();
        }
    }
}
