/*
 * Shows one followed person's profile header and video list, and lets the user follow, unfollow or
 * open that person's home page. onCreate binds the views, then reads a FollowBean from the
 * launching Intent into the followBean field, which every request method reuses for the person's
 * id and status. Each request method reads the stored user JSON for "id" and "token", posts form
 * parameters with OkGo, and acts on the JSON reply only when its "state" is 200. The follow
 * button's label doubles as the follow state: onClick reads it to choose between toFollow and a
 * confirmed unFollow, and their replies rewrite it.
 */
package com.valronor.universal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valronor.universal.adapter.FollowPeopleVideoListAdapter;
import com.valronor.universal.model.FollowBean;
import com.valronor.universal.model.FollowPeopleVideoBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowPeopleActivity extends BaseCompatActivity implements View.OnClickListener{

    private LinearLayout followPeopleBack;
    private ImageView followPeopleImages;
    private TextView followPeopleTitle;
    private TextView followPeopleFollow;
    private TextView followPeopleHomePage;
    private ListView followPeopleLv;

    private Context context;
    /**
     * Replaced with a fresh list on each successful video-list reply; the adapter is given this
     * list directly rather than a copy.
     */
    private List<FollowPeopleVideoBean> list;
    /**
     * Set once in initData from the launching Intent and passed to every request; it stays null if
     * the Intent carries no such extra.
     */
    private FollowBean followBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_people);
        // Stored before initView and initData because the reply callbacks cast it to
        // AppCompatActivity for TipDialog and use it to start other activities.
        context = this;

        initView();
        initData();
    }

    private void initView() {
        followPeopleBack = findViewById(R.id.follow_people_back);
        followPeopleImages = findViewById(R.id.follow_people_images);
        followPeopleTitle = findViewById(R.id.follow_people_title);
        followPeopleFollow = findViewById(R.id.follow_people_follow);
        followPeopleHomePage = findViewById(R.id.follow_people_homepage);
        followPeopleLv = findViewById(R.id.follow_people_lv);

        followPeopleBack.setOnClickListener(this);
        followPeopleFollow.setOnClickListener(this);
        followPeopleHomePage.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // The caller must put a serializable FollowBean under this key, because
        // getFollowPeopleVideoList reads its id and status straight away.
        followBean = (FollowBean) intent.getSerializableExtra(ConfigURL.FOLLOW_PEOPLE_VIDEO_LIST);
        getFollowPeopleVideoList(followBean);
    }

    private void getFollowPeopleVideoList(FollowBean followBean) {
        // Every request here needs the stored user JSON with "id" and "token". If the preference
        // is missing, the empty string makes the JSONObject constructor throw a JSONException, and
        // no request is sent.
        String userInfoString = PreferencesUtils.getString(this,ConfigURL.USER_INFO,"");
        JSONObject userInfoObj = null;
        try {
            userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            // Type "6" with count 0 and pusher_id set to the person's id asks VIDEO for that
            // person's profile and videos; the id is sent as an int through intValue().
            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")//设置缓存的key
                    .cacheMode(CacheMode.NO_CACHE)//表示不缓存
                    .params("type","6")//请求参数
                    .params("user_id",u_id)
                    .params("token",token)//用户token
                    .params("count",0)
                    .params("pusher_id",followBean.getId().intValue())
                    .params("status",followBean.getStatus())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The reply can arrive after the user has left the screen; returning
                            // here keeps Glide.with, which throws for a destroyed activity, and
                            // the view updates from running.
                            if (isDestroyed()) return;
                            String body = response.body();
                            Log.d("测试关注人视频返回",body);
                            JSONObject object = null;
                            try {
                                object = new JSONObject(body);
                                int state = object.getInt("state");
                                // Only state 200 is acted on; unlike the follow and home-page
                                // replies, any other state shows no message and leaves the header
                                // and list empty.
                                if (state == 200) {
                                    JSONObject dataObj = object.getJSONObject("data");
                                    // A missing key inside data aborts the rest of this block;
                                    // since the avatar load and title run before "video" is read,
                                    // a reply without "video" still shows the header but no list.
                                    try {
                                        JSONObject userObj = dataObj.getJSONObject("user");
                                        String title = userObj.getString("title");
                                        String images = userObj.getString("images");
                                        boolean follow = userObj.getBoolean("follow");

                                        // asBitmap delivers a decoded Bitmap so setResource can
                                        // wrap it itself instead of letting the target set it
                                        // directly; centerCrop fits the image to the view before
                                        // it is made round.
                                        Glide.with(FollowPeopleActivity.this)
                                                .asBitmap()
                                                .load(images)
                                                .centerCrop()
                                                .into(new BitmapImageViewTarget(followPeopleImages) {
                                                    @Override
                                                    protected void setResource(Bitmap resource) {
                                                        // Created with the activity's resources so the
                                                        // drawable takes the screen density; setCircular
                                                        // then draws it as a circle whose diameter is the
                                                        // bitmap's shorter side.
                                                        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(FollowPeopleActivity.this.getResources(), resource);
                                                        rounded.setCircular(true);
                                                        view.setImageDrawable(rounded);
                                                    }
                                                });
                                        followPeopleTitle.setText(title);
                                        // The server's follow flag picks the initial label, which
                                        // onClick later compares against to decide whether a tap
                                        // follows or unfollows.
                                        if (follow) {
                                            followPeopleFollow.setText(getString(R.string.is_follow));
                                        } else {
                                            followPeopleFollow.setText(getString(R.string.go_follow));
                                        }
                                        JSONArray videoArr = dataObj.getJSONArray("video");
                                        FollowPeopleVideoBean bean = null;
                                        list = new ArrayList<>();
                                        for (int i = 0; i < videoArr.length(); i++) {
                                            // Each array element is turned back into JSON text and
                                            // parsed by Gson into one FollowPeopleVideoBean,
                                            // keeping the server's order.
                                            bean = new Gson().fromJson(String.valueOf(videoArr.get(i)), FollowPeopleVideoBean.class);
                                            list.add(bean);
                                        }
                                        FollowPeopleVideoListAdapter adapter = new FollowPeopleVideoListAdapter(FollowPeopleActivity.this,list,title);
                                        followPeopleLv.setAdapter(adapter);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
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
     * Reads the same stored-user JSON as getFollowPeopleVideoList, so with no saved login the
     * parse fails and no follow request is sent.
     */
    private void toFollow(FollowBean followBean) {
        String userInfoString = PreferencesUtils.getString(this,ConfigURL.USER_INFO,"");
        JSONObject userInfoObj = null;
        try {
            userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")//设置缓存的key
                    .cacheMode(CacheMode.NO_CACHE)//表示不缓存
                    .params("type","1")//请求参数
                    .params("user_id",u_id)
                    .params("token",token)//用户token
                    .params("people",followBean.getId().intValue())
                    .params("status",followBean.getStatus())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试关注返回",body);
                            JSONObject object = null;
                            try {
                                object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                if (state == 200) {
                                   // The label and its grey colour change only after the
                                   // two-second success tip is dismissed, so the old text stays
                                   // while the tip is on screen.
                                   TipDialog.show((AppCompatActivity) context,msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                       followPeopleFollow.setText(context.getString(R.string.is_follow));
                                       followPeopleFollow.setTextColor(Color.parseColor("#666666"));
                                   });
                                } else {
                                    // A non-200 state shows the server's msg as an error tip and
                                    // leaves the label unchanged.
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
     * Posts type "2" without a status parameter; only the person's id tells the server whom to
     * stop following.
     */
    private void unFollow(FollowBean followBean) {
        String userInfoString = PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        JSONObject userInfoObj = null;
        try {
            userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")//设置缓存的key
                    .cacheMode(CacheMode.NO_CACHE)//表示不缓存
                    .params("type","2")//请求参数
                    .params("user_id",u_id)
                    .params("token",token)//用户token
                    .params("people",followBean.getId().intValue())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试取消关注返回",body);
                            JSONObject object = null;
                            try {
                                object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                // Only state 200 has a branch here, so a failed unfollow shows
                                // nothing and the label stays as followed.
                                if (state == 200) {
                                    // After the tip closes, the label returns to the go-follow
                                    // text in blue, so the next tap takes the toFollow path in
                                    // onClick.
                                    TipDialog.show((AppCompatActivity) context,msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                        followPeopleFollow.setText(context.getString(R.string.go_follow));
                                        followPeopleFollow.setTextColor(Color.parseColor("#1FA8F6"));
                                    });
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
     * Unlike the other requests, no type parameter is sent; the reply's data object is forwarded
     * whole, leaving HomePageActivity to parse it.
     */
    private void getHomePageInfo(FollowBean followBean) {
        String userInfoString = PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        JSONObject userInfoObj = null;
        try {
            userInfoObj = new JSONObject(userInfoString);
            String u_id = userInfoObj.getString("id");
            String token = userInfoObj.getString("token");
            OkGo.<String>post(ConfigURL.HOME_PAGE)
                    .cacheKey("cacheKey")//设置缓存的key
                    .cacheMode(CacheMode.NO_CACHE)//表示不缓存
                    .params("user_id",u_id)
                    .params("token",token)//用户token
                    .params("people",followBean.getId().intValue())
                    .params("status",followBean.getStatus())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试用户主页返回",body);
                            JSONObject object = null;
                            try {
                                object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");
                                if (state == 200) {
                                    JSONObject dataObj = object.getJSONObject("data");
                                    Intent intent = new Intent(context, HomePageActivity.class);
                                    // Passed as text because Intent extras need Serializable or
                                    // Parcelable values, and org.json's JSONObject is neither.
                                    intent.putExtra(ConfigURL.HOME_PAGE_DATA,dataObj.toString());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ分享回调
        Tencent.onActivityResultData(requestCode, resultCode, data, VideoInfoActivity.mShareListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_people_back:
                finish();
                break;
            case R.id.follow_people_follow:
                // The visible label is the only record of follow state here: when it equals this
                // fixed literal the user must confirm before unFollow runs, and any other text
                // sends toFollow directly.
                if (followPeopleFollow.getText().equals("已关注")) {
                    MessageDialog.show(this,"温馨提示","是否取消关注？")
                            .setOkButton("确定", (baseDialog, v1) -> {
                                // The followBean field set in initData identifies the person in
                                // every action, including this confirmed unfollow.
                                unFollow(followBean);
                                return false;
                            })
                            .setCancelButton("取消");
                } else {
                    toFollow(followBean);
                }
                break;
            case R.id.follow_people_homepage:
                getHomePageInfo(followBean);
                break;
        }
    }
}
