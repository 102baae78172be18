/*
 * Lists the current user's watch history and opens the detail screen of a tapped video. initData
 * posts type "1" to HISTORY, maps each element of the reply's data array onto a CollVideoBean with
 * Gson and shows them through CollVideoAdapter. The item click listener reads the same list field
 * by position, then posts type "5" to VIDEO with that video's id and starts VideoInfoActivity with
 * the reply's data as a JSON string. The edit button only toggles its own label and the visibility
 * of the edit bar.
 */
package com.valronor.universal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class HistoryActivity extends BaseCompatActivity implements View.OnClickListener{

    private LinearLayout historyBack;
    private ListView historyLv;
    private TextView historyEdit;
    private LinearLayout historyEditLl;

    private Context context;
    private CollVideoAdapter adapter;
    /**
     * Null until the first successful reply; rows exist only once the adapter is built from it, so
     * the item listener cannot run before it is filled.
     */
    private List<CollVideoBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Kept because the reply callbacks cast it to AppCompatActivity for TipDialog and use it
        // to start VideoInfoActivity.
        context = this;
        initView();
        initData();
    }

    private void initView() {
        historyBack = findViewById(R.id.history_back);
        historyBack.setOnClickListener(this);
        historyLv = findViewById(R.id.history_lv);
        historyLv.setOnItemClickListener((parent, view, position, i) -> {
            // position indexes the list the adapter was built from, so it selects the tapped row's
            // bean, whose id getVideoInfo sends as video_id.
            getVideoInfo(list.get(position).getId());
        });
        historyEdit = findViewById(R.id.history_edit);
        historyEditLl = findViewById(R.id.history_edit_ll);

        historyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label itself holds the toggle state: the fixed edit literal means the bar is
                // hidden, so a tap shows the bar and switches to the cancel literal, and any other
                // text hides it again.
                String editStr = historyEdit.getText().toString();
                if (editStr.equals("编辑")) {
                    historyEdit.setText("取消");
                    historyEditLl.setVisibility(View.VISIBLE);
                } else {
                    historyEdit.setText("编辑");
                    historyEditLl.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        loadHistoryVideoData();
    }

    private void loadHistoryVideoData() {
        // The stored user JSON must hold "id" and "token". A missing preference gives an empty
        // string, so the JSONObject constructor throws a JSONException and no request is sent.
        String userInfoString = PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        JSONObject userInfoObj = null;
        try {
            userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            OkGo.<String>post(ConfigURL.HISTORY)
                    .cacheKey("cacheKey")//设置缓存的key
                    .cacheMode(CacheMode.NO_CACHE)//表示不缓存
                    .params("type","1")//请求参数
                    .params("user_id",u_id)
                    .params("token",token)//用户token
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试观看历史返回",body);
                            JSONObject object = null;
                            try {
                                object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                // Any other state shows the server's msg as an error tip and
                                // leaves the current list as it was.
                                if (state == 200) {
                                    JSONArray dataObjArr = object.getJSONArray("data");
                                    CollVideoBean bean = null;
                                    // Each reply builds a new list and adapter, and the field is
                                    // reassigned so the item listener reads the same beans the
                                    // adapter shows.
                                    list = new ArrayList<>();
                                    for (int i = 0; i < dataObjArr.length(); i++) {
                                        bean = new Gson().fromJson(String.valueOf(dataObjArr.get(i)), CollVideoBean.class);
                                        list.add(bean);
                                    }
                                    adapter = new CollVideoAdapter(context,list);
                                    historyLv.setAdapter(adapter);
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
     * Needs the same stored-user JSON as the history request; each tap sends its own request, and
     * the detail screen opens only when the reply's state is 200.
     */
    private void getVideoInfo(int videoId) {
        //查询视频详情
        String userInfoString = PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        JSONObject userInfoObj = null;
        try {
            userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")//设置缓存的key
                    .cacheMode(CacheMode.NO_CACHE)//表示不缓存
                    .params("type","5")//请求参数
                    .params("user_id",u_id)
                    .params("token",token)//用户token
                    .params("video_id",videoId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试视频详情返回",body);
                            JSONObject object = null;
                            try {
                                object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                if (state == 200) {
                                    JSONObject dataObj = object.getJSONObject("data");
                                    Intent intent = new Intent(context, VideoInfoActivity.class);
                                    // The data object travels as a JSON string, since org.json's
                                    // JSONObject is neither Serializable nor Parcelable;
                                    // VideoInfoActivity receives it under VIDEO_INFO.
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
        // Only the back view is routed here; the list rows and the edit button get their own
        // listeners in initView.
        switch (v.getId()) {
            case R.id.history_back:
                finish();
                break;
        }
    }
}
