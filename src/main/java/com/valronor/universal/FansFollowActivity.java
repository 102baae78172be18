/*
 * Shows either the fans of a user or the users that user follows, chosen by two intent extras.
 * initView finds the views, and initData reads the extras, sets the title and starts the load. The
 * load turns the screen type into a server type, posts it with the signed-in user's id, token and
 * the viewed user, and then fills the list with FansFollowBean rows through a new adapter. Errors
 * from the server appear as a tip, and parse errors are only printed.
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

import com.valronor.universal.adapter.FansFollowAdapter;
import com.valronor.universal.model.FansFollowBean;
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
 * 粉丝 / 关注列表：FANS_FOLLOW_TYPE "1" lists the fans of the user in FANS_FOLLOW_PEOPLE, "2" the
 * users he follows.
 */
public class FansFollowActivity extends BaseCompatActivity implements View.OnClickListener{

    private LinearLayout fansFollowBack;
    private TextView fansFollowTitle;
    private ListView fansFollowLv;

    private Context context;
    private FansFollowAdapter adapter;
    private List<FansFollowBean> list;

    /**
     * The user whose fans or follows are listed. It is read from FANS_FOLLOW_PEOPLE and sent as
     * the "people" parameter, separate from the signed-in user_id.
     */
    private String people;
    /**
     * Either "1" or something else. It picks both the title and the server type, so the two always
     * agree.
     */
    private String fansFollowType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_follow);
        context = this;
        initView();
        // initView has to run first, because initData writes into fansFollowTitle.
        initData();
    }

    private void initView() {
        fansFollowBack = findViewById(R.id.fans_follow_back);
        fansFollowBack.setOnClickListener(this);
        fansFollowTitle = findViewById(R.id.fans_follow_title_tv);
        fansFollowLv = findViewById(R.id.fans_follow_lv);
    }

    private void initData() {
        Intent intent = getIntent();
        people = intent.getStringExtra(ConfigURL.FANS_FOLLOW_PEOPLE);
        fansFollowType = intent.getStringExtra(ConfigURL.FANS_FOLLOW_TYPE);
        // The constant is on the left, so a missing extra gives false instead of an exception:
        // null shows 关注.
        fansFollowTitle.setText("1".equals(fansFollowType) ? "粉丝" : "关注");
        loadFansFollowData();
    }

    /**
     * The activity's "1"/other choice is mapped to the server's "3"/"4" below. For example, "1"
     * sends type "3" and asks for fans, while "2" or null sends type "4".
     */
    private void loadFansFollowData() {
        // If the stored user info lacks id or token or is not JSON, the outer catch stops the
        // method and the list stays empty.
        String userInfoString = PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        try {
            JSONObject userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","1".equals(fansFollowType) ? "3" : "4")//3 粉丝 4 关注的人
                    .params("user_id",u_id)
                    .params("token",token)
                    .params("people",people)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试粉丝关注返回",body);
                            try {
                                JSONObject object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                // Only state 200 fills the list. Otherwise the server msg appears
                                // as an error tip and the previous rows remain.
                                if (state == 200) {
                                    JSONArray dataObjArr = object.getJSONArray("data");
                                    // Each successful answer builds a new list and a new adapter,
                                    // which replace the old rows instead of adding to them.
                                    list = new ArrayList<>();
                                    for (int i = 0; i < dataObjArr.length(); i++) {
                                        // Each element is turned back into JSON text and parsed by
                                        // Gson into a FansFollowBean.
                                        list.add(new Gson().fromJson(String.valueOf(dataObjArr.get(i)), FansFollowBean.class));
                                    }
                                    adapter = new FansFollowAdapter(context,list);
                                    fansFollowLv.setAdapter(adapter);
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
            case R.id.fans_follow_back:
                finish();
                break;
        }
    }
}
