/*
 * Fills a ListView-style list with one row per VideoFolder, showing its name, its path and how
 * many videos it holds. Rows are recycled: getView inflates item_file_list only when no
 * convertView is given, and otherwise reuses the ViewHolder stored in the view's tag. getCount
 * reads the size of the list passed to the constructor.
 */
package com.veldalio.lithiumplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.model.VideoFolder;

import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter<VideoFolder> {

    private ArrayList<VideoFolder> files;
    private LayoutInflater layoutInflater;
    private Context context;
    private int spanCount = 1;

    public FileAdapter(Context context, ArrayList<VideoFolder> files) {
        // No list is passed to ArrayAdapter, so the row count comes from the overridden getCount
        // over files, not from the superclass.
        super(context, 0);

        this.files = files;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        VideoFolder videoFolder = files.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_file_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The holder is kept in the tag so that later calls with this recycled view skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(videoFolder.getNameFolder());
        viewHolder.tvPath.setText(videoFolder.getPathFolder());


        // A folder with a null video list hides the count. A list of 3 videos shows "3 video", and
        // an empty list shows "0 video".
        if (videoFolder.getVideos() != null) {
            viewHolder.tvCountFile.setVisibility(View.VISIBLE);
            viewHolder.tvCountFile.setText(videoFolder.getVideos().size() + " video");
        } else
            viewHolder.tvCountFile.setVisibility(View.GONE);

        return convertView;
    }

    private static class ViewHolder {
        private TextView tvPath;
        private TextView tvName;
        private TextView tvCountFile;
        private TextView tvSize;

        public ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvNameFile);
            tvCountFile = view.findViewById(R.id.tvCount);
            tvSize = view.findViewById(R.id.tvSize);
            tvPath = view.findViewById(R.id.tvPath);
        }
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }
}
