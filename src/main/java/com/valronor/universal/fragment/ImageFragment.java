/*
 * Shows the image-and-text feed: a row of tabs (a follow tab, a recommend tab, then one tab per
 * disease of a department), a list of articles and ads, a banner, and follow or recommendation
 * strips. Startup runs a chain of POST requests: top classes, then the departments of the first
 * class, then the diseases of a department, which rebuilds the tabs and selects tab 1; that
 * selection loads the feed. Tab positions, popup grid cells and diseaseTypeBeanList indexes stay
 * aligned because the tabs are built from that list in order. Refresh, load-more and tab selection
 * all end in resolveData or loadDiseaseData, which append to imageList.
 */
package com.valronor.universal.fragment;

import android.content.Intent;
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
import com.valronor.universal.LoginActivity;
import com.valronor.universal.PublicWebActivity;
import com.valronor.universal.R;
import com.valronor.universal.SearchActivity;
import com.valronor.universal.adapter.DepartmentAdapter;
import com.valronor.universal.adapter.DiseaseAdapter;
import com.valronor.universal.adapter.DiseaseLvAdapter;
import com.valronor.universal.adapter.FollowAdapter;
import com.valronor.universal.adapter.ImageTextAdapter;
import com.valronor.universal.adapter.RecommendFollowAdapter;
import com.valronor.universal.adapter.RecommendVideoAdapter;
import com.valronor.universal.costom.EnhanceTabLayout;
import com.valronor.universal.costom.HorizontalListView;
import com.valronor.universal.holder.CustomViewHolder;
import com.valronor.universal.model.DepartmentBean;
import com.valronor.universal.model.DiseaseTypeBean;
import com.valronor.universal.model.FollowBean;
import com.valronor.universal.model.ImageTextBannerBean;
import com.valronor.universal.model.ImageTextBean;
import com.valronor.universal.model.RecommendFollowBean;
import com.valronor.universal.model.RecommendVideoBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文
 */
public class ImageFragment extends Fragment {

