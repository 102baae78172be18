/*
 * Drives a home screen with a tabbed video feed: two fixed tabs, follow and recommend, followed by
 * one tab per disease of the current department. At start-up the top-class list is fetched, the
 * first class's departments follow, and the first department's diseases (or, for a logged-in user,
 * those of their first interest area) become the extra tabs. Once the tabs are built, the
 * recommend tab is selected, and each tab selection, pull-to-refresh or load-more fills the shared
 * dataList that backs the RecyclerView adapter. The sizes of videoCount and adCount, recounted
 * from dataList after every response, are sent as paging offsets. A department dialog and a
 * disease popup rebuild or switch the tabs, and lifecycle callbacks pause, resume or release
 * GSYVideoManager playback.
 */
package com.valronor.universal.fragment;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valronor.universal.ConfigURL;
import com.valronor.universal.FollowPeopleActivity;
import com.valronor.universal.HomePageActivity;
import com.valronor.universal.R;
import com.valronor.universal.SearchActivity;
import com.valronor.universal.adapter.DepartmentAdapter;
import com.valronor.universal.adapter.DiseaseAdapter;
import com.valronor.universal.adapter.DiseaseLvAdapter;
import com.valronor.universal.adapter.FollowAdapter;
import com.valronor.universal.adapter.RecommendFollowAdapter;
import com.valronor.universal.adapter.RecommendVideoAdapter;
import com.valronor.universal.adapter.RecyclerNormalAdapter;
import com.valronor.universal.costom.EnhanceTabLayout;
import com.valronor.universal.costom.HorizontalListView;
import com.valronor.universal.costom.RecyclerViewNoBugLinearLayoutManager;
import com.valronor.universal.holder.RecyclerItemNormalHolder;
import com.valronor.universal.model.DepartmentBean;
import com.valronor.universal.model.DiseaseTypeBean;
import com.valronor.universal.model.FollowBean;
import com.valronor.universal.model.RecommendFollowBean;
import com.valronor.universal.model.RecommendVideoBean;
import com.valronor.universal.model.VideoModel;
import com.valronor.universal.utils.PreferencesUtils;
import com.valronor.universal.utils.ScrollCalculatorHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTabSelectedListener so that a tab selection decides what feed is loaded;
 * setDiseaseTypeData attaches this listener only after all tabs exist.
 */
public class HomeFragment extends Fragment  implements TabLayout.OnTabSelectedListener {
    private EnhanceTabLayout homeTabs;
    private TextView homeSearch;
    private RecyclerView homeListView;
    private RefreshLayout homeRefresh;
    /**
     * The one list behind RecyclerNormalAdapter; it is cleared and appended in place, never
     * replaced, so the adapter built on it always sees the current rows.
     */
    List<VideoModel> dataList = new ArrayList<>();
    /**
     * Rows of dataList whose type is "1"; its size is sent as the "count" offset of the next video
     * request.
     */
    List<VideoModel> videoCount = new ArrayList<>();
    /**
     * Rows of dataList whose type is "2"; its size is sent as the "advernum" offset, counted apart
     * from videos.
     */
    List<VideoModel> adCount = new ArrayList<>();
    private RecyclerNormalAdapter recyclerNormalAdapter;
    RecyclerViewNoBugLinearLayoutManager linearLayoutManager;
    ScrollCalculatorHelper scrollCalculatorHelper;
    /**
     * True while the configuration is landscape; the scroll listener then stops feeding visible
     * positions to scrollCalculatorHelper.
     */
    boolean mFull = false;
    List<DiseaseTypeBean> topClassList = new ArrayList<>();
    List<DepartmentBean> departmentList = new ArrayList<>();
    /**
     * Tab model: index N is tab N. Entries 0 and 1 are title-only follow and recommend items, and
     * disease entries from the server follow them, so a disease tab at position 2 has its id at
     * index 2.
     */
    List<DiseaseTypeBean> diseaseTypeBeanList = new ArrayList<>();
    List<FollowBean> followBeanList = new ArrayList<>();
    List<RecommendFollowBean> recommendFollowBeanList = new ArrayList<>();
    List<RecommendVideoBean> recommendVideoBeanList = new ArrayList<>();
    private ImageView homeAdImage;
    private LinearLayout homeChooseDepartment;
    private LinearLayout homeChooseDisease;
    private LinearLayout homeNoFollow;
    private HorizontalListView homeFollowLv;
    private LinearLayout homeRecommendFollow;
    private HorizontalListView homeRecommendFollowLv;
    private ListView homeRecommendList;
    private RecommendFollowAdapter recommendFollowAdapter;
    private RecommendVideoAdapter recommendVideoAdapter;
    private FollowAdapter followAdapter;
    private String user_id;
    private String token = null;
    /**
     * JSON array of feed items parsed from the latest resolveData response; it is reset per
     * response and is empty when the follow tab has no followed users.
     */
    private JSONArray videoKey = null;
    private String checkedTabsTitle = null;
    private int checkedTabsPosition = 0;
    /**
     * Department whose diseases form the tabs; it is sent as "tment_id" with every feed request
     * and is set before the disease list is fetched.
     */
    private int departmentId = 0;
    /**
     * Set by the adapter's BackPlayListener; while true, onPause and hiding the fragment leave the
     * player running.
     */
    private boolean isBackPlayTag = false;

