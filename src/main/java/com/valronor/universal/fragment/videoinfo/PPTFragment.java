/*
 * Shows a video's PPT pages as a vertical stack of images. newInstance puts the URL list in the
 * arguments as a Serializable, so the list passed in must be a Serializable implementation such as
 * ArrayList, or the cast throws. onCreate reads the list back, and onCreateView inflates one item
 * per URL, loads it with Glide and labels it with its page number.
 */
package com.valronor.universal.fragment.videoinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.valronor.universal.R;

import java.io.Serializable;
import java.util.List;

/**
 * PPT标签: the video's PPT pages (image URLs), one under the other.
 */
public class PPTFragment extends Fragment {

    private static final String ARG_SHOW_TEXT = "PPTFragment";
    private List<String> pptList;

    public static PPTFragment newInstance(List<String> pptList) {
        PPTFragment fragment = new PPTFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SHOW_TEXT, (Serializable) pptList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pptList = (List<String>) getArguments().getSerializable(ARG_SHOW_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ppt, container, false);
        LinearLayout pages = view.findViewById(R.id.ppt_pages);
        // A null or empty list shows the empty view and adds no pages.
        if (pptList == null || pptList.isEmpty()) {
            view.findViewById(R.id.ppt_empty).setVisibility(View.VISIBLE);
            return view;
        }
        for (int i = 0; i < pptList.size(); i++) {
            // Inflating with attachToRoot false and then calling addView gives each page layout
            // params from the pages container; pages are added in list order.
            View page = inflater.inflate(R.layout.item_ppt, pages, false);
            Glide.with(this).load(pptList.get(i)).into((ImageView) page.findViewById(R.id.item_ppt_image));
            ((TextView) page.findViewById(R.id.item_ppt_page)).setText("第" + (i + 1) + "页 / 共" + pptList.size() + "页");
            pages.addView(page);
        }
        return view;
    }
}
