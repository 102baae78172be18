/*
 * Shows a single header line counting the recommended collections. newInstance stores the list in
 * the arguments as a Serializable, so the list passed in must be Serializable or the cast throws;
 * onCreate reads it back. onCreateView renders only the count, not the entries themselves.
 */
package com.valronor.universal.fragment.videoinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valronor.universal.R;
import com.valronor.universal.model.VideoCollectionInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频集详情的简介标签: heads the recommended collections, which the activity lists below it.
 */
public class RecommendFragment extends Fragment {

    private static final String ARG_SHOW_TEXT = "RecommendFragment";
    private List<VideoCollectionInfoBean.RecommendBean> recommendBeanList;

    public static RecommendFragment newInstance(List<VideoCollectionInfoBean.RecommendBean> recommendBeanList) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SHOW_TEXT, (Serializable) recommendBeanList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            recommendBeanList = (List<VideoCollectionInfoBean.RecommendBean>) getArguments().getSerializable(ARG_SHOW_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_recommend must itself be a TextView, or this cast throws
        // ClassCastException.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_recommend, container, false);
        // A null list counts as zero. Null or empty shows "暂无推荐视频集"; a list of five shows
        // "推荐视频集（5个）".
        int count = recommendBeanList == null ? 0 : recommendBeanList.size();
        view.setText(count == 0 ? "暂无推荐视频集" : "推荐视频集（" + count + "个）");
        return view;
    }
}
