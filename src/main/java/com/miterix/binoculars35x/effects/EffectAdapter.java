/*
 * List adapter that draws each effect of an EffectProvider as one uppercased text row, and styles
 * the row at the provider's selected index differently from the rest. Rows are recycled through a
 * ViewHolder stored in the view's tag, so each row looks up its text view only once.
 */
package com.miterix.binoculars35x.effects;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miterix.binoculars35x.R;
import com.miterix.binoculars35x.widgets.TypefaceCache;

class EffectAdapter extends ArrayAdapter<EffectItem> {
    private final EffectProvider effectProvider;
    private final LayoutInflater inflater;

    private static class ViewHolder {
        TextView titleView;

        private ViewHolder() {
        }
    }

    EffectAdapter(Context context, EffectProvider effectProvider) {
        // The provider's item list goes to ArrayAdapter, so getItem(position) reads the same items
        // that the dialog's click handler indexes.
        super(context, R.layout.row_effect, effectProvider.getItems());
        this.effectProvider = effectProvider;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its text view cached in the tag; recycled rows reuse the
        // cached holder and skip findViewById.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.row_effect, parent, false);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.titleTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EffectItem item = getItem(position);
        // toUpperCase uses the default locale.
        holder.titleView.setText(item.getTitle().toUpperCase());
        // the selected effect is shown white and bold
        holder.titleView.setTextColor(position == this.effectProvider.getSelectedIndex() ? Color.WHITE : 0xffc9c9c9);
        // Fonts come from TypefaceCache by name, taken from string resources. The selection is
        // read at draw time, so a change in the provider appears once the rows are redrawn.
        holder.titleView.setTypeface(position == this.effectProvider.getSelectedIndex() ? TypefaceCache.get(convertView.getContext(), convertView.getContext().getString(R.string.font_arial_bold)) : TypefaceCache.get(convertView.getContext(), convertView.getContext().getString(R.string.font_arial_reg)));
        return convertView;
    }
}
