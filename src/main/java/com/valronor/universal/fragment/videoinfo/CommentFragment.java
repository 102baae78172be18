/*
 * Shows the comment list for one video. newInstance stores the video id in the arguments, onCreate
 * reads it back, and onCreateView finds the list and empty views and then requests the comments.
 * The request therefore runs again each time the view is recreated. The user is identified from
 * the stored USER_INFO JSON, with "0" for both id and token when none is stored. The reply's data
 * array becomes user, text and time rows for a SimpleAdapter, and the empty view is shown when
 * there are none.
 */
package com.valronor.universal.fragment.videoinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valronor.universal.ConfigURL;
import com.valronor.universal.R;
import com.valronor.universal.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论标签: the comments of the video whose id it gets (COMMENT type 1).
 */
public class CommentFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the video id and onCreate reads it; both must
     * use the same key.
     */
    private static final String ARG_SHOW_TEXT = "CommentFragment";
    private String videoId;
    private ListView commentLv;
    private View commentEmpty;

    public static CommentFragment newInstance(String videoId) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SHOW_TEXT, videoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the fragment is created without newInstance, videoId stays null and is sent as
            // is.
            videoId = getArguments().getString(ARG_SHOW_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        commentLv = view.findViewById(R.id.comment_lv);
        commentEmpty = view.findViewById(R.id.comment_empty);
        // The load starts here, after commentLv and commentEmpty are assigned, so the reply always
        // finds them set.
        loadCommentData();
        return view;
    }

    private void loadCommentData() {
        String userInfo = PreferencesUtils.getString(getContext(), ConfigURL.USER_INFO, null);
        try {
            //未登录时传0
            String userId = "0";
            String token = "0";
            // Stored info must contain both "id" and "token". If either is missing, getString
            // throws, the outer catch prints the error, and no request is sent.
            if (!TextUtils.isEmpty(userInfo)) {
                JSONObject jsonObject = new JSONObject(userInfo);
                userId = jsonObject.getString("id");
                token = jsonObject.getString("token");
            }
            OkGo.<String>post(ConfigURL.COMMENT)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("type", "1")
                    .params("user_id", userId)
                    .params("token", token)
                    .params("video_id", videoId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.d("测试评论列表返回", response.body());
                            try {
                                // The body must be an object with a "data" array. Otherwise
                                // JSONException is thrown and the list keeps its previous
                                // contents.
                                JSONArray data = new JSONObject(response.body()).getJSONArray("data");
                                List<Map<String, String>> list = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject comment = data.getJSONObject(i);
                                    Map<String, String> map = new HashMap<>();
                                    // Each entry needs a nested "user" object with "title", plus
                                    // "text" and "addtime". One malformed entry aborts the whole
                                    // loop, so no adapter is set.
                                    map.put("user", comment.getJSONObject("user").getString("title"));
                                    map.put("text", comment.getString("text"));
                                    map.put("addtime", comment.getString("addtime"));
                                    list.add(map);
                                }
                                // The context comes from the list view, which still has one even
                                // if the fragment has detached. The keys map to view ids by
                                // position: "user" to item_comment_user, and so on.
                                commentLv.setAdapter(new SimpleAdapter(commentLv.getContext(), list, R.layout.item_comment,
                                        new String[]{"user", "text", "addtime"},
                                        new int[]{R.id.item_comment_user, R.id.item_comment_text, R.id.item_comment_time}));
                                // For example, "data": [] sets an empty adapter and shows the
                                // empty view, while three comments hide it.
                                commentEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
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
