/*
 * Lists subtitle text sizes as rows in the item_link layout, each value followed by "sp". getView
 * recycles rows through a holder kept in the view tag. getItem, getCount and getItemId all read
 * the list passed to the constructor, and the id returned is the position.
 */
package com.veldalio.lithiumplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldalio.lithiumplayer.R;

import java.util.ArrayList;

public class SubtitleSizeAdapter extends ArrayAdapter<String> {
    private ArrayList<String> subSize;
    private LayoutInflater layoutInflater;
    private int pos = 0;

    public SubtitleSizeAdapter(ArrayList<String> sizes, Context context) {
        super(context, 0, sizes);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subSize = sizes;
    }

    public void setPosSelect(int position) {
        this.pos = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubSizeViewHolder sizeViewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_link, parent, false);
            sizeViewHolder = new SubSizeViewHolder(convertView);
            convertView.setTag(sizeViewHolder);
        } else {
            sizeViewHolder = (SubSizeViewHolder) convertView.getTag();
        }
        String size = subSize.get(position);

        // A stored value "20" is displayed as "20sp", while getItem still returns the bare "20",
        // so callers get the number text without the unit.
        sizeViewHolder.tvHost.setText(size + "sp");
        return convertView;
    }

    @Override
    public String getItem(int position) {
        return subSize.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return subSize == null ? 0 : subSize.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class SubSizeViewHolder {
        private TextView tvHost;

        public SubSizeViewHolder(View convertView) {
            tvHost = convertView.findViewById(R.id.host);
        }
    }
}
