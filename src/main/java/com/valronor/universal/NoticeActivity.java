/*
 * Loads the signed-in user's notice centre and lists it. onCreate wires the back button and the
 * list view, then starts one request. That request posts the saved user id and token with type "4"
 * to the news endpoint. On state 200 the callback parses each entry into a NoticeBean and sets a
 * new adapter. Any other state shows the server's message.
 */
package com.valronor.universal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valronor.universal.adapter.NoticeListAdapter;
import com.valronor.universal.model.NoticeBean;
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
 * 消息中心：the notice list; each row opens its own detail page.
 */
public class NoticeActivity extends BaseCompatActivity implements View.OnClickListener{

    private LinearLayout noticeBack;
    private ListView noticeLv;

    private Context context;
    private NoticeListAdapter adapter;
    /**
     * Stays null until the callback assigns a freshly built list. A later successful load replaces
     * it wholesale.
     */
    private List<NoticeBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        context = this;
        noticeBack = findViewById(R.id.notice_back);
        noticeBack.setOnClickListener(this);
        noticeLv = findViewById(R.id.notice_lv);
        loadNoticeData();
    }

    private void loadNoticeData() {
        // Unlike the sibling screens, the default here is null rather than an empty string. Only a
        // stored JSON record with id and token reaches the request.
        String userInfoString = PreferencesUtils.getString(context,ConfigURL.USER_INFO,null);
        try {
            JSONObject userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            // Type "4" on the news endpoint selects the notice centre. The same endpoint with type
            // "3" returns conversations.
            OkGo.<String>post(ConfigURL.NEWS)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","4")//4 消息中心
                    .params("user_id",u_id)
                    .params("token",token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试消息中心返回",body);
                            try {
                                JSONObject object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                // A non-200 state shows msg as an error tip, and the list view
                                // keeps its current adapter.
                                if (state == 200) {
                                    JSONArray dataObjArr = object.getJSONArray("data");
                                    list = new ArrayList<>();
                                    for (int i = 0; i < dataObjArr.length(); i++) {
                                        // Each element is turned back into JSON text and parsed by
                                        // Gson into a NoticeBean.
                                        list.add(new Gson().fromJson(String.valueOf(dataObjArr.get(i)), NoticeBean.class));
                                    }
                                    adapter = new NoticeListAdapter(context,list);
                                    noticeLv.setAdapter(adapter);
                                } else {
                                    TipDialog.show((AppCompatActivity) context,msg, TipDialog.TYPE.ERROR);
                                }
                            } catch (JSONException e) {
                                // A malformed body is only printed, and the screen keeps what it
                                // showed before.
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
            case R.id.notice_back:
                finish();
                break;
        }
    }
}
