/*
 * Shows one video's detail page and the actions a viewer can take on it. onCreate parses the
 * VideoInfoBean from a JSON intent extra and then runs initView, initDetailPlayer and
 * initDetailPlayerTab in that order; each reads that bean. Follow, like and collect send a POST
 * with the user id and token from preferences, and only change their views after the server
 * replies with state 200. The static share helpers are also called from other screens; a QQ result
 * comes back through onActivityResult to the shared static mShareListener. The lifecycle overrides
 * pass pause, resume, back presses and rotation on to the GSY player and its OrientationUtils.
 */
package com.valronor.universal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valronor.universal.download.DownLoadManager;
import com.valronor.universal.download.DownLoadService;
import com.valronor.universal.download.TaskInfo;
import com.valronor.universal.fragment.VideoInfoRecommendFragment;
import com.valronor.universal.fragment.videoinfo.CommentFragment;
import com.valronor.universal.fragment.videoinfo.PPTFragment;
import com.valronor.universal.listener.OnTransitionListener;
import com.valronor.universal.model.VideoInfoBean;
import com.valronor.universal.utils.NetworkUtil;
import com.valronor.universal.utils.PreferencesUtils;
import com.valronor.universal.utils.TabUtils;
import com.valronor.universal.video.SampleCoverVideo;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.ShareDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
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
 * 视频详情页面
 */
public class VideoInfoActivity extends BaseCompatActivity {

    Context context;

    private ImageView videoInfoUserImage;//用户头像
    private TextView videoInfoUserTitle;//用户昵称
    private TextView videoInfoUserFans;//用户粉丝数
    private TextView videoInfoTitle;//视频标题
    private TextView videoInfoTime;//视频时间
    private Button videoInfoFollow;//关注按钮
    private LinearLayout videoInfoFabulousLl;//点赞
    private ImageView videoInfoFabulousIv;//点赞图片
    private TextView videoInfoFabulousTv;//点赞数量
    private LinearLayout videoInfoCollectionLl;//收藏
    private ImageView videoInfoCollectionIv;//收藏图片
    private TextView videoInfoCollectionTv;//收藏数量
    private LinearLayout videoInfoShareLl;//分享
    private LinearLayout videoInfoDownloadLl;//缓存
    /**
     * The label shows one of three states: 缓存 when the video can be queued, 已缓存 when the manager
     * already knows the task, and 缓存中 after addDownloadList queues it. The last two also disable
     * the row.
     */
    private TextView videoInfoDownloadTv;//缓存

    /**
     * The raw JSON is kept beside the parsed bean because the recommend fragment is built from the
     * string itself, while every other part of the page reads the bean.
     */
    private String videoInfo;//视频信息
    /**
     * Parsed once in onCreate and never reassigned. The like and collect handlers compare the
     * on-screen counts against its original values to work out the current toggle state.
     */
    private VideoInfoBean videoInfoBean;

    private Tencent mTencent;//QQ分享
    private IWXAPI mWxApi;//微信分享
    /**
     * Static because the static helpers onClickShare and onClickShareToQzone assign it and
     * onActivityResult reads it. Each QQ or Qzone share replaces it, so only the most recently
     * opened share dialog receives the SDK callback.
     */
    public static ShareQQListener mShareListener;//QQ分享监听

    /**
     * The three tab fragments are created once in initView. Only recommendFragment is added at
     * start; the other two are added the first time switchContent selects them.
     */
    private VideoInfoRecommendFragment recommendFragment;
    private PPTFragment pptFragment;
    private CommentFragment commentFragment;
    private FragmentManager fragmentManager;

    /**
     * Obtained from DownLoadService in initView. It is used both to ask whether the task exists
     * (hasTask) and to queue it (addTask), with the same title-derived id and file name each time.
     */
    private DownLoadManager manager;

    /**
     * isPause is set in onPause and cleared in onResume. isPlay becomes true in onPrepared.
     * Together they gate rotation handling in onConfigurationChanged, and isPlay also decides
     * whether onDestroy releases the player.
     */
    private boolean isPause;
    private boolean isPlay;

    SampleCoverVideo detailPlayer;
    MagicIndicator videoInfoTabs;
    private List<String> mTitles;

    /**
     * Only moves the tab indicator to the selected index; the fragments themselves are swapped by
     * switchContent.
     */
    FragmentContainerHelper mFragmentContainerHelper;

