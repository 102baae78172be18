/*
 * Lists the signed-in user's collected videos and, when a row is tapped, fetches that video's
 * details and opens the details screen. Both steps read the user id and token saved in preferences
 * and post them to the server with caching turned off. The collection load fills the list field
 * and sets a new adapter. The row click takes a video id from that same list and hands it to
 * getVideoInfo. getVideoInfo starts the details screen only after the server answers with state
 * 200.
 */
package com.valronor.universal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valronor.universal.adapter.CollVideoAdapter;
import com.valronor.universal.model.CollVideoBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的视频：lists the user's collected videos and opens a video's details when a row is tapped.
 */
public class CollectionActivity extends BaseCompatActivity implements View.OnClickListener{

    private LinearLayout collectionBack;
    private ListView collectionLv;

    private Context context;
    private CollVideoAdapter adapter;
    /**
     * Null until the collection response arrives. After that, the click lambda maps a row position
     * to a video id through it.
     */
    private List<CollVideoBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        context = this;
        collectionBack = findViewById(R.id.collection_back);
        collectionBack.setOnClickListener(this);
        collectionLv = findViewById(R.id.collection_lv);
        // The tap does not open the details screen itself. It starts a second request, and the
        // screen opens only if that request succeeds.
        collectionLv.setOnItemClickListener((parent, view, position, i) -> getVideoInfo(list.get(position).getId()));
        loadCollectionVideoData();
    }

    private void loadCollectionVideoData() {
        // If the saved user info is not a JSON object with id and token, the outer catch ends the
        // method before any request is made.
        String userInfoString = PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        try {
            JSONObject userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            // Type "2" on the collection endpoint asks for the collected videos of this user id
            // and token.
            OkGo.<String>post(ConfigURL.COLLECTION)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","2")//2 收藏的视频
                    .params("user_id",u_id)
                    .params("token",token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试收藏视频返回",body);
                            try {
                                JSONObject object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                // Any state other than 200 shows the server msg as an error tip
                                // and leaves the current list and adapter in place.
                                if (state == 200) {
                                    JSONArray dataObjArr = object.getJSONArray("data");
                                    // Each success builds a fresh list and adapter, so a reload
                                    // replaces the rows instead of appending to them.
                                    list = new ArrayList<>();
                                    for (int i = 0; i < dataObjArr.length(); i++) {
                                        // Each element is turned back into JSON text and parsed by
                                        // Gson into a CollVideoBean.
                                        list.add(new Gson().fromJson(String.valueOf(dataObjArr.get(i)), CollVideoBean.class));
                                    }
                                    adapter = new CollVideoAdapter(context,list);
                                    collectionLv.setAdapter(adapter);
                                } else {
                                    TipDialog.show((AppCompatActivity) context,msg, TipDialog.TYPE.ERROR);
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

    /**
     * 查询视频详情 (type "5") and opens VideoInfoActivity with the "data" JSON, as HistoryActivity does.
     */
    private void getVideoInfo(int videoId) {
        // Reads the same saved user info as the list load. A parse failure here means the tap does
        // nothing except print the stack trace.
        String userInfoString = PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        try {
            JSONObject userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            // Sends the int video id together with type "5", the user id and the token.
            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","5")
                    .params("user_id",u_id)
                    .params("token",token)
                    .params("video_id",videoId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试视频详情返回",body);
                            try {
                                JSONObject object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                if (state == 200) {
                                    // Here "data" is a single JSON object, unlike the array
                                    // returned by the list request.
                                    JSONObject dataObj = object.getJSONObject("data");
                                    Intent intent = new Intent(context, VideoInfoActivity.class);
                                    // Passes the whole "data" object as JSON text under
                                    // VIDEO_INFO, so VideoInfoActivity has to parse that string
                                    // itself.
                                    intent.putExtra(ConfigURL.VIDEO_INFO,dataObj.toString());
                                    context.startActivity(intent);
                                } else {
                                    TipDialog.show((AppCompatActivity) context,msg, TipDialog.TYPE.ERROR);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_back:
                finish();
                break;
        }
    }
}
