/*
 * Keeps the Context handed to onAttach in mContext so subclasses can use it after the fragment is
 * attached.
 */
package com.veldalio.lithiumplayer.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

}