    private TextView imageSearch;
    private LinearLayout imageChooseDepartment;
    private LinearLayout imageChooseDisease;
    private ImageView imageAdImage;
    private EnhanceTabLayout imageTabs;
    private HorizontalListView imageFollowLv;
    private HorizontalListView imageRecommendFollowLv;
    private ListView imageRecommendList;
    private ListView imageLv;
    private LinearLayout imageNoFollow;
    private LinearLayout imageRecommendFollow;
    /**
     * Created on the first successful feed response and reused afterwards. It wraps imageList
     * itself, so the feed is changed by mutating imageList in place and calling
     * notifyDataSetChanged, never by assigning a new list. It is null until that first response,
     * which is why every caller checks it first.
     */
    private ImageTextAdapter adapter;

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }

    /**
     * Rebuilt through initBanner whenever a resolveData response carries a carousel array. Disease
     * tabs never touch it, so they keep the last banner.
     */
    private Banner imageBanner;
    private List<ImageTextBannerBean> bannerList;//图文广告轮播图返回数据
    private FollowAdapter followAdapter;
    private RecommendFollowAdapter recommendFollowAdapter;
    private RecommendVideoAdapter recommendVideoAdapter;
    private RefreshLayout imageRefresh;
    /**
     * The same list object backs the adapter for the fragment's whole life. Refresh and tab
     * selection clear it and each response appends to it, so load-more on tabs 1 and up grows it
     * page by page.
     */
    private List<ImageTextBean> imageList = new ArrayList<>();//图文列表数据
    /**
     * Only its size is used, sent as count with the next feed request. For example, 8 articles and
     * 2 ads already shown give count=8.
     */
    private List<ImageTextBean> imageCount = new ArrayList<>();//统计图文数量
    /**
     * Its size goes out as advernum, so the example above sends advernum=2. Both counters are
     * cleared and rebuilt from the whole imageList after each response, so they match everything
     * shown, not only the last page.
     */
    private List<ImageTextBean> adCount = new ArrayList<>();//统计广告数量
    /**
     * Shared by initDepartmentData and loadDepartmentData. Both clear and refill it, and the
     * dialog grid's adapter and click handler read positions from it.
     */
    List<DepartmentBean> departmentList = new ArrayList<>();//所有科室数组
    List<DiseaseTypeBean> topClassList = new ArrayList<>();//顶级分类数组
    /**
     * Positions 0 and 1 always hold the fixed "关注" and "推荐" entries, which have no id. From
     * position 2 on it holds the diseases of the current department, one per tab at the same
     * position.
     */
    List<DiseaseTypeBean> diseaseTypeBeanList = new ArrayList<>();//病种
    List<FollowBean> followBeanList = new ArrayList<>();//图文关注返回数据
    List<RecommendFollowBean> recommendFollowBeanList = new ArrayList<>();//推荐人员
    List<RecommendVideoBean> recommendVideoBeanList = new ArrayList<>();//推荐人员视频
    /**
     * Raw article array from the last resolveData response. It starts as a new empty array on each
     * response, so a follow response with no followed users adds no rows.
     */
    private JSONArray imageKey = null;
    /**
     * Overwritten by each request builder from the stored user info, or set to "0" when none is
     * stored.
     */
    private String user_id;
    private String token = null;
    /**
     * Sent as tment_id with every feed request. It stays 0 until a department chain sets it
     * through refreshDiseaseData, refreshDiseaseDataForLogin or isHasInterArea.
     */
    private int departmentId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Finds the views, wires refresh and row clicks, and then starts the tab chain with
     * initTabsData. The refresh listeners are registered before imageTabs and the follow views are
     * looked up, which works because they only run on a user gesture after this method has
     * returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        imageSearch = view.findViewById(R.id.image_search);
        imageChooseDepartment = view.findViewById(R.id.image_choose_department);
        imageChooseDisease = view.findViewById(R.id.image_choose_disease);
        imageAdImage = view.findViewById(R.id.image_ad_image);
        // The ad image URL comes from preferences, and Glide loads it into the header image.
        String adImageUrl = PreferencesUtils.getString(getActivity(), ConfigURL.AD_IMAGE);
        Glide.with(getActivity()).load(adImageUrl).into(imageAdImage);

        imageRefresh = view.findViewById(R.id.image_refresh);
        // The classic header and footer draw the pull-to-refresh and load-more indicators for this
        // layout.
        imageRefresh.setRefreshHeader(new ClassicsHeader(getActivity()));
        imageRefresh.setRefreshFooter(new ClassicsFooter(getActivity()));

        imageRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The counters are reset first, so the reloaded page is requested with count=0 and
                // advernum=0.
                imageCount.clear();
                adCount.clear();
                // Branches on position, while tab selection branches on the title. Both agree
                // because the tabs are added in diseaseTypeBeanList order.
                int index = imageTabs.getTabLayout().getSelectedTabPosition();
                // No tab is selected while the tabs are (re)built; their selection loads the list.
                if (index < 0) {
                    imageRefresh.finishRefresh();
                    return;
                }
                if (index == 0) {
                    imageList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    followBeanList.clear();
                    if (followAdapter != null) {
                        followAdapter.notifyDataSetChanged();
                    }
                    // Type "1" asks for the follow feed. finishRefresh runs as soon as the request
                    // is queued, not when its response arrives.
                    resolveData("1");
                    imageRefresh.finishRefresh();
                } else if (index == 1) {
                    // The emptied list is shown at once, so the list view never lays out or
                    // scrolls over rows that are gone.
                    imageList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Hides the follow strip and the recommendation block and shows the no-follow
                    // view, the same layout the recommend and disease tabs use.
                    imageFollowLv.setVisibility(View.GONE);
                    imageRecommendFollow.setVisibility(View.GONE);
                    imageNoFollow.setVisibility(View.VISIBLE);
                    resolveData("2");
                    imageRefresh.finishRefresh();
                } else {
                    imageList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    imageFollowLv.setVisibility(View.GONE);
                    imageRecommendFollow.setVisibility(View.GONE);
                    imageNoFollow.setVisibility(View.VISIBLE);
                    // Positions 2 and up map to the disease at the same index of
                    // diseaseTypeBeanList. For example, tab 3 loads the second disease after the
                    // two fixed entries.
                    loadDiseaseData(diseaseTypeBeanList.get(index).getId() + "");
                    imageRefresh.finishRefresh();
                }
            }
        });

        imageRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For positions 1 and up imageList is not cleared, so new results are appended.
                // Position 0 clears the list and the counters and reloads the follow feed from the
                // start.
                int index = imageTabs.getTabLayout().getSelectedTabPosition();
                if (index < 0) {
                    imageRefresh.finishLoadMore();
                    return;
                }
                if (index == 0) {
                    imageCount.clear();
                    adCount.clear();
                    imageList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    followBeanList.clear();
                    if (followAdapter != null) {
                        followAdapter.notifyDataSetChanged();
                    }
                    resolveData("1");
                    imageRefresh.finishLoadMore();
                } else if (index == 1) {
                    imageFollowLv.setVisibility(View.GONE);
                    imageRecommendFollow.setVisibility(View.GONE);
                    imageNoFollow.setVisibility(View.VISIBLE);
                    // The counters are kept here, so the request carries the sizes of what is
                    // already shown and the response is appended to imageList.
                    resolveData("2");
                    imageRefresh.finishLoadMore();
                } else {
                    imageFollowLv.setVisibility(View.GONE);
                    imageRecommendFollow.setVisibility(View.GONE);
                    imageNoFollow.setVisibility(View.VISIBLE);
                    loadDiseaseData(diseaseTypeBeanList.get(index).getId() + "");
                    imageRefresh.finishLoadMore();
                }
            }
        });
        imageNoFollow = view.findViewById(R.id.image_no_follow);
        imageRecommendFollow = view.findViewById(R.id.image_recommend_follow);
        imageTabs = view.findViewById(R.id.image_tabs);

        imageFollowLv = view.findViewById(R.id.image_follow_lv);
        imageFollowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a followed person needs a login, otherwise the login screen is started
                // instead. The position indexes followBeanList, the list behind followAdapter.
                boolean isLogin = PreferencesUtils.getBoolean(getActivity(), ConfigURL.IS_LOGIN, false);
                if (isLogin) {
                    getHomePageInfo(followBeanList.get(position));
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        imageRecommendFollowLv = view.findViewById(R.id.image_recommend_follow_lv);

        imageRecommendList = view.findViewById(R.id.image_recommend_list);

        imageBanner = view.findViewById(R.id.image_banner);

        imageLv = view.findViewById(R.id.image_lv);

        // Starts the network chain that ends in the tab rebuild. It must run after the views above
        // are found, since its callbacks use imageTabs and the list views.
        initTabsData();

        return view;
    }

    /**
     * Wires the handlers that need no network data: search, the department dialog, the disease
     * popup and feed rows.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageSearch.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // Search type "2" is passed to SearchActivity under SEARCH_TYPE.
            intent.putExtra(ConfigURL.SEARCH_TYPE, "2");
            startActivity(intent);
        });

        // Opens a full-screen dialog whose list shows top classes and whose grid shows the
        // departments of the selected class. Picking a department rebuilds the tabs and closes the
        // dialog; the button labelled "关闭" only dismisses it.
        imageChooseDepartment.setOnClickListener(v -> FullScreenDialog.show((AppCompatActivity) getActivity(), R.layout.choose_department, new FullScreenDialog.OnBindView() {
            @Override
            public void onBind(FullScreenDialog dialog, View v) {
                ListView chooseDepartmentLv = v.findViewById(R.id.choose_department_lv);
                GridView chooseDepartmentGv = v.findViewById(R.id.choose_department_gv);
                loadTopClassData(chooseDepartmentLv, chooseDepartmentGv, dialog);
            }
        }).setOkButton("关闭", new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                baseDialog.doDismiss();
                return false;
            }
        }));

        imageChooseDisease.setOnClickListener(v -> {
            // The disease popup drops down under the search field.
            showPopupWindow(imageSearch);
        });

        // Type "1" rows are articles: they need a login and carry id, user_id and token in the
        // page URL. Type "2" rows are ads, opened without a login from the ad URL with only the
        // id. Rows of any other type do nothing.
        imageLv.setOnItemClickListener((parent, view, position, id) -> {
            boolean isLogin = PreferencesUtils.getBoolean(getActivity(), ConfigURL.IS_LOGIN, false);
            if ("1".equals(imageList.get(position).getType())) {
                if (!isLogin) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    String userInfo = PreferencesUtils.getString(getContext(), ConfigURL.USER_INFO, "");
                    try {
                        // user_id and token here are locals read from the stored user info. A
                        // missing or unparsable entry makes JSONObject throw, and the catch leaves
                        // the screen unchanged.
                        JSONObject jsonObject = new JSONObject(userInfo);
                        String user_id = jsonObject.getString("id");
                        String token = jsonObject.getString("token");
                        String imageUrl = ConfigURL.IMAGE_TEXT_INFO_URL + "id=" + imageList.get(position).getId() + "&user_id=" + user_id + "&token=" + token;
                        Log.d("测试与JS传参", "id=" + imageList.get(position).getId());
                        Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                        intent.putExtra(ConfigURL.PUBLIC_WEB_INFO, imageUrl);
                        getActivity().startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("2".equals(imageList.get(position).getType())) {
                String imageUrl = ConfigURL.IMAGE_TEXT_AD_URL + "id=" + imageList.get(position).getId();
                Log.d("测试与JS传参", imageUrl);
                Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO, imageUrl);
                getActivity().startActivity(intent);
            }

        });

    }

    /**
     * Seeds the two fixed tab entries and starts the startup chain. Top classes (type "1") are
     * fetched, then initDepartmentData fetches the first class's departments, which leads through
     * refreshDiseaseData to the tab rebuild. user_id is "0" when no user info is stored.
     */
    private void initTabsData() {
        DiseaseTypeBean diseaseTypeBeanFollow = new DiseaseTypeBean();
        diseaseTypeBeanFollow.setTitle("关注");
        DiseaseTypeBean diseaseTypeBeanRecommend = new DiseaseTypeBean();
        diseaseTypeBeanRecommend.setTitle("推荐");
        diseaseTypeBeanList.add(0, diseaseTypeBeanFollow);
        diseaseTypeBeanList.add(1, diseaseTypeBeanRecommend);

        //获取首页科室
        String userInfo = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            if (TextUtils.isEmpty(userInfo)) {
                user_id = "0";//未登录
            } else {
                JSONObject jsonObject = new JSONObject(userInfo);
                user_id = jsonObject.getString("id");
            }
            PostRequest<String> request = OkGo.<String>post(ConfigURL.CLASS).cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "1")
                    .params("user_id", user_id);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Callbacks can arrive after the fragment has left its activity. Returning
                    // here keeps them from touching views or a null context; every callback below
                    // does the same.
                    if (getActivity() == null) return;
                    String result = response.body();
                    Log.d("测试顶级类目返回", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.getInt("state");
                        if (state == 200) {
                            // The list is cleared before it is refilled, so a repeated response
                            // replaces the entries rather than adding to them.
                            topClassList.clear();
                            Gson gson = new Gson();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DiseaseTypeBean diseaseTypeBean = gson.fromJson(String.valueOf(jsonArray.get(i)), DiseaseTypeBean.class);
                                topClassList.add(diseaseTypeBean);
                            }
                            // Only a state of 200 continues the chain, and the first top class is
                            // the one whose departments are loaded.
                            initDepartmentData(topClassList.get(0).getId());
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
     * 首页科室
     */
    private void initDepartmentData(int id) {
        // Fetches the departments (type "2") under top class id into departmentList. It then
        // rebuilds the tabs for the first department through refreshDiseaseData, so the startup
        // feed belongs to that department unless a logged-in user has an interest area.
        PostRequest<String> request = OkGo.<String>post(ConfigURL.CLASS).tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "2")
                .params("pid", id);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String result = response.body();
                Log.d("测试全部科室返回", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state = jsonObject.getInt("state");
                    if (state == 200) {
                        departmentList.clear();
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DepartmentBean departmentBean = gson.fromJson(String.valueOf(jsonArray.get(i)), DepartmentBean.class);
                            departmentList.add(departmentBean);
                        }
                        refreshDiseaseData(departmentList.get(0).getId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 1|关注(已登录但没有关注任何医生)
     */
    private void loadRecommendFollowPeople() {
        // Called when the follow feed reports no followed users. It hides the no-follow view and
        // the follow strip, shows the recommendation block, and fills it from the recommend
        // endpoint. Both bean lists are cleared first and new adapters are set on each call, so
        // repeated calls replace the content. The request always sends user_id "0".
        recommendFollowBeanList.clear();
        recommendVideoBeanList.clear();
        imageNoFollow.setVisibility(View.GONE);
        imageFollowLv.setVisibility(View.GONE);
        imageRecommendFollow.setVisibility(View.VISIBLE);
        PostRequest<String> request = OkGo.<String>post(ConfigURL.RECOMMEND).cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "1")
                .params("status", "1")
                .params("user_id", "0");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String result = response.body();
                Log.d("测试推荐关注列表返回", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Unlike the class requests, the state field is not checked. The user array
                    // fills the horizontal people strip, and looking fills the list below it.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray user = data.getJSONArray("user");
                    for (int i = 0; i < user.length(); i++) {
                        Gson gson = new Gson();
                        RecommendFollowBean recommendFollowBean = gson.fromJson(String.valueOf(user.get(i)), RecommendFollowBean.class);
                        recommendFollowBeanList.add(recommendFollowBean);
                    }
                    recommendFollowAdapter = new RecommendFollowAdapter(getContext(), recommendFollowBeanList);
                    imageRecommendFollowLv.setAdapter(recommendFollowAdapter);
                    JSONArray looking = data.getJSONArray("looking");
                    for (int i = 0; i < looking.length(); i++) {
                        Gson gson = new Gson();
                        RecommendVideoBean recommendVideoBean = gson.fromJson(String.valueOf(looking.get(i)), RecommendVideoBean.class);
                        recommendVideoBeanList.add(recommendVideoBean);
                    }
                    recommendVideoAdapter = new RecommendVideoAdapter(getContext(), recommendVideoBeanList);
                    imageRecommendList.setAdapter(recommendVideoAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载顶级病种
     */
    private void loadTopClassData(ListView lv, GridView gv, FullScreenDialog dialog) {
        // Fills the dialog with the top classes in lv, highlights the first one and loads its
        // departments into gv. A click on another class moves the highlight and reloads gv. It
        // writes the shared topClassList, the same list initTabsData fills.
        PostRequest<String> request = OkGo.<String>post(ConfigURL.CLASS).tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "1");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String result = response.body();
                Log.d("测试顶级类目返回", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state = jsonObject.getInt("state");
                    if (state == 200) {
                        topClassList.clear();
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DiseaseTypeBean diseaseTypeBean = gson.fromJson(String.valueOf(jsonArray.get(i)), DiseaseTypeBean.class);
                            topClassList.add(diseaseTypeBean);
                        }
                        DiseaseLvAdapter adapter = new DiseaseLvAdapter(getContext(), topClassList);
                        lv.setAdapter(adapter);
                        adapter.setSelectItem(0);
                        loadDepartmentData(gv, topClassList.get(0).getId(), dialog);
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                adapter.setSelectItem(position);
                                // Redraws the rows so the highlight moves to the clicked position.
                                adapter.notifyDataSetInvalidated();
                                loadDepartmentData(gv, topClassList.get(position).getId(), dialog);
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
     * 加载全部科室
     */
    private void loadDepartmentData(GridView gv, int id, FullScreenDialog dialog) {
        // Loads the departments of top class id into the shared departmentList and sets a fresh
        // grid adapter on each response.
        PostRequest<String> request = OkGo.<String>post(ConfigURL.CLASS).tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "2")
                .params("pid", id);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String result = response.body();
                Log.d("测试全部科室返回", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state = jsonObject.getInt("state");
                    if (state == 200) {
                        departmentList.clear();
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DepartmentBean departmentBean = gson.fromJson(String.valueOf(jsonArray.get(i)), DepartmentBean.class);
                            departmentList.add(departmentBean);
                        }
                        DepartmentAdapter adapter = new DepartmentAdapter(getContext(), departmentList);
                        gv.setAdapter(adapter);
                        gv.setOnItemClickListener((parent, view, position, id) -> {
                            //点击全部科室，根据科室ID请求接口获得病种分类
                            boolean isLogin = PreferencesUtils.getBoolean(getActivity(), ConfigURL.IS_LOGIN, false);
                            // Logged-in users go straight to the chosen department through
                            // refreshDiseaseDataForLogin. Others use refreshDiseaseData, which for
                            // a logged-out user also keeps the chosen department. The dialog is
                            // dismissed right away, before the disease request returns.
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
     * 刷新病种集合
     */
    private void refreshDiseaseData(int departmentId) {
        // Removing all tabs leaves the selected position at -1 until setDiseaseTypeData rebuilds
        // them, and the list is reset to the two fixed entries. Logged-in users go through
        // isHasInterArea, which may replace the department with a stored interest area. Logged-out
        // users get the department passed in.
        imageTabs.getTabLayout().removeAllTabs();
        diseaseTypeBeanList.clear();
        DiseaseTypeBean diseaseTypeBeanFollow = new DiseaseTypeBean();
        diseaseTypeBeanFollow.setTitle("关注");
        DiseaseTypeBean diseaseTypeBeanRecommend = new DiseaseTypeBean();
        diseaseTypeBeanRecommend.setTitle("推荐");
        diseaseTypeBeanList.add(0, diseaseTypeBeanFollow);
        diseaseTypeBeanList.add(1, diseaseTypeBeanRecommend);
        //查询用户是否有选择擅长病种
        boolean isLogin = PreferencesUtils.getBoolean(getActivity(), ConfigURL.IS_LOGIN, false);
        if (isLogin) {
            isHasInterArea(departmentId);
        } else {
            this.departmentId = departmentId;
            getDiseaseListFormDepartmentId(departmentId);
        }
    }

    /**
     * 已登录，刷新病种集合
     */
    private void refreshDiseaseDataForLogin(int departmentId) {
        // Does the same reset as refreshDiseaseData, but always uses the department passed in and
        // makes no interest lookup.
        imageTabs.getTabLayout().removeAllTabs();
        diseaseTypeBeanList.clear();
        DiseaseTypeBean diseaseTypeBeanFollow = new DiseaseTypeBean();
        diseaseTypeBeanFollow.setTitle("关注");
        DiseaseTypeBean diseaseTypeBeanRecommend = new DiseaseTypeBean();
        diseaseTypeBeanRecommend.setTitle("推荐");
        diseaseTypeBeanList.add(0, diseaseTypeBeanFollow);
        diseaseTypeBeanList.add(1, diseaseTypeBeanRecommend);
        this.departmentId = departmentId;
        getDiseaseListFormDepartmentId(departmentId);
    }

    /**
     * 查询是否有选择过擅长
     */
    private void isHasInterArea(int departmentId) {
        // Reads id and token from the stored user info into the fields and asks the interest
        // endpoint (type "3") for the user's chosen areas. An empty data array keeps the given
        // department; otherwise the id of the first entry becomes departmentId. Either way that
        // department's diseases are then loaded. For example, data [{"id":7},{"id":9}] loads
        // department 7.
        try {
            String userInfo = PreferencesUtils.getString(getContext(), ConfigURL.USER_INFO, "");
            JSONObject jsonObject = new JSONObject(userInfo);
            user_id = jsonObject.getString("id");
            token = jsonObject.getString("token");
            PostRequest<String> request = OkGo.<String>post(ConfigURL.INTEREST).tag(this)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "3")
                    .params("user_id", user_id)
                    .params("token", token);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String result = response.body();
                    Log.d("已选择的兴趣领域", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            ImageFragment.this.departmentId = departmentId;
                            getDiseaseListFormDepartmentId(ImageFragment.this.departmentId);
                        } else {
                            JSONObject data = (JSONObject) jsonArray.get(0);
                            ImageFragment.this.departmentId = data.getInt("id");
                            getDiseaseListFormDepartmentId(ImageFragment.this.departmentId);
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
     * 根据科室ID获取科室下的病种
     */
    private void getDiseaseListFormDepartmentId(int id) {
        // Appends the diseases (type "3") of department id after the two fixed entries and then
        // builds the tabs. It does not clear diseaseTypeBeanList, so callers reset it first.
        PostRequest<String> request = OkGo.<String>post(ConfigURL.CLASS).cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "3")
                .params("pid", id);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (getActivity() == null) return;
                String result = response.body();
                Log.d("测试选择科室获取病种返回", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state = jsonObject.getInt("state");
                    if (state == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DiseaseTypeBean diseaseTypeBean = gson.fromJson(String.valueOf(jsonArray.get(i)), DiseaseTypeBean.class);
                            diseaseTypeBeanList.add(diseaseTypeBean);
                        }
                        setDiseaseTypeData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds one tab per entry of diseaseTypeBeanList, attaches a single selection listener and then
     * selects tab 1. The listener picks the loader by the entry's title. "关注" hides the banner and
     * loads the follow feed, "推荐" loads the recommend feed, and any other title loads that
     * disease's feed with the banner shown.
     */
    private void setDiseaseTypeData() {
        // 换科室重建 tab 时先去掉上次加的监听，否则监听叠加，点一次 tab 请求 N 次
        imageTabs.getTabLayout().clearOnTabSelectedListeners();
        for (int i = 0; i < diseaseTypeBeanList.size(); i++) {
            // Only the title goes to the tab. The disease id stays in diseaseTypeBeanList at the
            // same index.
            imageTabs.addTab(diseaseTypeBeanList.get(i).getTitle());
        }
        imageTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 每个 tab 都从第一页开始：清掉上一个 tab 的条目和计数
                imageList.clear();
                imageCount.clear();
                adCount.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The tab position indexes diseaseTypeBeanList. With three diseases there are five
                // tabs, and position 4 is the third disease.
                String title = diseaseTypeBeanList.get(tab.getPosition()).getTitle();
                if (title.equals("关注")) {
                    imageBanner.setVisibility(View.GONE);
                    followBeanList.clear();
                    if (followAdapter != null) {
                        followAdapter.notifyDataSetChanged();
                    }
                    resolveData("1");
                } else if (title.equals("推荐")) {
                    imageFollowLv.setVisibility(View.GONE);
                    imageBanner.setVisibility(View.VISIBLE);
                    imageRecommendFollow.setVisibility(View.GONE);
                    imageNoFollow.setVisibility(View.VISIBLE);
                    resolveData("2");
                } else {
                    imageFollowLv.setVisibility(View.GONE);
                    imageBanner.setVisibility(View.VISIBLE);
                    imageNoFollow.setVisibility(View.VISIBLE);
                    imageRecommendFollow.setVisibility(View.GONE);
                    loadDiseaseData(diseaseTypeBeanList.get(tab.getPosition()).getId() + "");
                }
            }

            // Leaving a tab or tapping the current one again loads nothing. Only a change of tab
            // or a refresh gesture reloads the feed.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tab 1 ("推荐") is selected after the listener is attached, so the selection itself loads
        // the feed from the first page, also when the tabs are rebuilt for another department.
        //有无登录均是默认选第二个
        imageTabs.getTabLayout().getTabAt(1).select();
    }

    /**
     * 首页tabs下的数据
     */
    private void loadDiseaseData(String id) {
        // Requests one page of a disease tab (type "3") with illness_id, the current departmentId
        // and the two paging counts. It appends the returned rows to imageList, recounts articles
        // and ads over the whole list, and then creates or notifies the adapter. Logged-out
        // requests send user_id and token "0".
        String userInfo = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            if (TextUtils.isEmpty(userInfo)) {
                user_id = "0";//未登录
                token = "0";
            } else {
                JSONObject jsonObject = new JSONObject(userInfo);
                user_id = jsonObject.getString("id");
                token = jsonObject.getString("token");
            }
            PostRequest<String> request = OkGo.<String>post(ConfigURL.IMAGE_TEXT).cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "3")
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("illness_id", id)
                    .params("tment_id", departmentId)
                    .params("count", imageCount.size())
                    .params("advernum", adCount.size());
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String result = response.body();
                    Log.d("测试图文列表返回", result);
                    try {
                        // The state field is not checked here. A response without data.list
                        // throws, and the catch leaves imageList as it was.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            Gson gson = new Gson();
                            ImageTextBean imageTextBean = gson.fromJson(String.valueOf(list.get(i)), ImageTextBean.class);
                            imageList.add(imageTextBean);
                        }
                        imageCount.clear();
                        adCount.clear();
                        // "1".equals tolerates a null type, so rows without a type count as
                        // neither article nor ad.
                        for (int i = 0; i < imageList.size(); i++) {
                            if ("1".equals(imageList.get(i).getType())) {
                                imageCount.add(imageList.get(i));
                            } else if ("2".equals(imageList.get(i).getType())) {
                                adCount.add(imageList.get(i));
                            }
                        }
                        if (adapter == null) {
                            // The first response creates the adapter over imageList, and later
                            // responses only notify it.
                            adapter = new ImageTextAdapter(getActivity(), imageList);
                            imageLv.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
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
     * Loads the follow feed (type "1") or the recommend feed (type "2") with illness_id 0, the
     * current departmentId and the paging counts. The rows are appended to imageList and the
     * counters are rebuilt the same way as in loadDiseaseData.
     */
    private void resolveData(String type) {
        String userInfo = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            if (TextUtils.isEmpty(userInfo)) {
                user_id = "0";//未登录
                token = "0";
            } else {
                JSONObject jsonObject = new JSONObject(userInfo);
                user_id = jsonObject.getString("id");
                token = jsonObject.getString("token");
            }
            PostRequest<String> request = OkGo.<String>post(ConfigURL.IMAGE_TEXT).cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", type)
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("tment_id", departmentId)
                    .params("illness_id", 0)
                    .params("count", imageCount.size())
                    .params("advernum", adCount.size());
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String result = response.body();
                    Log.d("测试图文列表返回", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        imageKey = new JSONArray();
                        JSONObject data = jsonObject.getJSONObject("data");

                        // Follow feed: an empty user array means the user follows nobody, so
                        // recommendations are shown instead and no rows are added. Otherwise the
                        // followed users fill the strip, and the articles come from journ.
                        if (type.equals("1")) {
                            JSONArray user = data.getJSONArray("user");
                            if (user.length() == 0) {
                                loadRecommendFollowPeople();
                            } else {
                                imageFollowLv.setVisibility(View.VISIBLE);
                                followBeanList.clear();
                                for (int i = 0; i < user.length(); i++) {
                                    Gson gson = new Gson();
                                    FollowBean followBean = gson.fromJson(String.valueOf(user.get(i)), FollowBean.class);
                                    followBeanList.add(followBean);
                                }
                                followAdapter = new FollowAdapter(getContext(), followBeanList);
                                imageFollowLv.setAdapter(followAdapter);
                                imageKey = data.getJSONArray("journ");
                            }
                        } else {
                            // Any other type reads its articles from list and shows the no-follow
                            // view in place of the follow strip.
                            imageFollowLv.setVisibility(View.GONE);
                            imageRecommendFollow.setVisibility(View.GONE);
                            imageNoFollow.setVisibility(View.VISIBLE);
                            imageKey = data.getJSONArray("list");
                        }

                        for (int i = 0; i < imageKey.length(); i++) {
                            Gson gson = new Gson();
                            ImageTextBean imageTextBean = gson.fromJson(String.valueOf(imageKey.get(i)), ImageTextBean.class);
                            imageList.add(imageTextBean);
                        }
                        imageCount.clear();
                        adCount.clear();
                        if (imageList.size() > 0) {
                            for (int i = 0; i < imageList.size(); i++) {
                                // Rows with an empty or null type are skipped before equals is
                                // called on the type.
                                if (!TextUtils.isEmpty(imageList.get(i).getType())) {
                                    if (imageList.get(i).getType().equals("1")) {
                                        imageCount.add(imageList.get(i));
                                    } else if (imageList.get(i).getType().equals("2")) {
                                        adCount.add(imageList.get(i));
                                    }
                                }
                            }
                        }
                        if (adapter == null) {
                            adapter = new ImageTextAdapter(getActivity(), imageList);
                            imageLv.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // The banner is rebuilt only when carousel is present, and bannerList is
                        // replaced rather than appended each time.
                        if (data.has("carousel")) {
                            JSONArray carousel = data.getJSONArray("carousel");
                            bannerList = new ArrayList<>();
                            for (int j = 0; j < carousel.length(); j++) {
                                Gson gson = new Gson();
                                ImageTextBannerBean bannerBean = gson.fromJson(String.valueOf(carousel.get(j)), ImageTextBannerBean.class);
                                bannerList.add(bannerBean);
                            }
                            initBanner();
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
     * Shows a grid of diseaseTypeBeanList titles under view, in a focusable popup of full width
     * and 1000 pixels high. The window is dimmed to 0.4 alpha while the popup is open. A grid cell
     * equals a tab position, so picking cell 3 selects tab 3, which runs the tab listener and
     * loads that feed.
     */
    public void showPopupWindow(final View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_popup, null);
        LinearLayout linearLayout = contentView.findViewById(R.id.choose_disease_close);
        GridView gridView = contentView.findViewById(R.id.choose_disease_gv);

        final PopupWindow mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, 1000, true);
        mPopupWindow.setTouchable(true);
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            // Posted to the tab strip so the tab is selected and the popup closed after the grid
            // has finished handling the click. While the tabs are (re)built there is no tab to
            // select.
            imageTabs.post(() -> {
                if (imageTabs.getTabLayout().getTabAt(position) != null) {
                    imageTabs.getTabLayout().getTabAt(position).select();
                }
                mPopupWindow.dismiss();
            });
        });
        linearLayout.setOnClickListener(v -> mPopupWindow.dismiss());
        // Each dismiss, from the close row, a grid pick or the popup itself, passes through this
        // listener, so the dim is undone.
        mPopupWindow.setOnDismissListener(() -> backgroundAlpha(1));
        DiseaseAdapter adapter = new DiseaseAdapter(getActivity(), diseaseTypeBeanList);
        gridView.setAdapter(adapter);
        mPopupWindow.showAsDropDown(view);
        backgroundAlpha(0.4f);
    }

    /**
     * Sets the alpha of the host activity's whole window: 0.4 dims it behind the popup and 1
     * restores it. It needs the fragment to be attached, since getActivity is used directly.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 图文广告轮播
     */
    private void initBanner() {
        // Builds parallel title and image lists from bannerList, so index i of each belongs to the
        // same entry. It then restarts the banner with auto-play.
        List<String> title = new ArrayList<>();
        List<Object> imageUrl = new ArrayList<>();
        for (int i = 0; i < bannerList.size(); i++) {
            title.add(bannerList.get(i).getTitle());
            imageUrl.add(bannerList.get(i).getImages());
        }
        imageBanner.setBannerTitles(title).setPages(imageUrl, new CustomViewHolder()).setAutoPlay(true).setDelayTime(3000).start();
        imageBanner.updateBannerStyle(5);
    }

    /**
     * Posts the followed person's id and status together with the stored user id and token. On
     * state 200 it opens HomePageActivity with the data object passed as a JSON string. data is
     * read before state is checked, so a response without data throws and nothing opens.
     */
    private void getHomePageInfo(FollowBean followBean) {
        String userInfo = PreferencesUtils.getString(getContext(), ConfigURL.USER_INFO, "");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String user_id = jsonObject.getString("id");
            String token = jsonObject.getString("token");
            PostRequest<String> request = OkGo.<String>post(ConfigURL.HOME_PAGE).cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("people", followBean.getId().intValue())
                    .params("status", followBean.getStatus());
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (getActivity() == null) return;
                    String result = response.body();
                    Log.d("测试用户主页返回", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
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
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
