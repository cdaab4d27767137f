/*
 * Supplies the list rows for Effect items. Each row shows an effect's name in the top text, its
 * description in the bottom text, and its drawable id as the icon background.
 */
package com.fentatix.campro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class effectAdapter extends ArrayAdapter<Effect> {

    /**
     * The same list object is handed to super, so items added through the adapter's add also land
     * here, and getView reads them by position.
     */
    private ArrayList<Effect> items;
    public effectAdapter (Context context, int textViewResourceId, ArrayList<Effect> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// A fresh row is inflated on every call and convertView is never reused.
    	View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row, null);
        ViewHolder holder = new ViewHolder();
        holder.text = (TextView) v.findViewById(R.id.toptext);
        holder.desc = (TextView) v.findViewById(R.id.bottomtext);
        holder.icon = (ImageView) v.findViewById(R.id.icon);
        
        v.setTag(holder);
        
        holder.text.setText(items.get(position).getEffectName());
        holder.desc.setText(items.get(position).getEffectDesc());
        holder.icon.setBackgroundResource(items.get(position).getEffectImage());
        return v;
    }
    static class ViewHolder {
      TextView text;
      TextView desc;
      ImageView icon;
    }
}
