/*
 * Shows one message thread and lets the user post to it. onCreate reads the thread id and title
 * from the intent, starts an asynchronous history request to ConfigURL.NEWS with type "1", and
 * attaches an adapter over msgList. Sending posts to the same endpoint with type "2". Both
 * requests take id and token from the JSON stored under ConfigURL.USER_INFO. A history entry
 * becomes a Msg of type 1 when its sender id equals the current user's id and type 0 otherwise. A
 * sent message is added on screen only after the server answers with state 200, stamped with the
 * device time and the user's stored image.
 */
package com.valronor.universal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.universal.adapter.MsgAdapter;
import com.valronor.universal.model.ChatInfoBean;
import com.valronor.universal.model.Msg;
import com.valronor.universal.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatInfoActivity extends BaseCompatActivity {

    /**
     * Both callbacks and every adapter share this list; the screen updates by adding to it and
     * then notifying the adapter.
     */
    private List<Msg> msgList = new ArrayList<>();
    /**
     * Raw server entries, filled and then converted into msgList inside the history callback.
     */
    private List<ChatInfoBean> chatInfoBeans = new ArrayList<>();

    private EditText inputText;
    private TextView send;
    private RecyclerView msgRecyclerView;
    private LinearLayout chatInfoBack;
    private MsgAdapter adapter;
    private TextView chatInfoTitle;

    /**
     * Set from the intent in initData, which must run before initMsgs because the request sends it
     * as proposal_id.
     */
    private String proposalID = null;
    /**
     * Read by initMsgs from USER_INFO and used as the avatar for messages added here; stays null
     * if that JSON fails to parse or lacks "images".
     */
    private String images = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_info);

        // Order matters: initView finds chatInfoTitle before initData sets its text, and initData
        // sets proposalID before initMsgs sends it.
        initView();
        initData();
        initMsgs();

        inputText = findViewById(R.id.input_text);

        send = findViewById(R.id.send);
        msgRecyclerView = findViewById(R.id.msg_recycler_view);
        // A send may succeed before the history arrived, or when it never loads.
        msgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This adapter wraps the same msgList that the history callback later fills and hands to a
        // new adapter.
        msgRecyclerView.setAdapter(adapter = new MsgAdapter(msgList));

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputText.getText().toString();
                // Content is not trimmed, so text made only of spaces is sent; only the exact
                // empty string is skipped.
                if (!"".equals(content)) {
                    // The input box is cleared only when the server reports success, so after a
                    // failed send the text stays for another try.
                    sendMessage(content);
                }
            }
        });

    }

    private void initView() {
        chatInfoBack = findViewById(R.id.chat_info_back);
        chatInfoBack.setOnClickListener(v->{
            finish();
        });
        chatInfoTitle = findViewById(R.id.chat_info_title);

    }


    private void initData() {
        /*获取数据*/
        Intent intent = getIntent();

        proposalID = intent.getStringExtra(ConfigURL.CHAT_INFO_ID);
        String title = intent.getStringExtra(ConfigURL.CHAT_INFO_TITLE);

        chatInfoTitle.setText(title);

    }


    private void initMsgs() {

        //从SharedPreferences读取用户信息
        String userInfoStr = PreferencesUtils.getString(ChatInfoActivity.this, ConfigURL.USER_INFO, "");

        JSONObject userInfoJson = null;
        try {
            // An empty or malformed stored string throws JSONException before any request, so no
            // history is requested.
            userInfoJson = new JSONObject(userInfoStr);
            String user_id = userInfoJson.getString("id");
            String token = userInfoJson.getString("token");
            // Stored before the request starts, so sendMessage can use it for new messages whether
            // or not the history loads.
            images = userInfoJson.getString("images");
            /*---------请求接口----------*/
            OkGo.<String>post(ConfigURL.NEWS)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","1")
                    .params("user_id",user_id)
                    .params("token",token)
                    .params("proposal_id",proposalID)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试消息详细返回",body);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(body);

                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");

                                if (state == 200){
                                    // "data" must be an array; each element is turned back into a
                                    // JSON string with String.valueOf and parsed by Gson into a
                                    // ChatInfoBean.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i=0;i<jsonArray.length();i++) {
                                        Gson gson = new Gson();
                                        ChatInfoBean chatInfoBean = gson.fromJson(String.valueOf(jsonArray.get(i)), ChatInfoBean.class);
                                        chatInfoBeans.add(chatInfoBean);
                                    }

                                    for (int i = 0;i<chatInfoBeans.size();i++){
                                        Msg msg1= null;
                                        // 1 表示自己发送的消息，0 表示收到的消息
                                        if (user_id.equals(chatInfoBeans.get(i).getUser().getId()+"")){
                                            msg1 = new Msg(chatInfoBeans.get(i).getText(),1, chatInfoBeans.get(i).getAddtime(), chatInfoBeans.get(i).getUser().getImages());
                                        }else {
                                            msg1 = new Msg(chatInfoBeans.get(i).getText(),0, chatInfoBeans.get(i).getAddtime(), chatInfoBeans.get(i).getUser().getImages());
                                        }
                                        msgList.add(msg1);
                                    }
                                    // A new layout manager and adapter replace the ones set in
                                    // onCreate; both adapters wrap the same msgList.
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(ChatInfoActivity.this);
                                    msgRecyclerView.setLayoutManager(layoutManager);
                                    adapter = new MsgAdapter(msgList);
                                    msgRecyclerView.setAdapter(adapter);
                                    msgRecyclerView.scrollToPosition(msgList.size() - 1);


                                }else {
                                    // Any non-200 state shows the server's msg as an error, and
                                    // msgList stays as it was.
                                    TipDialog.show(ChatInfoActivity.this, msg, TipDialog.TYPE.ERROR);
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


    private void sendMessage(String content) {
        //从SharedPreferences读取用户信息
        String userInfoStr = PreferencesUtils.getString(ChatInfoActivity.this, ConfigURL.USER_INFO, "");

        JSONObject userInfoJson = null;
        try {
            userInfoJson = new JSONObject(userInfoStr);
            String user_id = userInfoJson.getString("id");
            String token = userInfoJson.getString("token");

            /*---------请求接口----------*/
            OkGo.<String>post(ConfigURL.NEWS)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","2")
                    .params("user_id",user_id)
                    .params("token",token)
                    .params("proposal_id",proposalID)
                    .params("text",content)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试发送消息返回",body);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(body);

                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                if (state == 200){
                                    // stampToDate gets the device clock in milliseconds as text,
                                    // so the time shown for a sent message comes from the phone,
                                    // not from the server.
                                    Msg msg1 = new Msg(content, 1, stampToDate(""+System.currentTimeMillis()), images);
                                    msgList.add(msg1);
                                    // Notifying only the last position is enough because the new
                                    // message is always added at the end; the adapter notified is
                                    // whichever one was set last.
                                    adapter.notifyItemInserted(msgList.size() - 1); // 当有新消息时，刷新RecyclerView中的显示
                                    msgRecyclerView.scrollToPosition(msgList.size() - 1); // 将RecyclerView定位到最后一行
                                    inputText.setText(""); // 清空输入框中的内容
                                }else {
                                    TipDialog.show(ChatInfoActivity.this, msg, TipDialog.TYPE.ERROR);
                                }

                            } catch (JSONException e) {
                                // A reply that is not valid JSON leaves the message unsent on
                                // screen, with no dialog.
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    //返回时间
    public static String stampToDate(String time){
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(time);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }



}
