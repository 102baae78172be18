/*
 * Drives a search screen that shows a panel of history, hot terms and labels while the input box
 * is empty and a result list once it holds text, and sends each search to one of three backend
 * endpoints chosen by the searchType extra ("1", "2" or "3"). onCreate binds the views, reads the
 * caller's intent and the stored user info into user_id, then fires three independent OkGo posts
 * that fill the history, hot and label grids as their responses arrive. Tapping a history entry,
 * hot term or label, or pressing the search button, writes the term into the box and calls the
 * load method for the current type. Each load method rebuilds the result adapter and installs a
 * fresh item-click handler for that kind of result. Those handlers send logged-out users to
 * LoginActivity; for logged-in users they either make a follow-up request whose data JSON goes to
 * a detail activity, or open a web page built from the item id and the stored credentials.
 */
package com.valronor.universal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valronor.universal.adapter.search.HomeSearchAdapter;
import com.valronor.universal.adapter.search.ImageSearchAdapter;
import com.valronor.universal.adapter.search.SearchHistoryAdapter;
import com.valronor.universal.adapter.search.SearchHotAdapter;
import com.valronor.universal.adapter.search.SearchLabelAdapter;
import com.valronor.universal.adapter.search.VideoSearchAdapter;
import com.valronor.universal.costom.ClearEditText;
import com.valronor.universal.costom.GridViewEC;
import com.valronor.universal.model.search.HomeSearchBean;
import com.valronor.universal.model.search.ImageSearchBean;
import com.valronor.universal.model.search.SearchHistoryBean;
import com.valronor.universal.model.search.SearchHotBean;
import com.valronor.universal.model.search.SearchLabelBean;
import com.valronor.universal.model.search.VideoSearchBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描述：搜索
 */
