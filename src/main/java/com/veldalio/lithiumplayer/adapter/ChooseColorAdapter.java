/*
 * Shows a list of colour swatches built from colour strings and marks one position with a check
 * image. onCreateViewHolder gives each holder a callback that redraws the row at posSelected and
 * then passes the tapped position to the OnClickItemColor given to the constructor.
 * onBindViewHolder paints the swatch, shows the check only on the row equal to posSelected, and
 * stores the row position in the holder so a tap can report it. Which row is checked changes only
 * through setPosSelected.
 */
package com.veldalio.lithiumplayer.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.callback.OnClickItemColor;

import java.util.ArrayList;

public class ChooseColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> arrayList;
    /**
     * Index of the row that shows the check image; it is 0 by default, so the first swatch is
     * checked until setPosSelected is called.
     */
    private int posSelected = 0;
    private OnClickItemColor onclickItemcolor;

    public void setPosSelected(int posSelected) {
        this.posSelected = posSelected;
    }

    public ChooseColorAdapter(ArrayList<String> arr, OnClickItemColor onclickItemcolor) {
        this.arrayList = arr;
        this.onclickItemcolor = onclickItemcolor;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ChooseColorViewHolder  chooseColorViewHolder= new ChooseColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false), new OnItemClickColor() {
            @Override
            public void onItemColorClick(int pos) {
                // Rebinds the row at posSelected before the outer callback runs; this callback
                // does not itself change posSelected.
                notifyItemChanged(posSelected);
                onclickItemcolor.onclickItemColor(pos);
            }
        });

        return chooseColorViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChooseColorViewHolder colorViewHolder = (ChooseColorViewHolder) holder;
        // Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
        // for a string it cannot parse, so every list entry must be a valid colour string.
        colorViewHolder.imgColor.setBackgroundColor(Color.parseColor(arrayList.get(position)));

        if (position == posSelected) {
            colorViewHolder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            colorViewHolder.imgCheck.setVisibility(View.GONE);
        }
        // Saved so the holder's click handler reports the position it was most recently bound to,
        // since holders are reused for different rows.
        colorViewHolder.position = position;
    }

    @Override
    public int getItemCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    public interface OnItemClickColor {
        void onItemColorClick(int pos);
    }

    static class ChooseColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgColor;
        private ImageView imgFocus;
        private ImageView imgCheck;
        private int position;
        private OnItemClickColor onItemClickColor;

        public ChooseColorViewHolder(View itemView, OnItemClickColor onItemClickColor) {
            super(itemView);

            imgColor = itemView.findViewById(R.id.imgColor);
            imgFocus = itemView.findViewById(R.id.imgFocus);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            this.onItemClickColor = onItemClickColor;

            // Only taps on the imgFocus view trigger the callback, not taps elsewhere in the row.
            imgFocus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickColor.onItemColorClick(position);
        }
    }
}
