/*
 * Binds each followed user's video to a list row with an embedded player and share, comment and
 * like controls, and calls the server for video details and for like changes. getView builds a new
 * row for each position and sets up the single shared GSYVideoOptionBuilder for that row's player.
 * It also wires click handlers that capture the row's holder and bean. A comment tap goes through
 * getVideoInfo, which posts the stored user id and token and opens VideoInfoActivity when the
 * reply succeeds. A like tap picks toFabulous or unFabulous from the bean's flag and the shown
 * count. Both of those update the row and the bean together once their success tip is dismissed,
 * so later taps and rebinds read the latest state from the bean.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valronor.universal.ConfigURL;
import com.valronor.universal.R;
import com.valronor.universal.VideoInfoActivity;
import com.valronor.universal.model.FollowPeopleVideoBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.valronor.universal.video.SampleCoverVideo;
import com.kongzue.dialog.v3.ShareDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor's context is cast to AppCompatActivity for the share and tip dialogs, so it must
 * be one; author is used only as the publisher line in shared content.
 */
public class FollowPeopleVideoListAdapter extends BaseAdapter {

    private static final String TAG = FollowPeopleVideoListAdapter.class.getSimpleName();
    private Context context;
    private List<FollowPeopleVideoBean> list;
    private LayoutInflater inflater;
    private String author;
    /**
     * One builder serves every row: each bind sets all of its options again before build applies
     * them to that row's player, so a new option added here must also be set on every bind.
     */
    GSYVideoOptionBuilder gsyVideoOptionBuilder;

    public FollowPeopleVideoListAdapter(Context context, List<FollowPeopleVideoBean> list, String author) {
        this.context = context;
        this.list = list;
        this.author = author;
        inflater = LayoutInflater.from(context);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row has its
        // own holder, player and listeners tied to this position's bean.
        View view = inflater.inflate(R.layout.item_follow_people_video, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.sampleCoverVideo = view.findViewById(R.id.item_follow_people_video_player);
        viewHolder.itemFollowPeopleShare = view.findViewById(R.id.item_follow_people_share);
        viewHolder.itemFollowPeopleComment = view.findViewById(R.id.item_follow_people_comment);
        viewHolder.itemFollowPeopleFabulous = view.findViewById(R.id.item_follow_people_fabulous);
        viewHolder.itemFollowPeopleCommentNumber = view.findViewById(R.id.item_follow_people_comment_number);
        viewHolder.itemFollowPeopleFabulousNumber = view.findViewById(R.id.item_follow_people_fabulous_number);
        viewHolder.itemFollowPeopleFabulousIv = view.findViewById(R.id.item_follow_people_fabulous_iv);
        view.setTag(viewHolder);

        final FollowPeopleVideoBean followPeopleVideoBean = list.get(position);
        // Rows without a video URL skip player setup entirely; their counts, like icon and buttons
        // are still bound below.
        if (followPeopleVideoBean.getVideo() != null && !TextUtils.isEmpty(followPeopleVideoBean.getVideo())) {
            //增加封面
            Map<String, String> httpHeaders = new HashMap<>();
            // This header map is handed to the player through setMapHeadData along with the video
            // URL.
            httpHeaders.put("ee", "33");
            // The cover goes into an ImageView created in code, which the player then uses as its
            // thumbnail view.
            ImageView imageView = new ImageView(context);
            loadCover(imageView, followPeopleVideoBean.getCover_image(), context);

            // The play tag is the class name for every row, and the play position tells rows apart
            // within it.
            gsyVideoOptionBuilder
                    .setThumbImageView(imageView)
                    .setIsTouchWiget(true)
                    .setUrl(followPeopleVideoBean.getVideo())
                    .setVideoTitle(followPeopleVideoBean.getTitle())
                    .setCacheWithPlay(false)
                    .setRotateViewAuto(true)
                    .setLockLand(true)
                    .setPlayTag(TAG)
                    .setMapHeadData(httpHeaders)
                    .setShowFullAnimation(true)
                    .setNeedLockFull(true)
                    .setPlayPosition(position)
                    .setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            // In the list, playback starts muted; only a player that is already
                            // fullscreen keeps its sound.
                            if (!viewHolder.sampleCoverVideo.isIfCurrentIsFullscreen()) {
                                GSYVideoManager.instance().setNeedMute(true);
                            }

                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            // Returning to the list mutes the sound again.
                            GSYVideoManager.instance().setNeedMute(true);
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            // Fullscreen turns the sound on and puts the callback's first extra
                            // argument, cast to String, into the fullscreen player's title,
                            // because the title inside the row is hidden.
                            GSYVideoManager.instance().setNeedMute(false);
                            viewHolder.sampleCoverVideo.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                        }
                    }).build(viewHolder.sampleCoverVideo);

