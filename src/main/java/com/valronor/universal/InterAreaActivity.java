/*
 * Lets the user pick interest categories from a two-level menu and send the picks to the server.
 * One endpoint, ConfigURL.INTEREST, serves three calls told apart by "type": "1" returns the
 * category tree as InterestBean objects, "3" returns the user's saved picks as SonBean objects,
 * and "2" submits the chosen ids. On create, initData reads the stored id and token, loads the
 * tree, and then, from inside that callback, loads the saved picks. All picks live in chooseList,
 * which both grids share. The check and delete callbacks change that list and then refresh or
 * rebuild the grids.
 */
package com.valronor.universal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valronor.universal.adapter.InterestGvAdapter;
import com.valronor.universal.adapter.InterestGvChooseAdapter;
import com.valronor.universal.adapter.InterestLv1Adapter;
import com.valronor.universal.adapter.InterestLv2Adapter;
import com.valronor.universal.model.InterestBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterAreaActivity extends BaseCompatActivity {
    private ListView interAreaLv1;
    private InterestLv1Adapter interestLv1Adapter;

    private List<InterestBean.SonBean> sonBeanList;
    private List<InterestBean.SonBean.SonBeanInfo> sonBeanInfoList;
    private GridView interAreaGv;
    private Context mContext;
    private InterestGvAdapter interestGvAdapter;
    private List<InterestBean> interestBeanList;
    private InterestLv2Adapter interestLv2Adapter;
    private int lv2_position = 0;
    private GridView interAreaChoose;
    private InterestGvChooseAdapter interestGvChooseAdapter;
    /**
     * Holds the current picks in the order they were added, and submit sends them in that order.
     * The category grid adapter receives this same list object. The chosen-items adapter is built
     * on it too.
     */
    List<InterestBean.SonBean> chooseList = new ArrayList<>();
    private LinearLayout interAreaBack;
    private Button interAreaSubmit;
    private String user_id;
    /**
     * Stays null until initData parses the stored user info, and user_id behaves the same way.
     */
    private String token=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inter_area);
        mContext=this;
        interAreaBack = findViewById(R.id.inter_area_back);
        interAreaLv1 = findViewById(R.id.inter_area_lv1);
        interAreaGv = findViewById(R.id.inter_area_gv);
        interAreaChoose = findViewById(R.id.inter_area_choose);

        interAreaBack.setOnClickListener(v-> finish());
        interAreaSubmit = findViewById(R.id.inter_area_submit);
        interAreaSubmit.setOnClickListener(v->{
            //点击提交
            if (chooseList.size()==0){
                // With nothing picked, only a warning shows and no request is sent.
                TipDialog.show(this,"请选择您喜欢的兴趣领域", TipDialog.TYPE.WARNING);
            }else {
                JSONObject jsonObject =new JSONObject();
                JSONArray interestIds =new JSONArray();
                // Copies each pick's id into a JSON array, keeping chooseList order.
                for(int i=0;i<chooseList.size();i++){
                    InterestBean.SonBean bean = chooseList.get(i);
                    interestIds.put(bean.getId());
                }
                try {
                    // If initData never set user_id or token, org.json's put with a null value
                    // leaves that key out of the body.
                    jsonObject.put("user_id",user_id);
                    jsonObject.put("token",token);
                    // Type "2" marks this call as the submit of picks on the shared INTEREST
                    // endpoint.
                    jsonObject.put("type","2");
                    jsonObject.put("interest",interestIds);
                    MediaType mediaType=MediaType.parse("application/json; charset=utf-8");
                    // This call posts a raw JSON body, while the type "1" and "3" calls send form
                    // params.
                    RequestBody requestBody= RequestBody.create(mediaType,String.valueOf(jsonObject));
                    // The request is tagged with the activity, and NO_CACHE makes every submit go
                    // to the network.
                    PostRequest<String> stringPostRequest = OkGo.<String>post(ConfigURL.INTEREST).tag(this)
                            .cacheKey("cacheKey")
                            .cacheMode(CacheMode.NO_CACHE);
                    stringPostRequest.upRequestBody(requestBody).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            Log.d("提交兴趣领域",body);
                            try {
                                JSONObject jsonObject =new JSONObject(body);
                                // If "state" or "msg" is missing, getInt or getString throws and
                                // the catch below only logs it, so no dialog appears.
                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                if (state==200){
                                    // The server's message shows for 2000 ms, and the screen
                                    // closes only when that dialog is dismissed.
                                    TipDialog.show(InterAreaActivity.this,msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(()->{
                                        finish();
                                    });
                                }else {
                                    // On a non-200 state the screen stays open with the picks
                                    // intact, so the user can submit again.
                                    TipDialog.show(InterAreaActivity.this,msg, TipDialog.TYPE.ERROR).setTipTime(2000);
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
        });

        initData();
    }

    /**
     * Fills user_id and token, then chains the two loading requests: the saved-picks request is
     * built inside the tree request's callback.
     */
    private void initData() {
        //先测试我的兴趣领域
        String user_info = PreferencesUtils.getString(this,ConfigURL.USER_INFO, "");
        try {
            // If no user info is stored, user_info is empty and this throws JSONException. The
            // catch below then leaves the screen empty, with no request sent.
            JSONObject jsonObject =new JSONObject(user_info);
            // A missing "id" or "token" key throws here and lands in the same catch as empty user
            // info.
            user_id = jsonObject.getString("id");
            token = jsonObject.getString("token");
            // Type "1" asks for the category tree and is sent as form params.
            PostRequest<String> postRequest = OkGo.<String>post(ConfigURL.INTEREST).tag(this)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type","1")
                    .params("user_id",user_id)
                    .params("token",token);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String body = response.body();
                    Log.d("测试我的兴趣领域返回",body);
                    try {
                        JSONObject jsonObject =new JSONObject(body);
                        int state = jsonObject.getInt("state");
                        // A non-200 state skips building the menu, but the saved-picks request
                        // below is still sent.
                        if (state==200){
                            interestBeanList =new ArrayList<>();
                            Gson gson=new Gson();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for(int i=0;i<jsonArray.length();i++){
                                // Each array element is turned back into a string so Gson can
                                // parse it into one InterestBean.
                                InterestBean interestBean = gson.fromJson(String.valueOf(jsonArray.get(i)), InterestBean.class);
                                interestBeanList.add(interestBean);
                            }
                            //加载一级菜单
                            interestLv1Adapter=new InterestLv1Adapter(mContext, interestBeanList);
                            // The first-level list is shown with row 0 highlighted. The grid below
                            // starts with row 0's children to match.
                            interAreaLv1.setAdapter(interestLv1Adapter);
                            //传一个默认值
                            interestLv1Adapter.setSelectItem(0);
                            //传递二级菜单内容
                            //获取二级内容
                            interestGvAdapter =new InterestGvAdapter(mContext, interestBeanList.get(0).getSon(), new InterestGvAdapter.ItemCheckListener() {
                                // Runs when a cell in the category grid is checked or unchecked.
                                @Override
                                public void getCheckListener(InterestBean.SonBean sonBean,boolean ischeck) {
                                    Log.d("测试是否选中",ischeck+"");
                                    // A check appends the SonBean and an uncheck removes it, so
                                    // chooseList mirrors the grid's check state.
                                    if (ischeck){
                                        //选中,添加到已经选中的兴趣点内
                                        chooseList.add(sonBean);

                                    }else {
                                        //移除
                                        chooseList.remove(sonBean);
                                    }

                                    // The chosen-items grid gets a new adapter on every toggle
                                    // instead of a notify on the old one.
                                    interestGvChooseAdapter =new InterestGvChooseAdapter(mContext, chooseList, new InterestGvChooseAdapter.ItemDeleteListener() {
                                        @Override
                                        public void getDeleteListener(InterestBean.SonBean sonBean) {
                                            // Deleting from the chosen grid removes the item from
                                            // the shared list. Both grids are refreshed so the
                                            // category grid's check mark clears too.
                                            chooseList.remove(sonBean);
                                            interestGvChooseAdapter.notifyDataSetChanged();
                                            // The interestGvAdapter field is read when the delete
                                            // happens, so the refresh reaches whichever category
                                            // grid is showing at that moment.
                                            interestGvAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    interAreaChoose.setAdapter(interestGvChooseAdapter);
                                }
                            },chooseList);
                            interAreaGv.setAdapter(interestGvAdapter);
                            // Tapping a first-level row moves the highlight and swaps the grid to
                            // that row's children. Because chooseList is passed again, picks made
                            // in other categories are kept.
                            interAreaLv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                    //更新二级菜单内容
                                    interestLv1Adapter.setSelectItem(position);
                                    // Invalidating forces the whole list to redraw, so the old row
                                    // loses its highlight and the new one gains it.
                                    interestLv1Adapter.notifyDataSetInvalidated();
                                    //获取二级内容
                                    interestGvAdapter =new InterestGvAdapter(mContext, interestBeanList.get(position).getSon(), new InterestGvAdapter.ItemCheckListener() {
                                        @Override
                                        public void getCheckListener(InterestBean.SonBean sonBean,boolean ischeck) {
                                            // Same add-or-remove rule as the first grid's
                                            // callback.
                                            if (ischeck){
                                                //选中
                                                chooseList.add(sonBean);
                                            }else {
                                                //移除
                                                chooseList.remove(sonBean);
                                            }

                                            // Same rebuild of the chosen grid as in the first
                                            // callback.
                                            interestGvChooseAdapter =new InterestGvChooseAdapter(mContext, chooseList, new InterestGvChooseAdapter.ItemDeleteListener() {
                                                @Override
                                                public void getDeleteListener(InterestBean.SonBean sonBean) {
                                                    chooseList.remove(sonBean);
                                                    interestGvChooseAdapter.notifyDataSetChanged();
                                                    interestGvAdapter.notifyDataSetChanged();
                                                }
                                            });
                                            interAreaChoose.setAdapter(interestGvChooseAdapter);
                                        }
                                    },chooseList);
                                    // Replacing the field here is what later lets the delete
                                    // callbacks refresh this grid.
                                    interAreaGv.setAdapter(interestGvAdapter);
                                }
                            });
                        }
                        //加已选兴趣点
                        //选中过的先加到已选
                        PostRequest<String> postRequest = OkGo.<String>post(ConfigURL.INTEREST).tag(this)
                                .cacheKey("cacheKey")
                                .cacheMode(CacheMode.NO_CACHE)
                                .params("type","3")
                                .params("user_id",user_id)
                                .params("token",token);
                        // Type "3" fetches the saved picks and runs only once the tree response
                        // has parsed. For example, if the tree request fails outright, this
                        // request is never sent.
                        postRequest.execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                Log.d("已选择的兴趣领域",body);
                                try {
                                    JSONObject jsonObject =new JSONObject(body);
                                    // This response's "state" is not checked; a missing "data"
                                    // array throws and leaves the chosen grid without an adapter.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for(int i=0;i<jsonArray.length();i++){
                                        InterestBean.SonBean interestBean = new Gson().fromJson(String.valueOf(jsonArray.get(i)), InterestBean.SonBean.class);
                                        // Saved picks are appended after any picks the user made
                                        // before this response arrived.
                                        chooseList.add(interestBean);
                                    }
                                    // This delete handler guards against a null interestGvAdapter,
                                    // because it can be created when the tree never loaded.
                                    interestGvChooseAdapter =new InterestGvChooseAdapter(mContext, chooseList, new InterestGvChooseAdapter.ItemDeleteListener() {
                                        @Override
                                        public void getDeleteListener(InterestBean.SonBean sonBean) {
                                            chooseList.remove(sonBean);
                                            interestGvChooseAdapter.notifyDataSetChanged();
                                            if (interestGvAdapter != null) {
                                                interestGvAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                    interAreaChoose.setAdapter(interestGvChooseAdapter);
                                    // Redraws the category grid so saved picks show as checked. If
                                    // the tree request failed, there is no grid yet.
                                    if (interestGvAdapter != null) {
                                        interestGvAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });



                    } catch (JSONException e) {
                        // A tree body that is not valid JSON, or has no "state", ends here.
                        // Neither the menu nor the saved picks are loaded in that case.
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
