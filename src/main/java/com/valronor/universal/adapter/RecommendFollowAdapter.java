/*
 * Binds recommended users to rows showing a circular avatar, a title, a fan count and a follow
 * button. It sends profile, follow and unfollow POST requests through OkGo, using the user id and
 * token from the cached user-info JSON. The login flag read at bind time decides whether a tap
 * starts a request or opens LoginActivity. After a successful follow or unfollow, the button and
 * the bean's follow flag change only once the success tip is dismissed, so a later rebind shows
 * the new state. The context is cast to AppCompatActivity for every dialog, so it must be one.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.valronor.universal.model.RecommendFollowBean;
import com.valronor.universal.utils.PreferencesUtils;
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
 * 关注推荐数据适配器
 */
public class RecommendFollowAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendFollowBean> list;
    private LayoutInflater inflater;

    public RecommendFollowAdapter(Context context, List<RecommendFollowBean> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row instead of reusing convertView. The follow button label
        // therefore starts from the layout on every bind and is set from the bean below, and the
        // tag holder is never read back.
        View view = inflater.inflate(R.layout.item_recommend_follow,parent,false);
        // This holder is used only by the lambdas created in this call.
        ViewHolder holder = new ViewHolder();
        holder.ivImages = view.findViewById(R.id.item_recommend_follow_image);
        holder.tvTitle = view.findViewById(R.id.item_recommend_follow_title);
        holder.tvFans = view.findViewById(R.id.item_recommend_follow_fans);
        holder.btnFollow = view.findViewById(R.id.item_recommend_follow);
        view.setTag(holder);

        RecommendFollowBean bean = list.get(position);

        //设置圆形头像
        Glide.with(context)
                .asBitmap()
                .load(bean.getImages())
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.ivImages){
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Glide has already centre-cropped the bitmap. Wrapping it in a circular
                        // RoundedBitmapDrawable clips it to a circle before it is shown.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(
                                        context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        // Inside the target, view is the target's own ImageView field, which
                        // shadows the inflated row, so the drawable lands on the avatar.
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });

        holder.tvTitle.setText(bean.getTitle());
        // A fan count of 1200 is shown as "1200 粉丝".
        holder.tvFans.setText(bean.getFans() + " 粉丝");
        // Only the followed case changes the button, because a freshly inflated row already starts
        // with the layout's unfollowed look.
        if (bean.isFollow()) {
            holder.btnFollow.setText(context.getString(R.string.is_follow));
            holder.btnFollow.setBackgroundResource(R.drawable.btn_gray_shape_5);
        }

        //判断是否登录
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN,false);

        //点击头像 跳转用户主页信息
        holder.ivImages.setOnClickListener(v ->{
            // isLogin is captured when the row is bound, so a later login or logout takes effect
            // only after the row is bound again.
            if(isLogin){
                //用户处于登录状态
                getHomePageInfo(bean);
            }else {
                //请及时登录
                pleaseLoginFirst();
            }
        });

        //点击 关注列表里的按钮
        holder.btnFollow.setOnClickListener(v ->{
            if(isLogin){
                //用户处于登录状态 可以关注 判断是否已经关注 给选择性提示
                if(holder.btnFollow.getText().equals("已关注")){
                    //弹窗确认是否取消关注
                    MessageDialog.show((AppCompatActivity) context, "温馨提示",
                            "是否取消关注？").setOkButton("确定", (baseDialog, view1) -> {
                        unFollow(bean,holder.btnFollow);
                        return false;
                    }).setCancelButton("取消");
                }else {
                    //未关注 去关注
                    toFollow(bean,holder.btnFollow);
                }
            }else {
                //请及时登录
                pleaseLoginFirst();
            }
        });

        return view;
    }

    //请求查看用户主页信息
    private void getHomePageInfo(RecommendFollowBean bean) {
        // With no cached info the empty default makes JSONObject throw a JSONException, which the
        // catch below handles, so no request is sent.
        String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO,"");  //得到缓存用户信息
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userId = jsonObject.getString("id");
            String token = jsonObject.getString("token");

            //请求参数
            OkGo.<String>post(ConfigURL.HOME_PAGE)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("user_id",userId)
                    .params("token",token)
                    .params("people",bean.getId().intValue())
                    .params("status",bean.getStatus())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试用户主页返回",body);

                            try {
                                JSONObject object = new JSONObject(body);
                                int state = object.getInt("state");

                                // data is read before state is checked, so a reply without a data
                                // object lands in the catch even when state is not 200.
                                JSONObject infoObject = object.getJSONObject("data");
                                if(state == 200){
                                    Intent intent = new Intent(context,HomePageActivity.class);
                                    // The profile data is passed on as a JSON string, and nothing
                                    // opens unless state is 200.
                                    intent.putExtra(ConfigURL.HOME_PAGE_DATA,infoObject.toString());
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

    //关注
    private void toFollow(RecommendFollowBean bean,Button btnFollow) {
        // Login is checked again here, although the click handler already checked the value
        // captured at bind time.
        boolean isLogin = PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN,false);
        if(!isLogin){
            pleaseLoginFirst();
        }else {
            String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO,"");  //得到缓存用户信息
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String userId = jsonObject.getString("id");
                String token = jsonObject.getString("token");

                //请求参数
               OkGo.<String>post(ConfigURL.FOLLOW)
                       .cacheKey("cacheKey")
                       .cacheMode(CacheMode.NO_CACHE)
                       .params("type","1")
                       .params("user_id",userId)
                       .params("token",token)
                       .params("people",bean.getId().intValue())
                       .params("status",bean.getStatus())
                       .execute(new StringCallback() {
                           @Override
                           public void onSuccess(Response<String> response) {
                               String body = response.body();
                               Log.d("测试关注返回",body);

                               try {
                                   JSONObject object = new JSONObject(body);
                                   int state = object.getInt("state");
                                   String msg = object.getString("msg");

                                   if(state == 200){
                                       // The success tip shows the server's msg for 2000 ms. The
                                       // button and the bean change only when that tip is
                                       // dismissed.
                                       TipDialog.show((AppCompatActivity) context, msg,
                                               TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                               .setOnDismissListener(() -> {
                                                   btnFollow.setText(context.getString(R.string.is_follow));
                                                   btnFollow.setTextColor(Color.parseColor("#ffffff"));
                                                   btnFollow.setBackgroundResource(R.drawable.btn_gray_shape_5);
                                                   // Updating the bean makes later binds of this
                                                   // position draw the followed state.
                                                   bean.setFollow(true);
                                               });
                                   }else {
                                       // On any other state the server's msg is shown as an error
                                       // and the button stays as it was.
                                       TipDialog.show((AppCompatActivity) context, msg,
                                               TipDialog.TYPE.ERROR);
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
    private void unFollow(RecommendFollowBean bean,Button btnFollow) {
        // This runs only after the confirm dialog, with no fresh login check, and it sends no
        // status parameter.
        String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO,"");  //得到缓存用户信息
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userId = jsonObject.getString("id");
            String token = jsonObject.getString("token");

            //请求参数
            OkGo.<String>post(ConfigURL.FOLLOW)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","2")
                    .params("user_id",userId)
                    .params("token",token)
                    .params("people",bean.getId().intValue())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("测试取消关注返回",body);

                            try {
                                JSONObject object = new JSONObject(body);
                                int state = object.getInt("state");
                                String msg = object.getString("msg");

                                // Only a 200 state changes the button back to the follow style.
                                // Any other reply leaves the row unchanged and shows nothing.
                                if(state == 200){
                                    TipDialog.show((AppCompatActivity) context, msg,
                                            TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                            .setOnDismissListener(() -> {
                                                btnFollow.setText(context.getString(R.string.go_follow));
                                                btnFollow.setTextColor(Color.parseColor("#ffffff"));
                                                btnFollow.setBackgroundResource(R.drawable.btn_blue_shape_5);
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

    //请及时登录
    private void pleaseLoginFirst() {
        // Opens the login screen from the adapter's context, and nothing is retried after login.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    class ViewHolder {
        ImageView ivImages;
        TextView tvTitle;
        TextView tvFans;
        Button btnFollow;
    }

}
