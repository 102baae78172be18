/*
 * Shows one video of a collection with its uploader, like, collect, share and download actions,
 * the collection's other videos, recommended collections, and a player above three content tabs.
 * onCreate reads a JSON string and a collection id from the intent and hands the JSON to initData,
 * which parses it with Gson, fills every view, wires click handlers that capture the parsed bean,
 * builds the tab fragments and starts the player. Tapping another video of the collection or a
 * recommended collection posts to the video list endpoint and feeds the response's data object
 * back into initData, so each response rebuilds the whole screen. Follow, like and collect calls
 * read the stored user id and token, post to the server, and change the button, icon or count only
 * after a success tip closes; the displayed counts also serve as the toggle state. Lifecycle
 * callbacks pause, resume and release the player and route back presses and rotation through its
 * orientation helper.
 */
package com.valronor.universal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valronor.universal.adapter.VideoCollAdapter;
import com.valronor.universal.adapter.VideoCollRecommendAdapter;
import com.valronor.universal.costom.HorizontalListView;
import com.valronor.universal.fragment.videoinfo.CommentFragment;
import com.valronor.universal.fragment.videoinfo.PPTFragment;
import com.valronor.universal.fragment.videoinfo.RecommendFragment;
import com.valronor.universal.listener.OnTransitionListener;
import com.valronor.universal.model.VideoCollectionInfoBean;
import com.valronor.universal.okhttp.CallBackUtil;
import com.valronor.universal.okhttp.OkHttpUtil;
import com.valronor.universal.utils.PreferencesUtils;
import com.valronor.universal.utils.TabUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.ShareDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.tauth.Tencent;

import java.io.File;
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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频集详情界面
 */
public class VideoCollectionInfoActivity extends BaseCompatActivity {

    /**
     * Player at the top of the screen. The lifecycle methods go through getCurrentPlayer so that
     * each call reaches whichever player instance is active, including the one shown in
     * fullscreen.
     */
    StandardGSYVideoPlayer videoCollDetailPlayer;
    /**
     * Created disabled in initDetailPlayer and enabled in onPrepared once playback can start. The
     * lock button toggles it, the back and fullscreen handlers use it, and onDestroy releases its
     * listener. It is null before initDetailPlayer runs, hence the null checks in the callbacks.
     */
    private OrientationUtils orientationUtils;
    /**
     * Holds the window's shared-element enter transition, fetched in addTransitionListener.
     */
    private Transition transition;
    /**
     * Chooses between starting playback after the shared-element transition ends and starting it
     * at once; see initTransition.
     */
    private boolean isTransition;
    /**
     * Transition name given to the player view when the shared-element path is taken.
     */
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    public static final String TRANSITION = "TRANSITION";
    /**
     * Assigned only in onPrepared, to true. It keeps onDestroy from releasing a player that never
     * prepared, and it keeps rotation from entering fullscreen before playback.
     */
    private boolean isPlay;
    /**
     * True from onPause until the next onResume; while it is true, onConfigurationChanged leaves
     * the player alone.
     */
    private boolean isPause;
    /**
     * Raw JSON from the intent. Only the first load reads it; reloads pass the server's data
     * object straight to initData.
     */
    private String videoCollInfo;
    /**
     * Sent as colle_id when a video of the current collection is tapped. It stays 0 if the intent
     * lacks the extra, and it is replaced when a recommended collection loads.
     */
    private int videoCollId = 0;
    private int pageIndex = 0;

    private ImageView videoCollInfoUserImage;
    private TextView videoCollInfoUserTitle;
    private TextView videoCollInfoUserFans;
    private TextView videoCollInfoTitle;
    private TextView videoCollInfoTime;
    private Button videoCollInfoFollow;
    private ImageView videoCollInfoFabulousIv;
    private ImageView videoCollInfoCollectionIv;
    private TextView videoCollInfoFabulousTv;
    private TextView videoCollInfoCollectionTv;
    private TextView videoCollInfoCollTitle;
    private TextView videoCollInfoCollCount;
    /**
     * Horizontal strip of the collection's videos; a tap's position indexes the bean's colle video
     * list.
     */
    private HorizontalListView videoCollInfoCollList;
    /**
     * Wrapper around the recommended-collection list; only the first tab keeps it visible.
     */
    private LinearLayout videoCollInfoRecommend;
    private ListView videoCollInfoRecommendLv;
    /**
     * Rebuilt on every initData over a fresh copy of the recommendations.
     */
    private VideoCollRecommendAdapter videoCollRecommendAdapter;
    private LinearLayout videoCollInfoFabulousLl;
    private LinearLayout videoCollInfoCollectionLl;
    private LinearLayout videoCollInfoShareLl;
    private LinearLayout videoCollInfoDownloadLl;