    private OrientationUtils orientationUtils;
    private int pageIndex = 0;
    /**
     * The fragment currently visible in the container. It must always match what was last added or
     * shown, because switchContent hides exactly this one before showing another.
     */
    private Fragment mContent;

    /**
     * Set as the player's transition name in initTransition so a shared-element enter transition
     * can target the player view.
     */
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    public static final String TRANSITION = "TRANSITION";

    /**
     * Chooses the path in initTransition: when false, playback starts immediately; when true on
     * Lollipop or later, playback waits for the shared-element enter transition to end.
     */
    private boolean isTransition;

    /**
     * Holds the window's shared-element enter transition once addTransitionListener has looked it
     * up; it stays null if the window has none.
     */
    private Transition transition;


    /**
     * The bean has to be parsed before the three init calls because each of them dereferences it.
     * If the extra is missing, Gson returns null for a null string and the first getUser() call in
     * initView throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_info);
        // The activity is kept in this field and used as the Context and AppCompatActivity for
        // dialogs, prefs and the share SDKs below.
        context = VideoInfoActivity.this;
        videoInfo = getIntent().getStringExtra(ConfigURL.VIDEO_INFO);
        videoInfoBean = new Gson().fromJson(videoInfo, VideoInfoBean.class);
        // The WeChat API object is created and registered once here and reused by both WeChat
        // cases of the share dialog.
        mWxApi = WXAPIFactory.createWXAPI(context, null);
        mWxApi.registerApp(ConfigURL.WECHAT_APPID);//注册到微信
        // This Tencent instance is used for the QQ friend case and by onClickShareToQzone.
        mTencent = Tencent.createInstance(ConfigURL.QQ_APPID, context);//QQ分享
        initView(videoInfoBean);
        initDetailPlayer(videoInfoBean);
        initDetailPlayerTab(videoInfoBean);
    }

    /**
     * Looks up every header view, fills it from the bean, wires the click handlers for follow,
     * like, share, collect and cache, and finally creates the tab fragments and adds the first one
     * to the container.
     */
    private void initView(VideoInfoBean videoInfoBean) {
        videoInfoUserImage = findViewById(R.id.video_info_user_image);
        videoInfoUserTitle = findViewById(R.id.video_info_user_title);
        videoInfoUserFans = findViewById(R.id.video_info_user_fans);
        videoInfoTitle = findViewById(R.id.video_info_title);
        videoInfoTime = findViewById(R.id.video_info_time);
        videoInfoFollow = findViewById(R.id.video_info_follow);
        videoInfoFabulousLl = findViewById(R.id.video_info_fabulous_ll);
        videoInfoCollectionLl = findViewById(R.id.video_info_cang_ll);
        videoInfoShareLl = findViewById(R.id.video_info_share_ll);
        videoInfoDownloadLl = findViewById(R.id.video_info_download_ll);
        videoInfoFabulousIv = findViewById(R.id.video_info_fabulous_iv);
        videoInfoCollectionIv = findViewById(R.id.video_info_cang_iv);
        videoInfoFabulousTv = findViewById(R.id.video_info_fabulous_tv);
        videoInfoCollectionTv = findViewById(R.id.video_info_collection_tv);
        videoInfoDownloadTv = findViewById(R.id.video_info_download_tv);

        // Glide loads the uploader's avatar as a Bitmap, not a Drawable, so that setResource can
        // wrap it in a RoundedBitmapDrawable marked circular and the avatar appears as a circle.
        Glide.with(VideoInfoActivity.this)
                .asBitmap()
                .load(videoInfoBean.getUser().getImages())
                .centerCrop()
                .into(new BitmapImageViewTarget(videoInfoUserImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });

        videoInfoUserTitle.setText(videoInfoBean.getUser().getTitle());
        videoInfoUserFans.setText("粉丝 " + videoInfoBean.getUser().getFans());
        videoInfoTitle.setText(videoInfoBean.getTitle());
        videoInfoTime.setText(videoInfoBean.getTime());
        // The button's text records the follow state. The click handler below checks the text, not
        // the bean, so a follow or unfollow that succeeds later (it rewrites the text on tip
        // dismissal) is what decides the next action.
        if (videoInfoBean.getUser().isFollow()) {
            videoInfoFollow.setText("已关注");
            videoInfoFollow.setBackgroundResource(R.drawable.btn_gray_shape_5);
        } else {
            videoInfoFollow.setText("关注");
            videoInfoFollow.setBackgroundResource(R.drawable.btn_blue_shape_5);
        }
        videoInfoFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the label already reads 已关注, a confirmation dialog comes first and unFollow
                // runs only from its OK button; otherwise toFollow is called straight away and
                // does its own login check.
                if (videoInfoFollow.getText().equals("已关注")) {
                    MessageDialog.show(VideoInfoActivity.this, "温馨提示", "是否取消关注？")
                            .setOkButton("确定", (baseDialog, v1)
                                    -> {
                                unFollow(videoInfoBean);
                                return false;
                            })
                            .setCancelButton("取消");
                } else {
                    toFollow(videoInfoBean);
                }
            }
        });
        // Concatenating with an empty string turns the count into text. The like handler later
        // compares this label with the bean's original count as strings.
        videoInfoFabulousTv.setText("" + videoInfoBean.getFabulous());
        if (videoInfoBean.isFabulous_type()) {
            videoInfoFabulousIv.setBackgroundResource(R.mipmap.dianzan);
        } else {
            videoInfoFabulousIv.setBackgroundResource(R.mipmap.un_dianzan);
        }
        videoInfoCollectionTv.setText("" + videoInfoBean.getCollec());
        if (videoInfoBean.isCollec_type()) {
            videoInfoCollectionIv.setBackgroundResource(R.mipmap.shoucang);
        } else {
            videoInfoCollectionIv.setBackgroundResource(R.mipmap.un_shoucang);
        }
        // The bean is never updated, so a label equal to the original count means no toggle has
        // succeeded yet and the bean's flag is still the true state. A different label means one
        // toggle went through and the state is inverted. Example: count 5, flag false, label "5"
        // gives toFabulous; the server answers 6, so the label reads "6", and the next tap sees a
        // mismatch and calls unFabulous.
        videoInfoFabulousLl.setOnClickListener(v -> {
            String num = videoInfoFabulousTv.getText().toString();
            if (videoInfoBean.isFabulous_type()) {
                if (num.equals("" + videoInfoBean.getFabulous())) {
                    unFabulous(videoInfoBean);
                } else {
                    toFabulous(videoInfoBean);
                }
            } else {
                if (num.equals("" + videoInfoBean.getFabulous())) {
                    toFabulous(videoInfoBean);
                } else {
                    unFabulous(videoInfoBean);
                }

            }
        });
        // The item order fixes the index the click listener receives: 0 WeChat chat, 1 WeChat
        // Moments, 2 QQ, 3 QQ Zone.
        videoInfoShareLl.setOnClickListener(v -> {

            List<ShareDialog.Item> list = new ArrayList<>();
            list.add(new ShareDialog.Item(context, R.mipmap.share_wechat, "微信"));
            list.add(new ShareDialog.Item(context, R.mipmap.share_wechat_quan, "朋友圈"));
            list.add(new ShareDialog.Item(context, R.mipmap.share_qq, "QQ"));
            list.add(new ShareDialog.Item(context, R.mipmap.share_qqz, "QQ空间"));
            // The cast works because context holds this activity; ShareDialog.show takes an
            // AppCompatActivity.
            ShareDialog.show((AppCompatActivity) context, list, new ShareDialog.OnItemClickListener() {
                @Override
                public boolean onClick(ShareDialog baseDialog, int index, ShareDialog.Item item) {
                    switch (index) {
                        // Both WeChat cases dismiss the dialog as soon as setShare has started its
                        // background thread. If WeChat is not installed, a two-second warning
                        // appears and the dialog stays open.
                        case 0:
                            //微信
                            if (isWeixinAvilible(context)) {
                                setShare(context, mWxApi, 0, videoInfoBean.getVideo(), "发布人：" + videoInfoBean.getUser().getTitle(), videoInfoBean.getTitle());
                                baseDialog.doDismiss();
                            } else {
                                TipDialog.show((AppCompatActivity) context, "请先安装微信客户端!", TipDialog.TYPE.WARNING).setTipTime(2000);
                            }
                            break;
                        case 1:
                            //微信朋友圈
                            if (isWeixinAvilible(context)) {
                                setShare(context, mWxApi, 1, videoInfoBean.getVideo(), "发布人：" + videoInfoBean.getUser().getTitle(), videoInfoBean.getTitle());
                                baseDialog.doDismiss();
                            } else {
                                TipDialog.show((AppCompatActivity) context, "请先安装微信客户端!", TipDialog.TYPE.WARNING).setTipTime(2000);
                            }
                            break;
                        case 2:
                            //QQ好友
                            onClickShare(context, mTencent, "发布人：" + videoInfoBean.getUser().getTitle(), videoInfoBean.getTitle(), videoInfoBean.getVideo(), videoInfoBean.getCover_image(), baseDialog);

                            break;
                        case 3:
                            //qq空间
                            onClickShareToQzone("发布人：" + videoInfoBean.getUser().getTitle(), videoInfoBean.getTitle(), videoInfoBean.getVideo(), videoInfoBean.getCover_image(), baseDialog);
                            break;
                    }
                    return true;
                }
            });
        });
        // Same string comparison as the like handler, using the collect count and flag. Example:
        // count 3, flag true, label "3" gives unCollection; after a reply of 2 the label no longer
        // matches, so the next tap calls toCollection.
        videoInfoCollectionLl.setOnClickListener(v -> {
            String num = videoInfoCollectionTv.getText().toString();
            if (videoInfoBean.isCollec_type()) {
                if (num.equals("" + videoInfoBean.getCollec())) {
                    unCollection(videoInfoBean);
                } else {
                    toCollection(videoInfoBean);
                }
            } else {
                if (num.equals("" + videoInfoBean.getCollec())) {
                    toCollection(videoInfoBean);
                } else {
                    unCollection(videoInfoBean);
                }
            }
        });
        // On entry the manager is only asked (hasTask queues nothing); -1 means a task with this
        // title already exists or its file is done, so the button shows as cached and is disabled.
        manager = DownLoadService.getDownLoadManager();
        int code = manager.hasTask(videoInfoBean.getTitle(), videoInfoBean.getTitle() + ".mp4") ? -1 : 1;
        Log.d("测试下载任务", "" + code);
        if (code == -1) {
            videoInfoDownloadTv.setText("已缓存");
            videoInfoDownloadLl.setEnabled(false);
        } else {
            videoInfoDownloadTv.setText("缓存");
            videoInfoDownloadLl.setEnabled(true);
        }
        // NetworkUtil's enum constant is compared by name. On Wi-Fi the video is queued at once;
        // on any other type, queueing waits for the user to confirm on the mobile-data dialog, and
        // cancel just closes it.
        videoInfoDownloadLl.setOnClickListener(v -> {
            String name = NetworkUtil.getNetworkType(context).name();
            if (name.equals("NETWORK_WIFI")) {
                addDownloadList(videoInfoBean);
            } else {
                MessageDialog.show((AppCompatActivity) context, "流量网络使用提醒", "你正在使用移动数据网络，确认要缓存吗")
                        .setOkButton("继续缓存", new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                addDownloadList(videoInfoBean);
                                return false;
                            }
                        })
                        .setCancelButton("取消", new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                return false;
                            }
                        });
            }
        });

        // The recommend fragment gets the raw JSON, the PPT fragment gets the bean's ppt value,
        // and the comment fragment gets the video id turned into a String by concatenation.
        recommendFragment = VideoInfoRecommendFragment.newInstance(videoInfo);
        pptFragment = PPTFragment.newInstance(videoInfoBean.getPpt());
        commentFragment = CommentFragment.newInstance(videoInfoBean.getId() + "");
        fragmentManager = getSupportFragmentManager();
        // Only the first tab is attached now, so the container shows the intro section before any
        // tab is clicked.
        fragmentManager.beginTransaction().add(R.id.video_info_fragment, recommendFragment).commit();
        // Initialised to the fragment that was just added, so the first switchContent call hides
        // the right one.
        mContent = recommendFragment;

    }

    /**
     * The task id is the title and the file name is the title plus ".mp4". Example: title "Intro"
     * gives id "Intro" and file "Intro.mp4", the same pair hasTask checks in initView, so
     * reopening the page shows 已缓存.
     */
    final void addDownloadList(VideoInfoBean videoInfoBean) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setFileName(videoInfoBean.getTitle() + ".mp4");
        taskInfo.setTaskID(videoInfoBean.getTitle());
        taskInfo.setOnDownloading(true);
        // The manager receives the id, the video URL and the file name; the TaskInfo built above
        // is not handed to it.
        manager.addTask(videoInfoBean.getTitle(), videoInfoBean.getVideo(), videoInfoBean.getTitle() + ".mp4");
        // The label switches to 缓存中 and the row is disabled only when the 1.5-second success tip
        // is dismissed, not when addTask returns.
        TipDialog.show((AppCompatActivity) context, "已加入缓存列表", TipDialog.TYPE.SUCCESS).setTipTime(1500).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                videoInfoDownloadTv.setText("缓存中");
                videoInfoDownloadLl.setEnabled(false);
            }
        });
    }


    /**
     * Builds the GSY player for the video URL with a local cover image, keeps rotation off until
     * the stream is prepared, wires the fullscreen and back buttons, and then starts playback
     * directly on Wi-Fi or after the mobile-data dialog is confirmed.
     */
    private void initDetailPlayer(VideoInfoBean videoInfoBean) {
        detailPlayer = findViewById(R.id.detail_player);
        String videoUrl = videoInfoBean.getVideo();
        // A plain ImageView with a bundled cover drawable is the thumbnail the player shows before
        // playback starts.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.fengmian);
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        // OrientationUtils is bound to this activity and player; the prepare callback, lock
        // listener, fullscreen button, onBackPressed and onConfigurationChanged all act on it.
        orientationUtils = new OrientationUtils(VideoInfoActivity.this, detailPlayer);
        //初始不可横屏
        orientationUtils.setEnable(false);

        // The options turn on touch gestures and the fullscreen lock button, turn off automatic
        // rotation, size-based auto fullscreen and the fullscreen animation, and play without
        // caching.
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(videoUrl)
                .setCacheWithPlay(false)
                .setVideoTitle(videoInfoBean.getTitle())
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    // Once prepared, rotation follows the player's isRotateWithSystem setting.
                    // isPlay becoming true is what later allows rotation-driven fullscreen and the
                    // release in onDestroy.
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(detailPlayer.isRotateWithSystem());
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).setLockClickListener((view, lock) -> {
            if (orientationUtils != null) {
                //配合下方的onConfigurationChanged
                orientationUtils.setEnable(!lock);
            }
        }).build(detailPlayer);

        // Orientation is changed to landscape before the window fullscreen starts, so the
        // fullscreen view opens already rotated.
        detailPlayer.getFullscreenButton().setOnClickListener(v -> {
            //直接横屏
            orientationUtils.resolveByClick();
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            detailPlayer.startWindowFullscreen(VideoInfoActivity.this, true, true);
        });
        // The player's back arrow goes through onBackPressed, which leaves fullscreen first if
        // needed.
        detailPlayer.getBackButton().setOnClickListener(v -> onBackPressed());
        //如果当前网络为wifi状态，自动播放
        String name = NetworkUtil.getNetworkType(context).name();
        if (name.equals("NETWORK_WIFI")) {
            initTransition();
        } else {
            MessageDialog.show((AppCompatActivity) context, "温馨提示", "你当前正在使用移动网络，继续播放将消耗流量")
                    .setOkButton("继续播放", new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            initTransition();
                            return false;
                        }
                    }).setCancelButton("停止播放", new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    return false;
                }
            });
        }
    }

    /**
     * Builds the three tab titles and a CommonNavigator whose title clicks move the indicator and
     * swap fragments. The titles list and the fragment mapping in the click switch must stay in
     * the same order.
     */
    private void initDetailPlayerTab(VideoInfoBean videoInfoBean) {
        videoInfoTabs = findViewById(R.id.video_info_tabs);
        mTitles = new ArrayList<>();
        mTitles.add("简介");
        mTitles.add("PPT");
        // The comment tab shows the size of the bean's comment list. Example: 12 comments gives
        // "评论 12".
        mTitles.add("评论 " + videoInfoBean.getComment().size());
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // The helper is bound to the MagicIndicator so that handlePageSelected moves the underline
        // without any ViewPager.
        mFragmentContainerHelper = new FragmentContainerHelper(videoInfoTabs);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns zero while the titles list is null, so the navigator draws no tabs in
                // that case.
                return mTitles == null ? 0 : mTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#666666"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                colorTransitionPagerTitleView.setText(mTitles.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragmentContainerHelper.handlePageSelected(index);
                        switch (index) {
                            case 0:
                                switchContent(recommendFragment);
                                break;
                            case 1:
                                switchContent(pptFragment);
                                break;
                            case 2:
                                switchContent(commentFragment);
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
                indicator.setLineWidth(TabUtils.dp2px(context, 10));
                indicator.setColors(Color.parseColor("#1FA8F6"));
                return indicator;
            }
        });
        videoInfoTabs.setNavigator(commonNavigator);
    }

    //fragment切换
    private void switchContent(Fragment fragment) {
        if (mContent != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction(); //开启事务
            if (!fragment.isAdded()) { // 先判断是否被add过
                transaction.hide(mContent)//掩藏当前的Fragment
                        .add(R.id.video_info_fragment, fragment)//添加到Activity中
                        .commit();// 提交
            } else {
                transaction
                        .hide(mContent)//掩藏当前的Fragment
                        .show(fragment)//显示需要切换的
                        .commit();// 提交
            }
            mContent = fragment;// 记录当前正显示的视图
        }
    }

    /**
     * 简介标签关注按钮
     *
     * @param videoInfoBean
     */
    private void toFollow(VideoInfoBean videoInfoBean) {
        boolean isLogin = PreferencesUtils.getBoolean(this, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show(this, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            String userInfo = PreferencesUtils.getString(this, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String user_id = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.FOLLOW)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "1")
                        .params("user_id", user_id)
                        .params("token", token)
                        .params("people", videoInfoBean.getUser().getId().intValue())
                        .params("status", videoInfoBean.getUser().getStatus())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试关注返回", body);
                                try {
                                    JSONObject replyObj = new JSONObject(body);
                                    int state = replyObj.getInt("state");
                                    String msg = replyObj.getString("msg");
                                    if (state == 200) {
                                        TipDialog.show(VideoInfoActivity.this, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                            videoInfoFollow.setText("已关注");
                                            videoInfoFollow.setBackgroundResource(R.drawable.btn_gray_shape_5);
                                        });
                                    } else {
                                        TipDialog.show(VideoInfoActivity.this, msg, TipDialog.TYPE.ERROR);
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

    /**
     * 简介标签取关按钮
     *
     * @param videoInfoBean
     */
    private void unFollow(VideoInfoBean videoInfoBean) {
        String userInfo = PreferencesUtils.getString(this, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String user_id = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "2")
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("people", videoInfoBean.getUser().getId().intValue())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试取消关注返回", body);
                            try {
                                JSONObject replyObj = new JSONObject(body);
                                int state = replyObj.getInt("state");
                                String msg = replyObj.getString("msg");
                                if (state == 200) {
                                    TipDialog.show(VideoInfoActivity.this, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                        videoInfoFollow.setText("关注");
                                        videoInfoFollow.setBackgroundResource(R.drawable.btn_blue_shape_5);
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
     * 收藏视频
     *
     * @param videoInfoBean
     */
    private void toCollection(VideoInfoBean videoInfoBean) {
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show((AppCompatActivity) context, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String user_id = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "4")
                        .params("user_id", user_id)
                        .params("token", token)
                        .params("collec_id", videoInfoBean.getId().intValue())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试收藏返回", body);
                                try {
                                    JSONObject replyObj = new JSONObject(body);
                                    int state = replyObj.getInt("state");
                                    String msg = replyObj.getString("msg");
                                    // An error reply may come without "data", so it is read with
                                    // opt and the error tip still shows. On success it carries the
                                    // new count shown in the label.
                                    int data = replyObj.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                            videoInfoCollectionIv.setBackgroundResource(R.mipmap.shoucang);
                                            videoInfoCollectionTv.setText("" + data);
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

    /**
     * 取消收藏视频
     *
     * @param videoInfoBean
     */
    private void unCollection(VideoInfoBean videoInfoBean) {
        // Mirrors toCollection with type 7; on state 200 it switches back to the empty icon and
        // shows the count from "data".
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show((AppCompatActivity) context, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String user_id = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "7")
                        .params("user_id", user_id)
                        .params("token", token)
                        .params("collec_id", videoInfoBean.getId().intValue())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试取消收藏返回", body);
                                try {
                                    JSONObject replyObj = new JSONObject(body);
                                    int state = replyObj.getInt("state");
                                    String msg = replyObj.getString("msg");
                                    int data = replyObj.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                            videoInfoCollectionIv.setBackgroundResource(R.mipmap.un_shoucang);
                                            videoInfoCollectionTv.setText("" + data);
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

    /**
     * 点赞视频
     *
     * @param videoInfoBean
     */
    private void toFabulous(VideoInfoBean videoInfoBean) {
        // Posts type 5 with the video id as video_id. A successful reply sets the filled like icon
        // and the returned count, which the like handler then compares with the bean's original
        // count.
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show((AppCompatActivity) context, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String user_id = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "5")
                        .params("user_id", user_id)
                        .params("token", token)
                        .params("video_id", videoInfoBean.getId().intValue())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试点赞返回", body);
                                try {
                                    JSONObject replyObj = new JSONObject(body);
                                    int state = replyObj.getInt("state");
                                    String msg = replyObj.getString("msg");
                                    int data = replyObj.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                            videoInfoFabulousIv.setBackgroundResource(R.mipmap.dianzan);
                                            videoInfoFabulousTv.setText("" + data);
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

    /**
     * 取消点赞视频
     *
     * @param videoInfoBean
     */
    private void unFabulous(VideoInfoBean videoInfoBean) {
        // Mirrors toFabulous with type 6. A successful reply restores the empty icon and the
        // returned count, which may again equal the bean's original value.
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            TipDialog.show((AppCompatActivity) context, "请您先登录", TipDialog.TYPE.ERROR);
        } else {
            String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String user_id = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "6")
                        .params("user_id", user_id)
                        .params("token", token)
                        .params("video_id", videoInfoBean.getId().intValue())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试取消点赞返回", body);
                                try {
                                    JSONObject replyObj = new JSONObject(body);
                                    int state = replyObj.getInt("state");
                                    String msg = replyObj.getString("msg");
                                    int data = replyObj.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(() -> {
                                            videoInfoFabulousIv.setBackgroundResource(R.mipmap.un_dianzan);
                                            videoInfoFabulousTv.setText("" + data);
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

    /**
     * Portrait is restored first. If the player was in window fullscreen, backFromWindowFull
     * closes it and the press is consumed; only otherwise does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * getCurrentPlayer returns the fullscreen player when one is showing, so whichever view is
     * playing gets paused. isPause stops onConfigurationChanged from entering fullscreen while in
     * the background.
     */
    @Override
    protected void onPause() {
        detailPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
        isPause = true;
    }

    /**
     * Resumes the current player with false as the flag GSY's onVideoResume takes, then clears
     * isPause.
     */
    @Override
    protected void onResume() {
        detailPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        isPause = false;
    }

    /**
     * The player is released only if a stream was prepared at least once. The orientation listener
     * is released whenever OrientationUtils exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isPlay) {
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    /**
     * Rotation is passed to the player only while it is playing and not paused, so turning the
     * device before playback starts does nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    /**
     * Postponing the enter transition needs Lollipop or later, which is why the API check is
     * there. In that branch playback is deferred to the listener added by addTransitionListener;
     * otherwise startPlayLogic runs at once.
     */
    private void initTransition() {
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(detailPlayer, IMG_TRANSITION);
            addTransitionListener();
            startPostponedEnterTransition();
        } else {
            detailPlayer.startPlayLogic();
        }
    }


    /**
     * Returns whether the window has a shared-element enter transition. When one exists, its
     * listener starts playback when the transition ends and then removes itself, so playback
     * starts only once.
     */
    private boolean addTransitionListener() {
        transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            transition.addListener(new OnTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    detailPlayer.startPlayLogic();
                    transition.removeListener(this);
                }
            });
            return true;
        }
        return false;
    }


    /**
     * 微信分享
     */
    static void setShare(final Context context, final IWXAPI mWxApi, final int target, final String shareurl, final String title, final String describe) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareurl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);

                    msg.title = title;
                    msg.description = describe;
                    // The thumbnail is always the bundled app icon, scaled to 150 by 150, not the
                    // video cover.
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_512);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                    // The full-size decoded bitmap is recycled as soon as the scaled copy exists,
                    // since only the copy is encoded.
                    bmp.recycle();
                    msg.thumbData = Bitmap2Bytes(thumbBmp);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage";
                    req.message = msg;
                    switch (target) {
                        case 0:
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            break;
                        case 1:
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            break;
                        default:
                            break;
                    }
                    mWxApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 将bitmap转换成byte[],这里是用来为msg的thumbData赋值
     *
     * @param bmp
     * @return
     */
    public static byte[] Bitmap2Bytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * QQ分享
     */
    static void onClickShare(Context context, Tencent mTencent, String title, String summary, String targetUrl, String imageUrl, ShareDialog baseDialog) {
        mShareListener = new ShareQQListener(context, baseDialog);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title); // 标题
        params.putString("summary", summary); // 摘要
        params.putString("targetUrl", targetUrl); // 内容地址
        params.putString("imageUrl", imageUrl); // 网络图片地址
        params.putString("appName", context.getString(R.string.app_name)); // 应用名称
        mTencent.shareToQQ((Activity) context, params, mShareListener);
    }


    /**
     * QQ空间分享
     */
    final void onClickShareToQzone(String title, String summary, String targetUrl, String imageUrl, ShareDialog baseDialog) {
        // Instance version for QQ Zone that uses this activity's context and Tencent instance; the
        // bundle keys are the same as in onClickShare.
        mShareListener = new ShareQQListener(context, baseDialog);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title); // 标题
        params.putString("summary", summary); // 摘要
        params.putString("targetUrl", targetUrl); // 内容地址
        params.putString("imageUrl", imageUrl); // 网络图片地址
        params.putString("appName", context.getString(R.string.app_name)); // 应用名称
        mTencent.shareToQzone((Activity) context, params, mShareListener);
    }

    /**
     * 微信 / 朋友圈 / QQ / 微博 (index 0 to 3) of the share dialogs of the collection detail screen
     * and of a followed person's feed. The QQ result reaches mShareListener through the hosting
     * activity's onActivityResult; Weibo gets the title and link as plain text.
     */
    public static void shareVideo(Context context, ShareDialog dialog, int index, String url, String title, String describe, String imageUrl) {
        // The Weibo intent is built up front but only started in the index-3 branch, and only if
        // some activity can handle it.
        Intent weibo = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.sina.weibo")
                .putExtra(Intent.EXTRA_TEXT, title + " " + url);
        // The checks run in order: index 2 always goes to QQ; 0 or 1 go to WeChat only if it is
        // installed; 3 goes to Weibo only if it resolves. Any other case shows a warning, e.g.
        // index 3 without Weibo gives 请先安装微博客户端!, and an index above 3 also gets the Weibo text.
        if (index == 2) {
            onClickShare(context, Tencent.createInstance(ConfigURL.QQ_APPID, context), title, describe, url, imageUrl, dialog);
        } else if (index < 2 && isWeixinAvilible(context)) {
            // A fresh WeChat API is created and registered on every call, because this static path
            // has no activity fields to reuse.
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
            wxApi.registerApp(ConfigURL.WECHAT_APPID);
            setShare(context, wxApi, index, url, title, describe);
            dialog.doDismiss();
        } else if (index == 3 && weibo.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(weibo);
            dialog.doDismiss();
        } else {
            TipDialog.show((AppCompatActivity) context, index < 2 ? "请先安装微信客户端!" : "请先安装微博客户端!", TipDialog.TYPE.WARNING).setTipTime(2000);
        }
    }

    /*
     * 判断是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        // Fetches every installed package and scans for the exact name com.tencent.mm. A null list
        // or no match returns false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 接收QQ分享回调,重写onActivityResult方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to whichever listener the last QQ or Qzone share stored in the static
        // field.
        Tencent.onActivityResultData(requestCode, resultCode, data, mShareListener);
        //请求码为10100且结果来自分享时，交给SDK处理分享结果
        if (requestCode == 10100) {
            if (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, mShareListener);
            }
        }
    }


    /**
     * qq 分享监听类
     */
    private static class ShareQQListener implements IUiListener {
        private Context context;
        private ShareDialog baseDialog;

        /**
         * Keeps the context for the toasts and the dialog to dismiss; a new instance is made for
         * every share.
         */
        public ShareQQListener(Context context, ShareDialog baseDialog) {
            this.context = context;
            this.baseDialog = baseDialog;
        }

        @Override
        public void onComplete(Object o) {
            Toast.makeText(context, "分享完成", Toast.LENGTH_LONG).show();
            baseDialog.doDismiss();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
            baseDialog.doDismiss();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
            baseDialog.doDismiss();
        }

        @Override
        public void onWarning(int i) {

        }
    }
}
