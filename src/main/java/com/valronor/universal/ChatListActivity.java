/*
 * Shows the signed-in user's conversations in a list and opens a chat screen for the tapped row.
 * onCreate wires the views first and then starts one network load. The load reads the user id and
 * token saved in preferences and posts them to the news endpoint. When the answer arrives, its
 * callback parses each entry into a bean and installs a fresh adapter. The click handler reads the
 * same list field to find the id and title of the chosen conversation.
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

import com.valronor.universal.adapter.ChatListAdapter;
import com.valronor.universal.model.ChatListBean;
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
 * 我的消息：the user's conversations; a tap opens the chat with that user.
 */
public class ChatListActivity extends BaseCompatActivity implements View.OnClickListener{

    private LinearLayout chatListBack;
    private ListView chatListLv;

    private Context context;
    private ChatListAdapter adapter;
    /**
     * Holds null until the first successful response. The callback then replaces it with a new
     * list, and the item-click lambda reads it by row position.
     */
    private List<ChatListBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        context = this;
        // The views must exist before loading, because the response callback sets the adapter on
        // chatListLv.
        initView();
        loadChatListData();
    }

    private void initView() {
        chatListBack = findViewById(R.id.chat_list_back);
        chatListBack.setOnClickListener(this);
        chatListLv = findViewById(R.id.chat_list_lv);
        // The row position indexes straight into list, because the adapter shows that same list in
        // the same order.
        chatListLv.setOnItemClickListener((parent, view, position, i) -> {
            Intent intent = new Intent(context, ChatInfoActivity.class);
            // The numeric id is turned into a String by appending an empty string, so the chat
            // screen reads it as a string extra.
            intent.putExtra(ConfigURL.CHAT_INFO_ID, list.get(position).getId() + "");
            intent.putExtra(ConfigURL.CHAT_INFO_TITLE, list.get(position).getTitle());
            startActivity(intent);
        });
    }

    private void loadChatListData() {
        // The saved user info is a JSON object with id and token. If it is not parseable, or
        // either key is missing, a JSONException jumps to the outer catch and no request is sent.
        String userInfoString = PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        try {
            JSONObject userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            // Posts type "3" with the user id and token and no cache. Both the list and the error
            // message come from the response body.
            OkGo.<String>post(ConfigURL.NEWS)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","3")//3 会话列表
                    .params("user_id",u_id)
                    .params("token",token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试会话列表返回",body);
                            try {
                                JSONObject object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                // Only state 200 builds the list. Any other state shows the
                                // server's msg as an error tip, and the current list stays as it
                                // was.
                                if (state == 200) {
                                    JSONArray dataObjArr = object.getJSONArray("data");
                                    list = new ArrayList<>();
                                    for (int i = 0; i < dataObjArr.length(); i++) {
                                        // Each array element is turned back into JSON text and
                                        // parsed by Gson into a ChatListBean, so the fields are
                                        // mapped by Gson rather than by hand.
                                        list.add(new Gson().fromJson(String.valueOf(dataObjArr.get(i)), ChatListBean.class));
                                    }
                                    adapter = new ChatListAdapter(context,list);
                                    chatListLv.setAdapter(adapter);
                                } else {
                                    TipDialog.show((AppCompatActivity) context,msg, TipDialog.TYPE.ERROR);
                                }
                            } catch (JSONException e) {
                                // A body that is not the expected JSON is only printed. The screen
                                // keeps whatever list it had before.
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
            case R.id.chat_list_back:
                finish();
                break;
        }
    }
}
