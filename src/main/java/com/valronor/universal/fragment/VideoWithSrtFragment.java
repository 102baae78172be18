/*
 * Plays a video bundled in res/raw and refreshes a subtitle TextView through SrtParser.
 * onCreateView points the VideoView at the resource, starts it, hands both views to SrtParser, and
 * starts a Handler loop that calls SrtParser.showSRT every 500 ms. onDestroyView stops that loop.
 */
package com.valronor.universal.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.valronor.universal.R;
import com.valronor.universal.utils.SrtParser;

public class VideoWithSrtFragment extends Fragment {
    private VideoView homeVideo;
    private TextView homeSrt;

    //演示视频播放
    private static final int PARSE_SRT = 0;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int CHANGE_VIDEOVIEW_BG = 3;

    public static VideoWithSrtFragment newInstance() {
        return new VideoWithSrtFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_with_srt,container,false);
        homeVideo = view.findViewById(R.id.video_with_srt_video);
        homeSrt = view.findViewById(R.id.video_with_srt_srt);

        //加载raw文件里面的视频进行播放
        String uriPath = "android.resource://"+getActivity().getPackageName()+"/"+R.raw.course_introduction_1;
        homeVideo.setVideoURI(Uri.parse(uriPath));
        homeVideo.start();

        //设置字幕等
        SrtParser.parseSrt(getContext());
        SrtParser.showSRT(homeVideo,homeSrt);
        // Starts a 500 ms polling loop. Each tick schedules the next, until onDestroyView removes
        // it with the view.
        mHandler.sendEmptyMessageDelayed(PARSE_SRT,500);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing PARSE_SRT is enough because it is the only message this fragment sends; without
        // this the queued message would keep the handler, and with it the fragment, reachable and
        // would call showSRT on views that are gone.
        mHandler.removeMessages(PARSE_SRT);
    }

    /**
     * 定时刷新字幕
     */
    Handler mHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PARSE_SRT://刷新字幕，500毫秒后再次刷新
                    SrtParser.showSRT(homeVideo,homeSrt);
                    mHandler.sendEmptyMessageDelayed(PARSE_SRT, 500);
                    break;
                case CHANGE_VIDEOVIEW_BG://视频背景设为透明
                    homeVideo.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
        }
    };
}
