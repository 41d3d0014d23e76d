/*
 * Pairs the effect list with the selected position; both are stored as given, so the list isn't
 * copied and the index isn't checked against its size.
 */
package com.miterix.binoculars35x.effects;

import java.util.List;

/** The entries of the effect list and the index of the selected one. */
public class EffectProvider {
    private final List<EffectItem> items;
    private final int selectedIndex;

    public EffectProvider(List<EffectItem> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public List<EffectItem> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
