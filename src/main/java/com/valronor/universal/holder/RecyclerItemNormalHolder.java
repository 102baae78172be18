/*
 * Binds one row of a video feed, showing either an ad card that opens a web page or a video card
 * with uploader, title, counters and an inline player. onBind picks the card from the model's
 * type. loadVideoData wires every tap target, opens the bottom options dialog and finally
 * configures the player. Server actions (follow, collect, like, history, detail lookups) read the
 * id and token from the USER_INFO JSON in preferences, post with OkGo, and apply server counts to
 * the views and model when the result tip is dismissed. The holder's flag fields (loop, audio,
 * back-play, collection, download) are shared between the dialog, the player callbacks and these
 * request callbacks. Sharing goes to WeChat through IWXAPI on a worker thread, or to QQ through
 * the Tencent SDK and a static listener.
 */
package com.valronor.universal.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valronor.universal.ConfigURL;
import com.valronor.universal.HomePageActivity;
import com.valronor.universal.LoginActivity;
import com.valronor.universal.PublicWebActivity;
import com.valronor.universal.R;
import com.valronor.universal.VideoCollectionInfoActivity;
import com.valronor.universal.VideoInfoActivity;
import com.valronor.universal.costom.AudioSampleVideo;
import com.valronor.universal.download.DownLoadManager;
import com.valronor.universal.download.DownLoadService;
import com.valronor.universal.download.TaskInfo;
import com.valronor.universal.model.VideoModel;
import com.valronor.universal.utils.NetworkUtil;
import com.valronor.universal.utils.PreferencesUtils;
import com.valronor.universal.video.SampleCoverVideo;
import com.google.android.exoplayer2.SeekParameters;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Each holder finds its views once, in the constructor, and reuses them on every bind. Every bind
 * resets both card layouts and all the click listeners. The flag fields below are not reset from
 * the model, except isCollection, so they carry over when a recycled holder is bound to another
 * item.
 */
public class RecyclerItemNormalHolder extends RecyclerItemBaseHolder {

    /**
     * Passed as the play tag in videoPlay together with the adapter position, so the player
     * manager can tell which list row owns the current playback.
     */
    public static final String TAG = "RecyclerView2List";

    /**
     * Cast to AppCompatActivity for every dialog and to Activity for the QQ calls, so a holder
     * built with any other kind of Context throws ClassCastException at those points.
     */
    protected Context context = null;

    //内容
    LinearLayout videoList;
    ImageView videoListHeadImage;
    TextView videoListName;
    TextView videoListIsFollow;
    LinearLayout videoListShare;
    TextView videoListTitle;
    LinearLayout videoListCollec;
    ImageView videoListCollecCb;
    TextView videoListCollecNumber;
    LinearLayout videoListComment;
    TextView videoListCommentNumber;
    LinearLayout videoListFabulous;
    ImageView videoListFabulousCb;
    TextView videoListFabulousNumber;
    /**
     * Video player for the normal mode. detailPlayer below is the audio-mode player in the same
     * row, and the audio checkbox keeps exactly one of the two visible.
     */
    SampleCoverVideo gsyVideoPlayer;

    /**
     * Built afresh by each audioPlay call, with its own option builder, unlike the video player.
     */
    AudioSampleVideo detailPlayer;

    /**
     * Shared by every videoPlay call on this holder. Each call sets all the options it needs
     * before build, so values from an earlier bind are overwritten rather than accumulated.
     */
    GSYVideoOptionBuilder gsyVideoOptionBuilder;

    //广告
    LinearLayout videoListAd;
    TextView videoListTitleAd;
    TextView videoListAdTime;
    ImageView gsyVideoPlayerAd;

    /**
     * Download queue shared through DownLoadService. Tasks are keyed by video title both when
     * checked (hasTask) and when queued (addTask).
     */
    DownLoadManager manager;

    /**
     * Created and registered with the WeChat app id in the constructor, once per holder. setShare
     * sends through it from a worker thread.
     */
    private IWXAPI mWxApi;
    /**
     * Per-holder Tencent instance used by both QQ share methods.
     */
    private Tencent mTencent;
    /**
     * Static, so it is shared by all holders. Every QQ or Qzone share from any row replaces it
     * with a listener bound to that row's dialog.
     */
    public static ShareQQListener mShareListener = null;
    /**
     * Assigned at the end of onBind. It is read from the field only when the back-play checkbox
     * changes, so a null listener fails only at that moment, with NullPointerException.
     */
    public BackPlayListener backPlayListener;

    //是否循环播放
    boolean isLoop = false;

    //是否音频模式
    boolean isAudio = false;
    /**
     * Mirrors the back-play checkbox. The holder itself does nothing else with it beyond notifying
     * backPlayListener.
     */
    boolean isBackPlay = false;

    //是否收藏
    boolean isCollection = false;

    //是否下载
    boolean isDownload = false;