public class SearchActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity, set first in onCreate; the item-click handlers and network callbacks
     * use it to read preferences and start other activities.
     */
    private Context context;

    private LinearLayout searchBack;            //返回
    private LinearLayout searchHistoryLl;       //搜索历史布局
    private LinearLayout searchResultLl;        //搜索结果布局
    private TextView searchHistoryClear;        //清除搜索历史
    private ClearEditText searchEt;             //搜索输入框
    private TextView searchSearch;              //搜索按钮
    private GridViewEC searchHistoryGv;         //搜索历史
    /**
     * Filled from the history response; taps on the history grid index into it by position, and
     * clearSearchHistory empties this same list in place so that the adapter built on it sees the
     * change.
     */
    private List<SearchHistoryBean> searchHistoryBeanList;
    /**
     * Stays null until a history response with state 200 arrives; clearSearchHistory checks this
     * before touching the list.
     */
    private SearchHistoryAdapter searchHistoryAdapter;

    private GridViewEC searchHotGv;             //热门搜索
    /**
     * Replaced as a whole by each hot-term response; a tapped grid position indexes it to get the
     * title that becomes the search key.
     */
    private List<SearchHotBean> searchHotBeanList;
    private SearchHotAdapter searchHotAdapter;

    private GridViewEC searchLabelGv;           //搜索标签
    /**
     * Label beans from initSearchLabel; a tap sends the bean's numeric id as label_id and only
     * shows the title in the box.
     */
    private List<SearchLabelBean> searchLabelBeanList;
    private SearchLabelAdapter searchLabelAdapter;

    /**
     * Shared by all three result types; whichever load method answered last sets both its adapter
     * and its item-click handler.
     */
    private ListView searchResultLv;            //搜索结果列表
    /**
     * Compared with equals against "1", "2" and "3"; any other non-null value leaves taps and the
     * search button without a request.
     */
    private String searchType = null;           //搜索类型 1：首页视频  2：图文  3：视频集
    /**
     * Set in initData to "0" when no user info is stored, or else to the stored id, and sent with
     * the history, clear and keyword or label search requests. loadVideoCollectionData overwrites
     * it from the stored info again, while getVideoInfo and the image-text click handlers use
     * local variables of the same name instead.
     */
    private String user_id = null;              //用户唯一标识
    /**
     * Assigned only by loadVideoCollectionData, to "0" without stored user info or to the stored
     * token otherwise.
     */
    private String token = null;                //用户令牌

    /**
     * Rebuilt on each successful home-video response; the click handler reads this field at click
     * time, so positions map onto the newest list.
     */
    private List<HomeSearchBean> homeSearchBeanList;
    private HomeSearchAdapter homeSearchAdapter;

    /**
     * Rebuilt on each successful image-text response and read by its click handler to build the
     * page URL.
     */
    private List<ImageSearchBean> imageSearchBeanList;
    private ImageSearchAdapter imageSearchAdapter;

    /**
     * Rebuilt on each successful video-collection response; a clicked bean goes whole to
     * loadVideoCollectionData.
     */
    private List<VideoSearchBean> videoSearchBeanList;
    private VideoSearchAdapter videoSearchAdapter;

    StatusLayoutManager statusLayoutManager;    //状态布局管理器

    /**
     * Runs the setup steps in an order the later steps depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Set before anything else because the listeners and callbacks registered below use
        // context.
        context = this;
        // Finds every view; initData attaches listeners to them, so this must come first.
        initView();
        // Sets user_id, which the history request right after it sends, so it has to run before
        // initSearchHistory.
        initData();
        initSearchHistory();
        // The three grid loads run concurrently and may finish in any order; each response fills
        // only its own grid, and a failed one leaves its grid empty without affecting the others.
        initSearchHot();
        initSearchLabel();
    }

    /*
    * 功能：初始化控件
    * */
    private void initView() {
        // The back row just closes the screen; no result is handed back to the caller.
        searchBack = findViewById(R.id.search_back);
        searchBack.setOnClickListener(v -> finish());

        searchHistoryLl = findViewById(R.id.search_history_ll);
        searchResultLl = findViewById(R.id.search_result_ll);
        searchHistoryClear = findViewById(R.id.search_history_clear);
        searchEt = findViewById(R.id.search_et);
        searchSearch = findViewById(R.id.search_search);
        searchHistoryGv = findViewById(R.id.search_history_gv);
        searchHotGv = findViewById(R.id.search_hot_gv);
        searchLabelGv = findViewById(R.id.search_label_gv);
        searchResultLv = findViewById(R.id.search_result_lv);

        // Only the search button goes to this activity's onClick; the grids use their own lambdas.
        searchSearch.setOnClickListener(this);
        //取得输入框焦点
        searchEt.requestFocus();
    }

    /*
    * 功能：处理主要业务逻辑
    * */
    private void initData() {
        //从前一个页面获取数据
        searchType = getIntent().getStringExtra(ConfigURL.SEARCH_TYPE);
        //用户信息
        String user_info = PreferencesUtils.getString(this, ConfigURL.USER_INFO, null);
        // A parse failure only prints the stack trace and leaves user_id unset.
        try {
            // An empty or missing stored string counts as a guest, so the requests send the id
            // "0".
            if (TextUtils.isEmpty(user_info)) {
                user_id = "0";
            } else {
                // The stored value is a JSON object whose "id" field is read as a string.
                JSONObject jsonObject = new JSONObject(user_info);
                user_id = jsonObject.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //设置监听
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Switches the two panels on every edit: an empty box shows the history panel, any
            // text shows the result panel. Typing alone sends no request, so the result panel
            // shows whatever the previous search left until a search is run.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the box itself rather than the charSequence argument, which here holds the
                // same text.
                if (TextUtils.isEmpty(searchEt.getText().toString())) {
                    searchHistoryLl.setVisibility(View.VISIBLE);
                    searchResultLl.setVisibility(View.GONE);
                } else {
                    searchHistoryLl.setVisibility(View.GONE);
                    searchResultLl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //初始化状态布局管理器
        statusLayoutManager = new StatusLayoutManager.Builder(searchResultLv)
                // 设置背景颜色
                .setDefaultLayoutsBackgroundColor(Color.WHITE)
                .build();
        // Asks for confirmation first; clearSearchHistory runs only when the OK button is tapped.
        searchHistoryClear.setOnClickListener(v -> {
            MessageDialog.show(this, "温馨提示", "确认删除全部历史记录？")
                    .setCancelButton("取消")
                    .setOkButton("确定", new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // Starts the clear request; the list on screen changes only after the
                            // server confirms.
                            clearSearchHistory();
                            return false;
                        }
                    });
        });

        // Setting the text fires onTextChanged, which swaps to the result panel before the request
        // goes out.
        searchHistoryGv.setOnItemClickListener((parent, v, position, id) -> {
            //隐藏软件盘
            closeSoftKeyboard(searchEt, SearchActivity.this);
            //用户点击搜索历史时，就将该条搜素历史关键词填入
            String searchKey = searchHistoryBeanList.get(position).getDesc();
            searchEt.setText(searchKey);
            // Moves the cursor to the end of the filled-in term; for the key "cat" the cursor
            // lands after index 3.
            searchEt.setSelection(searchKey.length());
            // Chooses the endpoint by searchType; all three keyword loaders send the same key.
            if (searchType.equals("1")) {
                loadSearchHomeVideo(searchKey);
            } else if (searchType.equals("2")) {
                loadSearchImageVideo(searchKey);
            } else if (searchType.equals("3")) {
                loadSearchVideoVideo(searchKey);
            }
        });

        // Works like the history tap, but takes the term from the hot bean's title.
        searchHotGv.setOnItemClickListener((parent, view, position, id) -> {
            //隐藏软件盘
            closeSoftKeyboard(searchEt, SearchActivity.this);
            //用户点击搜索热词时，就将该热词搜素关键词填入
            String searchKey = searchHotBeanList.get(position).getTitle();
            searchEt.setText(searchKey);
            searchEt.setSelection(searchKey.length());
            if (searchType.equals("1")) {
                loadSearchHomeVideo(searchKey);
            } else if (searchType.equals("2")) {
                loadSearchImageVideo(searchKey);
            } else if (searchType.equals("3")) {
                loadSearchVideoVideo(searchKey);
            }
        });

        // Unlike the other two grids, this searches by the label's numeric id and not by the text
        // shown in the box.
        searchLabelGv.setOnItemClickListener((parent, view, position, id) -> {
            //隐藏软件盘
            closeSoftKeyboard(searchEt, SearchActivity.this);
            //用户点击搜索标签，都将该标签注入搜索框中
            int label_id = searchLabelBeanList.get(position).getId();
            // The title is only shown to the user; the request uses label_id.
            String label_title = searchLabelBeanList.get(position).getTitle();
            searchEt.setText(label_title);
            searchEt.setSelection(label_title.length());
            //根据标签搜索内容
            if (searchType.equals("1")) {
                // The label loaders send label=1 with label_id, where the keyword loaders send
                // label=0 with title.
                loadSearchHomeVideoWithLabel(label_id);
            } else if (searchType.equals("2")) {
                loadSearchImageVideoWithLabel(label_id);
            } else if (searchType.equals("3")) {
                loadSearchVideoVideoWithLabel(label_id);
            }
        });
    }

    /*
    * 功能：获取搜索历史
    * */
    private void initSearchHistory() {
        // The same SEARCH endpoint both loads history (type 1) and clears it (type 2), told apart
        // only by the type value. With CacheMode.NO_CACHE every call goes to the network.
        OkGo.<String>post(ConfigURL.SEARCH)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", 1)
                .params("user_id", user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String getSearchHistory = response.body();
                        Log.d("测试搜索历史返回", getSearchHistory);
                        try {
                            JSONObject jsonObject = new JSONObject(getSearchHistory);
                            // Responses carry an integer state and a msg; 200 means success, and
                            // any other state shows msg in an error tip.
                            int getState = jsonObject.getInt("state");
                            String getMsg = jsonObject.getString("msg");

                            if (getState == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // A new list on each success, so a reload replaces the entries
                                // instead of appending to them.
                                searchHistoryBeanList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    // Each array element is turned back into a JSON string and
                                    // mapped by Gson onto the bean's fields.
                                    SearchHistoryBean searchHistoryBean = gson.fromJson(String.valueOf(jsonArray.get(i)), SearchHistoryBean.class);
                                    searchHistoryBeanList.add(searchHistoryBean);
                                }
                                // A new adapter is built over the new list and set on the grid,
                                // which replaces any earlier one.
                                searchHistoryAdapter = new SearchHistoryAdapter(SearchActivity.this, searchHistoryBeanList);
                                searchHistoryGv.setAdapter(searchHistoryAdapter);

                            } else {
                                //由后端给出提示内容
                                TipDialog.show(SearchActivity.this, "" + getMsg, TipDialog.TYPE.ERROR);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 功能：清除搜索历史
     * */
    final void clearSearchHistory() {
        // Type 2 on the SEARCH endpoint asks the server to delete the history for this user_id.
        OkGo.<String>post(ConfigURL.SEARCH)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", 2)
                .params("user_id", user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String clearSearchHistory = response.body();
                        // Logs the raw body; the code below needs it to be a JSON object with
                        // state and msg.
                        Log.d("测试清除搜索历史返回", clearSearchHistory);
                        try {
                            JSONObject jsonObject = new JSONObject(clearSearchHistory);
                            // Same state and msg contract as initSearchHistory.
                            int getState = jsonObject.getInt("state");
                            String getMsg = jsonObject.getString("msg");
                            // On success the list is emptied only when the 1500 ms tip is
                            // dismissed, so the old entries stay visible until then. If the
                            // history never loaded there is no list to empty.
                            if (getState == 200) {
                                //由后端给出提示内容
                                TipDialog.show(SearchActivity.this, "" + getMsg, TipDialog.TYPE.SUCCESS).setTipTime(1500)
                                        .setOnDismissListener(() -> {
                                            if (searchHistoryAdapter == null) {
                                                return;
                                            }
                                            //清空搜索历史集合内容
                                            searchHistoryBeanList.clear();
                                            //刷新布局
                                            searchHistoryAdapter.notifyDataSetChanged();
                                        });
                            } else {
                                //由后端给出提示内容
                                TipDialog.show(SearchActivity.this, "" + getMsg, TipDialog.TYPE.ERROR);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
    * 功能：初始化热门搜索
    * */
    private void initSearchHot() {
        // Hot terms are requested with status 1 and need no user id, so they load the same way for
        // guests.
        OkGo.<String>post(ConfigURL.HOT)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("status", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String getHot = response.body();
                        Log.d("测试热门检索返回", getHot);
                        try {
                            JSONObject jsonObject = new JSONObject(getHot);
                            int getState = jsonObject.getInt("state");
                            String getMsg = jsonObject.getString("msg");
                            // Success replaces the hot list and its adapter; otherwise the
                            // server's msg is shown as an error tip.
                            if (getState == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                searchHotBeanList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    SearchHotBean searchHotBean = gson.fromJson(String.valueOf(jsonArray.get(i)), SearchHotBean.class);
                                    searchHotBeanList.add(searchHotBean);
                                }
                                searchHotAdapter = new SearchHotAdapter(SearchActivity.this, searchHotBeanList);
                                searchHotGv.setAdapter(searchHotAdapter);

                            } else {
                                //由后端给出提示内容
                                TipDialog.show(SearchActivity.this, "" + getMsg, TipDialog.TYPE.ERROR);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
    * 功能：初始化标签
    * */
    private void initSearchLabel() {
        // Labels are requested with type 1 and also need no user id.
        OkGo.<String>post(ConfigURL.LABEL)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String getLabel = response.body();
                        Log.d("测试标签返回", getLabel);
                        try {
                            JSONObject jsonObject = new JSONObject(getLabel);
                            int getState = jsonObject.getInt("state");
                            String getMsg = jsonObject.getString("msg");
                            // Same state 200 rule; on success the label grid gets a new adapter
                            // over the new list.
                            if (getState == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                searchLabelBeanList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    SearchLabelBean searchLabelBean = gson.fromJson(String.valueOf(jsonArray.get(i)), SearchLabelBean.class);
                                    searchLabelBeanList.add(searchLabelBean);
                                }
                                searchLabelAdapter = new SearchLabelAdapter(SearchActivity.this, searchLabelBeanList);
                                searchLabelGv.setAdapter(searchLabelAdapter);

                            } else {
                                //由后端给出提示内容
                                TipDialog.show(SearchActivity.this, "" + getMsg, TipDialog.TYPE.ERROR);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
    * 功能：设置点击监听
    * */
    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener, so the switch has a single
        // case.
        switch (v.getId()) {
            case R.id.search_search:
                // The raw text is sent unchanged; "  " passes the empty check and is searched as
                // two spaces.
                String search_key = searchEt.getText().toString();
                // An empty box shows a warning tip and sends nothing, and the history panel stays
                // as it is.
                if (TextUtils.isEmpty(search_key)) {
                    TipDialog.show(this, "请输入关键词", TipDialog.TYPE.WARNING);
                    return;
                }
                //隐藏软件盘
                closeSoftKeyboard(searchEt, SearchActivity.this);
                //取消搜索历史
                searchHistoryLl.setVisibility(View.GONE);
                //显示搜索结果
                searchResultLl.setVisibility(View.VISIBLE);
                //获取搜索结果
                if (searchType.equals("1")) {
                    // The keyword search runs for the current searchType; the panels above are
                    // already switched to the result panel.
                    loadSearchHomeVideo(search_key);
                } else if (searchType.equals("2")) {
                    loadSearchImageVideo(search_key);
                } else if (searchType.equals("3")) {
                    loadSearchVideoVideo(search_key);
                }
                break;
        }
    }

    /*
    * 功能：根据关键词查询搜索结果--首页视频
    * */
    private void loadSearchHomeVideo(String search_key) {
        // Keyword search for home videos: type "4" on the VIDEO endpoint with the key as title and
        // label=0. Clicks on the results go to getVideoInfo.
        OkGo.<String>post(ConfigURL.VIDEO)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "4")
                .params("user_id", user_id)
                .params("title", search_key)
                .params("label", 0)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String getSearchResult = response.body();
                        Log.d("测试首页视频检索返回", getSearchResult);
                        try {
                            JSONObject jsonObject = new JSONObject(getSearchResult);
                            int getState = jsonObject.getInt("state");
                            // A state other than 200 is ignored without any tip, so the list keeps
                            // its previous results.
                            if (getState == 200) {
                                homeSearchBeanList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    HomeSearchBean homeSearchBean = gson.fromJson(String.valueOf(jsonArray.get(i)), HomeSearchBean.class);
                                    homeSearchBeanList.add(homeSearchBean);
                                }
                                homeSearchAdapter = new HomeSearchAdapter(SearchActivity.this, homeSearchBeanList);
                                // Replacing the adapter drops the results of any earlier search,
                                // whatever its type.
                                searchResultLv.setAdapter(homeSearchAdapter);

                                // The handler is set again on every success, so it always matches
                                // the result type now on screen.
                                searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Login is checked at click time from preferences, so
                                        // logging in on another screen takes effect without a new
                                        // search.
                                        if (!PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false)) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        } else {
                                            // The clicked bean's id leads to a detail request
                                            // instead of using the search data directly.
                                            int video_id = homeSearchBeanList.get(position).getId();
                                            getVideoInfo(video_id);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 功能：根据关键词查询搜索结果--图文
     * */
    private void loadSearchImageVideo(String search_key) {
        // Same parameters as the home-video keyword search, sent to the IMAGE_TEXT endpoint
        // instead.
        OkGo.<String>post(ConfigURL.IMAGE_TEXT)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "4")
                .params("user_id", user_id)
                .params("title", search_key)
                .params("label", 0)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String getSearchResult = response.body();
                        Log.d("测试图文检索返回", getSearchResult);
                        try {
                            JSONObject jsonObject = new JSONObject(getSearchResult);
                            int getState = jsonObject.getInt("state");
                            // A non-200 state leaves the previous adapter and click handler in
                            // place.
                            if (getState == 200) {
                                imageSearchBeanList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    ImageSearchBean imageSearchBean = gson.fromJson(String.valueOf(jsonArray.get(i)), ImageSearchBean.class);
                                    imageSearchBeanList.add(imageSearchBean);
                                }
                                imageSearchAdapter = new ImageSearchAdapter(SearchActivity.this, imageSearchBeanList);
                                searchResultLv.setAdapter(imageSearchAdapter);

                                searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Logged-out users go to LoginActivity; logged-in users
                                        // get a web page instead of a native detail screen.
                                        if (!PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false)) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        } else {
                                            // Defaults to "", which new JSONObject rejects, so if
                                            // no user info is stored the click ends in the catch
                                            // and nothing opens.
                                            String user_info = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
                                            try {
                                                JSONObject user_info_object = new JSONObject(user_info);
                                                String user_id = user_info_object.getString("id");
                                                String token = user_info_object.getString("token");
                                                // The query string is appended straight to
                                                // IMAGE_TEXT_INFO_URL, so that constant must supply
                                                // everything before "id=". With id 42, user 7 and
                                                // token abc the result is IMAGE_TEXT_INFO_URL +
                                                // "id=42&user_id=7&token=abc".
                                                String get_js_url = ConfigURL.IMAGE_TEXT_INFO_URL +
                                                        "id=" + imageSearchBeanList.get(position).getId() +
                                                        "&user_id=" + user_id + "&token=" + token;
                                                // The logged copy stops after user_id, so the token
                                                // never reaches the log.
                                                Log.d("测试与JS传参", ConfigURL.IMAGE_TEXT_INFO_URL +
                                                        "id=" + imageSearchBeanList.get(position).getId() +
                                                        "&user_id=" + user_id);
                                                // PublicWebActivity gets the full URL in the
                                                // PUBLIC_WEB_INFO extra.
                                                Intent intent = new Intent(context, PublicWebActivity.class);
                                                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO, get_js_url);
                                                context.startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 功能：根据关键词查询搜索结果--视频集
     * */
    private void loadSearchVideoVideo(String search_key) {
        // Video-collection keyword search uses type "5" on VIDEO_LIST; the same endpoint with type
        // "4" fetches collection details in loadVideoCollectionData.
        OkGo.<String>post(ConfigURL.VIDEO_LIST)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "5")
                .params("user_id", user_id)
                .params("title", search_key)
                .params("label", 0)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String getSearchResult = response.body();
                        Log.d("测试视频集检索返回", getSearchResult);
                        try {
                            JSONObject jsonObject = new JSONObject(getSearchResult);
                            int getState = jsonObject.getInt("state");
                            // Only state 200 replaces the list and the click handler.
                            if (getState == 200) {
                                videoSearchBeanList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    VideoSearchBean videoSearchBean = gson.fromJson(String.valueOf(jsonArray.get(i)), VideoSearchBean.class);
                                    videoSearchBeanList.add(videoSearchBean);
                                }
                                videoSearchAdapter = new VideoSearchAdapter(SearchActivity.this, videoSearchBeanList);
                                searchResultLv.setAdapter(videoSearchAdapter);

                                searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (!PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false)) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        } else {
                                            // The whole bean is passed because the detail request
                                            // needs three of its ids.
                                            loadVideoCollectionData(videoSearchBeanList.get(position));
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 功能：根据标签查询搜索结果--首页视频
     * */
    private void loadSearchHomeVideoWithLabel(int label_id) {
        // Label search for home videos: the same VIDEO endpoint and type as the keyword search,
        // with label=1 and label_id in place of title.
        OkGo.<String>post(ConfigURL.VIDEO)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "4")
                .params("user_id", user_id)
                .params("label_id", label_id)
                .params("label", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String getSearchResult = response.body();
                        Log.d("测试首页视频检索返回", getSearchResult);
                        try {
                            JSONObject jsonObject = new JSONObject(getSearchResult);
                            int getState = jsonObject.getInt("state");
                            // Everything from here on matches loadSearchHomeVideo, so both
                            // searches lead to the same detail flow.
                            if (getState == 200) {
                                homeSearchBeanList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    HomeSearchBean homeSearchBean = gson.fromJson(String.valueOf(jsonArray.get(i)), HomeSearchBean.class);
                                    homeSearchBeanList.add(homeSearchBean);
                                }
                                homeSearchAdapter = new HomeSearchAdapter(SearchActivity.this, homeSearchBeanList);
                                searchResultLv.setAdapter(homeSearchAdapter);

                                searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (!PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false)) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        } else {
                                            int video_id = homeSearchBeanList.get(position).getId();
                                            getVideoInfo(video_id);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 功能：根据标签查询搜索结果--图文
     * */
    private void loadSearchImageVideoWithLabel(int label_id) {
        // Label search for image-text posts; the response handling matches loadSearchImageVideo.
        OkGo.<String>post(ConfigURL.IMAGE_TEXT)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "4")
                .params("user_id", user_id)
                .params("label_id", label_id)
                .params("label", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String getSearchResult = response.body();
                        Log.d("测试图文检索返回", getSearchResult);
                        try {
                            JSONObject jsonObject = new JSONObject(getSearchResult);
                            int getState = jsonObject.getInt("state");
                            if (getState == 200) {
                                imageSearchBeanList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    ImageSearchBean imageSearchBean = gson.fromJson(String.valueOf(jsonArray.get(i)), ImageSearchBean.class);
                                    imageSearchBeanList.add(imageSearchBean);
                                }
                                imageSearchAdapter = new ImageSearchAdapter(SearchActivity.this, imageSearchBeanList);
                                searchResultLv.setAdapter(imageSearchAdapter);

                                searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (!PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false)) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        } else {
                                            // As in the keyword version, credentials are read
                                            // again at click time and a parse failure opens
                                            // nothing.
                                            String user_info = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
                                            try {
                                                JSONObject user_info_object = new JSONObject(user_info);
                                                String user_id = user_info_object.getString("id");
                                                String token = user_info_object.getString("token");
                                                String get_js_url = ConfigURL.IMAGE_TEXT_INFO_URL +
                                                        "id=" + imageSearchBeanList.get(position).getId() +
                                                        "&user_id=" + user_id + "&token=" + token;
                                                Log.d("测试与JS传参", ConfigURL.IMAGE_TEXT_INFO_URL +
                                                        "id=" + imageSearchBeanList.get(position).getId() +
                                                        "&user_id=" + user_id);
                                                Intent intent = new Intent(context, PublicWebActivity.class);
                                                intent.putExtra(ConfigURL.PUBLIC_WEB_INFO, get_js_url);
                                                context.startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 功能：根据标签查询搜索结果--视频集
     * */
    private void loadSearchVideoVideoWithLabel(int label_id) {
        // Label search for video collections on VIDEO_LIST with type "5"; clicks go on to
        // loadVideoCollectionData.
        OkGo.<String>post(ConfigURL.VIDEO_LIST)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "5")
                .params("user_id", user_id)
                .params("label_id", label_id)
                .params("label", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //返回值回调
                        String getSearchResult = response.body();
                        Log.d("测试视频集检索返回", getSearchResult);
                        try {
                            JSONObject jsonObject = new JSONObject(getSearchResult);
                            int getState = jsonObject.getInt("state");
                            // A non-200 state leaves the earlier results and handler untouched.
                            if (getState == 200) {
                                videoSearchBeanList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    VideoSearchBean videoSearchBean = gson.fromJson(String.valueOf(jsonArray.get(i)), VideoSearchBean.class);
                                    videoSearchBeanList.add(videoSearchBean);
                                }
                                videoSearchAdapter = new VideoSearchAdapter(SearchActivity.this, videoSearchBeanList);
                                searchResultLv.setAdapter(videoSearchAdapter);

                                searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (!PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, false)) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        } else {
                                            loadVideoCollectionData(videoSearchBeanList.get(position));
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
    * 功能：获取视频内容
    * */

    private void getVideoInfo(int video_id) {
        // Reached only from a click that has passed the login check; the id and token are read
        // here into locals and are not stored in the fields.
        String user_info = PreferencesUtils.getString(context, ConfigURL.USER_INFO, "");
        try {
            JSONObject user_info_object = new JSONObject(user_info);
            String user_id = user_info_object.getString("id");
            String token = user_info_object.getString("token");

            // Type "5" on the VIDEO endpoint fetches one video by video_id, where type "4" on the
            // same endpoint runs the search.
            OkGo.<String>post(ConfigURL.VIDEO)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "5")
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("video_id", video_id)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            //返回值回调
                            String getVideo = response.body();
                            Log.d("测试视频详情返回", getVideo);
                            try {
                                JSONObject jsonObject = new JSONObject(getVideo);
                                int getState = jsonObject.getInt("state");
                                // data is read before state is checked, so a response without an
                                // object under data ends in the catch and opens nothing.
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                if (getState == 200) {
                                    // The data object is passed on as a JSON string in the
                                    // VIDEO_INFO extra for VideoInfoActivity to parse.
                                    Intent intent = new Intent(context, VideoInfoActivity.class);
                                    intent.putExtra(ConfigURL.VIDEO_INFO, jsonObjectData.toString());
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

    /*
     * 功能：获取视频集内容
     * */
    private void loadVideoCollectionData(VideoSearchBean getVideoCollectionBean) {
        // Unlike getVideoInfo, this writes the user_id and token fields, falling back to "0" for
        // both when nothing is stored.
        String user_info = PreferencesUtils.getString(context, ConfigURL.USER_INFO, null);
        try {
            if (TextUtils.isEmpty(user_info)) {
                user_id = "0";
                token = "0";
            } else {
                JSONObject user_info_object = new JSONObject(user_info);
                user_id = user_info_object.getString("id");
                token = user_info_object.getString("token");
            }

            // Type "4" on VIDEO_LIST fetches one collection; the bean's video id, collection id
            // and video owner id are unboxed with intValue and sent as ints.
            OkGo.<String>post(ConfigURL.VIDEO_LIST)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "4")
                    .params("user_id", user_id)
                    .params("token", token)
                    .params("video_id", getVideoCollectionBean.getVideo().getId().intValue())
                    .params("colle_id", getVideoCollectionBean.getColle_id().intValue())
                    .params("video_user_id", getVideoCollectionBean.getVideo_user_id().intValue())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            //返回值回调
                            String getVideoCollection = response.body();
                            Log.d("测试视频集详情返回", getVideoCollection);
                            try {
                                JSONObject jsonObject = new JSONObject(getVideoCollection);
                                // No state check here: any response with an object under data
                                // opens the detail page, and one without it ends in the catch.
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                //将返回的数据传给视频集详情页
                                Intent intent = new Intent(context, VideoCollectionInfoActivity.class);
                                // The collection id is passed as its own extra beside the JSON
                                // data.
                                intent.putExtra(ConfigURL.VIDEO_COLLECTION_ID, getVideoCollectionBean.getColle_id());
                                // The data object goes as a string for VideoCollectionInfoActivity
                                // to parse.
                                intent.putExtra(ConfigURL.VIDEO_COLLECTION_INFO, jsonObjectData.toString());
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 功能：隐藏软件盘
    * */
    public static void closeSoftKeyboard(EditText editText, Context mContext) {
        // Hides the keyboard for the window that holds the given field; it is static because it
        // uses only its two arguments.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
