/*
 * Builds an effect list in code and places it inside a caller's container instead of a real
 * dialog. A tap reports the chosen EffectItem to the listener and then clears the container, which
 * removes the list.
 */
package com.miterix.binoculars35x.effects;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miterix.binoculars35x.NVApplication;

public class EffectListDialog {
    private EffectSelectedListener listener;

    public interface EffectSelectedListener {
        void onEffectSelected(EffectItem effectItem);
    }

    // converts dp to pixels using the horizontal screen density
    public int dpToPx(int dp) {
        // Example: with an xdpi of 320, 8 dp gives 8 * 2 = 16 px; the result is rounded to the
        // nearest pixel.
        return Math.round(dp * (NVApplication.getInstance().getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    public void setListener(EffectSelectedListener listener) {
        this.listener = listener;
    }

    public void showEffectList(final ViewGroup viewGroup, final EffectProvider effectProvider) {
        // The views are created with the application context from NVApplication, not with an
        // activity.
        ListView listView = new ListView(NVApplication.getInstance());
        listView.setDivider(new ColorDrawable(0xff999999));
        listView.setDividerHeight(dpToPx(1));
        listView.setBackgroundColor(0xe03e4141);
        listView.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        listView.setAdapter(new EffectAdapter(NVApplication.getInstance(), effectProvider));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With no listener set, a tap still closes the list.
                if (EffectListDialog.this.listener != null) {
                    EffectListDialog.this.listener.onEffectSelected(effectProvider.getItems().get(position));
                }
                // This removes every child of viewGroup, not only the list, so anything else in
                // the container goes as well.
                viewGroup.removeAllViews();
            }
        });
        viewGroup.addView(listView);
    }
}