    /**
     * Plain factory; no arguments are stored, so all state comes from preferences and network
     * calls.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to the container, as a Fragment must, and every
        // field below is looked up in it.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        homeSearch = view.findViewById(R.id.home_search);
        homeAdImage = view.findViewById(R.id.home_ad_image);
        // Shows the ad URL cached in preferences at once; loadHomeAdImage at the end of this
        // method loads the server's current URL into the same view.
        String ad_image = PreferencesUtils.getString(getActivity(), ConfigURL.AD_IMAGE);
        Glide.with(getActivity()).load(ad_image).into(homeAdImage);
        homeChooseDepartment = view.findViewById(R.id.home_choose_department);
        homeChooseDisease = view.findViewById(R.id.home_choose_disease);
        homeNoFollow = view.findViewById(R.id.home_no_follow);
        homeRecommendFollow = view.findViewById(R.id.home_recommend_follow);
        homeTabs = view.findViewById(R.id.home_tabs);
        // Only starts the class request here; the tabs are built in its response chain, after this
        // method has found the refresh layout, lists and RecyclerView.
        initTabsData();
        homeRefresh = view.findViewById(R.id.home_refresh);
        homeRefresh.setRefreshHeader(new ClassicsHeader(getActivity()));
        homeRefresh.setRefreshFooter(new ClassicsFooter(getActivity()));
        homeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                videoCount.clear();
                adCount.clear();
                // Refresh branches on tab position rather than title: 0 is follow, 1 is recommend,
                // and any higher index is a disease tab. The paging counts were cleared above, so
                // the request asks for the first page.
                int checkedTabsPositions = homeTabs.getTabLayout().getSelectedTabPosition();
                // No tab is selected while the tabs are (re)built; their selection loads the feed.
                if (checkedTabsPositions < 0) {
                    // finishRefresh here and in the branches below ends the spinner at once; the
                    // request is still in flight and its response fills the list later.
                    homeRefresh.finishRefresh();
                    return;
                }
                // Follow tab: the follow strip's list is emptied with the feed, because
                // resolveData("1") appends the followed users again.
                if(checkedTabsPositions == 0){
                    dataList.clear();
                    if (recyclerNormalAdapter != null) {
                        recyclerNormalAdapter.notifyDataSetChanged();
                    }
                    followBeanList.clear();
                    if (followAdapter != null) {
                        followAdapter.notifyDataSetChanged();
                    }
                    resolveData("1");
                    homeRefresh.finishRefresh();
                }else if(checkedTabsPositions== 1){
                    // The emptied list is shown at once, so no row is read past its end before the
                    // new items arrive.
                    dataList.clear();
                    // Recommend tab: the follow strip and recommend-follow panel are hidden and
                    // the no-follow area is shown before the recommend feed is requested.
                    if (recyclerNormalAdapter != null) {
                        recyclerNormalAdapter.notifyDataSetChanged();
                    }
                    homeFollowLv.setVisibility(View.GONE);
                    homeRecommendFollow.setVisibility(View.GONE);
                    homeNoFollow.setVisibility(View.VISIBLE);
                    resolveData("2");
                    homeRefresh.finishRefresh();
                }else {
                    dataList.clear();
                    if (recyclerNormalAdapter != null) {
                        recyclerNormalAdapter.notifyDataSetChanged();
                    }
                    homeFollowLv.setVisibility(View.GONE);
                    homeRecommendFollow.setVisibility(View.GONE);
                    homeNoFollow.setVisibility(View.VISIBLE);
                    // The disease id comes from diseaseTypeBeanList at the tab's position; for
                    // example, position 3 reads index 3, the second disease after the two fixed
                    // entries.
                    loadDiseaseData("" + diseaseTypeBeanList.get(checkedTabsPositions).getId());
                    homeRefresh.finishRefresh();
                }
            }
        });
        homeRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps dataList and the counts for recommend and disease tabs, so the
                // request sends the current offsets and the response is appended. After a first
                // page of 8 type "1" and 2 type "2" rows, it sends count=8 and advernum=2.
                int checkedTabsPositions = homeTabs.getTabLayout().getSelectedTabPosition();
                if (checkedTabsPositions < 0) {
                    homeRefresh.finishLoadMore();
                    return;
                }
                if(checkedTabsPositions == 0){
                    // The follow tab is rebuilt from scratch on load-more too, so it only ever
                    // shows the first page: the counts go back to 0 as on refresh.
                    videoCount.clear();
                    // Both counts go to 0 here so resolveData sends offsets of 0.
                    adCount.clear();
                    dataList.clear();
                    if (recyclerNormalAdapter != null) {
                        recyclerNormalAdapter.notifyDataSetChanged();
                    }
                    followBeanList.clear();
                    if (followAdapter != null) {
                        followAdapter.notifyDataSetChanged();
                    }
                    resolveData("1");
                    homeRefresh.finishLoadMore();
                }else if(checkedTabsPositions== 1){
                    // No clearing here: the counts still hold the sizes from the last response,
                    // which makes this call fetch the next recommend page.
                    homeFollowLv.setVisibility(View.GONE);
                    homeRecommendFollow.setVisibility(View.GONE);
                    homeNoFollow.setVisibility(View.VISIBLE);
                    resolveData("2");
                    homeRefresh.finishLoadMore();
                }else {
                    // Disease load-more: as on refresh, the id is read from the selected position,
                    // but the existing rows and counts are kept so the next page is appended.
                    homeFollowLv.setVisibility(View.GONE);
                    homeRecommendFollow.setVisibility(View.GONE);
                    homeNoFollow.setVisibility(View.VISIBLE);
                    loadDiseaseData("" + diseaseTypeBeanList.get(checkedTabsPositions).getId());
                    homeRefresh.finishLoadMore();
                }
            }
        });
        //关注
        homeFollowLv = view.findViewById(R.id.home_follow_lv);
        // Item position i indexes followBeanList, the same list the FollowAdapter was built on in
        // resolveData.
        homeFollowLv.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FollowBean followBean = followBeanList.get(i);
                getFollowPeopleVideoList(followBean);
            }
        });
        //推荐
        homeRecommendFollowLv = view.findViewById(R.id.home_recommend_follow_lv);
        // Vertical list of recommended videos, filled by loadRecommendFollowPeople only when the
        // user follows no one.
        homeRecommendList = view.findViewById(R.id.home_recommend_list);
        homeListView = view.findViewById(R.id.home_list);
        // The play band is 100dp tall and centred on the screen: on a 1920px screen at density 3,
        // 50dp is 150px, so rangeTop is 810 and rangeBottom is 1110.
        int rangeTop = CommonUtil.getScreenHeight(getContext()) / 2 - CommonUtil.dip2px(getContext(), 50);
        int rangeBottom = CommonUtil.getScreenHeight(getContext()) / 2 + CommonUtil.dip2px(getContext(), 50);
        // The helper gets the player view id inside each row and the band limits, and is fed every
        // scroll state change and scroll position below.
        scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.video_item_player1, rangeTop, rangeBottom);
        homeListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Refreshed on every onScrolled from the layout manager that resolveData or
            // loadDiseaseData sets on the RecyclerView.
            int firstVisibleItem, lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Skipped in landscape, where a full-screen player is shown and list positions
                // should not change the playing item.
                if (!mFull) {
                    scrollCalculatorHelper.onScroll(recyclerView, firstVisibleItem, lastVisibleItem, 1);
                }
            }
        });
        // Replaces the cached header image with the URL the server returns now.
        loadHomeAdImage(); //获取头部广告
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are set here rather than in onCreateView, but all views they use were already
        // found there.
        homeSearch.setOnClickListener (view -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // Search type "1" is passed so SearchActivity knows which search to run.
            intent.putExtra(ConfigURL.SEARCH_TYPE, "1");
            startActivity(intent);
        });

        homeChooseDepartment.setOnClickListener(view -> {
            // The dialog's content callback gets the inflated layout; its list and grid are handed
            // to loadTopClassData, which fills them over the network.
            FullScreenDialog fullScreenDialog = FullScreenDialog.show((AppCompatActivity) getActivity(), R.layout.choose_department, (dialog, contentView) -> {
                ListView chooseDepartmentLv = contentView.findViewById(R.id.choose_department_lv);
                GridView chooseDepartmentGv = contentView.findViewById(R.id.choose_department_gv);
                loadTopClassData(chooseDepartmentLv, chooseDepartmentGv, dialog);
            });
            // The close button only dismisses the dialog; tabs change only when a department is
            // tapped in the grid.
            fullScreenDialog.setOkButton("关闭", (dialog, contentView) -> {
                dialog.doDismiss();
                return false;
            });
        });

        homeChooseDisease.setOnClickListener (view -> {
            // The popup drops down below the search field.
            showPopupWindow(homeSearch);
        });
    }

    /**
     * Seeds diseaseTypeBeanList with the two fixed entries so positions 0 and 1 exist before any
     * disease is added, then starts the top-class, department and disease chain that builds the
     * tabs.
     */
    private void initTabsData() {
        DiseaseTypeBean diseaseTypeBeanFollow = new DiseaseTypeBean();
        diseaseTypeBeanFollow.setTitle("关注");
        DiseaseTypeBean diseaseTypeBeanRecommend = new DiseaseTypeBean();
        diseaseTypeBeanRecommend.setTitle("推荐");
        diseaseTypeBeanList.add(0, diseaseTypeBeanFollow);
        diseaseTypeBeanList.add(1, diseaseTypeBeanRecommend);
        // Without stored user info, user_id becomes "0"; otherwise the "id" of the stored JSON is
        // used, and a malformed string ends the method in the catch below with no request sent.
        String userInfoStr = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            if(TextUtils.isEmpty(userInfoStr)){
                user_id = "0";
            }else{
                JSONObject userJsonObject = new JSONObject(userInfoStr);
                user_id = userJsonObject.getString("id");
            }
            // Type "1" asks for all top-level classes; only a "state" of 200 goes on to fill
            // topClassList.
            OkGo.<String>post(ConfigURL.CLASS)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "1")//数据类型 1 获取所有顶级科目
                    .params("user_id", user_id)//用户id
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (getActivity() == null) return;
                            String str = response.body();
                            Log.d("测试顶级类目返回", str);
                            try {
                                JSONObject object = new JSONObject(str);
                                int code = object.getInt("state");  //状态 200：成功
                                if (code == 200) {
                                    // Cleared first because loadTopClassData also fills this same
                                    // list.
                                    topClassList.clear();
                                    Gson gson = new Gson();
                                    JSONArray jsonArray = object.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DiseaseTypeBean topClass = gson.fromJson(String.valueOf(jsonArray.get(i)), DiseaseTypeBean.class);
                                        topClassList.add(topClass);
                                    }
                                    // The default tabs always come from the first top class in the
                                    // response.
                                    initDepartmentData(topClassList.get(0).getId());//根据默认顶级科目请求科室
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches the departments under top class id into departmentList and rebuilds the tabs from
     * the first department returned.
     */
    private void initDepartmentData(int id){
        OkGo.<String>post(ConfigURL.CLASS)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "2")//数据类型 2 科室列表
                .params("pid", id)//顶级科目ID
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (getActivity() == null) return;
                        String str = response.body();
                        Log.d("测试全部科室返回", str);
                        try {
                            JSONObject object = new JSONObject(str);
                            int code = object.getInt("state");  //状态 200：成功
                            if (code == 200) {
                                // departmentList is shared with loadDepartmentData, so the latest
                                // response of either replaces its contents.
                                departmentList.clear();
                                Gson gson = new Gson();
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DepartmentBean completeDepartment = gson.fromJson(String.valueOf(jsonArray.get(i)), DepartmentBean.class);
                                    departmentList.add(completeDepartment);
                                }
                                int defaultDepartmentId = departmentList.get(0).getId();
                                // For a logged-in user refreshDiseaseData may swap this default
                                // for the user's first interest area.
                                refreshDiseaseData(defaultDepartmentId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fills the department dialog: top classes go into the left list with the first one
     * highlighted, and its departments into the grid; tapping another class reloads the grid for
     * that class.
     */
    private void loadTopClassData(ListView chooseDepartmentLv, GridView chooseDepartmentGv, FullScreenDialog dialog) {
        OkGo.<String>post(ConfigURL.CLASS)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "1")//数据类型 1 获取所有顶级科目
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (getActivity() == null) return;
                        String str = response.body();
                        Log.d("测试顶级类目返回", str);
                        try {
                            JSONObject object = new JSONObject(str);
                            int code = object.getInt("state");  //状态 200：成功
                            if (code == 200) {
                                topClassList.clear();
                                Gson gson = new Gson();
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DiseaseTypeBean topClass = gson.fromJson(String.valueOf(jsonArray.get(i)), DiseaseTypeBean.class);
                                    topClassList.add(topClass);
                                }
                                DiseaseLvAdapter diseaseLvAdapter = new DiseaseLvAdapter(getContext(), topClassList);
                                chooseDepartmentLv.setAdapter(diseaseLvAdapter);
                                // Highlights row 0 to match the departments loaded for
                                // topClassList.get(0) just below.
                                diseaseLvAdapter.setSelectItem(0);
                                int topClassId = topClassList.get(0).getId();   //根据默认顶级科目请求科室
                                loadDepartmentData(chooseDepartmentGv, topClassId, dialog);
                                chooseDepartmentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        diseaseLvAdapter.setSelectItem(position);
                                        // Invalidating redraws all rows so the highlight moves to
                                        // the tapped class.
                                        diseaseLvAdapter.notifyDataSetInvalidated();
                                        int selectId = topClassList.get(position).getId();   //根据选择的顶级科目请求科室
                                        loadDepartmentData(chooseDepartmentGv, selectId, dialog);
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
     * Loads departments for class pid into the dialog grid; a grid tap rebuilds the home tabs from
     * that department and closes the dialog.
     */
    private void loadDepartmentData(GridView chooseDepartmentGv, int pid, FullScreenDialog dialog) {
        OkGo.<String>post(ConfigURL.CLASS)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "2")//数据类型 2 科室列表
                .params("pid", pid)//顶级科目ID
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (getActivity() == null) return;
                        String str = response.body();
                        Log.d("测试全部科室返回", str);
                        try {
                            JSONObject object = new JSONObject(str);
                            int code = object.getInt("state");  //状态 200：成功
                            if (code == 200) {
                                departmentList.clear();
                                Gson gson = new Gson();
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DepartmentBean completeDepartment = gson.fromJson(String.valueOf(jsonArray.get(i)), DepartmentBean.class);
                                    departmentList.add(completeDepartment);
                                }
                                // The adapter is built on departmentList itself, so the grid index
                                // used in the click handler below matches that list.
                                DepartmentAdapter departmentAdapter = new DepartmentAdapter(getContext(), departmentList);
                                chooseDepartmentGv.setAdapter(departmentAdapter);
                                chooseDepartmentGv.setOnItemClickListener((adapterView, view, index, ll) -> {
                                    // Login state is read at tap time. A logged-in user goes
                                    // through refreshDiseaseDataForLogin, which uses the tapped
                                    // department directly and skips the interest-area lookup.
                                    boolean is_login = PreferencesUtils.getBoolean(getActivity(), ConfigURL.IS_LOGIN, false);
                                    if (is_login) {
                                        refreshDiseaseDataForLogin(departmentList.get(index).getId());
                                    } else {
                                        refreshDiseaseData(departmentList.get(index).getId());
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
     * Rebuilds the tabs from the given department without consulting the user's interest areas.
     * Tabs are removed and the model reset to the two fixed entries together, so they stay aligned
     * until the disease response adds the rest.
     */
    private void refreshDiseaseDataForLogin(int departmentId) {
        homeTabs.getTabLayout().removeAllTabs();
        diseaseTypeBeanList.clear();
        DiseaseTypeBean diseaseTypeBeanFollow = new DiseaseTypeBean();
        diseaseTypeBeanFollow.setTitle("关注");
        DiseaseTypeBean diseaseTypeBeanRecommend = new DiseaseTypeBean();
        diseaseTypeBeanRecommend.setTitle("推荐");
        diseaseTypeBeanList.add(0, diseaseTypeBeanFollow);
        diseaseTypeBeanList.add(1, diseaseTypeBeanRecommend);
        // Stored before the request so later feed calls send this department as "tment_id".
        this.departmentId = departmentId;
        getDiseaseListFormDepartmentId(departmentId);
    }

    /**
     * Same reset as refreshDiseaseDataForLogin; the logged-in path defers choosing the department
     * to isHasInterArea, which sets departmentId from the server's answer.
     */
    private void refreshDiseaseData(int departmentId) {
        homeTabs.getTabLayout().removeAllTabs();
        diseaseTypeBeanList.clear();
        DiseaseTypeBean diseaseTypeBeanFollow = new DiseaseTypeBean();
        diseaseTypeBeanFollow.setTitle("关注");
        DiseaseTypeBean diseaseTypeBeanRecommend = new DiseaseTypeBean();
        diseaseTypeBeanRecommend.setTitle("推荐");
        diseaseTypeBeanList.add(0, diseaseTypeBeanFollow);
        diseaseTypeBeanList.add(1, diseaseTypeBeanRecommend);
        boolean is_login = PreferencesUtils.getBoolean(getActivity(), ConfigURL.IS_LOGIN, false);
        if (is_login) {
            isHasInterArea(departmentId);
        } else {
            this.departmentId = departmentId;
            getDiseaseListFormDepartmentId(departmentId);
        }
    }

    /**
     * Picks the department for a logged-in user: the first interest area the server returns, or
     * defaultDepartmentId when the user has none. For example, data [] keeps the default, while
     * data [{"id":12}, …] uses 12.
     */
    private void isHasInterArea(int defaultDepartmentId) {
        try {
            String userData = PreferencesUtils.getString(getContext(), ConfigURL.USER_INFO, "");
            // Expects stored user info to exist here; when it is missing or lacks fields, the
            // JSONException is caught and no tabs get built.
            JSONObject userJsonObject = new JSONObject(userData);
            // Both id and token must be present in the stored user info; a missing key throws
            // JSONException and no request is sent.
            user_id = userJsonObject.getString("id");
            token = userJsonObject.getString("token");
            OkGo.<String>post(ConfigURL.INTEREST)
                    .tag(this)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "3")//数据类型 3 用户对应兴趣领域
                    .params("user_id", user_id)//ID
                    .params("token", token)//令牌
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (getActivity() == null) return;
                            String str = response.body();
                            Log.d("已选择的兴趣领域", str);
                            try {
                                JSONObject object = new JSONObject(str);
                                // No "state" check here; the reply is used as long as it has a
                                // "data" array.
                                JSONArray jsonArray = object.getJSONArray("data");
                                if (jsonArray.length() == 0) {
                                    departmentId = defaultDepartmentId;
                                    getDiseaseListFormDepartmentId(departmentId);
                                } else {
                                    // Only the first interest area is used; the rest are ignored.
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                    departmentId = jsonObject.getInt("id");
                                    getDiseaseListFormDepartmentId(departmentId);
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
     * Appends the diseases of department id after whatever diseaseTypeBeanList holds, so callers
     * must reset it to the two fixed entries first, as the refresh methods do.
     */
    private void getDiseaseListFormDepartmentId(int id) {
        OkGo.<String>post(ConfigURL.CLASS)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "3")//数据类型 3 疾病列表
                .params("pid", id)//科目ID  科室下疾病
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (getActivity() == null) return;
                        String str = response.body();
                        Log.d("测试选择科室获取病种返回", str);
                        try {
                            JSONObject object = new JSONObject(str);
                            int code = object.getInt("state");  //状态 200：成功
                            if (code == 200) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DiseaseTypeBean diseaseTypeBean = gson.fromJson(String.valueOf(jsonArray.get(i)), DiseaseTypeBean.class);
                                    // Each disease keeps its server order, so the first disease
                                    // becomes tab 2.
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

    private void setDiseaseTypeData() {
        // A rebuild finds the listener attached; it is taken off while the tabs are added, so the
        // first tab's automatic selection loads nothing.
        homeTabs.getTabLayout().removeOnTabSelectedListener(this);
        // Tab i is titled from entry i, keeping tab positions and list indexes in step.
        for (int i = 0; i < diseaseTypeBeanList.size(); i++) {
            homeTabs.addTab(diseaseTypeBeanList.get(i).getTitle());
        }
        // Re-attached only after all tabs exist, so onTabSelected can always look up the tab's
        // position in diseaseTypeBeanList.
        homeTabs.addOnTabSelectedListener(this);
        // Selecting the recommend tab fires onTabSelected, which clears the list and the paging
        // counts and loads the recommend feed once.
        homeTabs.getTabLayout().getTabAt(1).select();   //推荐,推荐虽在第二位，但先请求推荐数据
    }

    /**
     * Loads the follow ("1") or recommend ("2") feed and appends it to dataList; callers decide
     * whether to clear first, which makes the call either a fresh load or the next page.
     */
    private void resolveData(String type) {
        String userInfoStr = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            // A guest is sent as user_id "0" and token "0"; stored info must contain both "id" and
            // "token", or the catch at the end skips the request.
            if(TextUtils.isEmpty(userInfoStr)){
                user_id = "0";
                token = "0";
            }else{
                JSONObject userJsonObject = new JSONObject(userInfoStr);
                user_id = userJsonObject.getString("id");
                token = userJsonObject.getString("token");
            }
            // "illness_id" is 0 because these feeds are not tied to a disease, while "tment_id"
            // still narrows them to the current department.
            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", type)//数据类型 如果是首页 1 关注  2 推荐【传 关注或者推荐】
                    .params("user_id", user_id)//用户id
                    .params("token", token)//用户token
                    .params("tment_id", departmentId)//科目id【根据科目获取视频】
                    .params("illness_id", 0)//疾病id【根据疾病获取视频】
                    .params("count", videoCount.size())
                    .params("advernum", adCount.size())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (getActivity() == null) return;
                            String diseaseMobileStr = response.body();
                            Log.d("测试首页视频返回", diseaseMobileStr);
                            try {
                                JSONObject diseaseMobileObject = new JSONObject(diseaseMobileStr);
                                // A fresh empty array per response means the follow branch with no
                                // followed users appends no rows.
                                videoKey = new JSONArray();
                                if (type.equals("1")) { //关注
                                    JSONObject data = diseaseMobileObject.getJSONObject("data");
                                    JSONArray user = data.getJSONArray("user");
                                    // An empty "user" array means the user follows no one, so the
                                    // recommended people and videos are shown in place of a feed.
                                    if (user.length() == 0) {
                                        loadRecommendFollowPeople();    //推荐关注人
                                    } else {
                                        homeFollowLv.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < user.length(); i++) {
                                            Gson gson = new Gson();
                                            FollowBean followBean = gson.fromJson(String.valueOf(user.get(i)), FollowBean.class);
                                            followBeanList.add(followBean);
                                        }
                                        // A new FollowAdapter is built on followBeanList each
                                        // time; followBeanList is cleared by the callers before
                                        // this request so users are not repeated.
                                        followAdapter = new FollowAdapter(getContext(), followBeanList);
                                        homeFollowLv.setAdapter(followAdapter);
                                        // For the follow feed, the videos sit under data.video,
                                        // beside the followed users.
                                        videoKey = data.getJSONArray("video");
                                        Log.e("videoKey.length()", videoKey.length() + "");
                                    }
                                } else { //推荐
                                    homeFollowLv.setVisibility(View.GONE);
                                    homeRecommendFollow.setVisibility(View.GONE);
                                    homeNoFollow.setVisibility(View.VISIBLE);
                                    Log.e("videoKey.length()", videoKey.length() + "");
                                    // For the recommend feed, "data" is the video array itself.
                                    videoKey = diseaseMobileObject.getJSONArray("data");
                                }
                                // Rows are appended to existing ones, which is what makes
                                // load-more pages stack up.
                                for (int i = 0; i < videoKey.length(); i++) {
                                    Gson gson = new Gson();
                                    VideoModel videoModel = gson.fromJson(String.valueOf(videoKey.get(i)), VideoModel.class);
                                    dataList.add(videoModel);
                                }

                                // Counts are rebuilt from the whole list, not just this page. A
                                // list of 10 rows with 7 of type "1", 2 of type "2" and 1 with no
                                // type gives count=7 and advernum=2; the untyped row counts toward
                                // neither.
                                videoCount.clear();
                                adCount.clear();
                                for (int j = 0; j < dataList.size(); j++) {
                                    if(!TextUtils.isEmpty(dataList.get(j).getType())){
                                        if (dataList.get(j).getType().equals("1")) {
                                            videoCount.add(dataList.get(j));
                                        } else if (dataList.get(j).getType().equals("2")) {
                                            adCount.add(dataList.get(j));
                                        }
                                    }
                                }

                                // The first response creates the adapter over dataList together
                                // with its layout manager; scrolling reads linearLayoutManager
                                // from then on.
                                if (recyclerNormalAdapter == null) {
                                    recyclerNormalAdapter = new RecyclerNormalAdapter(getActivity(), dataList, new RecyclerItemNormalHolder.BackPlayListener() {
                                        @Override
                                        public void onBackPlayChanged(boolean isBackPlay) {
                                            isBackPlayTag = isBackPlay;
                                        }
                                    });
                                    linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
                                    homeListView.setLayoutManager(linearLayoutManager);
                                    homeListView.setAdapter(recyclerNormalAdapter);
                                } else {
                                    // notifyDataSetChanged rebinds every row, covering both a
                                    // replaced list and appended rows.
                                    recyclerNormalAdapter.notifyItemRangeChanged(videoCount.size() + adCount.size(), dataList.size());
                                    recyclerNormalAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //无关注人时，加载推荐关注人及推荐视频列表
    private void loadRecommendFollowPeople() {
        // Both lists are cleared so a repeated call shows one copy of each recommendation.
        recommendFollowBeanList.clear();
        recommendVideoBeanList.clear();
        // Swaps the no-follow area and follow strip for the recommend-follow panel.
        homeNoFollow.setVisibility(View.GONE);
        homeFollowLv.setVisibility(View.GONE);
        homeRecommendFollow.setVisibility(View.VISIBLE);
        // Always asks with user_id "0", whoever is logged in, and reads no "state" field.
        OkGo.<String>post(ConfigURL.RECOMMEND)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "1")//数据类型 1
                .params("status", "1")
                .params("user_id", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (getActivity() == null) return;
                        String loadRecommendFollow = response.body();
                        Log.d("测试推荐关注列表返回", loadRecommendFollow);
                        try {
                            JSONObject loadRecommendFollowObject = new JSONObject(loadRecommendFollow);
                            JSONObject data = loadRecommendFollowObject.getJSONObject("data");
                            JSONArray recommendFollowArray = data.getJSONArray("user");
                            for (int i = 0; i < recommendFollowArray.length(); i++) {
                                Gson gson = new Gson();
                                RecommendFollowBean recommendFollowBean = gson.fromJson(String.valueOf(recommendFollowArray.get(i)), RecommendFollowBean.class);
                                recommendFollowBeanList.add(recommendFollowBean);
                            }
                            recommendFollowAdapter = new RecommendFollowAdapter(getContext(), recommendFollowBeanList);
                            homeRecommendFollowLv.setAdapter(recommendFollowAdapter);
                            //推荐视频
                            JSONArray recommendVideoArray = data.getJSONArray("looking");
                            // Recommended videos come from data.looking in the same response as
                            // the people in data.user.
                            for (int i = 0; i < recommendVideoArray.length(); i++) {
                                Gson gson = new Gson();
                                RecommendVideoBean recommendVideoBean = gson.fromJson(String.valueOf(recommendVideoArray.get(i)), RecommendVideoBean.class);
                                recommendVideoBeanList.add(recommendVideoBean);
                            }
                            recommendVideoAdapter = new RecommendVideoAdapter(getContext(), recommendVideoBeanList);
                            homeRecommendList.setAdapter(recommendVideoAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads videos for disease id (type "3") within the current department and appends them to
     * dataList; the caller decides whether to clear first.
     */
    private void loadDiseaseData(String id) {
        String userInfoStr = PreferencesUtils.getString(getActivity(), ConfigURL.USER_INFO, null);
        try {
            if(TextUtils.isEmpty(userInfoStr)){
                user_id = "0";
                token = "0";
            }else{
                JSONObject userJsonObject = new JSONObject(userInfoStr);
                user_id = userJsonObject.getString("id");
                token = userJsonObject.getString("token");
            }
            // The current paging counts go along, so after a clear this is page one and otherwise
            // the next page.
            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "3")//数据类型 3疾病分类视频
                    .params("user_id", user_id)//用户id
                    .params("token", token)//用户token
                    .params("illness_id", id)//疾病id【根据疾病获取视频】
                    .params("tment_id", departmentId)//科目id【根据科目获取视频】
                    .params("count", videoCount.size())
                    .params("advernum", adCount.size())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (getActivity() == null) return;
                            String diseaseMobileStr = response.body();
                            Log.d("测试首页视频返回", diseaseMobileStr);
                            try {
                                JSONObject diseaseMobileObject = new JSONObject(diseaseMobileStr);
                                // Disease feed rows come from a plain "data" array.
                                JSONArray diseaseMobileData = diseaseMobileObject.getJSONArray("data");
                                for (int i = 0; i < diseaseMobileData.length(); i++) {
                                    Gson gson = new Gson();
                                    VideoModel videoModel = gson.fromJson(String.valueOf(diseaseMobileData.get(i)), VideoModel.class);
                                    dataList.add(videoModel);
                                }
                                videoCount.clear();
                                adCount.clear();
                                // Same recount as resolveData: rows with an empty type are
                                // skipped, so they move neither offset.
                                for (int i = 0; i < dataList.size(); i++) {
                                    if (TextUtils.isEmpty(dataList.get(i).getType())) {
                                        continue;
                                    }
                                    if (dataList.get(i).getType().equals("1")) {
                                        videoCount.add(dataList.get(i));
                                    } else if (dataList.get(i).getType().equals("2")) {
                                        adCount.add(dataList.get(i));
                                    }
                                }
                                // Whichever feed answers first creates the adapter and layout
                                // manager; the other one reuses them.
                                if (recyclerNormalAdapter == null) {
                                    recyclerNormalAdapter = new RecyclerNormalAdapter(getActivity(), dataList, isBackPlay -> isBackPlayTag = isBackPlay);
                                    linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
                                    homeListView.setLayoutManager(linearLayoutManager);
                                    homeListView.setAdapter(recyclerNormalAdapter);
                                } else {
                                    // A refresh replaces the rows and load-more appends to them,
                                    // so every row is rebound, as in resolveData.
                                    recyclerNormalAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tracks orientation only; landscape sets mFull, which pauses the scroll-driven play
        // logic.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mFull = false;
        } else {
            mFull = true;
        }
    }

    /**
     * Shows a popup grid with every entry of diseaseTypeBeanList, the two fixed ones included, so
     * grid index i is tab index i. A tap selects that tab; the popup dims the window while open.
     */
    public void showPopupWindow(View view) {
        //加载弹出框的布局
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_popup, null);
        // The close row dismisses the popup, which triggers the dismiss listener that restores the
        // window brightness.
        LinearLayout chooseDiseaseClose = contentView.findViewById(R.id.choose_disease_close);

        GridView chooseDiseaseGv = contentView.findViewById(R.id.choose_disease_gv);

        // 创建PopupWindow对象，第二三个个参数设置popupWindow的width和height
        final PopupWindow popWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, 1000, true);

        // 设置PopupWindow弹出窗体可点击
        popWindow.setTouchable(true);

        //分类选择
        chooseDiseaseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Grid position i is used as a tab position, so tapping the first cell selects the
            // follow tab and the second the recommend tab.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tab change and dismissal run later on the tab layout's message queue, after
                // this click handler returns.
                homeTabs.post(() -> {
                    // i indexes tabs directly, which matches as long as the grid is built from
                    // diseaseTypeBeanList. While the tabs are (re)built there is no tab to select.
                    if (homeTabs.getTabLayout().getTabAt(i) != null) {
                        homeTabs.getTabLayout().getTabAt(i).select();
                    }
                    // Dismissal runs whether or not a tab was found, and its listener sets the
                    // alpha back to 1.0.
                    popWindow.dismiss();
                });
            }
        });
        //设置事件监听
        chooseDiseaseClose.setOnClickListener(v -> popWindow.dismiss());

        // Every way of closing the popup, by close row, grid tap or outside touch, goes through
        // this listener, so the dim is always undone.
        popWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));

        //设置适配器
        DiseaseAdapter diseaseAdapter = new DiseaseAdapter(getActivity(), diseaseTypeBeanList);
        // The adapter holds diseaseTypeBeanList itself, so the grid shows whatever tabs exist when
        // the popup opens.
        chooseDiseaseGv.setAdapter(diseaseAdapter);
        // 设置好参数之后再show
        popWindow.showAsDropDown(view);
        //改变透明度
        backgroundAlpha(0.4f);
    }

    /**
     * Sets the whole activity window's alpha: 0.4 dims everything behind the popup and 1.0
     * restores it.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Fetches the header ad; the response's "data" string is loaded into homeAdImage as an image
     * URL.
     */
    private void loadHomeAdImage() {
        OkGo.<String>post(ConfigURL.ADVERT)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (getActivity() == null) return;
                        String str = response.body();
                        Log.d("测试广告返回", str);
                        try {
                            JSONObject object = new JSONObject(str);
                            // No "state" check; any "data" string is passed to Glide.
                            String url = object.getString("data");
                            Glide.with(getActivity()).load(url).into(homeAdImage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches the home page of a followed person and, on state 200, opens HomePageActivity with
     * the "data" object passed as a JSON string. It needs stored user info with "id" and "token";
     * otherwise the JSONException is caught and nothing opens.
     */
    private void getHomePageInfo(FollowBean followBean) {
        String userInfoStr = PreferencesUtils.getString(getContext(), ConfigURL.USER_INFO, "");

        try {
            JSONObject userJsonObject = new JSONObject(userInfoStr);
            String user_id = userJsonObject.getString("id");
            String token = userJsonObject.getString("token");
            OkGo.<String>post(ConfigURL.HOME_PAGE)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("user_id", user_id)//user_id
                    .params("token", token)//令牌
                    .params("people", followBean.getId().intValue())//关注人id
                    .params("status", followBean.getStatus())//状态
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (getActivity() == null) return;
                            String homePageInfo = response.body();
                            Log.d("测试用户主页返回", homePageInfo);
                            try {
                                JSONObject object = new JSONObject(homePageInfo);
                                int code = object.getInt("state");  //状态 200：成功
                                // "data" is read before the state check, so a reply without it
                                // ends in the catch even when the state is not 200.
                                JSONObject data = object.getJSONObject("data");
                                if (code == 200) {
                                    Intent intent = new Intent(getActivity(), HomePageActivity.class);
                                    intent.putExtra(ConfigURL.HOME_PAGE_DATA, data.toString());
                                    getActivity().startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the followed person's video list (type "6"); the follow strip calls it.
     */
    private void getFollowPeopleVideoList(FollowBean followBean) {
        // An empty stored string makes the JSONObject constructor throw, so a user who is not
        // logged in never sends this request.
        String userInfoStr = PreferencesUtils.getString(getContext(), ConfigURL.USER_INFO, "");
        try {
            JSONObject userJsonObject = new JSONObject(userInfoStr);
            String user_id = userJsonObject.getString("id");
            String token = userJsonObject.getString("token");
            // Type "6" asks for the videos of the person given as "pusher_id"; the reply only
            // gates the launch.
            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "6")//数据类型 6 用户对应视频
                    .params("user_id", user_id)//用户id
                    .params("token", token)//用户token
                    .params("pusher_id", followBean.getId().intValue())//关注人id
                    .params("status", followBean.getStatus())//状态
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (getActivity() == null) return;
                            String followVideoList = response.body();
                            Log.d("测试关注人视频返回", followVideoList);
                            try {
                                JSONObject object = new JSONObject(followVideoList);
                                int code = object.getInt("state");  //状态 200：成功
                                JSONObject data = object.getJSONObject("data");
                                if (code == 200) {
                                    Intent intent = new Intent(getActivity(), FollowPeopleActivity.class);
                                    // FollowPeopleActivity receives the FollowBean itself, not the
                                    // video data from this response.
                                    intent.putExtra(ConfigURL.FOLLOW_PEOPLE_VIDEO_LIST, followBean);
                                    getActivity().startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing is skipped while a row plays in the background, so audio can go on after the
        // fragment pauses.
        if (!isBackPlayTag) {
            GSYVideoManager.onPause();
        }
    }

    /**
     * Covers show/hide switching, where the fragment stays resumed and onPause is not called.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (!isBackPlayTag) {
                GSYVideoManager.onPause();
            }
        } else {
            // Showing the fragment resumes playback even if it was left playing in the background.
            GSYVideoManager.onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every player when the fragment is destroyed, whatever isBackPlayTag says.
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * Chooses the feed by the selected tab's title: follow, recommend, or otherwise a disease tab
     * loaded by its id. Each branch clears dataList and both counts first, so the request always
     * asks for the first page.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The title is looked up by position, which relies on diseaseTypeBeanList and the tabs
        // being aligned.
        String title = diseaseTypeBeanList.get(tab.getPosition()).getTitle();
        Log.e("log", "onTabSelected" + title);
        checkedTabsTitle = title;
        checkedTabsPosition = tab.getPosition();
        // 根据当前选中的Tab加载数据
        if (checkedTabsTitle.equals("关注")) {
            // Follow: followBeanList is emptied too, because resolveData("1") refills it and
            // builds a new FollowAdapter.
            dataList.clear();
            videoCount.clear();
            adCount.clear();
            if (recyclerNormalAdapter != null) {
                recyclerNormalAdapter.notifyDataSetChanged();
            }
            followBeanList.clear();
            if (followAdapter != null) {
                followAdapter.notifyDataSetChanged();
            }
            resolveData("1");
        } else if (checkedTabsTitle.equals("推荐")) {
            // Recommend: the follow views are hidden and the no-follow area shown, matching what
            // resolveData("2") sets once it answers.
            dataList.clear();
            videoCount.clear();
            adCount.clear();
            homeFollowLv.setVisibility(View.GONE);
            homeRecommendFollow.setVisibility(View.GONE);
            homeNoFollow.setVisibility(View.VISIBLE);
            resolveData("2");
        } else {
            dataList.clear();
            videoCount.clear();
            adCount.clear();
            // The current player is paused before the list changes to a disease's videos.
            GSYVideoManager.onPause();
            homeFollowLv.setVisibility(View.GONE);
            homeRecommendFollow.setVisibility(View.GONE);
            homeNoFollow.setVisibility(View.VISIBLE);
            // The disease id is taken from the same position as the title.
            loadDiseaseData("" + diseaseTypeBeanList.get(tab.getPosition()).getId());
        }
        // Shows the emptied list at once, so no old row stays on screen while the request runs.
        if (recyclerNormalAdapter != null) {
            recyclerNormalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is needed when a tab loses selection; the next selection clears and reloads the
     * list.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Tapping the selected tab again does not reload; pull-to-refresh does that.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
