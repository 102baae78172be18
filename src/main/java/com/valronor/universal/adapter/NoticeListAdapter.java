/*
 * Binds a list of NoticeBean items to list rows, reusing each inflated row through a ViewHolder
 * kept in the view's tag. Each row shows the notice's title, time and text, plus a detail entry
 * that is visible only when the item's status is "1". Tapping that entry reads the cached
 * user-info JSON from preferences and builds a detail URL from the notice id, user id and token.
 * It then opens that URL in PublicWebActivity. The list is kept by reference, so changes made to
 * it appear on the next refresh.
 */
package com.valronor.universal.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valronor.universal.ConfigURL;
import com.valronor.universal.PublicWebActivity;
import com.valronor.universal.R;
import com.valronor.universal.model.NoticeBean;
import com.valronor.universal.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心列表数据适配器
 */
public class NoticeListAdapter extends BaseAdapter {

    private Context context;
    private List<NoticeBean> list;
    private LayoutInflater inflater;

    public NoticeListAdapter(Context context, List<NoticeBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count follows the held list directly, so the list must never be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // A null view means there is no recycled row. The layout is inflated with attachToRoot
        // false so the parent's layout params apply without the row being added twice.
        if(view == null){
            view = inflater.inflate(R.layout.item_notice_list,parent,false);
            holder = new ViewHolder();
            holder.itemNoticeTitle = view.findViewById(R.id.item_notice_title);
            holder.itemNoticeTime = view.findViewById(R.id.item_notice_time);
            holder.itemNoticeText = view.findViewById(R.id.item_notice_text);
            holder.itemNoticeEnter = view.findViewById(R.id.item_notice_enter);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        NoticeBean bean = list.get(position);
        holder.itemNoticeTitle.setText(bean.getTitle());
        holder.itemNoticeTime.setText(bean.getTime());
        holder.itemNoticeText.setText(bean.getText());

        // Visibility is set in both branches because a recycled row keeps whatever visibility its
        // previous item left. getStatus() must not be null here.
        if(bean.getStatus().equals("1")){
            holder.itemNoticeEnter.setVisibility(View.VISIBLE);
        }else {
            holder.itemNoticeEnter.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled row always captures the current
        // bean rather than an earlier one.
        holder.itemNoticeEnter.setOnClickListener(v ->{
            String userInfo = PreferencesUtils.getString(context, ConfigURL.USER_INFO,null);
            try {
                JSONObject object = new JSONObject(userInfo);
                String userId = object.getString("id");
                String token = object.getString("token");
                // With id 5, user 12 and token abc this gives NOTICE_INFO_URL followed by
                // "id=5&user_id=12&token=abc". The values are not URL-encoded, and the base URL
                // must already end where a query parameter can follow.
                String url = ConfigURL.NOTICE_INFO_URL + "id=" + bean.getId() + "&user_id=" +
                        userId + "&token=" + token;
                Log.d("测试与JS传参",ConfigURL.NOTICE_INFO_URL + "id=" + bean.getId());

                Intent intent = new Intent(context, PublicWebActivity.class);
                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO,url);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        return view;
    }

    class ViewHolder{
        TextView itemNoticeTitle;    //标题
        TextView itemNoticeTime;    //时间
        TextView itemNoticeText;    //内容
        LinearLayout itemNoticeEnter;   //进入详情
    }

}