    /**
     * Also creates the WeChat and QQ SDK objects, so every row holds its own pair of share
     * clients. All view ids must exist in the item layout. Otherwise the fields stay null and the
     * first bind that touches them throws.
     */
    public RecyclerItemNormalHolder(Context context, View v) {
        super(v);
        this.context = context;
        videoList = v.findViewById(R.id.video_list);
        videoListAd = v.findViewById(R.id.video_list_ad);
        videoListHeadImage = v.findViewById(R.id.video_list_head_image);
        videoListName = v.findViewById(R.id.video_list_name);
        videoListIsFollow = v.findViewById(R.id.video_list_is_follow);
        videoListShare = v.findViewById(R.id.video_list_share);
        videoListTitle = v.findViewById(R.id.video_list_title);
        videoListTitleAd = v.findViewById(R.id.video_list_title_ad);
        videoListAdTime = v.findViewById(R.id.video_list_ad_time);
        videoListCollec = v.findViewById(R.id.video_list_collec);
        videoListCollecCb = v.findViewById(R.id.video_list_collec_cb);
        videoListCollecNumber = v.findViewById(R.id.video_list_collec_number);
        videoListComment = v.findViewById(R.id.video_list_comment);
        videoListCommentNumber = v.findViewById(R.id.video_list_comment_number);
        videoListFabulous = v.findViewById(R.id.video_list_fabulous);
        videoListFabulousCb = v.findViewById(R.id.video_list_fabulous_cb);
        videoListFabulousNumber = v.findViewById(R.id.video_list_fabulous_number);
        gsyVideoPlayer = v.findViewById(R.id.video_item_player1);
        detailPlayer = v.findViewById(R.id.video_item_player1_audio);
        gsyVideoPlayerAd = v.findViewById(R.id.video_item_player1_ad);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        manager = DownLoadService.getDownLoadManager();
        mWxApi = WXAPIFactory.createWXAPI(context, null);
        mWxApi.registerApp(ConfigURL.WECHAT_APPID);
        mTencent = Tencent.createInstance(ConfigURL.QQ_APPID, context);
    }

    //播放
    public void onBind(int position, VideoModel videoModel, BackPlayListener backPlayListener) {
        if (TextUtils.isEmpty(videoModel.getType())) {
            loadVideoData(position, videoModel);
        } else {
            if (videoModel.getType().equals("2")) {
                loadVideoDataAd(position, videoModel);
            } else {
                loadVideoData(position, videoModel);
            }
        }
        this.backPlayListener = backPlayListener;
    }

    /**
     * 赋值
     *
     * @param videoModel 广告数据
     */
    private void loadVideoDataAd(int position, VideoModel videoModel) {
        // Both layouts live in the same item view, so each bind sets both visibilities. Otherwise
        // a recycled row could show the card from its previous item.
        videoList.setVisibility(View.GONE);
        videoListAd.setVisibility(View.VISIBLE);

        videoListTitleAd.setText(videoModel.getTitle());
        // Subtitle line built as the pusher id, a spaced dash, then the time, for example "12 -
        // 2h".
        videoListAdTime.setText(videoModel.getPusher_id() + " - " + videoModel.getTime());
        Glide.with(context)
                .load(videoModel.getCover_image())
                .into(gsyVideoPlayerAd);

        // The whole ad card is the tap target. The id parameter is appended to the
        // IMAGE_TEXT_AD_URL constant as is, with no separator added here, and the result is passed
        // to PublicWebActivity under PUBLIC_WEB_INFO.
        videoListAd.setOnClickListener(v -> {
            //文章广告
            String url = ConfigURL.IMAGE_TEXT_AD_URL + "id=" + videoModel.getId();
            Log.d("测试与JS传参", url);
            Intent intent = new Intent(context, PublicWebActivity.class);
            intent.putExtra(ConfigURL.PUBLIC_WEB_INFO, url);
            context.startActivity(intent);
        });
    }