    /**
     * Fragment currently visible in the container. switchContent hides it before showing another,
     * so it must always be the fragment actually on screen.
     */
    private Fragment mContent;
    private FragmentManager fragmentManager;
    /**
     * This field and the next two get new instances on every initData, so a reload drops the old
     * tab contents.
     */
    private RecommendFragment recommendFragment;
    private PPTFragment pptFragment;
    private CommentFragment commentFragment;
    MagicIndicator videoCollInfoTabs;
    private List<String> mTitles;
    /**
     * Moves the tab indicator only; fragment switching is done separately by switchContent.
     */
    FragmentContainerHelper mFragmentContainerHelper;
    /**
     * Set to this in onCreate, so it holds the most recently created instance. The share, like and
     * collect code reads it and casts it to AppCompatActivity, which holds because the assigned
     * value is this activity.
     */
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_coll_info);
        context = this;
        // Views must be looked up before initData, which writes to all of them.
        initView();

        Intent intent = getIntent();
        videoCollInfo = intent.getStringExtra(ConfigURL.VIDEO_COLLECTION_INFO);
        // Falls back to 0 when the extra is absent; that value is then sent as colle_id.
        videoCollId = intent.getIntExtra(ConfigURL.VIDEO_COLLECTION_ID,0);
        initData(videoCollInfo);
    }

    /**
     * Caches the views that initData fills. The tab strip is looked up later in
     * initDetailPlayerTab.
     */
    private void initView() {
        videoCollDetailPlayer = findViewById(R.id.video_coll_detail_player);
        videoCollInfoUserImage = findViewById(R.id.video_coll_info_user_image);
        videoCollInfoUserTitle = findViewById(R.id.video_coll_info_user_title);
        videoCollInfoUserFans = findViewById(R.id.video_coll_info_user_fans);
        videoCollInfoTitle = findViewById(R.id.video_coll_info_title);
        videoCollInfoTime = findViewById(R.id.video_coll_info_time);
        videoCollInfoFollow = findViewById(R.id.video_coll_info_follow);
        videoCollInfoFabulousLl = findViewById(R.id.video_coll_info_fabulous_ll);
        videoCollInfoCollectionLl = findViewById(R.id.video_coll_info_cang_ll);
        videoCollInfoShareLl = findViewById(R.id.video_coll_info_share_ll);
        videoCollInfoDownloadLl = findViewById(R.id.video_coll_info_download_ll);
        videoCollInfoFabulousIv = findViewById(R.id.video_coll_info_fabulous_iv);
        videoCollInfoCollectionIv = findViewById(R.id.video_coll_info_cang_iv);
        videoCollInfoFabulousTv = findViewById(R.id.video_coll_info_fabulous_tv);
        videoCollInfoCollectionTv = findViewById(R.id.video_coll_info_collection_tv);
        videoCollInfoCollTitle = findViewById(R.id.video_coll_info_coll_title);
        videoCollInfoCollCount = findViewById(R.id.video_coll_info_coll_count);
        videoCollInfoCollList = findViewById(R.id.video_coll_info_coll_list);
        videoCollInfoRecommend = findViewById(R.id.video_coll_info_recommend);
        videoCollInfoRecommendLv = findViewById(R.id.video_coll_info_recommend_lv);
    }

    /**
     * Builds the entire screen from one JSON object. It runs on first load and again after every
     * successful reload. Each call sets texts and icons, re-registers every listener, replaces
     * both adapters, creates fresh fragments and rebuilds the player options. Listeners registered
     * here capture this call's bean, so a later reload's listeners never see an earlier bean.
     */
    private void initData(String videoCollInfo) {

        Gson gson = new Gson();
        VideoCollectionInfoBean videoCollectionInfoBean = gson.fromJson(videoCollInfo, VideoCollectionInfoBean.class);
        // Loads the uploader avatar as a bitmap, center-crops it, and shows it as a circular
        // drawable instead of the raw bitmap.
        Glide.with(this)
                .asBitmap()
                .load(videoCollectionInfoBean.getUser().getImages())
                .centerCrop()
                .into(new BitmapImageViewTarget(videoCollInfoUserImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(),resource);
                        circularBitmapDrawable.setCircular(true);
                        // view is the ImageView this target was created for, the avatar view.
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });
        videoCollInfoUserTitle.setText(videoCollectionInfoBean.getUser().getTitle());
        videoCollInfoUserFans.setText("粉丝 "+videoCollectionInfoBean.getUser().getFans());
        videoCollInfoTitle.setText(videoCollectionInfoBean.getVideo().getTitle());
        videoCollInfoTime.setText(videoCollectionInfoBean.getVideo().getTime());
        // Initial follow button look comes from the bean; after a follow or unfollow call the
        // button text, not the bean, carries the state.
        if(videoCollectionInfoBean.getUser().isFollow()){//已关注
            videoCollInfoFollow.setText("已关注");
            videoCollInfoFollow.setBackgroundResource(R.drawable.btn_gray_shape_5);
        }else{
            videoCollInfoFollow.setText("关注");
            videoCollInfoFollow.setBackgroundResource(R.drawable.btn_blue_shape_5);
        }
        videoCollInfoFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the button text lets a tap see a follow change made after load. The bean
                // still holds the loaded value until the next reload. A followed uploader needs
                // confirmation before unFollow runs, while following happens at once.
                if(videoCollInfoFollow.getText().equals("已关注")){
                    MessageDialog.show(VideoCollectionInfoActivity.this, "温馨提示", "是否取消关注？")
                            .setOkButton("确定", (baseDialog, v1) -> {
                                unFollow(videoCollectionInfoBean);
                                return false;
                            })
                            .setCancelButton("取消");
                }else{
                    toFollow(videoCollectionInfoBean);
                }
            }
        });
        // The count is shown as a plain number string, the same form the click handler builds from
        // the bean for its comparison.
        videoCollInfoFabulousTv.setText(""+videoCollectionInfoBean.getVideo().getFabulous_count());
        if(videoCollectionInfoBean.getVideo().isFabulous()){
            videoCollInfoFabulousIv.setBackgroundResource(R.mipmap.dianzan);
        }else{
            videoCollInfoFabulousIv.setBackgroundResource(R.mipmap.un_dianzan);
        }
        videoCollInfoCollectionTv.setText(""+videoCollectionInfoBean.getVideo().getCollec_count());
        if(videoCollectionInfoBean.getVideo().isCollec()){
            videoCollInfoCollectionIv.setBackgroundResource(R.mipmap.shoucang);
        }else{
            videoCollInfoCollectionIv.setBackgroundResource(R.mipmap.un_shoucang);
        }
        // Chooses between like and unlike by comparing the shown count with the loaded count. If
        // they match, nothing has changed since load, so the action is the opposite of the loaded
        // flag; otherwise one change has happened, so it is undone. Example: loaded not liked with
        // count 5, text "5", so toFabulous runs. The server then returns 6 and the text becomes
        // "6". On the next tap "6" differs from "5", so unFabulous runs.
        videoCollInfoFabulousLl.setOnClickListener(v -> {
            String fabulousCount = videoCollInfoFabulousTv.getText().toString();
            if(videoCollectionInfoBean.getVideo().isFabulous()){//已点赞
                if(fabulousCount.equals(""+videoCollectionInfoBean.getVideo().getFabulous_count())){
                    //取消点赞
                    unFabulous(videoCollectionInfoBean);
                }else{
                    //点赞
                    toFabulous(videoCollectionInfoBean);
                }
            }else{//未点赞
                if(fabulousCount.equals(""+videoCollectionInfoBean.getVideo().getFabulous_count())){
                    toFabulous(videoCollectionInfoBean);
                }else{
                    unFabulous(videoCollectionInfoBean);
                }
            }
        });
        // Offers four share targets. Only the tapped index, the video URL, an uploader line and
        // the title reach VideoInfoActivity.shareVideo, so the order of the items decides which
        // target each index means.
        videoCollInfoShareLl.setOnClickListener(v -> {
            List<ShareDialog.Item> items = new ArrayList<>();
            items.add(new ShareDialog.Item(context,R.mipmap.share_wechat,"微信"));
            items.add(new ShareDialog.Item(context,R.mipmap.share_wechat_quan,"朋友圈"));
            items.add(new ShareDialog.Item(context,R.mipmap.share_qq,"QQ"));
            items.add(new ShareDialog.Item(context,R.mipmap.share_weibo,"微博"));
            ShareDialog.show((AppCompatActivity) context, items, new ShareDialog.OnItemClickListener() {
                        @Override
                        public boolean onClick(ShareDialog dialog, int index, ShareDialog.Item item) {
                            VideoInfoActivity.shareVideo(context, dialog, index, videoCollectionInfoBean.getVideo().getVideo(),
                                    "发布人：" + videoCollectionInfoBean.getUser().getTitle(), videoCollectionInfoBean.getVideo().getTitle(), null);
                            // Returns true after handing the share off to shareVideo.
                            return true;
                        }
                    });
        });
        // Same count-comparison toggle as the like button, applied to the collect count and flag.
        videoCollInfoCollectionLl.setOnClickListener(v -> {
            String collectionCount = videoCollInfoCollectionTv.getText().toString();
            if(videoCollectionInfoBean.getVideo().isCollec()){//已收藏
                if(collectionCount.equals(""+videoCollectionInfoBean.getVideo().getCollec_count())){
                    //取消收藏
                    unCollection(videoCollectionInfoBean);
                }else{
                    //收藏
                    toCollection(videoCollectionInfoBean);
                }
            }else{//未收藏
                if(collectionCount.equals(""+videoCollectionInfoBean.getVideo().getCollec_count())){
                    toCollection(videoCollectionInfoBean);
                }else{
                    unCollection(videoCollectionInfoBean);
                }
            }
        });

        videoCollInfoDownloadLl.setOnClickListener(v -> {
            // The wait dialog stays up until onResponse dismisses it.
            WaitDialog.show(VideoCollectionInfoActivity.this, "视频下载中，请稍后...");
            // Downloads the current video into the user's cache folder, which the cached list
            // reads, named after its title.
            OkHttpUtil.okHttpDownloadFile(videoCollectionInfoBean.getVideo().getVideo(), new CallBackUtil.CallBackFile(ConfigURL.BASE_DOWNLOAD_PATH+"/"+PreferencesUtils.getString(this, ConfigURL.USER_PHONE)+"/FILETEMP", downloadFileName(videoCollectionInfoBean.getVideo().getTitle())) {
                @Override
                public void onFailure(Call call, Exception e) {
                    // On failure an error tip is shown for 2000 ms.
                    TipDialog.show(VideoCollectionInfoActivity.this, "下载失败，请稍后再试", TipDialog.TYPE.ERROR).setTipTime(2000);

                }

                @Override
                public void onResponse(File response) {
                    Log.d("TAG", response.getAbsolutePath());
                    // Closes the wait dialog and then tells the user where the cached video can be
                    // watched.
                    WaitDialog.dismiss();
                    MessageDialog.show(VideoCollectionInfoActivity.this, "下载完成", "您可前往我的-缓存视频中观看");
                }
            });
        });

        // The count label uses the server's count field, not the size of the video list.
        videoCollInfoCollTitle.setText(videoCollectionInfoBean.getColle().getTitle());
        videoCollInfoCollCount.setText(videoCollectionInfoBean.getColle().getCount()+"个视频");
        List<VideoCollectionInfoBean.ColleBean.VideoBean> videoBeans = videoCollectionInfoBean.getColle().getVideo();
        VideoCollAdapter videoCollAdapter = new VideoCollAdapter(this,videoBeans);
        videoCollInfoCollList.setAdapter(videoCollAdapter);
        // position is used as an index into the same colle video list the adapter was built from.
        videoCollInfoCollList.setOnItemClickListener((parent, view, position, id) -> {
            loadVideoCollectionData(videoCollectionInfoBean,position);
        });

        // Each tab fragment is built from its own slice of the bean: the recommendations, the
        // video's PPT data, and the video id as a string.
        recommendFragment = RecommendFragment.newInstance(videoCollectionInfoBean.getRecommend());
        pptFragment = PPTFragment.newInstance(videoCollectionInfoBean.getVideo().getPpt());
        // The comment tab shows the comments of the video shown.
        commentFragment = CommentFragment.newInstance(""+videoCollectionInfoBean.getVideo().getId());

        //推荐视频集
        List<VideoCollectionInfoBean.RecommendBean> recommendBeanList = videoCollectionInfoBean.getRecommend();
        // Copies the recommendations into a list shared by the adapter and the click handler, so a
        // tapped position maps to the same entry in both.
        List<VideoCollectionInfoBean.RecommendBean> recommendBeans = new ArrayList<>();
        for(int i=0;i<recommendBeanList.size();i++){
            recommendBeans.add(recommendBeanList.get(i));
        }
        videoCollRecommendAdapter = new VideoCollRecommendAdapter(context,recommendBeans);
        videoCollInfoRecommendLv.setAdapter(videoCollRecommendAdapter);
        videoCollInfoRecommendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoCollectionInfoBean.RecommendBean recommendBean = recommendBeans.get(position);
                loadRecommendVideoCollectionData(recommendBean);
            }
        });
        // replace removes whatever fragments were added to the container, including tabs hidden by
        // switchContent during an earlier load. It then shows the new recommend fragment, and
        // mContent is reset to match it.
        fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.video_coll_info_fragment, recommendFragment)
                .commit();
        mContent = recommendFragment;
        // Player and tabs are set up last, after the views and fragments they rely on exist.
        initDetailPlayer(videoCollectionInfoBean);
        initDetailPlayerTab(videoCollectionInfoBean);
    }

    /**
     * Turns a title into a file name by replacing both slash kinds, so the title cannot create
     * subfolders. Example: "a/b\c" gives "a_b_c.mp4". A null title becomes "null.mp4" through
     * String.valueOf.
     */
    private static String downloadFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_') + ".mp4";
    }

    /**
     * Configures the top player from the bean's video URL and title, wires the fullscreen and back
     * buttons, and then lets initTransition decide when playback starts.
     */
    private void initDetailPlayer(VideoCollectionInfoBean videoCollectionInfoBean) {

        String videoUrl = videoCollectionInfoBean.getVideo().getVideo();

        // The thumbnail is a fixed cover resource shown until playback, not an image taken from
        // the bean.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.fengmian);
        //隐藏标题
        videoCollDetailPlayer.getTitleTextView().setVisibility(View.GONE);
        //设置旋转
        orientationUtils = new OrientationUtils(this, videoCollDetailPlayer);
        // Rotation stays off until onPrepared turns it on, so the device cannot rotate into
        // fullscreen before the video is ready.
        orientationUtils.setEnable(false);
        // Touch gestures are enabled, automatic rotation and the fullscreen animation are off, and
        // a lock button is offered in fullscreen. The lock click listener below ties that lock to
        // the orientation helper.
        new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(videoUrl)
                .setCacheWithPlay(false)
                .setVideoTitle(videoCollectionInfoBean.getVideo().getTitle())
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(videoCollDetailPlayer.isRotateWithSystem());
                        // Marks that playback has prepared at least once; onDestroy and
                        // onConfigurationChanged check this.
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // Leaving fullscreen returns the screen to portrait through the
                        // orientation helper.
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).setLockClickListener((view, lock) -> {
            // While the fullscreen lock is on, the orientation helper is disabled so that turning
            // the device does nothing.
            if (orientationUtils != null) {
                //配合下方的onConfigurationChanged
                orientationUtils.setEnable(!lock);
            }
        }).build(videoCollDetailPlayer);

        videoCollDetailPlayer.getFullscreenButton().setOnClickListener(v -> {
            // Rotates through the orientation helper first, then opens the fullscreen window
            // player on this activity.
            orientationUtils.resolveByClick();
            videoCollDetailPlayer.startWindowFullscreen(VideoCollectionInfoActivity.this, true, true);
        });

        //设置返回按键功能
        videoCollDetailPlayer.getBackButton().setOnClickListener(v -> {
            // The player's back button takes the same path as the system back key, so it leaves
            // fullscreen before closing the screen.
            onBackPressed();
        });
        initTransition();
    }

    /**
     * Builds a three-tab strip titled intro, PPT and comments. Each title tap moves the indicator
     * and swaps the fragment in the shared container.
     */
    private void initDetailPlayerTab(VideoCollectionInfoBean videoCollectionInfoBean) {

        videoCollInfoTabs = findViewById(R.id.video_coll_info_tabs);
        mTitles = new ArrayList<>();
        mTitles.add("简介");
        mTitles.add("PPT");
        mTitles.add("评论");

        CommonNavigator commonNavigator = new CommonNavigator(this);
        mFragmentContainerHelper = new FragmentContainerHelper(videoCollInfoTabs);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Null-safe count; the list is always filled before the navigator is attached.
                return mTitles == null ? 0 : mTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                simplePagerTitleView.setText(mTitles.get(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The indicator is moved first; the switch below then shows the matching
                        // fragment. Indices 0 to 2 follow the order of mTitles.
                        mFragmentContainerHelper.handlePageSelected(index);
                        // Only the intro tab keeps the recommended-collection list visible; the
                        // PPT and comment tabs hide it.
                        switch (index) {
                            case 0:
                                switchContent(recommendFragment);
                                videoCollInfoRecommend.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                switchContent(pptFragment);
                                videoCollInfoRecommend.setVisibility(View.GONE);
                                break;
                            case 2:
                                switchContent(commentFragment);
                                videoCollInfoRecommend.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // MODE_EXACTLY gives the indicator a fixed 10 dp width instead of the title's
                // width.
                indicator.setLineWidth(TabUtils.dp2px(context, 10));
                indicator.setColors(Color.parseColor("#1FA8F6"));
                return indicator;
            }
        });
        videoCollInfoTabs.setNavigator(commonNavigator);
    }

    /**
     * Swaps fragments by hiding and showing them, so each tab keeps its instance and state once
     * added. Example: intro to PPT for the first time hides intro and adds PPT. Returning to intro
     * hides PPT and shows intro without recreating it. Tapping the tab already shown does nothing.
     */
    private void switchContent(Fragment to) {
        if (mContent != to) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(mContent).add(R.id.video_coll_info_fragment, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            // Keeps mContent in step with what is visible, so the next switch hides the right
            // fragment.
            mContent = to;
        }
    }

    /**
     * Reloads the screen for the tapped video of the current collection. colle_id is the id of the
     * collection shown: the intent's, or the recommendation's after a switch.
     */
    private void loadVideoCollectionData(VideoCollectionInfoBean videoCollectionInfoBean,int position) {

        // A null default means a guest request is made with id and token "0" when no user info is
        // stored.
        String userInfo = PreferencesUtils.getString(VideoCollectionInfoActivity.this, ConfigURL.USER_INFO, null);
        try {
            String userId = "0";
            String token = "0";
            if (!TextUtils.isEmpty(userInfo)) {
                JSONObject jsonObject = new JSONObject(userInfo);
                // If stored user info lacks either key, getString throws and the outer catch skips
                // the request.
                userId = jsonObject.getString("id");
                token = jsonObject.getString("token");
            }
            OkGo.<String>post(ConfigURL.VIDEO_LIST)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "4")
                    .params("user_id", userId)
                    .params("token", token)
                    .params("video_id", videoCollectionInfoBean.getColle().getVideo().get(position).getId())
                    .params("colle_id", videoCollId)
                    .params("video_user_id", videoCollectionInfoBean.getColle().getVideo_user_id())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            Log.d("测试视频集详情返回", json);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                // The server's data object becomes the new screen through
                                // initData. A response without a data object only prints a stack
                                // trace, and the screen stays as it was.
                                initData(dataObj.toString());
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
     * Reloads the screen for a recommended collection. Both the video id and the collection id
     * come from the recommendation, and videoCollId follows it.
     */
    private void loadRecommendVideoCollectionData(VideoCollectionInfoBean.RecommendBean recommendBean) {

        String userInfo = PreferencesUtils.getString(VideoCollectionInfoActivity.this, ConfigURL.USER_INFO, null);
        try {
            String userId = "0";
            String token = "0";
            if (!TextUtils.isEmpty(userInfo)) {
                JSONObject jsonObject = new JSONObject(userInfo);
                userId = jsonObject.getString("id");
                token = jsonObject.getString("token");
            }
            OkGo.<String>post(ConfigURL.VIDEO_LIST)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "4")
                    .params("user_id", userId)
                    .params("token", token)
                    .params("video_id", recommendBean.getVideo().getId())
                    .params("colle_id", recommendBean.getCollec_id())
                    .params("video_user_id", recommendBean.getVideo_user_id())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            Log.d("测试视频集详情返回", json);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                // The id is updated only after the response parses, so a failed
                                // reload keeps the old collection id for later taps.
                                videoCollId = recommendBean.getCollec_id();
                                initData(dataObj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //关注
    private void toFollow(VideoCollectionInfoBean videoCollectionInfoBean) {
        // Guests get an error tip and no request.
        boolean isLogin = PreferencesUtils.getBoolean(VideoCollectionInfoActivity.this, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show(VideoCollectionInfoActivity.this, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            // Reached only when the login flag is true. Missing or malformed user info lands in the
            // catch.
            String userInfo = PreferencesUtils.getString(VideoCollectionInfoActivity.this, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String userId = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.FOLLOW)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "1")
                        .params("user_id", userId)
                        .params("token", token)
                        .params("people", videoCollectionInfoBean.getUser().getId())
                        .params("status", videoCollectionInfoBean.getUser().getStatus())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                Log.d("测试关注返回", json);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    // Only state 200 counts as success; any other state shows the
                                    // server's msg as an error tip.
                                    if (state == 200) {
                                        TipDialog.show(VideoCollectionInfoActivity.this, msg, TipDialog.TYPE.SUCCESS)
                                                .setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    // The button changes when the 2000 ms success tip
                                                    // closes, and the new text is what the follow click
                                                    // handler reads next.
                                                    videoCollInfoFollow.setText("已关注");
                                                    videoCollInfoFollow.setBackgroundResource(R.drawable.btn_gray_shape_5);
                                                });
                                    } else {
                                        TipDialog.show(VideoCollectionInfoActivity.this, msg, TipDialog.TYPE.ERROR);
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

    //取消关注
    private void unFollow(VideoCollectionInfoBean videoCollectionInfoBean) {
        // No login-flag check here. With nothing stored, the empty default fails to parse, and the
        // catch skips the request.
        String userInfo = PreferencesUtils.getString(VideoCollectionInfoActivity.this, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userId = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "2")
                    .params("user_id", userId)
                    .params("token", token)
                    .params("people", videoCollectionInfoBean.getUser().getId())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            Log.d("测试取消关注返回", json);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                // Only state 200 restores the button; other states leave it
                                // unchanged and show no tip.
                                if (state == 200) {
                                    TipDialog.show(VideoCollectionInfoActivity.this, msg, TipDialog.TYPE.SUCCESS)
                                            .setTipTime(2000)
                                            .setOnDismissListener(() -> {
                                                videoCollInfoFollow.setText("关注");
                                                videoCollInfoFollow.setBackgroundResource(R.drawable.btn_blue_shape_5);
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

    //收藏视频
    private void toCollection(VideoCollectionInfoBean videoCollectionInfoBean) {

        // Uses the static context, which onCreate set to this activity, for the preference reads
        // and dialogs.
        boolean isLogin = PreferencesUtils.getBoolean(VideoCollectionInfoActivity.context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show((AppCompatActivity) VideoCollectionInfoActivity.context, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            String userInfo = PreferencesUtils.getString(VideoCollectionInfoActivity.context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String userId = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "4")
                        .params("user_id", userId)
                        .params("token", token)
                        .params("collec_id", videoCollectionInfoBean.getVideo().getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                Log.d("测试收藏返回", json);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    // A failed call may come without a numeric "data", so it is
                                    // read with opt and the error tip still shows.
                                    int data = jsonObject.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS)
                                                .setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    videoCollInfoCollectionIv.setBackgroundResource(R.mipmap.shoucang);
                                                    // The server's count becomes the shown text, and the
                                                    // click handler compares that text with the loaded
                                                    // count to pick the next action.
                                                    videoCollInfoCollectionTv.setText(""+data);
                                                });
                                    } else {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR);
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

    //取消收藏视频
    private void unCollection(VideoCollectionInfoBean videoCollectionInfoBean) {

        boolean isLogin = PreferencesUtils.getBoolean(VideoCollectionInfoActivity.context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show((AppCompatActivity) VideoCollectionInfoActivity.context, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            String userInfo = PreferencesUtils.getString(VideoCollectionInfoActivity.context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String userId = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "7")
                        .params("user_id", userId)
                        .params("token", token)
                        .params("collec_id", videoCollectionInfoBean.getVideo().getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                Log.d("测试取消收藏返回", json);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    int data = jsonObject.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS)
                                                .setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    // On success the icon goes back to the not-collected
                                                    // image, and the count shows the server's value.
                                                    videoCollInfoCollectionIv.setBackgroundResource(R.mipmap.un_shoucang);
                                                    videoCollInfoCollectionTv.setText(""+data);
                                                });
                                    } else {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR);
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


    //点赞视频
    private void toFabulous(VideoCollectionInfoBean videoCollectionInfoBean) {

        // Same login gate and user info parsing as toCollection.
        boolean isLogin = PreferencesUtils.getBoolean(VideoCollectionInfoActivity.context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show((AppCompatActivity) VideoCollectionInfoActivity.context, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            String userInfo = PreferencesUtils.getString(VideoCollectionInfoActivity.context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String userId = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "5")
                        .params("user_id", userId)
                        .params("token", token)
                        .params("video_id", videoCollectionInfoBean.getVideo().getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                Log.d("测试点赞返回", json);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    int data = jsonObject.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS)
                                                .setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    videoCollInfoFabulousIv.setBackgroundResource(R.mipmap.dianzan);
                                                    // The returned count becomes the shown text, which
                                                    // the like toggle compares against the loaded count.
                                                    videoCollInfoFabulousTv.setText(""+data);
                                                });
                                    } else {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR);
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

    //取消点赞视频
    private void unFabulous(VideoCollectionInfoBean videoCollectionInfoBean) {

        boolean isLogin = PreferencesUtils.getBoolean(VideoCollectionInfoActivity.context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show((AppCompatActivity) VideoCollectionInfoActivity.context, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            String userInfo = PreferencesUtils.getString(VideoCollectionInfoActivity.context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String userId = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "6")
                        .params("user_id", userId)
                        .params("token", token)
                        .params("video_id", videoCollectionInfoBean.getVideo().getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                Log.d("测试取消点赞返回", json);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    int data = jsonObject.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS)
                                                .setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    videoCollInfoFabulousIv.setBackgroundResource(R.mipmap.un_dianzan);
                                                    // Restores the unliked icon and shows the server's
                                                    // count.
                                                    videoCollInfoFabulousTv.setText(""+data);
                                                });
                                    } else {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR);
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


    @Override
    public void onBackPressed() {
        // Returns the screen to portrait before anything else, so leaving fullscreen or the
        // activity does not stay in landscape.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        // True when back only closed the fullscreen player; the press is consumed and the activity
        // stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pauses whichever player is active before the activity pauses, and marks the paused state
        // for onConfigurationChanged.
        videoCollDetailPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        // Resumes the active player; the false argument is passed through to the player's resume
        // call.
        videoCollDetailPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A player that never prepared is not released; the orientation listener is released in
        // either case.
        if (isPlay) {
            videoCollDetailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            videoCollDetailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ分享回调
        Tencent.onActivityResultData(requestCode, resultCode, data, VideoInfoActivity.mShareListener);
    }

    /**
     * 过渡动画监听
     * 优化顶部播放器跳转效果
     */
    private void initTransition() {
        // With the flag set on Lollipop or later, entry is postponed, the player gets the shared
        // transition name, and playback waits for the transition to end. Otherwise playback starts
        // at once.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoCollDetailPlayer, IMG_TRANSITION);
            addTransitionListener();
            startPostponedEnterTransition();
        } else {
            videoCollDetailPlayer.startPlayLogic();
        }
    }

    @SuppressWarnings("all")
    private boolean addTransitionListener() {
        // Null when the window has no shared-element enter transition; then no listener is
        // attached, and false is returned.
        transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            transition.addListener(new OnTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    // Playback starts when the transition finishes, and the listener removes
                    // itself so it runs only once.
                    videoCollDetailPlayer.startPlayLogic();
                    transition.removeListener(this);
                }
            });
            return true;
        }
        return false;
    }
}
