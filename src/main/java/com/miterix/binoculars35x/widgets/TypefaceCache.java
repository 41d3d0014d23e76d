/*
 * Maps an asset path to its Typeface in a static map that only grows; get is synchronized, so two
 * threads asking for a new name don't both load it.
 */
package com.miterix.binoculars35x.widgets;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Fonts from the assets, each loaded once. */
public final class TypefaceCache {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypefaceCache() {
    }

    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = CACHE.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            CACHE.put(name, typeface);
        }
        return typeface;
    }
}
