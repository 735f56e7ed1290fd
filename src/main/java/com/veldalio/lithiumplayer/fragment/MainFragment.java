/*
 * Lists video folders in a RecyclerView, either as a one-column list or as a grid, chosen by the
 * boolean "view_type_my_video" kept in TinyDB. On view creation it builds the adapter over the
 * shared folders list, sets the layout manager and asks MainActivity for storage permissions.
 * getAllMedia runs GetVideoFolderTask on the thread pool; its callback refills folders and shows
 * the list, or shows the empty text on error. Tapping a folder opens DetailFolderActivity with
 * request code 10, and on return the layout is rebuilt if the stored flag no longer matches the
 * field.
 */
package com.veldalio.lithiumplayer.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.activity.DetailFolderActivity;
import com.veldalio.lithiumplayer.activity.MainActivity;
import com.veldalio.lithiumplayer.adapter.FileAdapterRc;
import com.veldalio.lithiumplayer.callback.GetVideoFolderCallback;
import com.veldalio.lithiumplayer.callback.OnItemClickFolder;
import com.veldalio.lithiumplayer.model.VideoFolder;
import com.veldalio.lithiumplayer.task.GetVideoFolderTask;
import com.veldalio.lithiumplayer.util.TinyDB;

import java.util.ArrayList;

public class MainFragment extends BaseFragment {

    /**
     * Mirrors the stored flag: true means one column per row; createView overwrites this initial
     * value.
     */
    boolean isProductViewAsList = true;
    private FileAdapterRc fileAdapter;
    /**
     * Held so a running scan can be cancelled when a new one starts or the view is destroyed.
     */
    private GetVideoFolderTask getVideoTask;
    /**
     * The same list instance is given to the adapter, so the scan callback must change it in place
     * rather than replace it.
     */
    private ArrayList<VideoFolder> folders;
    private GridLayoutManager gridLayoutManager;
    private TinyDB tinyDB;
    private RecyclerView rcListView;
    private TextView tvEmpty;

    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a scan still in flight once the view is torn down; passing true lets its worker
        // thread be interrupted.
        if (getVideoTask != null) {
            getVideoTask.cancel(true);
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);
        initView(view);
        return view;
    }

    /**
     * Order matters: createView sets the adapter that setupRecyclerView's layout and getAllMedia's
     * callbacks use; tinyDB must exist first.
     */
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        tinyDB = new TinyDB(getActivity());
        createView();
        setupRecyclerView();
        createData();
    }

    private void createData() {
        // Request code 102 asks for read and write storage access together, and only when the host
        // is a live MainActivity.
        if (getActivity() != null && !getActivity().isFinishing() && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).checkPermissionUpdate(102, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void setupRecyclerView() {
        // The span comes from the stored flag: true gives 1, false gives the number_column_folder
        // resource value.
        isProductViewAsList = tinyDB.getBoolean("view_type_my_video");
        gridLayoutManager = new GridLayoutManager(getActivity(), isProductViewAsList ? 1 : getResources().getInteger(R.integer.number_column_folder));
        rcListView.setLayoutManager(gridLayoutManager);
        // Item count changes with each scan, so the RecyclerView size is not treated as fixed.
        rcListView.setHasFixedSize(false);
    }


    public void getAllMedia() {
        // Cancelling the previous task keeps two scans from both writing into folders.
        if (getVideoTask != null)
            getVideoTask.cancel(true);

        getVideoTask = new GetVideoFolderTask(getActivity(), new GetVideoFolderCallback() {
            @Override
            public void getVideoFolderSuccess(ArrayList<VideoFolder> folderArrayList) {
                tvEmpty.setVisibility(View.GONE);
                rcListView.setVisibility(View.VISIBLE);
                // Clearing and refilling keeps the adapter's list reference valid;
                // notifyDataSetChanged then rebinds every row.
                folders.clear();
                folders.addAll(folderArrayList);
                fileAdapter.notifyDataSetChanged();
            }

            @Override
            public void getVideoFolderError() {
                // On error the list is hidden behind the empty-state text, while folders keeps
                // whatever it held before.
                rcListView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }
        });

        // THREAD_POOL_EXECUTOR lets the scan run in parallel rather than wait on AsyncTask's
        // default serial executor.
        getVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initView(View view) {
        // folders must exist here, before createView hands it to the adapter.
        folders = new ArrayList<>();
        rcListView = view.findViewById(R.id.lvVideo);
        tvEmpty = view.findViewById(R.id.tvEmpty);
    }


    /**
     * Stores the choice but does not relayout; changeType later reads the flag back from TinyDB.
     */
    public void setProductViewAsList(boolean isProductViewAsList) {
        this.isProductViewAsList = isProductViewAsList;
        tinyDB.putBoolean("view_type_my_video", isProductViewAsList);
    }

    /**
     * With number_column_folder of 3, a stored true gives span 1 and false gives 3; the layout
     * manager and adapter get the same count, then all items rebind.
     */
    public void changeType() {
        int spanCount = getResources().getInteger(R.integer.number_column_folder);
        isProductViewAsList = tinyDB.getBoolean("view_type_my_video");
        if (isProductViewAsList) spanCount = 1;

        gridLayoutManager.setSpanCount(spanCount);
        fileAdapter.setSpanCount(spanCount);
        fileAdapter.notifyItemRangeChanged(0, fileAdapter.getItemCount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Canceled or failed returns are ignored.
        if (resultCode == Activity.RESULT_OK) {
            boolean isViewTypeList = tinyDB.getBoolean("view_type_my_video");
            // Code 10 is the folder-detail request; the layout only changes when the stored flag
            // differs from the field, such as field true but stored false, which switches to a
            // grid.
            if (requestCode == 10 && isViewTypeList != isProductViewAsList) {
                changeType();
                if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                    ((MainActivity) getActivity()).changeViewTypeIcon();
                }
            }

        }
    }

    private void createView() {
        fileAdapter = new FileAdapterRc(folders);
        int colum = getResources().getInteger(R.integer.number_column_folder);
        // The assignment inside the condition both updates the field and tests it: a stored true
        // sets colum to 1.
        if (isProductViewAsList = tinyDB.getBoolean("view_type_my_video")) colum = 1;
        fileAdapter.setSpanCount(colum);
        fileAdapter.setOnItemClickFolder(new OnItemClickFolder() {
            @Override
            public void onItemClick(int position) {
                // mContext is the context BaseFragment saved in onAttach.
                Intent intent = new Intent(mContext, DetailFolderActivity.class);
                intent.putExtra("item", folders.get(position).getPathFolder());
                intent.putExtra("name", folders.get(position).getNameFolder());
                // Request code 10 is matched in onActivityResult to check for a layout change.
                startActivityForResult(intent, 10);
            }
        });
        rcListView.setAdapter(fileAdapter);
    }
}
