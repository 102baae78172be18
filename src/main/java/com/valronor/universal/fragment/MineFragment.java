/*
 * Runs the personal-center page: it shows who is logged in, their follow and fan counts, how many
 * videos they collected and cached, and an ad banner, and routes each tile to a screen.
 * setUserInfo is the hub: it runs when the view is created and again on every resume, reads the
 * IS_LOGIN flag and the stored USER_INFO JSON, and then either resets the views to logged-out text
 * or fires the profile and collection requests; in both cases it ends by requesting the ad. Each
 * tile's click handler checks isLogin and either opens its activity or web page, or sends the user
 * to LoginActivity. The user_id and token fields are shared by the web-page handlers and are
 * refreshed from USER_INFO by the helper methods that parse it.
 */
package com.valronor.universal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.valronor.universal.ChatListActivity;
import com.valronor.universal.CollectionActivity;
import com.valronor.universal.ConfigURL;
import com.valronor.universal.HistoryActivity;
import com.valronor.universal.InterAreaActivity;
import com.valronor.universal.LocalVideoListActivity;
import com.valronor.universal.LoginActivity;
import com.valronor.universal.NoticeActivity;
import com.valronor.universal.ProfileActivity;
import com.valronor.universal.PublicWebActivity;
import com.valronor.universal.R;
import com.valronor.universal.SetUpActivity;
import com.valronor.universal.costom.GlideRoundTransform;
import com.valronor.universal.model.UserProfile;
import com.valronor.universal.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {

    private CircleImageView mineUserImage;
    private TextView mineUserName;
    private TextView mineLocalVideoNumber;
    private TextView mineCollectionVideo;
    private TextView mineChat;
    private TextView mineNotice;
    private TextView mineUserLoginTip;
    private LinearLayout mineInterArea;
    private LinearLayout mineLogin;
    private TextView mineWatchHistory;
    private TextView mineActiveNotice;
    private TextView mineActiveReview;
    private TextView mineMyActive;
    private RadioButton mineShopHelper;
    private RadioButton mineMyPoints;
    private RadioButton mineFeedBack;
    private RadioButton mineSetUp;
    private TextView mineFollowFans;
    private ImageView mineAd;

    /**
     * Copied from USER_INFO by getUserIDWithToken and loadCollectionVideoData; the shop helper and
     * feedback handlers read them directly, so they hold whatever the last of those parses stored,
     * or null if none has run yet.
     */
    private String user_id = null;
    private String token = null;
    /**
     * Login flag the tiles route by; setUserInfo re-reads it on every resume, so a login or logout
     * in another screen is picked up when this page comes back.
     */
    private boolean isLogin = false;

    public static MineFragment newInstance(){
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine,container,false);
        // initView must run first because setUserInfo, reached through initData, writes into the
        // views it looks up; listeners are attached last.
        initView(view);
        initData();
        setListener();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView(View view){
        mineUserImage = view.findViewById(R.id.mine_user_image);
        ImageView mineAdImage = view.findViewById(R.id.mine_ad_image);
        // This banner is filled once from the AD_IMAGE preference at view creation; it is a
        // different view from mineAd, which loadMineAdImage fills from the server.
        String adImage = PreferencesUtils.getString(getActivity(), ConfigURL.AD_IMAGE);
        Glide.with(getActivity()).load(adImage).into(mineAdImage);
        mineUserName = view.findViewById(R.id.mine_user_name);
        mineUserLoginTip = view.findViewById(R.id.mine_login_tip);
        mineLogin = view.findViewById(R.id.mine_login);
        mineInterArea = view.findViewById(R.id.mine_inter_area);
        mineWatchHistory = view.findViewById(R.id.mine_watch_history);
        mineLocalVideoNumber = view.findViewById(R.id.mine_local_video_number);
        mineCollectionVideo = view.findViewById(R.id.mine_collection_video);
        mineActiveNotice = view.findViewById(R.id.mine_active_notice);
        mineActiveReview = view.findViewById(R.id.mine_active_review);
        mineMyActive = view.findViewById(R.id.mine_my_active);
        mineShopHelper = view.findViewById(R.id.mine_shop_helper);
        mineMyPoints = view.findViewById(R.id.mine_my_points);
        mineFeedBack = view.findViewById(R.id.mine_feed_back);
        mineSetUp = view.findViewById(R.id.mine_set_up);
        mineFollowFans = view.findViewById(R.id.mine_follow_fans);
        mineChat = view.findViewById(R.id.mine_chat);
        mineNotice = view.findViewById(R.id.mine_notice);
        mineAd = view.findViewById(R.id.mine_ad);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        setUserInfo();
    }

    /**
     * 设置监听器
     */
    private void setListener(){
        // Each handler reads isLogin at click time rather than when it is attached, so the value
        // from the latest setUserInfo decides the route.
        mineChat.setOnClickListener(view -> {
            if(isLogin){
                startActivity(new Intent(getActivity(), ChatListActivity.class));
            }else {
                pleaseLoginFirst();
            }
        });
        mineNotice.setOnClickListener(view -> {
            if(isLogin){
                startActivity(new Intent(getActivity(), NoticeActivity.class));
            }else {
                pleaseLoginFirst();
            }
        });
        // The login row is the one tile with two real destinations: ProfileActivity when logged
        // in, otherwise LoginActivity, the same screen pleaseLoginFirst opens.
        mineLogin.setOnClickListener(view -> {
            if(isLogin){
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }else{
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        mineInterArea.setOnClickListener(view -> {
            if(isLogin){
                startActivity(new Intent(getActivity(), InterAreaActivity.class));
            }else {
                pleaseLoginFirst();
            }
        });
        mineWatchHistory.setOnClickListener(view -> {
            if(isLogin){
                startActivity(new Intent(getActivity(), HistoryActivity.class));
            }else {
                pleaseLoginFirst();
            }
        });
        // The count shown on this tile is set in setUserInfo; a click only opens
        // LocalVideoListActivity through loadLocalVideoData.
        mineLocalVideoNumber.setOnClickListener(view -> {
            if(isLogin){
                loadLocalVideoData();
            }else {
                pleaseLoginFirst();
            }
        });
        mineCollectionVideo.setOnClickListener(view -> {
            if(isLogin){
                startActivity(new Intent(getActivity(), CollectionActivity.class));
            }else {
                pleaseLoginFirst();
            }
        });
        mineActiveNotice.setOnClickListener(view -> {
            if(isLogin){
                // getUserIDWithToken re-parses USER_INFO and returns "user_id=<id>&token=<token>",
                // appended right after ACTIVE_URL with no separator; for id 42 and token abc this
                // gives ACTIVE_URL + "user_id=42&token=abc&active_type=1". The three activity
                // tiles differ only in active_type.
                String active_url = ConfigURL.ACTIVE_URL+getUserIDWithToken()+"&active_type=1";
                Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO,active_url);
                getActivity().startActivity(intent);
            }else {
                pleaseLoginFirst();
            }
        });
        mineActiveReview.setOnClickListener(view -> {
            if(isLogin){
                String active_url = ConfigURL.ACTIVE_URL+getUserIDWithToken()+"&active_type=2";
                Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO,active_url);
                getActivity().startActivity(intent);
            }else {
                pleaseLoginFirst();
            }
        });
        mineMyActive.setOnClickListener(view -> {
            if(isLogin){
                String active_url = ConfigURL.ACTIVE_URL+getUserIDWithToken()+"&active_type=3";
                Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO,active_url);
                getActivity().startActivity(intent);
            }else {
                pleaseLoginFirst();
            }
        });
        mineShopHelper.setOnClickListener(view -> {
            if(isLogin) {
                // Builds the same user_id/token query by hand from the shared fields instead of
                // calling getUserIDWithToken, so it sends whatever values the last parse stored.
                String shopHelperUrl = ConfigURL.SHOP_HELPER_URL+"user_id="+user_id+"&token="+token;
                Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO,shopHelperUrl);
                getActivity().startActivity(intent);
            }else {
                pleaseLoginFirst();
            }
        });
        mineMyPoints.setOnClickListener(view -> {
            if(isLogin){
                // MY_POINTS_URL gets only the user_id/token query, with no extra parameter after
                // it.
                String my_points_url = ConfigURL.MY_POINTS_URL+getUserIDWithToken();
                Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO,my_points_url);
                getActivity().startActivity(intent);
            }else{
                pleaseLoginFirst();
            }
        });
        mineFeedBack.setOnClickListener(view -> {
            if(isLogin){
                // Like the shop helper, this reads the shared user_id and token fields rather than
                // re-parsing USER_INFO.
                String feedBackUrl = ConfigURL.FEED_BACK_URL+"user_id="+user_id+"&token="+token;
                Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO,feedBackUrl);
                getActivity().startActivity(intent);
            }else {
                pleaseLoginFirst();
            }
        });
        mineSetUp.setOnClickListener(view -> {
            if(isLogin){
                Intent intent = new Intent(getActivity(), SetUpActivity.class);
                getActivity().startActivity(intent);
            }else {
                pleaseLoginFirst();
            }
        });
    }

    /**
     * 获取user_id与token字符串
     */
    private String getUserIDWithToken(){
        // Parses USER_INFO and, as a side effect, updates the user_id and token fields. The keys
        // are read in order, so a missing token leaves user_id already updated; on any
        // JSONException the trace is logged and null is returned.
        String userIdWithToken = null;
        try {
            String userInfo = PreferencesUtils.getString(getActivity(),ConfigURL.USER_INFO,"");
            JSONObject jsonObject = new JSONObject(userInfo);
            user_id = jsonObject.getString("id");
            token = jsonObject.getString("token");
            userIdWithToken = "user_id="+user_id+"&token="+token;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userIdWithToken;
    }

    /**
     * 回到此页面时刷新用户信息
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first display runs setUserInfo twice, once from onCreateView and once here, so the
        // profile, collection and ad requests are each sent twice then.
        setUserInfo();
    }

    /**
     * 根据sharedPreference判断是否已经登陆，已登陆的话请求我的信息，返回后进行相关设置，
     * 并且加载缓存视频、收藏视频的数目
     */
    private void setUserInfo() {
        // isLogin comes from the IS_LOGIN flag, while the branch below depends only on whether
        // USER_INFO is empty; these are separate preferences, so the click routing and the
        // displayed views follow different stored values.
        isLogin = PreferencesUtils.getBoolean(getActivity(), ConfigURL.IS_LOGIN, false);
        String userInfo = PreferencesUtils.getString(getActivity(),ConfigURL.USER_INFO);
        if (TextUtils.isEmpty(userInfo)){
            //没有登陆的时候
            mineUserImage.setBackgroundResource(R.mipmap.mine_login);
            mineUserImage.setImageDrawable(null);
            mineUserName.setText("登录/注册");
            mineUserLoginTip.setText("点击登录");
            mineFollowFans.setText("");
            mineCollectionVideo.setText("收藏视频");
            mineLocalVideoNumber.setText("登录后查看缓存视频");
        }
        else {
            // Same key read again with a null default; the emptiness check above already ensures
            // the value here is non-empty.
            userInfo = PreferencesUtils.getString(getActivity(),ConfigURL.USER_INFO,null);
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                // These locals shadow the fields, so this request does not update user_id and
                // token; loadCollectionVideoData below does.
                String user_id = jsonObject.getString("id");
                String token = jsonObject.getString("token");

                //加载个人信息
                OkGo.<String>post(ConfigURL.USER_PROFILE)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type","1")
                        .params("user_id",user_id)
                        .params("token",token)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // The response can arrive after the fragment is detached;
                                // returning early keeps the Glide and dialog calls from running
                                // without a host activity.
                                if (getActivity() == null) return;
                                String mineInfo = response.body();
                                Log.d("测试个人信息返回",mineInfo);
                                try {
                                    JSONObject jsonObject = new JSONObject(mineInfo);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    // Only state 200 carries a data object to map into
                                    // UserProfile; any other state shows msg in an error dialog
                                    // and leaves the views as they were, and a malformed body is
                                    // only logged.
                                    if (state == 200){
                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        UserProfile userProfile = new Gson().fromJson(dataObject.toString(),UserProfile.class);
                                        setUserProfileData(userProfile);
                                    }else {
                                        // The cast assumes the host is an AppCompatActivity.
                                        TipDialog.show((AppCompatActivity) getActivity(), msg, TipDialog.TYPE.ERROR);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            } catch (JSONException e) {
                // Reached when USER_INFO is not valid JSON or lacks id or token: no profile
                // request is sent, but the collection request and cached-video count below still
                // run.
                e.printStackTrace();
            }
            //获取收藏视频的数量,并设置给收藏视频的控件
            loadCollectionVideoData();
            // Counts entries in BASE_DOWNLOAD_PATH/<phone>/FILETEMP. listFiles returns null when
            // the folder does not exist or is not a directory, which shows 0; every entry counts,
            // sub-folders included, so three entries give "3个缓存视频".
            String userPhone = PreferencesUtils.getString(getActivity(),ConfigURL.USER_PHONE);
            File file = new File( ConfigURL.BASE_DOWNLOAD_PATH+"/"+userPhone+"/FILETEMP");
            File[] files = file.listFiles();
            if (files != null && files.length != 0){
                mineLocalVideoNumber.setText(files.length+"个缓存视频");
            }else {
                mineLocalVideoNumber.setText(0+"个缓存视频");
            }
        }
        //无论是否登陆，都要加载广告数据
        loadMineAdImage();
    }

    /**
     * 设置用户信息，如头像等
     */
    private void setUserProfileData(UserProfile userProfile) {
        // getActivity() is non-null here because the only caller returns early when it is null.
        Glide.with(getActivity())
                .load(userProfile.getImages())
                .centerCrop()
                .into(mineUserImage);
        //用户名可能为空
        mineUserName.setText(TextUtils.isEmpty(userProfile.getTitle()) ? "" :userProfile.getTitle());
        //关注、粉丝、获赞
        mineFollowFans.setText("关注"+userProfile.getFollow()+"·粉丝"+userProfile.getFans()+"·获赞"+userProfile.getFabulous());
        //登陆后的提示
        mineUserLoginTip.setText("个人中心");
    }

    /**
     * 加载历史观看视频
     */
    private void loadHistoryVideoData() {
        String userInfo = PreferencesUtils.getString(getActivity(),ConfigURL.USER_INFO,"");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            user_id = jsonObject.getString("id");
            token = jsonObject.getString("token");
            OkGo.<String>post(ConfigURL.HISTORY)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","1")
                    .params("user_id",user_id)
                    .params("token",token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (getActivity() == null) return;
                            String historyData = response.body();
                            Log.d("测试观看历史返回",historyData);
                            try {
                                JSONObject jsonObject = new JSONObject(historyData);
                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (state == 200){
                                    if (jsonArray.length() == 0){
                                        TipDialog.show((AppCompatActivity) getActivity(),"没有观看历史，先去观看视频吧~",TipDialog.TYPE.WARNING);
                                    }else {
                                        startActivity(new Intent(getActivity(),HistoryActivity.class));
                                    }
                                }else {
                                    TipDialog.show((AppCompatActivity) getActivity(), msg, TipDialog.TYPE.ERROR);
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
     * 加载本地视频列表
     */
    private void loadLocalVideoData() {
        startActivity(new Intent(getActivity(),LocalVideoListActivity.class));
    }

    /**
     * 加载收藏视频
     */
    private void loadCollectionVideoData(){
        // Stores user_id and token into the shared fields before sending, which is what gives the
        // shop helper and feedback links their values after setUserInfo; a parse failure skips the
        // request and leaves the previous text.
        String userInfo = PreferencesUtils.getString(getActivity(),ConfigURL.USER_INFO,"");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            user_id = jsonObject.getString("id");
            token = jsonObject.getString("token");
            OkGo.<String>post(ConfigURL.COLLECTION)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","1")
                    .params("user_id",user_id)
                    .params("token",token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (getActivity() == null) return;
                            String collectionData = response.body();
                            Log.d("测试收藏视频返回",collectionData);
                            try {
                                JSONObject jsonObject = new JSONObject(collectionData);
                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                if (state == 200){
                                    // Here data is a plain integer count, not an object; 4 shows
                                    // "4个收藏视频". If data is not a number, getInt throws and the
                                    // text stays as it was.
                                    int collectionNumber = jsonObject.getInt("data");
                                    mineCollectionVideo.setText(collectionNumber+"个收藏视频");
                                }else {
                                    TipDialog.show((AppCompatActivity) getActivity(), msg, TipDialog.TYPE.ERROR);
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
     * 加载广告栏的图片
     */
    private void loadMineAdImage() {
        // Sends type 3 and no user parameters, so it runs whether or not anyone is logged in.
        OkGo.<String>post(ConfigURL.ADVERT)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type","3")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (getActivity() == null) return;
                        String adData = response.body();
                        Log.d("测试广告返回",adData);
                        try {
                            JSONObject jsonObject = new JSONObject(adData);
                            // Only data is read; state and msg are ignored, so a reply without a
                            // data string ends in the JSONException branch and mineAd keeps its
                            // previous image.
                            String adUrl = jsonObject.getString("data");
                            Glide.with(getActivity()).load(adUrl)
                                    .transform(new GlideRoundTransform(getActivity(),10))
                                    .into(mineAd);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 未登录时跳转到登录页
     */
    private void pleaseLoginFirst() {
        // Used by every guarded tile; when the user returns from LoginActivity, onResume re-reads
        // the login state.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
