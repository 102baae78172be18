/*
 * Lists users with an avatar, a name and a follow button, and sends follow or unfollow requests
 * from that button. getView styles the button from the bean's follow flag and hides it on the row
 * whose id equals the signed-in user's id, read as JSON from stored preferences. A tap on a
 * followed button asks for confirmation before unFollow runs; otherwise toFollow runs at once.
 * Both post to the same FOLLOW endpoint and, on state 200, restyle the button and flip the bean
 * flag once the success tip closes.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valronor.universal.ConfigURL;
import com.valronor.universal.R;
import com.valronor.universal.model.FansFollowBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FansFollowAdapter extends BaseAdapter {
    /**
     * Every dialog casts this to AppCompatActivity, so the adapter must be built with an activity
     * as its context.
     */
    private Context context;
    private List<FansFollowBean> list;
    private LayoutInflater inflater;

    public FansFollowAdapter(Context context, List<FansFollowBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // A new row is inflated on every call, so hiding the button below never carries over to
        // another user's row.
        convertView = inflater.inflate(R.layout.item_fans_follow, parent, false);
        holder = new ViewHolder();
        holder.fansFollowImages = convertView.findViewById(R.id.fans_follow_images);
        holder.fansFollowTitle = convertView.findViewById(R.id.fans_follow_title);
        holder.fansFollowBtn = convertView.findViewById(R.id.fans_follow_btn);
        convertView.setTag(holder);

        FansFollowBean bean = list.get(position);
        Glide.with(context).load(bean.getImages())
                .error(R.mipmap.ic_launcher)
                .centerCrop()
                .into(holder.fansFollowImages);
        holder.fansFollowTitle.setText(bean.getTitle());
        // Text, background and colour are set together; the click handler later reads the text to
        // learn the state, so the label is what the rest of the code relies on.
        if (bean.isFollow()){
            holder.fansFollowBtn.setText("已关注");
            holder.fansFollowBtn.setBackgroundResource(R.drawable.btn_white_shape_5);
            holder.fansFollowBtn.setTextColor(Color.parseColor("#999999"));
        }else {
            holder.fansFollowBtn.setText("关注");
            holder.fansFollowBtn.setBackgroundResource(R.drawable.btn_blue_shape_5);
            holder.fansFollowBtn.setTextColor(Color.parseColor("#ffffff"));
        }

        // The stored user info must be JSON holding an id; if it cannot be parsed or has no id,
        // the JSONException is caught and the button stays visible.
        String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userId = jsonObject.getString("id");
            // The bean id becomes a string by concatenation to match the stored id, e.g. id 42
            // gives "42"; a match means this row is the current user.
            if (userId.equals(bean.getId()+"")){
                holder.fansFollowBtn.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        holder.fansFollowBtn.setOnClickListener(v -> {
            // Compares with the same literal that the followed branch above sets.
            if (holder.fansFollowBtn.getText().equals("已关注")){
                MessageDialog.show(((AppCompatActivity)context),"温馨提示","是否取消关注？")
                        .setOkButton("确定",(baseDialog, v1) -> {
                            unFollow(bean,holder.fansFollowBtn);
                            return false;
                        }).setCancelButton("取消");
            }else {
                toFollow(bean,holder.fansFollowBtn);
            }
        });


        return convertView;
    }

    /**
     * Reads id and token from stored user info, then posts a follow request carrying the bean's id
     * and status. If that info fails to parse, no request is sent. A state-200 reply shows a
     * success tip for 2000 ms and only changes the button and the bean flag when it closes; any
     * other state shows the server message as an error tip.
     */
    private void toFollow(FansFollowBean bean,Button followBtn) {
        String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userId = jsonObject.getString("id");
            String token = jsonObject.getString("token");

            // NO_CACHE makes OkGo send every request to the server instead of answering from its
            // cache.
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","1") // 1是加关注 2是取消关注
                    .params("user_id",userId)
                    .params("token",token)
                    .params("people",bean.getId().intValue())
                    .params("status",bean.getStatus())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试关注返回", body);
                            try {
                                JSONObject replyObj = new JSONObject(body);
                                // A reply without state or msg throws a JSONException, which is
                                // caught and leaves the button as it was.
                                int state = replyObj.getInt("state");
                                String msg = replyObj.getString("msg");
                                if (state==200){
                                    TipDialog.show(((AppCompatActivity)context),msg, TipDialog.TYPE.SUCCESS)
                                            .setTipTime(2000).setOnDismissListener(() -> {
                                                followBtn.setText(context.getString(R.string.is_follow));
                                                followBtn.setBackgroundResource(R.drawable.btn_white_shape_5);
                                                followBtn.setTextColor(Color.parseColor("#999999"));
                                                bean.setFollow(true);
                                            });
                                }else {
                                    TipDialog.show(((AppCompatActivity)context),msg,TipDialog.TYPE.ERROR);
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
     * Mirrors toFollow with type 2 and no status; on state 200 it restores the unfollowed look and
     * clears the flag once the tip closes, while any other state changes nothing and shows no
     * message.
     */
    private void unFollow(FansFollowBean bean,Button followBtn) {
        String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userId = jsonObject.getString("id");
            String token = jsonObject.getString("token");

            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","2") // 1是加关注 2是取消关注
                    .params("user_id",userId)
                    .params("token",token)
                    .params("people",bean.getId().intValue())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试取消关注返回", body);
                            try {
                                JSONObject replyObj = new JSONObject(body);
                                int state = replyObj.getInt("state");
                                String msg = replyObj.getString("msg");
                                if (state==200){
                                    TipDialog.show(((AppCompatActivity)context),msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                            .setOnDismissListener(() -> {
                                                followBtn.setText(context.getString(R.string.go_follow));
                                                followBtn.setBackgroundResource(R.drawable.btn_blue_shape_5);
                                                followBtn.setTextColor(Color.parseColor("#ffffff"));
                                                bean.setFollow(false);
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


    class ViewHolder{
        CircleImageView fansFollowImages;
        TextView fansFollowTitle;
        Button fansFollowBtn;
    }
}
