/*
 * Binds VideoFolder entries to a RecyclerView as either a list or a grid, chosen by spanCount.
 * spanCount picks the layout in onCreateViewHolder and decides in onBindViewHolder whether the
 * path is shown. It is also returned as the view type, so holders of one layout are not reused for
 * the other. Tapping a row passes its position to the OnItemClickFolder set through
 * setOnItemClickFolder.
 */
package com.veldalio.lithiumplayer.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.callback.OnItemClickFolder;
import com.veldalio.lithiumplayer.model.VideoFolder;

import java.util.ArrayList;

public class FileAdapterRc extends RecyclerView.Adapter<FileAdapterRc.FileViewHolder> {

    private ArrayList<VideoFolder> files;
    private OnItemClickFolder onItemClickFolder;
    private int spanCount = 1;

    public FileAdapterRc(ArrayList<VideoFolder> files) {
        this.files = files;
    }

    public void setOnItemClickFolder(OnItemClickFolder onItemClickFolder) {
        this.onItemClickFolder = onItemClickFolder;
    }

    /**
     * Changing the count changes the view type of every row; rows already on screen only take the
     * new layout once the RecyclerView rebinds them.
     */
    public void setSpanCount(int count) {
        spanCount = count;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A span count of 1 inflates item_file_list; any other value, such as 2 or 3, inflates
        // item_file.
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(spanCount == 1 ? R.layout.item_file_list : R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        VideoFolder videoFolder = files.get(position);
        viewHolder.tvName.setText(videoFolder.getNameFolder());

        // Grid cells hide the folder path; only the single-column list shows it.
        if (spanCount != 1) {
            viewHolder.tvPath.setVisibility(View.GONE);
        } else {
            viewHolder.tvPath.setVisibility(View.VISIBLE);
            viewHolder.tvPath.setText(videoFolder.getPathFolder());
        }

        if (videoFolder.getVideos() != null) {
            viewHolder.tvCountFile.setVisibility(View.VISIBLE);
            viewHolder.tvCountFile.setText(videoFolder.getVideos().size() + " video");
        } else {
            viewHolder.tvCountFile.setVisibility(View.GONE);
        }

        // The listener captures the position given at bind time, which is why the lint check is
        // suppressed on the parameter. setOnItemClickFolder must have been called before a row is
        // tapped, because the listener calls it without a null check.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickFolder.onItemClick(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    // The span count doubles as view type so list and grid layouts are not recycled into each other
    @Override
    public int getItemViewType(int position) {
        return spanCount;
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPath;
        private TextView tvName;
        private TextView tvCountFile;
        private TextView tvSize;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvNameFile);
            tvCountFile = itemView.findViewById(R.id.tvCount);
            tvSize = itemView.findViewById(R.id.tvSize);
            tvPath = itemView.findViewById(R.id.tvPath);
        }
    }
}
