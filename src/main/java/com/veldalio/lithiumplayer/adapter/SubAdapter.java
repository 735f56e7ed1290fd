/*
 * Lists Subtitles entries in item_language rows, labelling each with its source in brackets
 * followed by its name. getView recycles rows through a holder stored in the view tag. getItem,
 * getCount and getItemId index into the list given to the constructor, and the id is the position.
 */
package com.veldalio.lithiumplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.model.Subtitles;

import java.util.ArrayList;

public class SubAdapter extends ArrayAdapter<Subtitles> {

    private ArrayList<Subtitles> mSubtitles;
    private LayoutInflater layoutInflater;

    private int pos = 0;


    public SubAdapter(ArrayList<Subtitles> subtitles, Context context) {
        super(context, 0, subtitles);
        mSubtitles = subtitles;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPosSelect(int position) {
        this.pos = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubViewHolder subViewHolder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_language, parent, false);
            subViewHolder = new SubViewHolder(convertView);
            convertView.setTag(subViewHolder);
        } else {
            subViewHolder = (SubViewHolder) convertView.getTag();
        }
        Subtitles subtitles = mSubtitles.get(position);

        // A subtitle with source "A" and name "B" is shown as "[A] B"; string concatenation turns
        // a null source or name into the text "null".
        subViewHolder.tvHost.setText("[" + subtitles.getSources() + "] " + subtitles.getName());

        return convertView;
    }

    @Override
    public Subtitles getItem(int position) {
        return mSubtitles.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return mSubtitles == null ? 0 : mSubtitles.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private static class SubViewHolder {
        public TextView tvHost;
        public ImageView imgFocus;

        private SubViewHolder(View viewItem) {
            tvHost = viewItem.findViewById(R.id.host);
            imgFocus = viewItem.findViewById(R.id.imgFocus);
        }
    }
}
