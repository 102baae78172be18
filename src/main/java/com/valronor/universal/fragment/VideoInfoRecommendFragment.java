/*
 * Fragment that receives one JSON string through its arguments and keeps it in onCreate.
 * onCreateView parses it with Gson into a VideoInfoBean, whose title, publisher title and time
 * fill three text views.
 */
package com.valronor.universal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.valronor.universal.R;
import com.valronor.universal.model.VideoInfoBean;

/**
 * 视频详情的简介标签: title, author and time of the video whose VIDEO type-5 JSON it is given.
 */
public class VideoInfoRecommendFragment extends Fragment {

    /**
     * newInstance writes this key and onCreate reads it back, also after recreation, since the
     * arguments bundle is kept.
     */
    private static final String ARG_SHOW_TEXT = "VideoInfoRecommendFragment";
    private String videoInfo;

    public static VideoInfoRecommendFragment newInstance(String videoInfo) {
        VideoInfoRecommendFragment fragment = new VideoInfoRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SHOW_TEXT, videoInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoInfo = getArguments().getString(ARG_SHOW_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_info_recommend, container, false);
        // Parsing runs each time the view is created; a null string makes fromJson return null, so
        // the lookups below throw NullPointerException.
        VideoInfoBean bean = new Gson().fromJson(videoInfo, VideoInfoBean.class);
        ((TextView) view.findViewById(R.id.video_info_recommend_title)).setText(bean.getTitle());
        ((TextView) view.findViewById(R.id.video_info_recommend_user)).setText("发布人：" + bean.getUser().getTitle());
        ((TextView) view.findViewById(R.id.video_info_recommend_time)).setText("发布时间：" + bean.getTime());
        return view;
    }
}
