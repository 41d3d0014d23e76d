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
    public int dpToPx(int i) {
        return Math.round(((float) i) * (NVApplication.getInstance().getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    public void setListener(EffectSelectedListener listener2) {
        this.listener = listener2;
    }

    public void showEffectList(final ViewGroup viewGroup, final EffectProvider effectProvider2) {
        ListView listView = new ListView(NVApplication.getInstance());
        listView.setDivider(new ColorDrawable(-6710887));
        listView.setDividerHeight(dpToPx(1));
        listView.setBackgroundColor(-532790975);
        listView.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        listView.setAdapter(new EffectAdapter(NVApplication.getInstance(), effectProvider2));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (EffectListDialog.this.listener != null) {
                    EffectListDialog.this.listener.onEffectSelected((EffectItem) effectProvider2.getItems().get(i));
                }
                viewGroup.removeAllViews();
            }
        });
        viewGroup.addView(listView);
    }
}
