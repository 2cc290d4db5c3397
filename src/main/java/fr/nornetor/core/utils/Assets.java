package fr.nornetor.core.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's assets (src/main/assets).
 */
public class Assets {

    /** The whole asset at that path as UTF-8 text */
    public static String getAsString(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
