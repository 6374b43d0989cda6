package common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from the assets, by the path kept in a string resource; each is loaded once. */
public class FontLoader {
    /**
     * Keyed by asset path and kept for the life of the process.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Synchronized so two threads do not load the same typeface twice.
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            // A missing asset makes createFromAsset throw, and nothing is cached.
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
