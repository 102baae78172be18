/*
 * Shows a video feed screen with a tab bar, a carousel, a grid of video collections and ads, and
 * either a followed-users strip or a recommended-follow panel. Startup runs as a chain of OkGo
 * POST callbacks. initTabsData fetches top-level classes, initDepartmentData fetches the first
 * class's departments, refreshDiseaseData picks a department, getDiseaseListFormDepartmentId
 * appends disease entries, and setDiseaseTypeData builds the tabs and selects 推荐. Each tab
 * selection clears the shared dataList, videoCount and adCount lists, then calls resolveData or
 * loadDiseaseData, which refill them from the response. The department dialog re-enters this
 * chain, and the disease popup selects an existing tab. Every network callback returns early once
 * the fragment has no activity.
 */
package com.valronor.universal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.valronor.universal.ConfigURL;
import com.valronor.universal.HomePageActivity;
import com.valronor.universal.PublicWebActivity;
import com.valronor.universal.R;
import com.valronor.universal.SearchActivity;
import com.valronor.universal.VideoCollectionInfoActivity;
import com.valronor.universal.adapter.DepartmentAdapter;
import com.valronor.universal.adapter.DiseaseAdapter;
import com.valronor.universal.adapter.DiseaseLvAdapter;
import com.valronor.universal.adapter.FollowAdapter;
import com.valronor.universal.adapter.RecommendFollowAdapter;
import com.valronor.universal.adapter.RecommendVideoAdapter;
import com.valronor.universal.adapter.VideoCollectionAdapter;
import com.valronor.universal.costom.EnhanceTabLayout;
import com.valronor.universal.costom.GlideRoundTransform;
import com.valronor.universal.costom.GridViewEC;
import com.valronor.universal.costom.HorizontalListView;
import com.valronor.universal.holder.CustomViewHolder;
import com.valronor.universal.model.DepartmentBean;
import com.valronor.universal.model.DiseaseTypeBean;
import com.valronor.universal.model.FollowBean;
import com.valronor.universal.model.ImageTextBannerBean;
import com.valronor.universal.model.RecommendFollowBean;
import com.valronor.universal.model.RecommendVideoBean;
import com.valronor.universal.model.VideoCollectionBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.ms.banner.Banner;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment {
    private TextView videoSearch;
    private LinearLayout videoChooseDepartment;
    private LinearLayout videoChooseDisease;
    private RefreshLayout videoRefresh;
    private EnhanceTabLayout videoTabs;
    private Banner videoBanner;
    private HorizontalListView videoFollowLv;
    private HorizontalListView videoRecommendFollowLv;
    private ListView videoRecommendList;
    private GridViewEC videoCollectionGv;
    /**
     * Shared by resolveData and loadDiseaseData over the same dataList instance; the tab listeners
     * only notify it when it already exists, because the first selection runs before any feed
     * response has arrived.
     */
    private VideoCollectionAdapter adapter;
    private FollowAdapter followAdapter;
    private RecommendFollowAdapter recommendFollowAdapter;
    private RecommendVideoAdapter recommendVideoAdapter;
    /**
     * videoNoFollow is shown for 推荐 and disease tabs and hidden for 关注, while videoRecommendFollow
     * becomes visible only in loadRecommendFollowPeople, i.e. when the 关注 response lists no users.
     */
    private LinearLayout videoNoFollow, videoRecommendFollow;
    private boolean isEmptyFollowPeople = false;

    /**
     * Page holder for ImageTextBannerBean items. createView inflates banner_item, and onBind loads
     * the bean's images URL through Glide with a GlideRoundTransform of radius argument 10.
     */
    public static class BannerViewHolder implements MZViewHolder<ImageTextBannerBean> {
        private ImageView mImageView;

        @Override
        public View createView(Context context) {
            // With a null parent the layout params declared on banner_item's root are not applied
            // to the returned view.
            return LayoutInflater.from(context).inflate(R.layout.banner_item, null);
        }

        @Override
        public void onBind(Context context, int position, ImageTextBannerBean data) {
            Glide.with(context).load(data.getImages()).transform(new GlideRoundTransform(context, 10)).into(mImageView);
        }
    }

    //总视频列表
    List<VideoCollectionBean> dataList = new ArrayList<>();
    //总的视频集列表
    List<VideoCollectionBean> videoCount = new ArrayList<>();
    //总的广告视频列表
    List<VideoCollectionBean> adCount = new ArrayList<>();
    //轮播图列表
    private List<ImageTextBannerBean> bannerList;
    //科别列表(一级分类)
    List<DiseaseTypeBean> topClassList = new ArrayList<>();
    //科别列表
    List<DepartmentBean> departmentList = new ArrayList<>();
    //病种列表
    List<DiseaseTypeBean> diseaseTypeBeanList = new ArrayList<>();
    //关注列表
    List<FollowBean> followBeanList = new ArrayList<>();
    //推荐关注的人
    List<RecommendFollowBean> recommendFollowBeanList = new ArrayList<>();
    /**
     * Filled from the "looking" array of the recommend response and shown in videoRecommendList;
     * cleared together with recommendFollowBeanList at the start of each loadRecommendFollowPeople
     * call.
     */
    List<RecommendVideoBean> recommendVideoBeanList = new ArrayList<>();
    //key
    private JSONArray videoKey = null;
    /**
     * True while the current configuration is landscape; written only by onConfigurationChanged.
     */
    boolean mFull = false;
    //普通用户相关参数
    private String token = null;
    /**
     * Overwritten from the stored user info before most requests, and set to "0" when no user info
     * is stored.
     */
    private String user_id;
    /**
     * Sent as tment_id by resolveData and loadDiseaseData. It is set before any tabs exist, either
     * synchronously in the refresh methods or in the interest-area callback, so the first tab
     * selection already carries the chosen department.
     */
    private int departmentId = 0;//科室ID


    /**
     * No arguments are bundled; everything the fragment shows comes from preferences and network
     * responses.
     */
    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Binds views and listeners, then starts the asynchronous category chain; the view is
        // returned and shown before any of that data arrives.
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        videoSearch = view.findViewById(R.id.video_search);
        videoChooseDepartment = view.findViewById(R.id.video_choose_department);
        videoChooseDisease = view.findViewById(R.id.video_choose_disease);

        ImageView videoAdImage = view.findViewById(R.id.video_ad_image);
        // The ad image URL is read from preferences under AD_IMAGE once per view creation and
        // loaded with Glide into the fixed ad slot.
        String adImageUrl = PreferencesUtils.getString(getActivity(), ConfigURL.AD_IMAGE);
        Glide.with(getActivity()).load(adImageUrl).into(videoAdImage);

        videoNoFollow = view.findViewById(R.id.video_no_follow);
        videoRecommendFollow = view.findViewById(R.id.video_recommend_follow);
        videoRefresh = view.findViewById(R.id.video_refresh);
        videoRefresh.setRefreshHeader(new ClassicsHeader(getActivity()));
        videoRefresh.setRefreshFooter(new ClassicsFooter(getActivity()));
        videoRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新
                videoRefresh.finishRefresh(2000);
                // finishRefresh(2000) closes the header after a 2000 ms delay. Clearing the
                // counters makes the next feed request send count 0 and advernum 0.
                videoCount.clear();
                adCount.clear();
            }
        });
        // Each pull-up ends at once in the no-more-data state, so no further page is requested
        // from the footer.
        videoRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //加载更多
                videoRefresh.finishLoadMoreWithNoMoreData();

            }
        });
        videoTabs = view.findViewById(R.id.video_tabs);
        videoFollowLv = view.findViewById(R.id.video_follow_lv);
        // Positions map straight into followBeanList, the same list followAdapter was built on, so
        // the tapped row and the bean always match.
        videoFollowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //关注列表的item
                getHomePageInfo(followBeanList.get(position));
            }
        });
        videoRecommendFollowLv = view.findViewById(R.id.video_recommend_follow_lv);
        videoRecommendList = view.findViewById(R.id.video_recommend_list);
        videoCollectionGv = view.findViewById(R.id.video_collection_gv);
        // Positions index dataList, the list behind the grid adapter. The item's type picks the
        // action: "1" opens the collection after a detail request, "2" opens a web page, and any
        // other or null type does nothing.
        videoCollectionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //视频列表
                VideoCollectionBean videoCollectionBean = dataList.get(position);
                if ("1".equals(videoCollectionBean.getType())) {
                    //点击跳转到视频集界面
                    loadVideoCollectionData(videoCollectionBean);
                } else if ("2".equals(videoCollectionBean.getType())) {
                    //图文广告
                    String url = ConfigURL.IMAGE_TEXT_AD_URL + "id=" + videoCollectionBean.getId();
                    Log.d("测试与JS传参", url);
                    // The ad id is appended as a query parameter; for example id 42 gives
                    // IMAGE_TEXT_AD_URL followed by "id=42", which PublicWebActivity receives
                    // under PUBLIC_WEB_INFO.
                    Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                    intent.putExtra(ConfigURL.PUBLIC_WEB_INFO, url);
                    getActivity().startActivity(intent);
                }
            }
        });
        videoBanner = view.findViewById(R.id.video_banner);

        // Called last because the chain it starts ends in setDiseaseTypeData and the feed
        // callbacks, which use videoTabs, videoBanner and the grid bound above.
        initTabsData();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Click handlers are attached here, after onCreateView has bound every field they touch.
        super.onActivityCreated(savedInstanceState);
        videoSearch.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra(ConfigURL.SEARCH_TYPE, "3");
            startActivity(intent);
        });

        // The full-screen dialog is shown first and filled asynchronously: loadTopClassData later
        // fills its left list and its department grid. The 关闭 button only calls doDismiss.
        videoChooseDepartment.setOnClickListener(view -> {
            //选择科别
            FullScreenDialog.show((AppCompatActivity) getActivity(),
                    R.layout.choose_department, (dialog, v) -> {
                        ListView chooseDepartmentLv = v.findViewById(R.id.choose_department_lv);
                        GridView chooseDepartmentGv = v.findViewById(R.id.choose_department_gv);

                        // The dialog is passed down so that a department tap in the grid can
                        // dismiss it.
                        loadTopClassData(chooseDepartmentLv, chooseDepartmentGv, dialog);
                    }).setOkButton("关闭", (dialog, tv) -> {
                dialog.doDismiss();
                return false;
            });

        });

        //选择病种
        videoChooseDisease.setOnClickListener(view -> {
            // The popup is anchored below the search field rather than below the tapped disease
            // button.
            showPopupWindow(videoSearch);

        });
    }

    //初始化病种
    private void initTabsData() {
        // The two fixed entries take positions 0 and 1, and disease entries are appended after
        // them later, so a list index equals a tab position.
        DiseaseTypeBean diseaseTypeBeanFollow = new DiseaseTypeBean();
        diseaseTypeBeanFollow.setTitle("关注");
        DiseaseTypeBean diseaseTypeBeanRecommend = new DiseaseTypeBean();
        diseaseTypeBeanRecommend.setTitle("推荐");
        diseaseTypeBeanList.add(0, diseaseTypeBeanFollow);
        diseaseTypeBeanList.add(1, diseaseTypeBeanRecommend);



        // The null default sends a missing preference down the isEmpty branch with user id "0".
        // Stored info without "id" throws into the outer catch, and then no request is sent and no
        // tabs are ever built.
        String userInfo = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            if(TextUtils.isEmpty(userInfo)){
                user_id = "0";
            } else{
                JSONObject jsonObject = new JSONObject(userInfo);
                user_id = jsonObject.getString("id");
            }
            // Requests top-level classes with type "1" and the user id. Unlike the dialog's
            // loadTopClassData, this request carries no tag.
            PostRequest<String> post = OkGo.<String>post(ConfigURL.CLASS)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "1")
                    .params("user_id", user_id);
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String body = response.body();
                    Log.d("测试顶级类目返回", body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int state = jsonObject.getInt("state");
                        // Any state other than 200 stops the chain here, so no departments,
                        // diseases or tabs are loaded.
                        if (state == 200) {
                            topClassList.clear();
                            Gson gson = new Gson();
                            JSONArray data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                // Each element is turned back into a JSON string with
                                // String.valueOf and parsed by Gson into a bean; every list in
                                // this class is filled this way.
                                DiseaseTypeBean diseaseTypeBean = gson.fromJson(String.valueOf(data.get(i)), DiseaseTypeBean.class);
                                topClassList.add(diseaseTypeBean);
                            }
                            // Only the first top-level class drives the initial tabs, so the
                            // response must contain at least one entry.
                            initDepartmentData(topClassList.get(0).getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * Second step of the startup chain. It loads the departments under class id with type "2" and
     * pid into departmentList, then continues with the first department.
     */
    private void initDepartmentData(int id) {
        PostRequest<String> post = OkGo.<String>post(ConfigURL.CLASS)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "2")
                .params("pid", id);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String body = response.body();
                Log.d("测试全部科室返回", body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int state = jsonObject.getInt("state");
                    if (state == 200) {
                        departmentList.clear();
                        Gson gson = new Gson();
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            DepartmentBean departmentBean = gson.fromJson(String.valueOf(data.get(i)), DepartmentBean.class);
                            departmentList.add(departmentBean);
                        }
                        // The non-login entry point is used here, but it checks the login flag
                        // itself and may switch to the user's stored interest area.
                        refreshDiseaseData(departmentList.get(0).getId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dialog variant of the top-class request. It fills topClassList, binds it to the dialog's
     * list with row 0 marked, and loads row 0's departments into the grid.
     */
    private void loadTopClassData(ListView chooseDepartmentLv, GridView chooseDepartmentGv, FullScreenDialog dialog) {
        //获取顶级类目
        PostRequest<String> post = OkGo.<String>post(ConfigURL.CLASS)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "1");
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String body = response.body();
                Log.d("测试顶级类目返回", body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int state = jsonObject.getInt("state");
                    if (state == 200) {
                        topClassList.clear();
                        Gson gson = new Gson();
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            DiseaseTypeBean diseaseTypeBean = gson.fromJson(String.valueOf(data.get(i)), DiseaseTypeBean.class);
                            topClassList.add(diseaseTypeBean);
                        }
                        DiseaseLvAdapter adapter = new DiseaseLvAdapter(getContext(), topClassList);
                        chooseDepartmentLv.setAdapter(adapter);
                        // Row 0 is marked to match the departments that are loaded immediately
                        // afterwards for topClassList.get(0).
                        adapter.setSelectItem(0);
                        loadDepartmentData(chooseDepartmentGv, topClassList.get(0).getId(), dialog);
                        chooseDepartmentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                adapter.setSelectItem(position);
                                // notifyDataSetInvalidated redraws the rows so the highlight moves
                                // to the tapped class before its departments arrive.
                                adapter.notifyDataSetInvalidated();
                                loadDepartmentData(chooseDepartmentGv, topClassList.get(position).getId(), dialog);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the dialog grid with the departments under one class. Each response clears
     * departmentList, which initDepartmentData also writes, so the grid adapter and the click
     * handler both read the latest response.
     */
    private void loadDepartmentData(GridView chooseDepartmentGv, int id, FullScreenDialog dialog) {
        PostRequest<String> post = OkGo.<String>post(ConfigURL.CLASS)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "2")
                .params("pid", id);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String body = response.body();
                Log.d("测试全部科室返回", body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int state = jsonObject.getInt("state");
                    if (state == 200) {
                        departmentList.clear();
                        Gson gson = new Gson();
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            DepartmentBean departmentBean = gson.fromJson(String.valueOf(data.get(i)), DepartmentBean.class);
                            departmentList.add(departmentBean);
                        }
                        DepartmentAdapter departmentAdapter = new DepartmentAdapter(getContext(), departmentList);
                        chooseDepartmentGv.setAdapter(departmentAdapter);
                        // A department tap rebuilds the tabs for that department. Logged-in users
                        // skip the interest-area lookup and use the tapped id directly, others go
                        // through refreshDiseaseData, and the dialog closes without waiting for
                        // either request.
                        chooseDepartmentGv.setOnItemClickListener((parent, view, position, id) -> {
                            //判断是否登录
                            boolean isLogin = PreferencesUtils.getBoolean(getActivity(), ConfigURL.IS_LOGIN, false);
                            if (isLogin) {
                                refreshDiseaseDataForLogin(departmentList.get(position).getId());
                            } else {
                                refreshDiseaseData(departmentList.get(position).getId());
                            }
                            dialog.doDismiss();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes all tabs and resets diseaseTypeBeanList to the two fixed entries before any request,
     * so disease entries from the next response are appended after them. Logged-in users go
     * through isHasInterArea, which may replace the given department.
     */
    private void refreshDiseaseData(int departmentId) {
        //刷新病种
        videoTabs.getTabLayout().removeAllTabs();
        diseaseTypeBeanList.clear();
        DiseaseTypeBean diseaseTypeBeanFollow = new DiseaseTypeBean();
        diseaseTypeBeanFollow.setTitle("关注");
        DiseaseTypeBean diseaseTypeBeanRecommend = new DiseaseTypeBean();
        diseaseTypeBeanRecommend.setTitle("推荐");
        diseaseTypeBeanList.add(0, diseaseTypeBeanFollow);
        diseaseTypeBeanList.add(1, diseaseTypeBeanRecommend);
        //判断是否登录
        boolean isLogin = PreferencesUtils.getBoolean(getActivity(), ConfigURL.IS_LOGIN, false);
        if (isLogin) {
            isHasInterArea(departmentId);
        } else {
            //刷新病种
            this.departmentId = departmentId;
            getDiseaseListFormDepartmentId(departmentId);
        }

    }

    /**
     * Same reset as refreshDiseaseData, but it always loads the given department with no
     * interest-area lookup.
     */
    private void refreshDiseaseDataForLogin(int departmentId) {
        //刷新病种
        videoTabs.getTabLayout().removeAllTabs();
        diseaseTypeBeanList.clear();
        DiseaseTypeBean diseaseTypeBeanFollow = new DiseaseTypeBean();
        diseaseTypeBeanFollow.setTitle("关注");
        DiseaseTypeBean diseaseTypeBeanRecommend = new DiseaseTypeBean();
        diseaseTypeBeanRecommend.setTitle("推荐");
        diseaseTypeBeanList.add(0, diseaseTypeBeanFollow);
        diseaseTypeBeanList.add(1, diseaseTypeBeanRecommend);
        //刷新病种
        this.departmentId = departmentId;
        getDiseaseListFormDepartmentId(departmentId);
    }

    /**
     * The stored user info must be present and contain "id" and "token". If it is missing or
     * malformed, the JSONException is caught and no tabs are reloaded, leaving the tab bar empty
     * after the clear.
     */
    private void isHasInterArea(int departmentId) {
        //判断是否是选择了兴趣领域
        try {
            String userInfo = PreferencesUtils.getString(getContext(), ConfigURL.USER_INFO, "");
            JSONObject jsonObject = new JSONObject(userInfo);
            user_id = jsonObject.getString("id");
            token = jsonObject.getString("token");

            // Sends type "3" with the stored id and token; only the "data" array of the answer is
            // read, and its state is not checked.
            PostRequest<String> post = OkGo.<String>post(ConfigURL.INTEREST)
                    .tag(this)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "3")
                    .params("user_id", user_id)
                    .params("token", token);
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String body = response.body();
                    Log.d("已选择的兴趣领域", body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray data = jsonObject.getJSONArray("data");
                        // An empty array falls back to the department passed in. Otherwise the
                        // first element's "id" wins; for example data [{"id":7},{"id":9}] loads
                        // department 7 and ignores the argument.
                        if (data.length() == 0) {
                            VideoFragment.this.departmentId = departmentId;
                            getDiseaseListFormDepartmentId(VideoFragment.this.departmentId);
                        } else {
                            JSONObject jsonObjectDepartment = (JSONObject) data.get(0);
                            VideoFragment.this.departmentId = jsonObjectDepartment.getInt("id");
                            getDiseaseListFormDepartmentId(VideoFragment.this.departmentId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Appends the department's diseases, fetched with type "3" and pid, after whatever
     * diseaseTypeBeanList already holds, then builds the tabs. It never clears the list itself, so
     * callers must reset it first, as both refresh methods do.
     */
    private void getDiseaseListFormDepartmentId(int departmentId) {
        PostRequest<String> post = OkGo.<String>post(ConfigURL.CLASS)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "3")
                .params("pid", departmentId);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String body = response.body();
                Log.d("测试选择科别获取病种返回", body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int state = jsonObject.getInt("state");
                    if (state == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DiseaseTypeBean diseaseTypeBean = gson.fromJson(String.valueOf(jsonArray.get(i)), DiseaseTypeBean.class);
                            diseaseTypeBeanList.add(diseaseTypeBean);
                        }
                        // Tabs are built only on state 200; any other state leaves the tab bar
                        // without tabs.
                        setDiseaseTypeData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds one tab per diseaseTypeBeanList entry in list order, so tab position equals list index.
     * The selection listener relies on this when it looks up the entry with tab.getPosition().
     */
    private void setDiseaseTypeData() {
        // 换科室重建 tab 时先去掉上次加的监听，否则监听叠加，点一次 tab 请求 N 次
        videoTabs.getTabLayout().clearOnTabSelectedListeners();
        for (int i = 0; i < diseaseTypeBeanList.size(); i++) {
            videoTabs.addTab(diseaseTypeBeanList.get(i).getTitle());
        }

        videoTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The branch is chosen by title text, so any entry titled exactly 关注 or 推荐 takes
                // that fixed branch whatever its id.
                String diseaseName = diseaseTypeBeanList.get(tab.getPosition()).getTitle();
                if (diseaseName.equals("关注")) {
                    // For 关注 the banner and the no-follow area are hidden. The follow strip
                    // becomes visible only if the response lists users; otherwise the recommend
                    // panel appears.
                    videoBanner.setVisibility(View.GONE);
                    videoNoFollow.setVisibility(View.GONE);

                    // Clearing the counters before resolveData makes the request send count 0 and
                    // advernum 0. Notifying the adapter empties the grid while the request runs.
                    dataList.clear();
                    videoCount.clear();
                    adCount.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The follow strip is emptied so people from an earlier 关注 load do not stay
                    // visible while the new list is fetched.
                    followBeanList.clear();
                    if (followAdapter != null) {
                        followAdapter.notifyDataSetChanged();
                    }
                    resolveData("1");
                } else if (diseaseName.equals("推荐")) {
                    dataList.clear();
                    videoCount.clear();
                    adCount.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Recommend layout: the carousel is shown, both follow areas are hidden, and
                    // the no-follow area is shown.
                    videoBanner.setVisibility(View.VISIBLE);
                    videoFollowLv.setVisibility(View.GONE);
                    videoRecommendFollow.setVisibility(View.GONE);
                    videoNoFollow.setVisibility(View.VISIBLE);
                    resolveData("2");
                } else {
                    dataList.clear();
                    videoCount.clear();
                    adCount.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Disease tabs use the same layout as 推荐, and the disease's numeric id is
                    // passed as a string illness_id.
                    videoFollowLv.setVisibility(View.GONE);
                    videoBanner.setVisibility(View.VISIBLE);
                    videoRecommendFollow.setVisibility(View.GONE);
                    videoNoFollow.setVisibility(View.VISIBLE);
                    //根据病种获取ID进行视频列表加载
                    loadDiseaseData(diseaseTypeBeanList.get(tab.getPosition()).getId() + "");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab loads nothing, because only onTabSelected requests data.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The tab at index 1 always exists, because the "关注" and "推荐" entries are put at positions
        // 0 and 1 before any server categories are appended. It is selected after the listener is
        // attached, so the selection does the first load with cleared counters, also when the
        // tabs are rebuilt for another department.
        //默认加载的是推荐界面
        videoTabs.getTabLayout().getTabAt(1).select();
    }

    /**
     * Loads the 关注 feed (type "1") or the 推荐 feed (type "2") from VIDEO_LIST with the current
     * department, illness 0, and the counter sizes as count and advernum. The response replaces
     * dataList and rebuilds both counters from it.
     */
    private void resolveData(String type) {
        // The null default gives logged-out users user_id and token "0". Stored info without
        // "token" throws into the outer catch, and no request goes out.
        String userInfo = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            if(TextUtils.isEmpty(userInfo)){
                user_id = "0";
                token = "0";
            } else{
                JSONObject jsonObject = new JSONObject(userInfo);
                user_id = jsonObject.getString("id");
                token = jsonObject.getString("token");
            }

            PostRequest<String> post = OkGo.<String>post(ConfigURL.VIDEO_LIST)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", type)
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("tment_id", departmentId)
                    .params("illness_id", 0)
                    .params("count", videoCount.size())
                    .params("advernum", adCount.size());
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String body = response.body();
                    Log.d("测试视频集返回", body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // videoKey is reset to an empty array first. A 关注 response with no "user"
                        // key or an empty user list therefore empties the grid instead of keeping
                        // the old items.
                        videoKey = new JSONArray();
                        JSONObject data = jsonObject.getJSONObject("data");

                        // The carousel is rebuilt only when "carousel" is present; otherwise the
                        // previous bannerList and pages stay as they were.
                        if (data.has("carousel")) {
                            JSONArray carousel = data.getJSONArray("carousel");
                            bannerList = new ArrayList<>();
                            for (int i = 0; i < carousel.length(); i++) {
                                Gson gson = new Gson();
                                ImageTextBannerBean bannerBean = gson.fromJson(String.valueOf(carousel.get(i)), ImageTextBannerBean.class);
                                bannerList.add(bannerBean);
                            }
                            initBanner();
                        }

                        // For 关注 the videos come from "video", and only when "user" is non-empty.
                        // Every other type reads "list".
                        if (type.equals("1")) {
                            if (data.has("user")) {
                                JSONArray user = data.getJSONArray("user");
                                if (user.length() != 0) {
                                    videoFollowLv.setVisibility(View.VISIBLE);
                                    followBeanList.clear();
                                    for (int i = 0; i < user.length(); i++) {
                                        Gson gson = new Gson();
                                        FollowBean followBean = gson.fromJson(String.valueOf(user.get(i)), FollowBean.class);
                                        followBeanList.add(followBean);
                                    }
                                    // A new FollowAdapter is built on each response over the same
                                    // followBeanList instance that the strip's click listener
                                    // reads.
                                    followAdapter = new FollowAdapter(getContext(), followBeanList);
                                    videoFollowLv.setAdapter(followAdapter);
                                    videoKey = data.getJSONArray("video");
                                } else {
                                    //显示推荐关注的人
                                    loadRecommendFollowPeople();
                                }
                            }
                        } else {
                            videoFollowLv.setVisibility(View.GONE);
                            videoKey = data.getJSONArray("list");
                        }

                        // The list is replaced rather than extended, so the grid shows exactly
                        // this response's items.
                        dataList.clear();
                        for (int j = 0; j < videoKey.length(); j++) {
                            Gson gson = new Gson();
                            VideoCollectionBean videoCollectionBean = gson.fromJson(String.valueOf(videoKey.get(j)), VideoCollectionBean.class);
                            dataList.add(videoCollectionBean);
                        }

                        videoCount.clear();
                        adCount.clear();
                        // Example: items typed "1", "2", "1", null and "3" give videoCount 2 and
                        // adCount 1. The next request then sends count 2 and advernum 1, unless a
                        // tab handler clears the counters first.
                        for (int k = 0; k < dataList.size(); k++) {
                            if (!TextUtils.isEmpty(dataList.get(k).getType())) {
                                if (dataList.get(k).getType().equals("1")) {
                                    videoCount.add(dataList.get(k));
                                } else if (dataList.get(k).getType().equals("2")) {
                                    adCount.add(dataList.get(k));
                                }
                            }
                        }

                        // An adapter is created only if none exists. Otherwise notifying is
                        // enough, because the response refilled the same dataList instance the
                        // adapter holds.
                        if (adapter == null) {
                            adapter = new VideoCollectionAdapter(getActivity(), dataList);
                            videoCollectionGv.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * Loads the feed for one disease tab with type "3" and the tab's id as illness_id. Unlike
     * resolveData, it clears dataList when sending and the response appends to it. It also leaves
     * the carousel and follow areas untouched and builds a new adapter on each successful
     * response.
     */
    private void loadDiseaseData(String id) {
        dataList.clear();
        String userInfo = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            if(TextUtils.isEmpty(userInfo)){
                user_id = "0";
                token = "0";
            } else{
                JSONObject jsonObject = new JSONObject(userInfo);
                user_id = jsonObject.getString("id");
                token = jsonObject.getString("token");
            }

            PostRequest<String> post = OkGo.<String>post(ConfigURL.VIDEO_LIST)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "3")
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("illness_id", id)
                    .params("tment_id", departmentId)
                    .params("count", videoCount.size())
                    .params("advernum", adCount.size());
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String body = response.body();
                    Log.d("测试视频集返回2", body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The "list" array is appended to dataList, which was emptied when the
                        // request was sent.
                        JSONArray list = data.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            Gson gson = new Gson();
                            VideoCollectionBean videoCollectionBean = gson.fromJson(String.valueOf(list.get(i)), VideoCollectionBean.class);
                            dataList.add(videoCollectionBean);
                        }
                        // The counters are rebuilt from the whole dataList with the same type
                        // rules as in resolveData.
                        videoCount.clear();
                        adCount.clear();
                        for (int k = 0; k < dataList.size(); k++) {
                            if (!TextUtils.isEmpty(dataList.get(k).getType())) {
                                if (dataList.get(k).getType().equals("1")) {
                                    videoCount.add(dataList.get(k));
                                } else if (dataList.get(k).getType().equals("2")) {
                                    adCount.add(dataList.get(k));
                                }
                            }
                        }
                        // A fresh adapter is set over the same dataList, replacing any adapter
                        // that resolveData created.
                        adapter = new VideoCollectionAdapter(getContext(), dataList);
                        videoCollectionGv.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * Requests collection details with type "4" for the tapped item's video id, collection id and
     * video owner. On success it opens VideoCollectionInfoActivity with the collection id and the
     * raw "data" object as a string, so nothing opens if the request fails.
     */
    private void loadVideoCollectionData(VideoCollectionBean videoCollectionBean) {
        String userInfo = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            if(TextUtils.isEmpty(userInfo)){
                user_id = "0";
                token = "0";
            } else{
                JSONObject jsonObject = new JSONObject(userInfo);
                user_id = jsonObject.getString("id");
                token = jsonObject.getString("token");
            }

            PostRequest<String> post = OkGo.<String>post(ConfigURL.VIDEO_LIST)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "4")
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("video_id", videoCollectionBean.getVideo_id())
                    .params("colle_id", videoCollectionBean.getCollec_id())
                    .params("video_user_id", videoCollectionBean.getVideo_user_id());
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String body = response.body();
                    Log.d("测试视频集详情返回", body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject data = jsonObject.getJSONObject("data");
                        Intent intent = new Intent(getActivity(), VideoCollectionInfoActivity.class);
                        intent.putExtra(ConfigURL.VIDEO_COLLECTION_ID, videoCollectionBean.getCollec_id());
                        intent.putExtra(ConfigURL.VIDEO_COLLECTION_INFO, data.toString());
                        getActivity().startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * Runs when the 关注 response lists no users. It swaps the follow strip for the recommend panel
     * and fills two adapters from one RECOMMEND response: people from "user" and videos from
     * "looking". The request always sends user_id "0".
     */
    private void loadRecommendFollowPeople() {
        // Both lists are cleared before sending. The adapters built on them are replaced, not
        // notified, when the response arrives.
        recommendFollowBeanList.clear();
        recommendVideoBeanList.clear();
        videoNoFollow.setVisibility(View.GONE);
        videoFollowLv.setVisibility(View.GONE);
        videoRecommendFollow.setVisibility(View.VISIBLE);

        PostRequest<String> post = OkGo.<String>post(ConfigURL.RECOMMEND)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "1")
                .params("status", "1")
                .params("user_id", "0");
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String body = response.body();
                Log.d("测试推荐关注列表返回", body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray user = data.getJSONArray("user");
                    for (int i = 0; i < user.length(); i++) {
                        Gson gson = new Gson();
                        RecommendFollowBean recommendFollowBean = gson.fromJson(String.valueOf(user.get(i)), RecommendFollowBean.class);
                        recommendFollowBeanList.add(recommendFollowBean);
                    }
                    recommendFollowAdapter = new RecommendFollowAdapter(getContext(), recommendFollowBeanList);
                    videoRecommendFollowLv.setAdapter(recommendFollowAdapter);

                    // A missing "looking" array throws only after the people adapter is set, so
                    // the people row can appear without the video list.
                    JSONArray looking = data.getJSONArray("looking");
                    for (int j = 0; j < looking.length(); j++) {
                        Gson gson = new Gson();
                        RecommendVideoBean recommendVideoBean = gson.fromJson(String.valueOf(looking.get(j)), RecommendVideoBean.class);
                        recommendVideoBeanList.add(recommendVideoBean);
                    }
                    recommendVideoAdapter = new RecommendVideoAdapter(getContext(), recommendVideoBeanList);
                    videoRecommendList.setAdapter(recommendVideoAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only when the host handles configuration changes itself rather than being
        // recreated. Any orientation other than landscape, including undefined, sets mFull to
        // false.
        super.onConfigurationChanged(newConfig);
        //横屏时标记为全屏
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mFull = false;
        } else {
            mFull = true;
        }
    }

    /**
     * Shows a disease picker below the given anchor at full width and a fixed 1000-pixel height,
     * and dims the host window to 0.4 while it is open. The dismiss listener restores full opacity
     * on every close, whether it comes from the close button, a grid tap or the window itself.
     */
    public void showPopupWindow(View v) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_popup, null);
        LinearLayout chooseDiseaseClose = view.findViewById(R.id.choose_disease_close);
        GridView chooseDiseaseGv = view.findViewById(R.id.choose_disease_gv);
        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1000, true);
        // 设置PopupWindow是否响应触摸事件
        window.setTouchable(true);
        // Grid positions equal tab positions because the popup adapter is built on the same
        // diseaseTypeBeanList that built the tabs. The selection is posted to the tab view so it
        // runs on its message queue, and the popup closes only after the tab is selected. While
        // the tabs are (re)built there is no tab to select.
        chooseDiseaseGv.setOnItemClickListener((parent, view1, position, id) ->
                videoTabs.post(() -> {
                    if (videoTabs.getTabLayout().getTabAt(position) != null) {
                        videoTabs.getTabLayout().getTabAt(position).select();
                    }
                    window.dismiss();
                }));
        chooseDiseaseClose.setOnClickListener(v1 -> window.dismiss());
        // 设置PopupWindow退出监听
        window.setOnDismissListener(() -> backgroundAlpha(1.0f));
        // The popup adapter wraps the live diseaseTypeBeanList, so it also lists the 关注 and 推荐
        // entries at positions 0 and 1.
        DiseaseAdapter adapter = new DiseaseAdapter(getActivity(), diseaseTypeBeanList);
        chooseDiseaseGv.setAdapter(adapter);
        window.showAsDropDown(v);
        // The dimming applies to the whole activity window, not only to this fragment, and is set
        // after the popup is shown.
        backgroundAlpha(0.4f);
    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // Dereferences getActivity() directly, so it requires the fragment to be attached to its
        // activity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Splits bannerList into parallel title and image-URL lists, where index i of each comes from
     * the same bean. It then restarts the carousel with auto-play every 3000 ms, and
     * CustomViewHolder renders its pages.
     */
    private void initBanner() {
        List<String> titles = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < bannerList.size(); i++) {
            titles.add(bannerList.get(i).getTitle());
            urls.add(bannerList.get(i).getImages());
        }
        // 设置banner样式
        videoBanner.setBannerTitles(titles)
                .setPages(urls, new CustomViewHolder())
                .setAutoPlay(true)//自动播放
                .setDelayTime(3000)//轮播间隔时间
                .start();
        //默认样式
        videoBanner.updateBannerStyle(5);

    }

    /**
     * Opens a followed user's home page. It posts the stored id and token with the person's id and
     * status to HOME_PAGE, and on state 200 starts HomePageActivity with the raw "data" JSON. The
     * local user_id and token shadow the fields, so this call leaves them unchanged.
     */
    private void getHomePageInfo(FollowBean followBean) {
        //这里主要是请求用户信息，点击关注的人的列表item,获取对应的信息
        String userInfo = PreferencesUtils.getString(getContext(), ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String user_id = jsonObject.getString("id");
            String token = jsonObject.getString("token");

            PostRequest<String> post = OkGo.<String>post(ConfigURL.HOME_PAGE)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("people", followBean.getId())
                    .params("status", followBean.getStatus());
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String body = response.body();
                    Log.d("测试用户主页返回", body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int state = jsonObject.getInt("state");
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (state == 200) {
                            Intent intent = new Intent(getActivity(), HomePageActivity.class);
                            intent.putExtra(ConfigURL.HOME_PAGE_DATA, data.toString());
                            getActivity().startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * These lifecycle overrides only call super. Pending OkGo requests are not cancelled here;
     * each callback relies on its getActivity() null check instead.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
