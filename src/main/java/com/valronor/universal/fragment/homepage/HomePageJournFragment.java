/*
 * Shows a list of journal entries handed in through fragment arguments and, on a tap, asks the
 * server for that entry's details before opening them in a web page. newInstance stores the list
 * in the arguments bundle, onCreate reads it back, and onCreateView gives the same list to the
 * adapter and to the click handler, so a row position indexes both alike. A tap needs the login
 * flag and the stored user JSON that the login fragments write; its id and token go with the
 * request and into the opened page's URL.
 */
package com.valronor.universal.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valronor.universal.ConfigURL;
import com.valronor.universal.PublicWebActivity;
import com.valronor.universal.R;
import com.valronor.universal.adapter.HomePageJournAdapter;
import com.valronor.universal.model.HomePageBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageJournFragment extends Fragment {

    private static final String ARG_SHOW_TEXT="HomePageJournFragment";
    private List<HomePageBean.JournBean> journBeanList;
    private HomePageJournAdapter homePageJournAdapter;

    /**
     * The list is cast to Serializable, so it must be a serializable List implementation such as
     * ArrayList, or the cast throws ClassCastException; keeping it in the arguments lets the
     * fragment get it back after the system recreates it.
     */
    public static HomePageJournFragment newInstance(List<HomePageBean.JournBean> journBeanList){
        HomePageJournFragment fragment=new HomePageJournFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable(ARG_SHOW_TEXT, (Serializable) journBeanList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is built directly rather than through
        // newInstance, the list stays null and the adapter gets null.
        if (getArguments()!=null){
            journBeanList= (List<HomePageBean.JournBean>) getArguments().getSerializable(ARG_SHOW_TEXT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_homepage_journ,container,false);

        ListView listView=view.findViewById(R.id.homepage_journ_lv);
        homePageJournAdapter=new HomePageJournAdapter(getActivity(),journBeanList);
        listView.setAdapter(homePageJournAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the flag LoginPswFragment and LoginSmFragment set to true on a good login;
                // with the default false, a user who never logged in only sees a warning tip.
                boolean islogin=PreferencesUtils.getBoolean(getActivity(),ConfigURL.IS_LOGIN,false);
                if (!islogin){
                    TipDialog.show((AppCompatActivity) getActivity(),"请您先登录", TipDialog.TYPE.WARNING);
                }else {
                    String userInfo=PreferencesUtils.getString(getContext(),ConfigURL.USER_INFO,null);
                    try {
                        // USER_INFO holds the login reply's data object as JSON text; if it can't
                        // be parsed or lacks id or token, the outer catch logs the error and
                        // nothing is sent.
                        JSONObject jsonObject=new JSONObject(userInfo);
                        String uid=jsonObject.getString("id");
                        String token=jsonObject.getString("token");

                        // With NO_CACHE the cache key is not read, so every tap goes to the
                        // server; journ_id is sent as a string built from the id of the row at the
                        // tapped position.
                        OkGo.<String>post(ConfigURL.IMAGE_TEXT)
                                .cacheKey("cacheKey")
                                .cacheMode(CacheMode.NO_CACHE)
                                .params("type","5")
                                .params("user_id",uid)
                                .params("token",token)
                                .params("journ_id",journBeanList.get(position).getId()+"")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        // The reply can arrive after the fragment has left its
                                        // activity; returning early avoids calling into a null
                                        // activity below.
                                        if (getActivity() == null) return;
                                        String res=response.body();
                                        Log.d("测试图文详情返回", res);

                                        try {
                                            JSONObject jsonObject = new JSONObject(res);
                                            // A reply without "state" ends in the catch below.
                                            int state = jsonObject.getInt("state");
                                            JSONObject dataObject = jsonObject.getJSONObject("data");
                                            // This log reads data.user before the state check, so
                                            // a reply missing data or data.user goes to the catch
                                            // and opens nothing, even with state 200.
                                            Log.d("测试图文详情返回",dataObject.getJSONObject("user").toString());
                                            if (state == 200) {
                                                // 打开图文详情页，同图文页
                                                Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                                                // Builds the page address from the returned data id
                                                // plus the stored user id and token; for id 42, user
                                                // 7 and token abc the query part reads
                                                // id=42&user_id=7&token=abc.
                                                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO, ConfigURL.IMAGE_TEXT_INFO_URL + "id=" + dataObject.getInt("id") + "&user_id=" + uid + "&token=" + token);
                                                getActivity().startActivity(intent);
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
        });
        return view;
    }
}
