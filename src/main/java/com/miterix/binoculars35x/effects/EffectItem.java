/*
 * A fixed pair of effect key and display title; EffectProvider holds a list of these.
 */
package com.miterix.binoculars35x.effects;

/** One entry of the effect list: the camera's key and the title shown for it. */
public class EffectItem {
    private final String key;
    private final String title;

    public EffectItem(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