    /**
     * 赋值
     *
     * @param videoModel 视频数据
     */
    private void loadVideoData(int position, VideoModel videoModel) {
        // Read once per bind and captured by every click lambda below. Logging in after the row
        // was bound does not change these checks until the row is bound again, although toFollow
        // and the collect and like methods read the flag again themselves.
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        videoList.setVisibility(View.VISIBLE);
        videoListAd.setVisibility(View.GONE);
        // The avatar is loaded as a Bitmap so the overridden setResource can wrap it in a circular
        // RoundedBitmapDrawable instead of setting the square bitmap directly.
        Glide.with(context)
                .asBitmap()
                .load(videoModel.getUser().getImages())
                .centerCrop()
                .into(new BitmapImageViewTarget(videoListHeadImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        // The view here is the ImageView held by BitmapImageViewTarget, which is
                        // videoListHeadImage.
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });

        videoListHeadImage.setOnClickListener(v -> {
            //视频用户主页
            if (isLogin) {
                getHomePageInfo(videoModel);
            } else {
                pleaseLoginFirst();
            }
        });

        // A c_type of "1" opens the single-video detail. Any other value opens the collection
        // detail. A null c_type throws here when tapped.
        videoListTitle.setOnClickListener(v -> {
            //视频或者视频集详情
            //1 = 视频 否则为视频集
            if (isLogin) {
                if (videoModel.getC_type().equals("1")) {
                    getVideoInfo(videoModel);
                } else {
                    getVideoCollectionInfo(videoModel);
                }
            } else {
                pleaseLoginFirst();
            }
        });

        //分享
        videoListShare.setOnClickListener(v -> CustomDialog.show((AppCompatActivity) context, R.layout.home_share_view, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {

                RadioButton shareVideoWechat = v.findViewById(R.id.share_video_wechat);
                RadioButton shareVideoWechatQuan = v.findViewById(R.id.share_video_wechat_quan);
                RadioButton shareVideoQq = v.findViewById(R.id.share_video_qq);
                RadioButton shareVideoQzone = v.findViewById(R.id.share_video_qqz);

                shareVideoWechat.setOnClickListener(view -> {
                    //微信
                    if (isWeixinAvilible(context)) {
                        // Type 0 maps to the WeChat chat scene in setShare. The shared link is the
                        // video URL, the title names the uploader, and the description is the
                        // video title. The dialog closes at once, without waiting for the send
                        // result.
                        setShare(0, videoModel.getVideo(), "发布人：" + videoModel.getUser().getTitle(), videoModel.getTitle());
                        dialog.doDismiss();
                    } else {
                        // Shown for 2000 ms. The dialog stays open so another target can be
                        // chosen.
                        TipDialog.show((AppCompatActivity) context, "请先安装微信客户端!", TipDialog.TYPE.WARNING).setTipTime(2000);
                    }
                });

                shareVideoWechatQuan.setOnClickListener(view -> {
                    //朋友圈
                    if (isWeixinAvilible(context)) {
                        setShare(1, videoModel.getVideo(), "发布人：" + videoModel.getUser().getTitle(), videoModel.getTitle());
                        dialog.doDismiss();
                    } else {
                        TipDialog.show((AppCompatActivity) context, "请先安装微信客户端!", TipDialog.TYPE.WARNING).setTipTime(2000);
                    }
                });

                // Unlike the WeChat buttons, the dialog is handed to the share listener and is
                // closed only when QQ reports completion, error or cancel.
                shareVideoQq.setOnClickListener(view -> {
                    //QQ
                    onClickShare("发布人：" + videoModel.getUser().getTitle(), videoModel.getTitle(), videoModel.getVideo(), videoModel.getCover_image(), dialog);
                });

                shareVideoQzone.setOnClickListener(view -> {
                    //QQ空间
                    onClickShareToQzone("发布人：" + videoModel.getUser().getTitle(), videoModel.getTitle(), videoModel.getVideo(), videoModel.getCover_image(), dialog);
                });

                //取消
                v.findViewById(R.id.share_view_cancel).setOnClickListener(view -> dialog.doDismiss());

                CheckBox shareVideoLoop = v.findViewById(R.id.share_video_loop);
                // The checked state is set before the listener is attached, so initialising the
                // box does not fire the new listener. The same order is kept for every checkbox in
                // this dialog.
                if (isLoop) {
                    shareVideoLoop.setChecked(true);
                } else {
                    shareVideoLoop.setChecked(false);
                }
                // Only copies the state into isLoop. No playback changes until the current video
                // completes.
                shareVideoLoop.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    //循环播放选择
                    if (shareVideoLoop.isChecked()) {
                        isLoop = true;
                    } else {
                        isLoop = false;
                    }
                });


                CheckBox shareVideoAudio = v.findViewById(R.id.share_video_audio);
                if (isAudio) {
                    shareVideoAudio.setChecked(true);
                    shareVideoAudio.setText("退出音频播放");
                } else {
                    shareVideoAudio.setChecked(false);
                    shareVideoAudio.setText("音频播放");
                }
                // Switching to audio hides the video player, stops its manager and builds and
                // starts the audio player. Switching back stops audio and rebuilds the video
                // player, which starts by itself only for position 0 on Wi-Fi. The dialog closes
                // after either switch.
                shareVideoAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    //音频播放选择
                    if (shareVideoAudio.isChecked()) {
                        isAudio = true;
                        gsyVideoPlayer.setVisibility(View.GONE);
                        detailPlayer.setVisibility(View.VISIBLE);
                        gsyVideoPlayer.getGSYVideoManager().stop();
                        audioPlay(context, position, videoModel);
                    } else {
                        isAudio = false;
                        detailPlayer.setVisibility(View.GONE);
                        gsyVideoPlayer.setVisibility(View.VISIBLE);
                        detailPlayer.getGSYVideoManager().stop();
                        videoPlay(context, position, videoModel);
                    }
                    dialog.doDismiss();
                });

