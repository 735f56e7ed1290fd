/*
 * Shows text entries in a RecyclerView, each followed by "sp", and highlights the entry at pos.
 * Each holder gets a callback that passes the tapped position on to the
 * SettingActivity.OnclickItem given to the constructor. onBindViewHolder stores the bound position
 * in the holder so a tap reports the right row after recycling. setPosSelect only records the
 * index, and rows change colour when they are rebound.
 */
package com.veldalio.lithiumplayer.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.activity.SettingActivity;

import java.util.ArrayList;

public class StringAdapter extends RecyclerView.Adapter<StringAdapter.StringViewHolder> {
    private ArrayList<String> listItems = new ArrayList<>();
    private SettingActivity.OnclickItem onclickItem;
    /**
     * Defaults to 0, so the first entry is highlighted until setPosSelect is called.
     */
    private int pos = 0;

    public StringAdapter(ArrayList<String> listItems, SettingActivity.OnclickItem onclickItem) {
        this.listItems = listItems;
        this.onclickItem = onclickItem;
    }

    public void setPosSelect(int position) {
        pos = position;
    }

    @NonNull
    @Override
    public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        StringViewHolder viewHolder = new StringViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_link, parent, false), new OnClickItemCallback() {
            @Override
            public void onItemClickCallback(int pos) {
                // The parameter pos hides the adapter field of the same name, so this forwards the
                // tapped row, not the selected one.
                onclickItem.onClickItem(pos);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StringViewHolder holder, int position) {
        // An entry "16" is shown as "16sp"; the list holds only the number text.
        holder.tvHost.setText(listItems.get(position) + "sp");
        // The selected row is shown in the accent colour, the others in black.
        if (position == pos) {
            holder.tvHost.setTextColor(holder.tvHost.getResources().getColor(R.color.colorAccent));
        } else {
            holder.tvHost.setTextColor(Color.BLACK);
        }
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public interface OnClickItemCallback {
        void onItemClickCallback(int pos);
    }

    static class StringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvHost;
        private int position;
        private OnClickItemCallback onClickItemCallback;

        public StringViewHolder(@NonNull View itemView, OnClickItemCallback onClickItemCallback) {
            super(itemView);
            tvHost = itemView.findViewById(R.id.host);
            this.onClickItemCallback = onClickItemCallback;
            // The whole row view receives taps, not a single child view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onClickItemCallback.onItemClickCallback(position);
        }
    }
}
