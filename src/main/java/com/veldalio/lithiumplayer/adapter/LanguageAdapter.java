/*
 * Lists language names as text rows, drawing the row at posSelected in the accent colour and all
 * others in white. getView recycles item_language rows through a holder kept in the view tag.
 * getItem, getCount and getItemId all index into the list passed to the constructor, and an item's
 * id equals its position.
 */
package com.veldalio.lithiumplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldalio.lithiumplayer.R;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter<String> {

    private ArrayList<String> languages;
    private LayoutInflater layoutInflater;
    /**
     * -1 matches no row, so nothing is highlighted until setPosSelect supplies a real index.
     */
    private int posSelected = -1;
    private Context context;

    public LanguageAdapter(ArrayList<String> languages, Context context) {
        super(context, 0, languages);
        this.context = context;
        this.languages = languages;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This only stores the index; the highlight appears when getView next runs for the affected
     * rows.
     */
    public void setPosSelect(int position) {
        posSelected = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageViewHolder languageViewHolder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_language, parent, false);
            languageViewHolder = new LanguageViewHolder(convertView);
            convertView.setTag(languageViewHolder);
        } else {
            languageViewHolder = (LanguageViewHolder) convertView.getTag();
        }
        String language = languages.get(position);
        // The colour is set in both branches because a recycled view may still carry the accent
        // colour from a row that was selected before.
        if (posSelected == position) {
            languageViewHolder.tvHost.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            languageViewHolder.tvHost.setTextColor(Color.WHITE);
        }
        languageViewHolder.tvHost.setText(language);


        return convertView;
    }

    @Override
    public String getItem(int position) {
        return languages.get(position);
    }

    @Override
    public int getCount() {
        return languages == null ? 0 : languages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class LanguageViewHolder {
        private TextView tvHost;

        public LanguageViewHolder(View convertView) {
            tvHost = convertView.findViewById(R.id.host);
        }
    }
}