                CheckBox shareVideoBackPlay = v.findViewById(R.id.share_video_back_play);
                if (isBackPlay) {
                    shareVideoBackPlay.setChecked(true);
                } else {
                    shareVideoBackPlay.setChecked(false);
                }
                // Stores the new state and forwards it to backPlayListener. A null listener passed
                // to onBind makes this throw.
                shareVideoBackPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (shareVideoBackPlay.isChecked()) {
                        isBackPlay = true;
                        backPlayListener.onBackPlayChanged(true);
                    } else {
                        isBackPlay = false;
                        backPlayListener.onBackPlayChanged(false);
                    }
                });

                CheckBox shareVideoCollection = v.findViewById(R.id.share_video_collection);
                if (isCollection) {
                    shareVideoCollection.setChecked(true);
                    shareVideoCollection.setText("已收藏");
                } else {
                    shareVideoCollection.setChecked(false);
                    shareVideoCollection.setText("收藏");
                }
                // The request is chosen from isCollection, not from isChecked. When the user is
                // not logged in (as captured at bind time), the login screen opens and the dialog
                // stays up.
                shareVideoCollection.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isLogin) {
                        if (isCollection) {
                            unCollection(videoModel);
                        } else {
                            toCollection(videoModel);
                        }
                        dialog.doDismiss();
                    } else {
                        pleaseLoginFirst();
                    }
                });

                CheckBox shareVideoDownload = v.findViewById(R.id.share_video_download);
                // When the dialog opens the manager is only asked (hasTask queues nothing); -1
                // means the task already exists or its file is done, which locks the checkbox as
                // cached. Otherwise it stays clickable.
                int taskID = manager.hasTask(videoModel.getTitle(), videoModel.getTitle() + ".mp4") ? -1 : 1;
                // Logs the task flag (-1 or 1) directly followed by the title.
                Log.d("测试下载任务", taskID + videoModel.getTitle());
                if (taskID == -1) {
                    isDownload = true;
                    shareVideoDownload.setChecked(true);
                    shareVideoDownload.setText("已缓存");
                    shareVideoDownload.setClickable(false);
                } else {
                    isDownload = false;
                    shareVideoDownload.setChecked(false);
                    shareVideoDownload.setText("缓存");
                    shareVideoDownload.setClickable(true);
                }
                // isChecked is ignored. Any change while isDownload is false starts the queuing
                // path. On Wi-Fi the task is added at once. On any other network type the user
                // must confirm before addDownloadList runs.
                shareVideoDownload.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (!isDownload) {
                        // The network type is compared by its enum constant name, so only the
                        // NETWORK_WIFI constant counts as Wi-Fi.
                        if (NetworkUtil.getNetworkType(context).name().equals("NETWORK_WIFI")) {
                            addDownloadList(videoModel, dialog);
                        } else {
                            MessageDialog.show((AppCompatActivity) context, "流量网络使用提醒", "你正在使用移动数据网络，确认要缓存吗")
                                    .setOkButton("继续缓存", new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            addDownloadList(videoModel, dialog);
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
                    }
                });
            }
        }).setCustomLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).setAlign(BaseDialog.ALIGN.BOTTOM).setCancelable(true));

        videoListName.setText(videoModel.getUser().getTitle());

        // Grey label when already followed, blue when not. The unfollow and follow callbacks reuse
        // the same two colours.
        if (videoModel.isFollow()) {
            videoListIsFollow.setText(context.getString(R.string.is_follow));
            videoListIsFollow.setTextColor(Color.parseColor("#666666"));
        } else {
            videoListIsFollow.setText(context.getString(R.string.go_follow));
            videoListIsFollow.setTextColor(Color.parseColor("#1FA8F6"));
        }
        //关注
        videoListIsFollow.setOnClickListener(v -> {
            if (isLogin) {
                // The branch depends on the visible label equalling this literal. If the is_follow
                // string resource differs from it, every tap goes to toFollow.
                if (videoListIsFollow.getText().equals("已关注")) {
                    //取消关注
                    MessageDialog.show((AppCompatActivity) context, "温馨提示", "是否取消关注？")
                            .setOkButton("确定", (dialog, v1) -> {
                                unFollow(videoModel);
                                return false;
                            })
                            .setCancelButton("取消");
                } else {
                    //关注
                    toFollow(videoModel);
                }
            } else {
                pleaseLoginFirst();
            }
        });

        //标题
        videoListTitle.setText(videoModel.getTitle());

        // Integer counts are turned into text by concatenating them with an empty string. The
        // click handler below compares that text with the model count.
        videoListCollecNumber.setText(videoModel.getCollec() + "");
        //判断是否收藏
        if (videoModel.isCollec_type()) {
            isCollection = true;
            videoListCollecCb.setBackgroundResource(R.mipmap.shoucang);
        } else {
            isCollection = false;
            videoListCollecCb.setBackgroundResource(R.mipmap.un_shoucang);
        }
        //收藏
        videoListCollec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = videoListCollecNumber.getText().toString();
                //判断是否收藏
                if (videoModel.isCollec_type()) {
                    //判断textview上显示的是几 来确定取消收藏或者添加收藏
                    if (str.equals(videoModel.getCollec() + "")) {
                        //取消收藏
                        unCollection(videoModel);
                    } else {
                        //收藏
                        toCollection(videoModel);
                    }
                } else {
                    //判断textview上显示的是几 来确定取消收藏或者添加收藏
                    if (str.equals(videoModel.getCollec() + "")) {
                        //收藏
                        toCollection(videoModel);
                    } else {
                        //取消收藏
                        unCollection(videoModel);
                    }
                }
            }
        });

        // Opens the same detail screens as tapping the title, with the same login check.
        videoListCommentNumber.setText(videoModel.getComment() + "");
        videoListComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    //判断 视频详情跳转
                    //c_type 1=视频 否则为视频集
                    if (videoModel.getC_type().equals("1")) {
                        getVideoInfo(videoModel);
                    } else {
                        getVideoCollectionInfo(videoModel);
                    }
                } else {
                    pleaseLoginFirst();
                }
            }
        });

        videoListFabulousNumber.setText(videoModel.getFabulous() + "");
        // Only the icon reflects the like state. Unlike collection, no holder field tracks it, and
        // the click handler reads the model directly.
        if (videoModel.isFabulous_type()) {
            videoListFabulousCb.setBackgroundResource(R.mipmap.dianzan);
        } else {
            videoListFabulousCb.setBackgroundResource(R.mipmap.un_dianzan);
        }

        // Same rule as the collect button. For example, liked with 5 and label "5" sends
        // unFabulous, and not liked with 5 and label "5" sends toFabulous.
        videoListFabulous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = videoListFabulousNumber.getText().toString();
                //判断是否点赞
                if (videoModel.isFabulous_type()) {
                    //判断textview上显示的是几 来确定取消点赞或者点赞
                    if (str.equals(videoModel.getFabulous() + "")) {
                        //取消点赞
                        unFabulous(videoModel);
                    } else {
                        //点赞
                        toFabulous(videoModel);
                    }
                } else {
                    //判断textview上显示的是几 来确定取消点赞或者点赞
                    if (str.equals(videoModel.getFabulous() + "")) {
                        //点赞
                        toFabulous(videoModel);
                    } else {
                        //取消点赞
                        unFabulous(videoModel);
                    }
                }
            }
        });
        // Every video bind ends by rebuilding the player for this item, whichever player was
        // visible before.
        videoPlay(context, position, videoModel);
    }

    /**
     * 添加下载列表
     */
    final void addDownloadList(VideoModel videoModel, CustomDialog dialog) {
        TaskInfo mInfo = new TaskInfo();
        mInfo.setFileName(videoModel.getTitle() + ".mp4");
        mInfo.setTaskID(videoModel.getTitle());
        mInfo.setOnDownloading(true);
        // The task id is the title and the file name is the title plus ".mp4". For example, "Demo"
        // gives id "Demo" and file "Demo.mp4", the same pair that hasTask checks when the dialog
        // opens.
        manager.addTask(videoModel.getTitle(), videoModel.getVideo(), videoModel.getTitle() + ".mp4");
        // isDownload is set and the options dialog closed only when the 1500 ms success tip is
        // dismissed, not when addTask returns.
        TipDialog.show((AppCompatActivity) context, "已加入缓存列表", TipDialog.TYPE.SUCCESS).setTipTime(1500).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                isDownload = true;
                dialog.doDismiss();
            }
        });
    }

    /**
     * 分享到QQ
     *
     * @param title    title
     * @param content  内容
     * @param shareUrl 分享链接
     * @param imgUrl   封面
     * @param dialog   dialog
     */
    final void onClickShare(String title, String content, String shareUrl, String imgUrl, CustomDialog dialog) {
        // Each call replaces the static listener, so the listener that ends up bound is always the
        // one for the latest share from any row.
        mShareListener = new ShareQQListener(context, "ShareToQQ", dialog);
        Bundle params = new Bundle();
        // Share type 1 is passed as the req_type key. The other Bundle keys are the QQ SDK's
        // parameter names, and the target URL is the raw video URL.
        params.putInt("req_type", 1);
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", shareUrl);
        //分享的标题
        params.putString("title", title);
        //分享的消息摘要
        params.putString("summary", content);
        //分享图片的URL或者本地路径
        params.putString("imageUrl", imgUrl);
        //应用名称
        params.putString("appName", context.getString(R.string.app_name));
        // The SDK needs an Activity, so context must be one here.
        mTencent.shareToQQ((Activity) context, params, mShareListener);
    }

    /**
     * 分享到Qzone（QQ空间）
     *
     * @param title    title
     * @param content  内容
     * @param shareUrl 分享链接
     * @param imgUrl   封面
     * @param dialog   dialog
     */
    final void onClickShareToQzone(String title, String content, String shareUrl, String imgUrl, CustomDialog dialog) {
        //分享类型
        mShareListener = new ShareQQListener(context, "ShareToQzone", dialog);
        // Same keys and values as the QQ share. Only the insertion order differs, which a Bundle
        // does not preserve as meaning.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        //标题
        params.putString("title", title);
        //摘要
        params.putString("summary", content);
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", shareUrl);
        //图片链接
        params.putString("imageUrl", imgUrl);
        params.putString("appName", context.getString(R.string.app_name));
        // The Qzone share uses the same listener type and dialog hand-off as the QQ path.
        mTencent.shareToQzone((Activity) context, params, mShareListener);
    }

    /**
     * 播放视频
     */
    final void videoPlay(Context context, int position, VideoModel videoModel) {

        // These entries are passed to the player as request headers through setMapHeadData.
        Map<String, String> header = new HashMap<>();
        header.put("ee", "33");
        //增加封面
        ImageView imageView = new ImageView(context);
        loadCover(imageView, videoModel.getCover_image(), context);

        // The play tag and position together identify the row to the player manager. Caching while
        // playing is off, rotation follows the device, landscape is locked in fullscreen, and
        // playback starts as soon as the stream is prepared.
        gsyVideoOptionBuilder.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setUrl(videoModel.getVideo())
                .setVideoTitle(videoModel.getTitle())
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setPlayTag(TAG)
                .setMapHeadData(header)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setStartAfterPrepared(true)
                .setPlayPosition(position)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // Only inline playback is handled here. Sound is unmuted, and the history
                        // call sends the total duration in whole seconds, truncated: for example,
                        // 125300 ms becomes 125.
                        if (!gsyVideoPlayer.isIfCurrentIsFullscreen()) {
                            //不静音
                            GSYVideoManager.instance().setNeedMute(false);
                            long duration = GSYVideoManager.instance().getDuration();
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                            addHistoryRecord(videoModel, seconds);
                        }
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        //全屏不静音
                        GSYVideoManager.instance().setNeedMute(false);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        //全屏不静音
                        GSYVideoManager.instance().setNeedMute(false);
                        // objects[0] is cast to String and shown on the fullscreen player's title
                        // view, since the inline title view is hidden below.
                        gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                        // Restarts from the beginning only when loop was chosen in the dialog.
                        // Otherwise the player stays completed.
                        if (isLoop) {
                            gsyVideoPlayer.startPlayLogic();
                        }
                    }
                }).build(gsyVideoPlayer);

        //隐藏title
        gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
        //隐藏返回键
        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

        //设置全屏按键功能
        gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveFullBtn(gsyVideoPlayer);
            }
        });

        //网络环境为wifi则自动播放
        if (position == 0) {
            if (NetworkUtil.getNetworkType(context).name().equals("NETWORK_WIFI")) {
                gsyVideoPlayer.startPlayLogic();
            }
        }
    }

    /**
     * 播放音频
     */
    final void audioPlay(Context context, int position, VideoModel videoModel) {
        // The cover loads with the fengmian resource as the fallback image.
        detailPlayer.loadCoverImage(videoModel.getCover_image(), R.mipmap.fengmian);
        // Same header entry as the video path, plus an allowCrossProtocolRedirects entry carried
        // in the same header map.
        Map<String, String> header = new HashMap<>();
        header.put("ee", "33");
        header.put("allowCrossProtocolRedirects", "true");

        // A fresh builder is used for each audio start. It gets no play tag or position, and
        // unlike the video path, rotation, landscape lock and the fullscreen animation are all
        // off.
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(videoModel.getVideo())
                .setMapHeadData(header)
                .setCacheWithPlay(false)
                .setVideoTitle(videoModel.getTitle())
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        // Both log lines index objects[0] and objects[1], so they rely on the
                        // callback passing at least two arguments.
                        Debuger.printfError("***** onPrepared **** " + objects[0]);
                        Debuger.printfError("***** onPrepared **** " + objects[1]);
                        super.onPrepared(url, objects);
                        // When the Exo2 backend is active, seeks snap to the next sync point after
                        // the requested position (ExoPlayer's NEXT_SYNC). Other backends keep
                        // their default seek behaviour.
                        if (detailPlayer.getGSYVideoManager().getPlayer() instanceof Exo2PlayerManager) {
                            ((Exo2PlayerManager) detailPlayer.getGSYVideoManager().getPlayer()).setSeekParameter(SeekParameters.NEXT_SYNC);
                            Debuger.printfError("***** setSeekParameter **** ");
                        }
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[0]);//title
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[1]);//当前全屏player
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                    }

                    @Override
                    public void onClickStartError(String url, Object... objects) {
                        super.onClickStartError(url, objects);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);//title
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);//当前全屏player
                    }
                }).setLockClickListener(new LockClickListener() {
            // Lock taps are accepted and ignored. The progress listener below only logs.
            @Override
            public void onClick(View view, boolean lock) {

            }
        }).setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                Debuger.printfLog(" progress " + progress + " secProgress " + secProgress + " currentPosition " + currentPosition + " duration " + duration);
            }
        }).build(detailPlayer);

        detailPlayer.getBackButton().setVisibility(View.GONE);

        //设置全屏按键功能
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                detailPlayer.startWindowFullscreen(context, true, true);
            }
        });
        // Audio starts at once whatever the network type, unlike the Wi-Fi-only autoplay of the
        // video path.
        detailPlayer.startPlayLogic();
    }

    /**
     * 请先登录
     */
    final void pleaseLoginFirst() {
        // Only opens the login screen. The action that led here is not retried after login.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 点击用户头像 获取主页信息
     *
     * @param videoModel 存储视频信息
     */
    private void getHomePageInfo(VideoModel videoModel) {
        // Sends the viewer's id and token plus the uploader's id and status. On state 200 the data
        // object is passed as a JSON string to HomePageActivity. data is read before the state
        // check, so a reply without a data object throws, is caught, and nothing opens.
        String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            // USER_INFO defaults to "". If it is missing, the JSONObject constructor throws and
            // the request is never sent, so this relies on the caller's login check.
            JSONObject jsonObject = new JSONObject(user);
            String userID = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            OkGo.<String>post(ConfigURL.HOME_PAGE)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("user_id", userID)
                    .params("token", token)
                    .params("people", videoModel.getUser().getId())
                    .params("status", videoModel.getUser().getStatus())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                int state = jsonObject.getInt("state");
                                JSONObject data = jsonObject.getJSONObject("data");
                                Logger.json(data.toString());
                                if (state == 200) {
                                    Intent intent = new Intent(context, HomePageActivity.class);
                                    intent.putExtra(ConfigURL.HOME_PAGE_DATA, data.toString());
                                    context.startActivity(intent);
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
     * 获取视频详情
     *
     * @param videoModel 视频信息
     */
    private void getVideoInfo(VideoModel videoModel) {
        // Same credential read as getHomePageInfo. A missing or invalid USER_INFO throws before
        // any request is sent.
        String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(user);
            String userID = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    //5 = 详情
                    .params("type", "5")
                    .params("user_id", userID)
                    .params("token", token)
                    .params("video_id", videoModel.getId() + "")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试视频详情返回", body);
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                int state = jsonObject.getInt("state");
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (state == 200) {
                                    Intent intent = new Intent(context, VideoInfoActivity.class);
                                    intent.putExtra(ConfigURL.VIDEO_INFO, data.toString());
                                    context.startActivity(intent);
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
     * 获取视频集详情
     *
     * @param videoModel 视频信息
     */
    private void getVideoCollectionInfo(VideoModel videoModel) {
        // Posts type "4" to VIDEO_LIST with the video, collection and owner ids. Unlike the other
        // lookups, the reply's state is not checked: any reply with a data object opens
        // VideoCollectionInfoActivity, along with the collection id.
        String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(user);
            String userID = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            OkGo.<String>post(ConfigURL.VIDEO_LIST)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    //4视频集详情
                    .params("type", "4")
                    .params("user_id", userID)
                    .params("token", token)
                    .params("video_id", videoModel.getId())
                    .params("colle_id", videoModel.getCollect_id())
                    .params("video_user_id", videoModel.getVideo_user_id())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试视频集详情返回", body);
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                JSONObject data = jsonObject.getJSONObject("data");
                                Intent intent = new Intent(context, VideoCollectionInfoActivity.class);
                                intent.putExtra(ConfigURL.VIDEO_COLLECTION_ID, videoModel.getCollect_id());
                                intent.putExtra(ConfigURL.VIDEO_COLLECTION_INFO, data.toString());
                                context.startActivity(intent);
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
     * 关注
     */
    private void toFollow(VideoModel videoModel) {
        // Checks login again at call time, because the label tap that calls it used the bind-time
        // value. Type "1" on FOLLOW follows. The label, colour and model change only after the
        // 2000 ms success tip closes. A non-200 reply shows msg as an error tip.
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            pleaseLoginFirst();
        } else {
            String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(user);
                String userID = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.FOLLOW)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "1")
                        .params("user_id", userID)
                        .params("token", token)
                        .params("people", videoModel.getUser().getId())
                        .params("status", videoModel.getUser().getStatus())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试关注返回", body);
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    videoListIsFollow.setText(context.getString(R.string.is_follow));
                                                    videoListIsFollow.setTextColor(Color.parseColor("#666666"));
                                                    videoModel.setFollow(true);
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
     * 取消关注
     */
    private void unFollow(VideoModel videoModel) {
        // Type "2" on FOLLOW unfollows. It has no login check of its own and is reached only
        // through the confirmation dialog in the login-gated label tap. A non-200 reply shows
        // nothing.
        String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(user);
            String userID = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "2")
                    .params("user_id", userID)
                    .params("token", token)
                    .params("people", videoModel.getUser().getId())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试取消关注返回", body);
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                if (state == 200) {
                                    TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                            .setOnDismissListener(() -> {
                                                videoListIsFollow.setText(context.getString(R.string.go_follow));
                                                videoListIsFollow.setTextColor(Color.parseColor("#1FA8F6"));
                                                videoModel.setFollow(false);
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
     * 收藏
     */
    final void toCollection(VideoModel videoModel) {
        // Collect request: type "4" on the COMMENT endpoint keyed by collec_id. Type "7" undoes
        // it, "5" likes and "6" unlikes, all on the same endpoint. A wait dialog is shown before
        // the credentials are parsed.
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            pleaseLoginFirst();
        } else {
            WaitDialog.show((AppCompatActivity) context, "请稍后...");
            String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(user);
                String userID = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "4")
                        .params("user_id", userID)
                        .params("token", token)
                        .params("collec_id", videoModel.getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试收藏返回", body);
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    // A failure reply without an int "data" still reaches the error
                                    // tip. The count shown afterwards is the server's value, not a
                                    // local increment.
                                    int data = jsonObject.optInt("data");
                                    if (state == 200) {
                                        // The flag is updated immediately on success, before the
                                        // tip closes. The visuals and the model wait for the dismissal.
                                        isCollection = true;
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    videoListCollecCb.setBackgroundResource(R.mipmap.shoucang);
                                                    videoListCollecNumber.setText(data + "");
                                                    videoModel.setCollec_type(true);
                                                    videoModel.setCollec(data);
                                                });
                                    } else {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Transport or HTTP failures end with a generic error tip. No view or
                            // model state changes.
                            @Override
                            public void onError(Response<String> response) {
                                TipDialog.show((AppCompatActivity) context, "请求失败，请稍后再试", TipDialog.TYPE.ERROR);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消收藏
     */
    final void unCollection(VideoModel videoModel) {
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            pleaseLoginFirst();
        } else {
            WaitDialog.show((AppCompatActivity) context, "请稍后...");
            String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(user);
                String userID = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "7")
                        .params("user_id", userID)
                        .params("token", token)
                        .params("collec_id", videoModel.getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试取消收藏返回", body);
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    int data = jsonObject.optInt("data");
                                    if (state == 200) {
                                        // Cleared as soon as the server confirms, so the dialog
                                        // checkbox shows "收藏" the next time the dialog opens, even
                                        // before this tip closes.
                                        isCollection = false;
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    // The server's count replaces both the label and the
                                                    // model. Keeping the two equal is what lets the
                                                    // count-comparing click handler pick the right
                                                    // request next time.
                                                    videoListCollecCb.setBackgroundResource(R.mipmap.un_shoucang);
                                                    videoListCollecNumber.setText(data + "");
                                                    videoModel.setCollec_type(false);
                                                    videoModel.setCollec(data);
                                                });
                                    } else {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                TipDialog.show((AppCompatActivity) context, "请求失败，请稍后再试", TipDialog.TYPE.ERROR);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点赞
     */
    private void toFabulous(VideoModel videoModel) {
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            pleaseLoginFirst();
        } else {
            WaitDialog.show((AppCompatActivity) context, "请稍后...");
            String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(user);
                String userID = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "5")
                        .params("user_id", userID)
                        .params("token", token)
                        .params("video_id", videoModel.getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试点赞返回", body);
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    // A missing or non-numeric data field reads as 0, and on
                                    // success that 0 is what the like count shows.
                                    int data = jsonObject.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    // Like state has no holder flag. The icon, label and
                                                    // model are all updated together when the tip
                                                    // closes.
                                                    videoListFabulousCb.setBackgroundResource(R.mipmap.dianzan);
                                                    videoListFabulousNumber.setText(data + "");
                                                    videoModel.setFabulous_type(true);
                                                    videoModel.setFabulous(data);
                                                });
                                    } else {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                TipDialog.show((AppCompatActivity) context, "请求失败，请稍后再试", TipDialog.TYPE.ERROR);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消点赞
     */
    private void unFabulous(VideoModel videoModel) {
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false);
        if (!isLogin) {
            pleaseLoginFirst();
        } else {
            WaitDialog.show((AppCompatActivity) context, "请稍后...");
            String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
            try {
                JSONObject jsonObject = new JSONObject(user);
                String userID = jsonObject.getString("id");
                String token = jsonObject.getString("token");
                OkGo.<String>post(ConfigURL.COMMENT)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type", "6")
                        .params("user_id", userID)
                        .params("token", token)
                        .params("video_id", videoModel.getId())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("测试取消点赞返回", body);
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    int data = jsonObject.optInt("data");
                                    if (state == 200) {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                                .setOnDismissListener(() -> {
                                                    // Mirrors the like success path with the un_dianzan
                                                    // icon and a false flag. The count still comes from
                                                    // the server reply.
                                                    videoListFabulousCb.setBackgroundResource(R.mipmap.un_dianzan);
                                                    videoListFabulousNumber.setText(data + "");
                                                    videoModel.setFabulous_type(false);
                                                    videoModel.setFabulous(data);
                                                });
                                    } else {
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.ERROR);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                TipDialog.show((AppCompatActivity) context, "请求失败，请稍后再试", TipDialog.TYPE.ERROR);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 增加历史记录
     */
    private void addHistoryRecord(VideoModel videoModel, long time) {
        // Unlike the other requests, USER_INFO defaults to null and is checked for emptiness. With
        // no stored user, both user_id and token are sent as "0", so history is recorded even when
        // logged out.
        String user = PreferencesUtils.getString(context, ConfigURL.USER_INFO, null);
        try {
            String token, userID;
            if (TextUtils.isEmpty(user)) {
                userID = "0";
                token = "0";
            } else {
                JSONObject jsonObject = new JSONObject(user);
                userID = jsonObject.getString("id");
                token = jsonObject.getString("token");
            }
            // Type 4 is sent as an integer, and date carries the seconds value from onPrepared,
            // for example 125. Only success is logged. Errors are not handled here.
            OkGo.<String>post(ConfigURL.HISTORY)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", 4)
                    .params("user_id", userID)
                    .params("token", token)
                    .params("video_id", videoModel.getId())
                    .params("date", time)

                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试增加历史记录返回", body);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both boolean flags are passed as true, matching the audio player's fullscreen call.
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        standardGSYVideoPlayer.startWindowFullscreen(context, true, true);
    }

    /**
     * Returns only the video player, not the audio-mode detailPlayer, even while audio mode is
     * visible.
     */
    public SampleCoverVideo getPlayer() {
        return gsyVideoPlayer;
    }

    //加载封面
    public static void loadCover(ImageView imageView, String url, Context context) {
        // Glide's frame option takes microseconds, so 1000 * 1000 * 4 asks for the frame at 4 s
        // when the URL is a video. setDefaultRequestOptions changes the defaults of the
        // RequestManager for this context, not only this one load, and fengmian serves as both
        // placeholder and error image.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions requestOptions = new RequestOptions()
                .frame(1000 * 1000 * 4)
                .centerCrop()
                .error(R.mipmap.fengmian)
                .placeholder(R.mipmap.fengmian);
        Glide.with(context)
                .setDefaultRequestOptions(requestOptions)
                .load(url)
                .into(imageView);
    }

    /**
     * 分享
     */
    final void setShare(int type, String url, String title, String description) {
        // Decoding and compressing the thumbnail runs off the main thread. The thumbnail is always
        // the app's icon_512 resource scaled to 150 x 150, never the video cover. The unscaled
        // bitmap is recycled as soon as the copy exists. Any exception is printed and nothing is
        // sent.
        new Thread(new Runnable() {//在子线程中加载图片并发送
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    //加载图片
                    Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_512);
                    //缩略图
                    Bitmap bmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                    thumb.recycle();
                    msg.thumbData = Bitmap2Bytes(bmp);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage";
                    req.message = msg;
                    // Type 0 sends to a chat and 1 to Moments. Any other value leaves the
                    // request's default scene.
                    switch (type) {
                        case 0: {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            break;
                        }
                        case 1: {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            break;
                        }
                    }
                    mWxApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * bitmap转byte[]
     *
     * @param bm bitmap
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        // PNG is lossless, so the quality argument 100 has no effect on the output bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 判断微信客户端是否安装
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans the installed packages in order and returns true at the first exact match of the
        // WeChat package name. It returns false when the list is null or has no match.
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
     * 设置音频模式回调
     */
    public interface BackPlayListener {
        /**
         * Called with the new back-play state each time the dialog's back-play checkbox changes.
         */
        void onBackPlayChanged(boolean isBackPlay);
    }

    /**
     * Every outcome (complete, error, cancel) shows a long toast and dismisses the share dialog it
     * was built with. onWarning does nothing.
     */
    public static class ShareQQListener implements IUiListener {

        private Context context;
        private String channelName;
        private CustomDialog mLoadDialog;

        public ShareQQListener(Context context, String channelName, CustomDialog mLoadDialog) {
            this.context = context;
            this.channelName = channelName;
            this.mLoadDialog = mLoadDialog;
        }

        @Override
        public void onComplete(Object o) {
            Toast.makeText(context, "分享完成", Toast.LENGTH_LONG).show();
            mLoadDialog.doDismiss();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
            mLoadDialog.doDismiss();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
            mLoadDialog.doDismiss();
        }

        @Override
        public void onWarning(int i) {

        }
    }
}
