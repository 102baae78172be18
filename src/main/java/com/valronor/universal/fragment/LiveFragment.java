/*
 * Fragment that inflates its layout and places a video fragment and a member fragment into two
 * containers through its child fragment manager.
 */
package com.valronor.universal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valronor.universal.R;

/**
 * 直播 tab: holds the course intro video (VideoWithSrtFragment) above the member benefits (MemberFragment).
 */
public class LiveFragment extends Fragment {

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        //恢复时子页面由管理器自己重建
        if (savedInstanceState == null) {
            // Adding these again on restore would put duplicates into the same containers.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.live_video, VideoWithSrtFragment.newInstance())
                    .add(R.id.live_member, MemberFragment.newInstance())
                    .commit();
        }
        return view;
    }
}
