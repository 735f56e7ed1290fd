/*
 * Shows Video entries in a ListView-style list, with a thumbnail, name, resolution, duration, a
 * watched-progress bar and an info icon for each. getView recycles item_video rows through a
 * holder in the view tag and gives selected videos a highlight background. Taps on the info icon
 * go to the DetailFolderActivity.OnItemClickInfo given to the constructor, together with the row
 * position and the icon view. getCount reads the row count from the constructor's list.
 */
package com.veldalio.lithiumplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.activity.DetailFolderActivity;
import com.veldalio.lithiumplayer.model.Video;

import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<Video> {
    private ArrayList<Video> videos = null;
    private LayoutInflater layoutInflater;
    private DetailFolderActivity.OnItemClickInfo onItemClickInfo;

    public VideoAdapter(Context context, ArrayList<Video> videos, RequestManager requestManager, DetailFolderActivity.OnItemClickInfo onItemClickInfo) {
        // No list is passed to ArrayAdapter; the overridden getCount over videos sets the row
        // count instead.
        super(context, 0);
        this.onItemClickInfo = onItemClickInfo;
        this.videos = videos;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final Video video = videos.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_video, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the background, so a recycled row that was selected before does not
        // keep the highlight.
        if (video.isSelected()) {
            convertView.setBackgroundResource(R.color.color_selected);
        } else
            convertView.setBackgroundColor(Color.TRANSPARENT);

        viewHolder.tvName.setText(video.getName());
        viewHolder.imgThumb.setImageBitmap(video.getThumb());
        // The file count label is always hidden in video rows.
        viewHolder.tvCountFile.setVisibility(View.GONE);
        viewHolder.tvResolution.setText(video.getResolution());
        viewHolder.imgInfo.setVisibility(View.VISIBLE);
        viewHolder.tvDuration.setText(video.getTime());
        // A percent of 0 or less hides the bar. A percent of 40 shows it with progress set to 40,
        // measured against the bar's maximum from the layout.
        if (video.getPercent() > 0) {
            viewHolder.prPercent.setVisibility(View.VISIBLE);
            viewHolder.prPercent.setProgress(video.getPercent());
        } else
            viewHolder.prPercent.setVisibility(View.GONE);


        // Each bind replaces the old listener, so a recycled icon reports the position of the row
        // it now shows; the icon view itself is passed along with the position.
        viewHolder.imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickInfo.onItemClickInfo(position, viewHolder.imgInfo);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private ImageView imgThumb, imgInfo;
        private View itemView;
        private TextView tvName;
        private TextView tvCountFile;
        private TextView tvResolution;
        private TextView tvDuration;
        private ProgressBar prPercent;

        public ViewHolder(View convertView) {
            tvName = convertView.findViewById(R.id.tvNameFile);
            tvCountFile = convertView.findViewById(R.id.tvCountFile);
            imgThumb = convertView.findViewById(R.id.imgVideo);
            imgInfo = convertView.findViewById(R.id.imgInfo);
            prPercent = convertView.findViewById(R.id.prPercent);
            tvResolution = convertView.findViewById(R.id.tvResolution);
            tvDuration = convertView.findViewById(R.id.tvDuration);
            itemView = convertView.findViewById(R.id.itemview);
        }
    }


}