            // The row hides the player's own title and back button, so only the video area shows
            // in the list.
            viewHolder.sampleCoverVideo.getTitleTextView().setVisibility(View.GONE);
            viewHolder.sampleCoverVideo.getBackButton().setVisibility(View.GONE);

        }
        // The counts are shown as plain number text; the like handler below compares this text
        // with getFabulous() + "", so both must use the same format.
        viewHolder.itemFollowPeopleCommentNumber.setText(followPeopleVideoBean.getComment() + "");
        viewHolder.itemFollowPeopleFabulousNumber.setText(followPeopleVideoBean.getFabulous() + "");

        // The icon follows the bean's flag, and the like calls update that flag, so a row that is
        // bound again shows the latest state.
        if (followPeopleVideoBean.isFabulous_type()){
            viewHolder.itemFollowPeopleFabulousIv.setBackgroundResource(R.mipmap.dianzan);
        }else {
            viewHolder.itemFollowPeopleFabulousIv.setBackgroundResource(R.mipmap.un_dianzan);
        }
        // The share sheet offers four targets; the chosen index is passed to
        // VideoInfoActivity.shareVideo with this row's video URL, title, cover and a publisher
        // line built from author.
        viewHolder.itemFollowPeopleShare.setOnClickListener(view1 -> {
            List<ShareDialog.Item> items = new ArrayList<>();
            items.add(new ShareDialog.Item(context, R.mipmap.share_wechat, "微信"));
            items.add(new ShareDialog.Item(context, R.mipmap.share_wechat_quan, "朋友圈"));
            items.add(new ShareDialog.Item(context, R.mipmap.share_qq, "QQ"));
            items.add(new ShareDialog.Item(context, R.mipmap.share_weibo, "微博"));
            ShareDialog.show((AppCompatActivity) context, items, new ShareDialog.OnItemClickListener() {
                @Override
                public boolean onClick(ShareDialog shareDialog, int index, ShareDialog.Item item) {
                    VideoInfoActivity.shareVideo(context, shareDialog, index, followPeopleVideoBean.getVideo(),
                            "发布人：" + author, followPeopleVideoBean.getTitle(), followPeopleVideoBean.getCover_image());
                    return true;
                }
            });
        });

        // A comment tap does not open anything at once; the detail screen opens only after the
        // server replies with the video info.
        viewHolder.itemFollowPeopleComment.setOnClickListener(view1 -> {
            getVideoInfo(followPeopleVideoBean);
        });

        // The like state is inferred from the bean's flag plus whether the shown count still
        // equals the bean's count. The bean is updated together with the row when a like or unlike
        // succeeds, so a rebound row shows the new state. For example, if the flag is false and the
        // count is 5 while the text shows 5, this likes; if the text shows 6, this unlikes.
        viewHolder.itemFollowPeopleFabulous.setOnClickListener(view1 -> {
            String fabulousNumber = viewHolder.itemFollowPeopleFabulousNumber.getText().toString();
            if (followPeopleVideoBean.isFabulous_type()){
                if (fabulousNumber.equals(followPeopleVideoBean.getFabulous()+"")){
                    unFabulous(followPeopleVideoBean,viewHolder);
                }else {
                    toFabulous(followPeopleVideoBean,viewHolder);
                }
            }else {
                if (fabulousNumber.equals(followPeopleVideoBean.getFabulous()+"")){
                    toFabulous(followPeopleVideoBean,viewHolder);
                }else {
                    unFabulous(followPeopleVideoBean,viewHolder);
                }
            }

        });
        return view;
    }

    /**
     * Posts type 5 to the video endpoint with the stored id and token and the video id as text;
     * when the reply's state is 200, its data object goes to VideoInfoActivity as a JSON string.
     */
    private void getVideoInfo(FollowPeopleVideoBean followPeopleVideoBean) {
        // A missing user-info entry gives "", so the JSONObject constructor throws and no
        // request is sent; the exception is only printed.
        String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userId = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            // With NO_CACHE the cache key is neither read nor written, so several requests can use
            // the same key string without affecting each other.
            PostRequest<String> stringPostRequest = OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE);
            stringPostRequest.params("type", "5");

            stringPostRequest.params("user_id", userId);
            stringPostRequest.params("token", token);
            stringPostRequest.params("video_id", followPeopleVideoBean.getId() + "");

            stringPostRequest.execute(new StringCallback() {


                @Override
                public void onSuccess(Response<String> response) {
                    String data = response.body();
                    Log.d("测试视频详情返回", data);
                    try {
                        JSONObject replyObj = new JSONObject(data);
                        int state = replyObj.getInt("state");
                        // data is read before state is checked, so a reply without a data object
                        // throws here and no screen opens, whatever the state is.
                        JSONObject dataObj = replyObj.getJSONObject("data");

                        if (state == 200) {
                            Intent videoIntent = new Intent(context, VideoInfoActivity.class);
                            videoIntent.putExtra(ConfigURL.VIDEO_INFO, dataObj.toString());
                            context.startActivity(videoIntent);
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
     * Sends a like (type 5) for the bean's video to the comment endpoint with the stored id and
     * token. On state 200 it shows the server's message, and afterwards sets the filled icon, the
     * returned count and the bean's flag and count. Any other state shows the message as an error
     * and leaves the row and the bean as they are.
     */
    private void toFabulous(FollowPeopleVideoBean followPeopleVideoBean, ViewHolder viewHolder) {
        // As in getVideoInfo, missing or malformed user info throws before any request is sent,
        // and the exception is only printed.
        String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userId = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            PostRequest<String> stringPostRequest = OkGo.<String>post(ConfigURL.COMMENT)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE);
            stringPostRequest.params("type", "5");

            stringPostRequest.params("user_id", userId);
            stringPostRequest.params("token", token);
            stringPostRequest.params("video_id", followPeopleVideoBean.getId().intValue());

            stringPostRequest.execute(new StringCallback() {


                @Override
                public void onSuccess(Response<String> response) {
                    String data = response.body();
                    Log.d("测试点赞返回", data);
                    try {
                        JSONObject replyObj = new JSONObject(data);
                        int state = replyObj.getInt("state");
                        String msg = replyObj.getString("msg");
                        // The server's "data" is read as the new like count; a failure reply
                        // without it still reaches the error tip below.
                        int number = replyObj.optInt("data");

                        if (state == 200) {
                            // The row and bean change only when the 2000 ms success tip is
                            // dismissed, so until then the row keeps showing the old icon and
                            // count.
                            TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                    .setOnDismissListener(() -> {
                                        viewHolder.itemFollowPeopleFabulousIv.setBackgroundResource(R.mipmap.dianzan);
                                        viewHolder.itemFollowPeopleFabulousNumber.setText(number+"");
                                        followPeopleVideoBean.setFabulous_type(true);
                                        followPeopleVideoBean.setFabulous(number);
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

    /**
     * Works like toFabulous but sends type 6; on success it sets the empty icon, stores the
     * returned count and clears the bean's like flag.
     */
    private void unFabulous(FollowPeopleVideoBean followPeopleVideoBean, ViewHolder viewHolder) {
        String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userId = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            PostRequest<String> stringPostRequest = OkGo.<String>post(ConfigURL.COMMENT)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE);
            stringPostRequest.params("type", "6");

            stringPostRequest.params("user_id", userId);
            stringPostRequest.params("token", token);
            stringPostRequest.params("video_id", followPeopleVideoBean.getId().intValue());

            stringPostRequest.execute(new StringCallback() {


                @Override
                public void onSuccess(Response<String> response) {
                    String data = response.body();
                    Log.d("测试取消点赞返回", data);
                    try {
                        JSONObject replyObj = new JSONObject(data);
                        int state = replyObj.getInt("state");
                        String msg = replyObj.getString("msg");
                        // A missing data field reads as 0.
                        int number = replyObj.optInt("data");

                        if (state == 200) {
                            TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                    .setOnDismissListener(() -> {
                                        viewHolder.itemFollowPeopleFabulousIv.setBackgroundResource(R.mipmap.un_dianzan);
                                        viewHolder.itemFollowPeopleFabulousNumber.setText(number+"");
                                        followPeopleVideoBean.setFabulous_type(false);
                                        followPeopleVideoBean.setFabulous(number);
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

    /**
     * Holds one row's views; the click lambdas capture it so that the like calls can update this
     * exact row after the server replies.
     */
    class ViewHolder {
        SampleCoverVideo sampleCoverVideo;
        LinearLayout itemFollowPeopleShare;
        LinearLayout itemFollowPeopleComment;
        LinearLayout itemFollowPeopleFabulous;
        TextView itemFollowPeopleCommentNumber;
        TextView itemFollowPeopleFabulousNumber;
        ImageView itemFollowPeopleFabulousIv;
    }

    /**
     * Sets center-crop before Glide loads the URL, so the image fills the view; it is static and
     * needs no adapter instance.
     */
    public static void loadCover(ImageView imageView, String url, Context context) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(url).into(imageView);
    }
}
