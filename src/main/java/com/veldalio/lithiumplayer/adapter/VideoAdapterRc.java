/*
 * Binds Video entries to a RecyclerView as a list or a grid, chosen by spanCount, which also
 * serves as the view type. Each bind sets the selected or normal background, the thumbnail, name,
 * resolution, duration card and progress bar. It also attaches three listeners that pass the bound
 * position to the DetailFolderActivity.OnItemClickInfo: a plain click, a click on the info icon,
 * and a long click.
 */
package com.veldalio.lithiumplayer.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.activity.DetailFolderActivity;
import com.veldalio.lithiumplayer.model.Video;

import java.util.ArrayList;

public class VideoAdapterRc extends RecyclerView.Adapter<VideoAdapterRc.VideoViewHolder> {
    private ArrayList<Video> videos;
    private DetailFolderActivity.OnItemClickInfo onItemClickInfo;

    /**
     * Starts at 0, which is not 1, so rows use the grid layout until setSpanCount(1) is called.
     */
    private int spanCount;

    public void setSpanCount(int count) {
        this.spanCount = count;
    }

    public VideoAdapterRc(ArrayList<Video> videos, DetailFolderActivity.OnItemClickInfo onItemClickInfo) {
        this.onItemClickInfo = onItemClickInfo;
        this.videos = videos;
    }


    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A span count of 1 inflates item_video; any other value, 0 included, inflates
        // item_video_grid. The view is inflated with no parent.
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(spanCount == 1 ? R.layout.item_video : R.layout.item_video_grid, null));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder videoViewHolder, @SuppressLint("RecyclerView") final int position) {
        Video video = videos.get(position);
        // Inside this adapter, videoViewHolder.itemView resolves to the holder's own field, the
        // child view with id itemview, which hides the inherited root view field. The backgrounds
        // and listeners set below therefore go on that child view.
        if (video.isSelected())
            videoViewHolder.itemView.setBackgroundResource(R.color.color_selected);
        else
            videoViewHolder.itemView.setBackgroundResource(R.drawable.search_focus);


        videoViewHolder.tvName.setText(video.getName());
        videoViewHolder.imgThumb.setImageBitmap(video.getThumb());
        videoViewHolder.tvCountFile.setVisibility(View.GONE);
        videoViewHolder.tvResolution.setText(video.getResolution());
        videoViewHolder.imgInfo.setVisibility(View.VISIBLE);

        // TextUtils.isEmpty is true for both null and "", so a video without a duration hides the
        // whole duration card rather than showing blank text.
        if (!TextUtils.isEmpty(video.getTime())) {
            videoViewHolder.cvDuration.setVisibility(View.VISIBLE);
            videoViewHolder.tvDuration.setText(video.getTime());
        } else videoViewHolder.cvDuration.setVisibility(View.GONE);

        // Only a positive percent shows the bar: 75 shows it at 75, and 0 hides it.
        if (video.getPercent() > 0) {
            videoViewHolder.prPercent.setVisibility(View.VISIBLE);
            videoViewHolder.prPercent.setProgress(video.getPercent());
        } else
            videoViewHolder.prPercent.setVisibility(View.GONE);


        // Listeners are replaced on every bind, so a recycled holder always reports the position
        // it was last bound to.
        videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickInfo.onItemClick(position);
            }
        });
        videoViewHolder.imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickInfo.onItemClickInfo(position, videoViewHolder.imgInfo);
            }
        });

        // Returning true consumes the long press, so the plain click listener does not also fire
        // for it.
        videoViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemClickInfo.onItemLongClick(position);
                return true;
            }
        });
    }

    // The span count doubles as view type so list and grid layouts are not recycled into each other
    @Override
    public int getItemViewType(int position) {
        return spanCount;
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgThumb, imgInfo;
        private View itemView;
        private TextView tvName;
        private TextView tvCountFile;
        private TextView tvResolution;
        private TextView tvDuration;
        private ProgressBar prPercent;
        private CardView cvDuration;

        public VideoViewHolder(@NonNull View itemView1) {
            super(itemView1);
            tvName = itemView1.findViewById(R.id.tvNameFile);
            tvCountFile = itemView1.findViewById(R.id.tvCountFile);
            imgThumb = itemView1.findViewById(R.id.imgVideo);
            imgInfo = itemView1.findViewById(R.id.imgInfo);
            prPercent = itemView1.findViewById(R.id.prPercent);
            tvResolution = itemView1.findViewById(R.id.tvResolution);
            tvDuration = itemView1.findViewById(R.id.tvDuration);
            cvDuration = itemView1.findViewById(R.id.cvDuration);
            itemView = itemView1.findViewById(R.id.itemview);
        }
    }
}
