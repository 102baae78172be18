/*
 * Shows another user's profile page from a JSON blob passed in the launching Intent: header
 * images, counters, signature and a follow button, plus three tabs backed by fragments. initView
 * binds views and registers this activity as click listener; initData parses the blob into
 * homePageBean, fills the header, builds the tab strip and adds the first fragment. Tab taps call
 * switchContent, which hides and shows fragments inside one container and tracks the visible one
 * in mContent. Follow and unfollow post to the same endpoint with the stored login id and token,
 * and on success repaint the follow button, whose label is also the follow state.
 */
package com.valronor.universal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valronor.universal.fragment.homepage.HomePageCollectionFragment;
import com.valronor.universal.fragment.homepage.HomePageJournFragment;
import com.valronor.universal.fragment.homepage.HomePageVideoFragment;
import com.valronor.universal.model.HomePageBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.valronor.universal.utils.TabUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能： 个人主页
 */
public class HomePageActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout homePageBack;
    private ImageView homePageBackground;
    /**
     * The fragment now visible in R.id.home_page_fragment; switchContent hides it before showing
     * another, so it must always point at an added fragment.
     */
    private Fragment mContent;
    private FragmentManager fragmentManager;

    private HomePageVideoFragment homePageVideoFragment;//视频
    private HomePageJournFragment homePageJournFragment;//日志
    private HomePageCollectionFragment homePageCollectionFragment;//合集

    private LinearLayout homePageFansLl;//粉丝
    private LinearLayout homePageFollowLl;//关注

    private ImageView homepageImages;
    private TextView homePageTitle;
    private TextView homePageAutograph;
    private TextView homePageFans;
    private TextView homePageFollow;
    private TextView homePageFabulous;

    private Button homePageChatBtn;//聊天
    private Button homePageFollowBtn;//关注

    private String homePageData = null;//外部传过来的数据

    private HomePageBean homePageBean;

    private List<String> mTitles;
    private MagicIndicator homePageTabs;
    /**
     * No ViewPager is attached, so this helper is what moves the tab indicator when a title is
     * tapped.
     */
    FragmentContainerHelper mFragmentContainerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: initData builds and adds the tab fragments anew.
        super.onCreate(null);
        setContentView(R.layout.activity_home_page);
        initView();
        initData();
    }

    /*
     * 初始化控件
     */
    private void initView() {
        homePageBack = findViewById(R.id.home_page_back);
        homePageFansLl = findViewById(R.id.home_page_fans_ll);
        homePageFollowLl = findViewById(R.id.home_page_follow_ll);

        homePageBackground = findViewById(R.id.home_page_bacund);
        homepageImages = findViewById(R.id.home_page_images);
        homePageFans = findViewById(R.id.home_page_fans);
        homePageFollow = findViewById(R.id.home_page_follow);
        homePageFabulous = findViewById(R.id.home_page_fabulous);
        homePageTitle = findViewById(R.id.home_page_title);
        homePageAutograph = findViewById(R.id.home_page_autograph);

        homePageTabs = findViewById(R.id.home_page_tabs);

        homePageChatBtn = findViewById(R.id.home_page_chat_btn);
        homePageFollowBtn = findViewById(R.id.home_page_follow_btn);

        homePageChatBtn.setOnClickListener(this);
        homePageFollowBtn.setOnClickListener(this);
        homePageBack.setOnClickListener(this);
        homePageFansLl.setOnClickListener(this);
        homePageFollowLl.setOnClickListener(this);

    }

    /**
     * Needs initView to have run first, since every view field is filled here; all of homePageBean
     * is read from the Intent extra, with no network call.
     */
    private void initData() {
        //接收传个activity的数据
        Intent intent = getIntent();
        // The extra must hold the JSON of a HomePageBean with a non-null user; Gson returns null
        // for a null string, so a missing extra fails at the first getUser call below.
        homePageData = intent.getStringExtra(ConfigURL.HOME_PAGE_DATA);

        Gson gson = new Gson();
        homePageBean = gson.fromJson(homePageData, HomePageBean.class);
        //设置控件
        Glide.with(this)
                .load(homePageBean.getUser().getBacund())
                .error(R.mipmap.home_page_bg)
                .placeholder(R.mipmap.home_page_bg)
                .into(homePageBackground);

        // The avatar is loaded as a Bitmap rather than a Drawable so it can be wrapped in a
        // circular drawable before display.
        Glide.with(this)
                .asBitmap()
                .load(homePageBean.getUser().getImages())
                .centerCrop()
                .into(new BitmapImageViewTarget(homepageImages) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // setResource replaces the default display step of BitmapImageViewTarget,
                        // so the plain square bitmap is never shown.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // The empty-string prefix turns the numeric counters into text; passing an int straight to
        // setText would be taken as a string resource id.
        homePageFans.setText("" + homePageBean.getUser().getFans());
        homePageFollow.setText("" + homePageBean.getUser().getFollow());
        homePageFabulous.setText("" + homePageBean.getUser().getFabulous());

        // Sets the button to its followed or not-followed look; onClick later reads this same
        // label to choose between following and unfollowing.
        if (homePageBean.getUser().isFollow_type()) {
            homePageFollowBtn.setText("已关注");
            homePageFollowBtn.setBackgroundResource(R.drawable.btn_white_shape_5);
            homePageFollowBtn.setTextColor(Color.parseColor("#999999"));
        } else {
            homePageFollowBtn.setText("关注");
            homePageFollowBtn.setBackgroundResource(R.drawable.btn_blue_shape_5);
            homePageFollowBtn.setTextColor(Color.parseColor("#ffffff"));
        }

        homePageTitle.setText(homePageBean.getUser().getTitle());
        // An empty or null signature shows "--" instead of a blank line.
        if (TextUtils.isEmpty(homePageBean.getUser().getAutograph())) {
            homePageAutograph.setText("--");
        } else {
            homePageAutograph.setText(homePageBean.getUser().getAutograph());
        }

        //设置tab
        //------------------------------
        mTitles = new ArrayList<>();
        // Title order fixes the tab index used in the click switch: 0 video, 1 the journ list, 2
        // collection.
        mTitles.add("视频");
        mTitles.add("咨询");
        mTitles.add("合集");

        CommonNavigator mCommonNavigator = new CommonNavigator(this);
        mFragmentContainerHelper = new FragmentContainerHelper(homePageTabs);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The navigator asks for one title view per entry, so three titles and three
                // indicator positions here.
                return mTitles == null ? 0 : mTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#666666"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                colorTransitionPagerTitleView.setText(mTitles.get(index));
                colorTransitionPagerTitleView.setTextSize(TabUtils.dp2px(context, 6));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs only on tap, after initData has finished, so the three fragment
                        // fields read below are already set even though titles are built earlier
                        // by setNavigator.
                        mFragmentContainerHelper.handlePageSelected(index);
                        // Tapping the tab that is already shown reaches switchContent with the
                        // current fragment, which returns without a transaction.
                        switch (index) {
                            case 0:
                                switchContent(homePageVideoFragment);
                                break;
                            case 1:
                                switchContent(homePageJournFragment);
                                break;
                            case 2:
                                switchContent(homePageCollectionFragment);
                                break;
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(TabUtils.dp2px(context, 12));
                indicator.setColors(Color.parseColor("#1FA8F6"));
                return indicator;
            }
        });

        homePageTabs.setNavigator(mCommonNavigator);
        LinearLayout titleContainer = mCommonNavigator.getTitleContainer(); // must after setNavigator
        // Dividers go only between titles, so with three titles there are two gaps, each as wide
        // as the divider drawable below.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A ColorDrawable with no color draws nothing; overriding its intrinsic width makes it a
        // transparent 30dp spacer between titles.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return TabUtils.dp2px(HomePageActivity.this, 30);
            }
        });
        //------------------------------

        //将碎片添加到布局中
        List<HomePageBean.VideoBean> video = homePageBean.getVideo();
        List<HomePageBean.JournBean> journ = homePageBean.getJourn();
        List<HomePageBean.CollectionBean> collection = homePageBean.getCollection();
        // Each fragment gets only its own list from the parsed bean; only the video one is added
        // now, the other two are added on first tab tap.
        homePageVideoFragment = HomePageVideoFragment.newInstance(video);
        homePageJournFragment = HomePageJournFragment.newInstance(journ);
        homePageCollectionFragment = HomePageCollectionFragment.newInstance(collection);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.home_page_fragment, homePageVideoFragment)
                .commit();
        // Keeps mContent in step with the fragment just added, so the first switchContent hides
        // the video fragment.
        mContent = homePageVideoFragment;
    }

    /*
     * 切换碎片
     */
    private void switchContent(Fragment to) {
        // Fragments are hidden rather than removed, so each tab keeps its views and state once
        // added. Example: video shown, tap tab 2 adds collection and hides video; tap tab 0 then
        // hides collection and shows video, with no new add.
        if (mContent != to) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Adding a fragment a second time would throw, so fragments already added are only
            // shown.
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(mContent).add(R.id.home_page_fragment, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            // Updated only after the commit is scheduled, so the next switch hides the fragment
            // just shown.
            mContent = to;
        }
    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.home_page_back:
                finish();
                break;
            //查看粉丝
            case R.id.home_page_fans_ll:
                Intent intent1 = new Intent(this, FansFollowActivity.class);
                // The profile user's id goes as a string; the type extra "1" here and "2" below
                // tells FansFollowActivity whether to list fans or followed users.
                intent1.putExtra(ConfigURL.FANS_FOLLOW_PEOPLE, "" + homePageBean.getUser().getId());
                intent1.putExtra(ConfigURL.FANS_FOLLOW_TYPE, "1");
                startActivity(intent1);
                break;
            //查看关注
            case R.id.home_page_follow_ll:
                Intent intent2 = new Intent(this, FansFollowActivity.class);
                intent2.putExtra(ConfigURL.FANS_FOLLOW_PEOPLE, "" + homePageBean.getUser().getId());
                intent2.putExtra(ConfigURL.FANS_FOLLOW_TYPE, "2");
                startActivity(intent2);
                break;
            //关注按钮
            case R.id.home_page_follow_btn:
                // The follow state is read back from the button label, so this literal must match
                // the text set in initData and by R.string.is_follow in toFollow; if the two differ, a
                // followed user is offered a second follow instead of the unfollow prompt.
                if (homePageFollowBtn.getText().equals("已关注")) {
                    // Unfollowing asks for confirmation first; the request is sent only from the
                    // OK button, while following is sent at once.
                    MessageDialog.show(this, "温馨提示", "是否取消关注？")
                            .setOkButton("确定", (baseDialog, v1) -> {
                                unFollow();
                                return false;
                            })
                            .setCancelButton("取消");

                } else {
                    toFollow();

                }
                break;
            //聊天按钮
            case R.id.home_page_chat_btn:
                Intent intent3 = new Intent(this, ChatInfoActivity.class);
                // The chat screen gets the profile user's id as a string and their title as the
                // chat heading.
                intent3.putExtra(ConfigURL.CHAT_INFO_ID, homePageBean.getUser().getId() + "");
                intent3.putExtra(ConfigURL.CHAT_INFO_TITLE, homePageBean.getUser().getTitle());
                startActivity(intent3);
                break;
        }
    }

    /*
     * 关注
     */
    private void toFollow() {
        // Login info is stored as a JSON string in preferences; when it is absent the default ""
        // makes the JSONObject constructor throw, which is caught below, so no request is sent and
        // nothing is shown.
        String user_info = PreferencesUtils.getString(this, ConfigURL.USER_INFO, "");
        JSONObject jsonObject = null;
        try {
            // A missing "id" or "token" key also throws JSONException and skips the request.
            jsonObject = new JSONObject(user_info);
            String id = jsonObject.getString("id");
            String token = jsonObject.getString("token");

            // type "1" marks a follow; the status field of the profile user is sent with it, while
            // the unfollow request omits it.
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "1")
                    .params("user_id", id)
                    .params("token", token)
                    .params("people", homePageBean.getUser().getId())
                    .params("status", homePageBean.getUser().getStatus())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String s = response.body();
                            Log.d("测试关注返回", s);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(s);
                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                if (state == 200) {//关注成功
                                    // The button is repainted only after the 2000 ms success tip
                                    // is dismissed, and uses R.string.is_follow, which must equal
                                    // the label onClick compares against.
                                    TipDialog.show(HomePageActivity.this, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                        homePageFollowBtn.setText(getString(R.string.is_follow));
                                        homePageFollowBtn.setBackgroundResource(R.drawable.btn_white_shape_5);
                                        homePageFollowBtn.setTextColor(Color.parseColor("#999999"));
                                    });
                                } else {
                                    // For any state other than 200 the server message is shown as
                                    // an error tip and the button keeps its current look.
                                    TipDialog.show(HomePageActivity.this, msg, TipDialog.TYPE.ERROR);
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

    /*
     * 取消关注
     */
    private void unFollow() {
        // Same login lookup as toFollow: empty or malformed stored info ends in the catch below
        // without a request.
        String user_info = PreferencesUtils.getString(this, ConfigURL.USER_INFO, "");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(user_info);
            String id = jsonObject.getString("id");
            String token = jsonObject.getString("token");

            // Same endpoint as toFollow; type "2" selects unfollow.
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "2")
                    .params("user_id", id)
                    .params("token", token)
                    .params("people", homePageBean.getUser().getId())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String s = response.body();
                            Log.d("测试取消关注返回", s);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(s);
                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                // Only state 200 changes anything: the button goes back to the
                                // not-followed look after the tip closes; other states show no
                                // tip.
                                if (state == 200) {//取消关注成功
                                    TipDialog.show(HomePageActivity.this, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                        homePageFollowBtn.setText(getString(R.string.go_follow));
                                        homePageFollowBtn.setBackgroundResource(R.drawable.btn_blue_shape_5);
                                        homePageFollowBtn.setTextColor(Color.parseColor("#ffffff"));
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
}
