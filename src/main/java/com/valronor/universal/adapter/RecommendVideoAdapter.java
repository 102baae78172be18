/*
 * Shows a list of recommended users, one row per bean, each with a circular avatar, a title, a fan
 * count, a follow button and a strip of up to two video previews. Every click first checks the
 * login flag stored in preferences; when it is off, the click only opens LoginActivity. When it is
 * on, the click reads the user id and token from the JSON stored under USER_INFO and posts a
 * request with OkGo. A reply with state 200 either opens HomePageActivity or VideoInfoActivity
 * with the reply's data object as a string extra, or restyles the follow button and updates the
 * bean's follow flag. The context must be an AppCompatActivity, because the dialogs cast it to
 * one.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valronor.universal.ConfigURL;
import com.valronor.universal.HomePageActivity;
import com.valronor.universal.LoginActivity;
import com.valronor.universal.R;
import com.valronor.universal.VideoInfoActivity;
import com.valronor.universal.costom.GlideRoundTransform;
import com.valronor.universal.model.RecommendVideoBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐用户视频的适配器
 */
public class RecommendVideoAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load images, read strings and preferences, and start activities;
     * MessageDialog and TipDialog cast it to AppCompatActivity, so any other Context type fails on
     * the follow and unfollow paths.
     */
    private Context context;
    /**
     * Kept as given, not copied; toFollow and unFollow change beans in it through setFollow, so
     * the follow state is still right when a row is built again.
     */
    private List<RecommendVideoBean> list;
    private LayoutInflater inflater;

    public RecommendVideoAdapter(Context context, List<RecommendVideoBean> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so ids follow list order rather than user identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores the passed convertView, so every row starts
        // from the layout defaults; that is why only the followed state and the video strip need
        // setting below.
        convertView= inflater.inflate(R.layout.item_recommend_list,parent,false);
        final ViewHolder holder=new ViewHolder();
        holder.recommendListImages=convertView.findViewById(R.id.recommend_list_images);
        holder.recommendListVideoImage1=convertView.findViewById(R.id.recommend_list_video_image1);
        holder.recommendListVideoImage2=convertView.findViewById(R.id.recommend_list_video_image2);
        holder.recommendListTitle=convertView.findViewById(R.id.recommend_list_title);
        holder.recommendListFans=convertView.findViewById(R.id.recommend_list_fans);
        holder.recommendListVideoTitle1=convertView.findViewById(R.id.recommend_list_video_title1);
        holder.recommendListVideoTitle2=convertView.findViewById(R.id.recommend_list_video_title2);
        holder.recommendListFollow=convertView.findViewById(R.id.recommend_list_follow);
        holder.recommendListVideo=convertView.findViewById(R.id.recommend_list_video);
        // The holder is stored as the tag, but this class never reads it back; the listeners below
        // capture the local holder instead.
        convertView.setTag(holder);
        final RecommendVideoBean bean=list.get(position);

        // The avatar is decoded as a bitmap and center-cropped, then wrapped in a
        // RoundedBitmapDrawable marked circular, so it shows as a circle instead of a square.
        Glide.with(context)
                .asBitmap()
                .load(bean.getImages())
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.recommendListImages){
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });

        holder.recommendListTitle.setText(bean.getTitle());
        // The count is followed by a fixed suffix, so a fan count of 12 shows as "12 粉丝".
        holder.recommendListFans.setText(bean.getFans()+" 粉丝");
        // There is only a followed branch; an unfollowed user keeps the layout's default text and
        // background, which works because every row is freshly inflated.
        if (bean.isFollow()){
            holder.recommendListFollow.setText(context.getString(R.string.is_follow));
            holder.recommendListFollow.setBackgroundResource(R.drawable.btn_gray_shape_5);
        }

        // Only one or two preview videos are filled in (with one, the empty second slot is hidden);
        // with zero or three or more the video strip keeps its layout default visibility and no
        // video titles or covers are set.
        if (bean.getVideo().size()==1){
            holder.recommendListVideo.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the empty second slot's space, so the first preview
            // stays where it would be in a two-video row.
            holder.recommendListVideoImage2.setVisibility(View.INVISIBLE);
            // TextUtils.isEmpty is true for both null and "", so a missing title shows as an empty
            // label.
            holder.recommendListVideoTitle1.setText(!TextUtils.isEmpty(bean.getVideo().get(0).getTitle())?bean.getVideo().get(0).getTitle():"");
            Glide.with(context).load(bean.getVideo().get(0).getCover_image())
                    .transform(new GlideRoundTransform(context,10))
                    .into(holder.recommendListVideoImage1);
        }else if (bean.getVideo().size()==2){
            holder.recommendListVideo.setVisibility(View.VISIBLE);
            holder.recommendListVideoTitle1.setText(!TextUtils.isEmpty(bean.getVideo().get(0).getTitle())?bean.getVideo().get(0).getTitle():"");
            holder.recommendListVideoTitle2.setText(!TextUtils.isEmpty(bean.getVideo().get(1).getTitle())?bean.getVideo().get(1).getTitle():"");
            Glide.with(context).load(bean.getVideo().get(0).getCover_image())
                    .transform(new GlideRoundTransform(context,10))
                    .into(holder.recommendListVideoImage1);
            Glide.with(context).load(bean.getVideo().get(1).getCover_image())
                    .transform(new GlideRoundTransform(context,10))
                    .into(holder.recommendListVideoImage2);
        }

        // The flag is read once per bind and captured by every listener below, so logging in after
        // the row was built changes nothing until the row is built again.
        final boolean isLogin=PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN,false);
        holder.recommendListImages.setOnClickListener(v -> {
            //跳转到其他用户或者自己的用户主页界面
            if (isLogin){
                getHomePageInfo(bean);
            }else{
                pleaseLoginFirst();
            }
        });

        holder.recommendListFollow.setOnClickListener(v -> {
            //关注，取消关注
            if (isLogin){
                // The state comes from the button's current text: only the literal "已关注" asks for
                // confirmation and unfollows; any other text sends a follow request.
                if (holder.recommendListFollow.getText().equals("已关注")){
                    //取消关注
                    MessageDialog.show((AppCompatActivity) context,"温馨提示","是否取消关注？")
                            .setOkButton("确定",new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    // unFollow runs only when the user confirms; the cancel button
                                    // just closes the dialog.
                                    unFollow(bean,holder.recommendListFollow);
                                    return false;
                                }
                            })
                    .setCancelButton("取消");
                }else {
                    toFollow(bean,holder.recommendListFollow);
                }
            }else {
                pleaseLoginFirst();
            }
        });

        // The first preview opens the first video, and getVideoInfo reads index 0 of the bean's
        // video list.
        holder.recommendListVideoImage1.setOnClickListener(v -> {
            if (isLogin){
                //单击圆角的视频播放
                getVideoInfo(bean);
            }else{
                pleaseLoginFirst();
            }
        });

        // The second preview uses getVideoInfo2, which reads index 1.
        holder.recommendListVideoImage2.setOnClickListener(v -> {
            if (isLogin){
                //单击圆角的视频播放
                getVideoInfo2(bean);
            }else{
                pleaseLoginFirst();
            }
        });

        return convertView;
    }

    /**
     * Posts the viewer's id and token together with the tapped user's id and status, and on state
     * 200 opens HomePageActivity with the reply's data.
     */
    private void getHomePageInfo(RecommendVideoBean bean) {
        String info= PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        try {
            // A missing value from preferences (read as "") makes the JSONObject constructor throw,
            // so no request is sent.
            JSONObject jsonObject=new JSONObject(info);
            // If either key is missing, getString throws, the outer catch only prints it and no
            // request is sent.
            String user_id=jsonObject.getString("id");
            String token=jsonObject.getString("token");

            // NO_CACHE makes every tap go to the network; the cache key is set but not used in
            // this mode.
            OkGo.<String>post(ConfigURL.HOME_PAGE)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("user_id",user_id)
                    .params("token",token)
                    .params("people",bean.getId())
                    .params("status",bean.getStatus())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json=response.body();
                            Log.d("测试用户主页返回",json);
                            try {
                                JSONObject responseJson=new JSONObject(json);
                                int state=responseJson.getInt("state");
                                // The data object is read before the state is checked, so any
                                // reply without a data object ends in the catch block and nothing
                                // opens, whatever its state.
                                JSONObject dataObj=responseJson.getJSONObject("data");
                                if (state==200){
                                   Intent intent=new Intent(context,HomePageActivity.class);
                                   // The data travels as a JSON string under HOME_PAGE_DATA, and
                                   // the receiving activity has to parse it again.
                                   intent.putExtra(ConfigURL.HOME_PAGE_DATA,dataObj.toString());
                                   context.startActivity(intent);

                                }

                            } catch (JSONException e) {
                                // Parse failures are only printed, so the user sees no feedback
                                // and no screen opens.
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询用户第一个推荐视频，并点击播放视频
    private void getVideoInfo(RecommendVideoBean bean) {

        // Follows the same steps as getHomePageInfo, but posts to VIDEO with type "5" and the id
        // of the first preview video.
        String info= PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        try {
            JSONObject jsonObject=new JSONObject(info);
            String user_id=jsonObject.getString("id");
            String token=jsonObject.getString("token");

            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","5")
                    .params("user_id",user_id)
                    .params("token",token)
                    .params("video_id",bean.getVideo().get(0).getId()+"")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json=response.body();
                            Log.d("测试视频详情返回",json);
                            try {
                                JSONObject responseJson=new JSONObject(json);
                                int state=responseJson.getInt("state");
                                JSONObject dataObj=responseJson.getJSONObject("data");
                                if (state==200){
                                    Intent intent=new Intent(context,VideoInfoActivity.class);
                                    // The reply's data object goes to VideoInfoActivity as a
                                    // string under VIDEO_INFO.
                                    intent.putExtra(ConfigURL.VIDEO_INFO,dataObj.toString());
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

    //查询用户第二个推荐视频，并点击播放视频
    private void getVideoInfo2(RecommendVideoBean bean) {
        // Does the same as getVideoInfo, but for the video at index 1, which only the second
        // preview slot triggers.
        String info= PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        try {
            JSONObject jsonObject=new JSONObject(info);
            String user_id=jsonObject.getString("id");
            String token=jsonObject.getString("token");

            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","5")
                    .params("user_id",user_id)
                    .params("token",token)
                    .params("video_id",bean.getVideo().get(1).getId()+"")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json=response.body();
                            Log.d("测试视频详情返回",json);
                            try {
                                JSONObject responseJson=new JSONObject(json);
                                int state=responseJson.getInt("state");
                                JSONObject dataObj=responseJson.getJSONObject("data");
                                if (state==200){
                                    Intent intent=new Intent(context,VideoInfoActivity.class);
                                    intent.putExtra(ConfigURL.VIDEO_INFO,dataObj.toString());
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

    //关注用户
    private void toFollow(RecommendVideoBean bean, Button recommendListFollow) {

        // The login flag is read again here, so if it was cleared since the row was built, the tap
        // goes to LoginActivity.
        boolean islogin=PreferencesUtils.getBoolean(context,ConfigURL.IS_LOGIN,false);
        if (!islogin){
            pleaseLoginFirst();
        }else {
            String info= PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
            try {
                JSONObject jsonObject=new JSONObject(info);
                String user_id=jsonObject.getString("id");
                String token=jsonObject.getString("token");

                // Sends type "1" with the tapped user's id and status; success and failure both
                // show the server's msg field.
                OkGo.<String>post(ConfigURL.FOLLOW)
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .params("type","1")//1表示关注，2表示取消关注
                        .params("user_id",user_id)
                        .params("token",token)
                        .params("people",bean.getId())
                        .params("status",bean.getStatus())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json=response.body();
                                Log.d("测试关注返回",json);
                                try {
                                    JSONObject jsonObject=new JSONObject(json);
                                    int state = jsonObject.getInt("state");
                                    String msg = jsonObject.getString("msg");
                                    // The success tip lasts 2000 ms, and the button and bean
                                    // change only in its dismiss listener, so the button still
                                    // shows the old state until the tip closes.
                                    if (state==200){
                                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS)
                                                .setTipTime(2000)
                                                .setOnDismissListener(new OnDismissListener() {
                                                    @Override
                                                    public void onDismiss() {
                                                        //关注成功后直接变更状态为已关注
                                                        recommendListFollow.setText(context.getString(R.string.is_follow));
                                                        recommendListFollow.setTextColor(Color.parseColor("#ffffff"));
                                                        recommendListFollow.setBackgroundResource(R.drawable.btn_gray_shape_5);
                                                        // Setting the flag on the bean means the next bind,
                                                        // through the isFollow check, shows the followed
                                                        // style.
                                                        bean.setFollow(true);
                                                    }
                                                });
                                    }else {
                                        // A non-200 state shows msg as an error tip and leaves the
                                        // button and bean unchanged.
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
     * Does not check the login flag itself; its only caller is the confirmation dialog, which
     * appears only when the flag was on at bind time.
     */
    private void unFollow(RecommendVideoBean bean, Button recommendListFollow) {
        String info= PreferencesUtils.getString(context,ConfigURL.USER_INFO,"");
        try {
            JSONObject jsonObject=new JSONObject(info);
            String user_id=jsonObject.getString("id");
            String token=jsonObject.getString("token");

            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","2")//1表示关注，2表示取消关注
                    .params("user_id",user_id)
                    .params("token",token)
                    .params("people",bean.getId())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json=response.body();
                            Log.d("测试取消关注返回",json);
                            try {
                                JSONObject jsonObject=new JSONObject(json);
                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                // There is no else branch, so a non-200 reply changes nothing and
                                // shows no message.
                                if (state==200){
                                    TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS)
                                            .setTipTime(2000)
                                            .setOnDismissListener(new OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    //取消关注成功后直接变更状态为去关注
                                                    recommendListFollow.setText(context.getString(R.string.go_follow));
                                                    recommendListFollow.setTextColor(Color.parseColor("#ffffff"));
                                                    // The blue background and the go_follow text return
                                                    // the button to the not-followed look, and the false
                                                    // flag keeps that look on the next bind.
                                                    recommendListFollow.setBackgroundResource(R.drawable.btn_blue_shape_5);
                                                    bean.setFollow(false);
                                                }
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

    //先登录，在进行其他操作
    private void pleaseLoginFirst(){
        // Every logged-out click ends here, and nothing is resumed after login.
        Intent intent=new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Holds the nine views that getView binds and that the click listeners reach through the
     * captured holder.
     */
    class ViewHolder{
        ImageView recommendListImages;
        ImageView recommendListVideoImage1;
        ImageView recommendListVideoImage2;
        TextView recommendListTitle;
        TextView recommendListFans;
        TextView recommendListVideoTitle1;
        TextView recommendListVideoTitle2;
        Button recommendListFollow;
        LinearLayout recommendListVideo;
    }
}
