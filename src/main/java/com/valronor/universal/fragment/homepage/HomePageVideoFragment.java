/*
 * Shows a list of videos passed in through fragment arguments and, on a tap, fetches that video's
 * details and hands them to VideoInfoActivity. The list travels through the arguments bundle from
 * newInstance to onCreate, and onCreateView gives the same list to the adapter and the click
 * handler, so positions match. Unlike the journal list, a tap checks no login flag; it only needs
 * stored user info that parses and has id and token.
 */
package com.valronor.universal.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valronor.universal.ConfigURL;
import com.valronor.universal.R;
import com.valronor.universal.VideoInfoActivity;
import com.valronor.universal.adapter.HomePageVideoAdapter;
import com.valronor.universal.model.HomePageBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageVideoFragment extends Fragment {

    private static final String ARG_SHOW_TEXT="HomePageVideoFragment";
    private HomePageVideoAdapter homePageVideoAdapter;
    private List<HomePageBean.VideoBean> videoBeanList;

    public static HomePageVideoFragment newInstance (List<HomePageBean.VideoBean> videoBeanList){
        HomePageVideoFragment fragment=new HomePageVideoFragment();
        Bundle bundle=new Bundle();
        // The cast needs a serializable List implementation, else ClassCastException; storing it
        // in the arguments keeps it across recreation.
        bundle.putSerializable(ARG_SHOW_TEXT, (Serializable) videoBeanList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the list field stays null.
        if (getArguments()!=null){
            videoBeanList= (List<HomePageBean.VideoBean>) getArguments().getSerializable(ARG_SHOW_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_homepage_video,container,false);
        ListView listView=view.findViewById(R.id.homepage_video_lv);
        homePageVideoAdapter=new HomePageVideoAdapter(getActivity(),videoBeanList);
        listView.setAdapter(homePageVideoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position picks the id from the same list the adapter was built with.
                int vid=videoBeanList.get(position).getId();
                getVideoInfo(vid);
            }
        });

        return view;
    }

    private void getVideoInfo(int vid) {
        // USER_INFO is the JSON text of the login reply's data object, written by the login
        // fragments.
        String userInfo=PreferencesUtils.getString(getActivity(),ConfigURL.USER_INFO,"");

        try {
            // If the stored text doesn't parse or lacks id or token, the catch at the end logs it
            // and no request is sent.
            JSONObject jsonObject=new JSONObject(userInfo);
            String uid=jsonObject.getString("id");
            String token=jsonObject.getString("token");

            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","5")
                    .params("user_id",uid)
                    .params("token",token)
                    .params("video_id",vid)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Skips the reply once the fragment is detached, since getActivity
                            // would be null below.
                            if (getActivity() == null) return;
                            String result=response.body();
                            Log.d("测试视频详情返回", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int state = jsonObject.getInt("state");
                                // Only state 200 opens the details; other states open nothing, and
                                // a reply lacking state or data ends in the catch.
                                if (state==200){
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    Intent intent =new Intent(getActivity(), VideoInfoActivity.class);
                                    // The whole data object is handed over as JSON text under
                                    // VIDEO_INFO.
                                    intent.putExtra(ConfigURL.VIDEO_INFO,dataObject.toString());
                                    getActivity().startActivity(intent);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
