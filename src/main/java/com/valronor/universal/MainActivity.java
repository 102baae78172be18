/*
 * Hosts the bottom-tab main screen. initView creates the five tab fragments once and adds only the
 * home one; switchContent adds each of the others on its first visit and afterwards only hides and
 * shows them, so every tab keeps its state. onCreate also registers a network listener, saves the
 * advert image address to preferences, and asks for storage permission with request code 2021.
 * Back must be pressed twice within 2000 ms to finish, and QQ share results are passed to
 * RecyclerItemNormalHolder.mShareListener.
 */
package com.valronor.universal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valronor.universal.fragment.HomeFragment;
import com.valronor.universal.fragment.ImageFragment;
import com.valronor.universal.fragment.LiveFragment;
import com.valronor.universal.fragment.MineFragment;
import com.valronor.universal.fragment.VideoFragment;
import com.valronor.universal.holder.RecyclerItemNormalHolder;
import com.valronor.universal.receiver.NetStateChangeReceiver;
import com.valronor.universal.utils.PermissionUtils;
import com.valronor.universal.utils.PreferencesUtils;
import com.just.agentweb.AgentWeb;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.tauth.Tencent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseCompatActivity implements View.OnClickListener {

    private static final String TAG = InterAreaActivity.class.getSimpleName();
    private AgentWeb agentWeb;
    private LinearLayout linWeb;
    private WebView webView;

    private RadioGroup mTabRadioGroup;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * The fragment currently shown; switchContent hides it before showing another, so it must
     * never be null once initView has run.
     */
    private Fragment mContent;
    private HomeFragment homeFragment;
    private VideoFragment videoFragment;
    private LiveFragment liveFragment;
    private ImageFragment imageFragment;
    private MineFragment mineFragment;
    private Tencent mTencent;  //QQ

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //不恢复旧的碎片：initView 每次都新建五个页面并添加首页，恢复的会与之重叠
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        mTencent = Tencent.createInstance(ConfigURL.QQ_APPID, this);

        NetStateChangeReceiver.registerReceiver(this);   //初始化网络监听
        loadHomeAdImage();  //获取启动图
        initView();
        // Request code 2021 is the one onRequestPermissionsResult checks.
        PermissionUtils.isGrantExternalRW(MainActivity.this, 2021);
    }

    private void initView() {
        mTabRadioGroup = findViewById(R.id.main_tabs_rg);
        homeFragment = HomeFragment.newInstance();   //首页
        videoFragment = VideoFragment.newInstance();//视频
        liveFragment = LiveFragment.newInstance(); //直播
        imageFragment = ImageFragment.newInstance();  //图文
        mineFragment = MineFragment.newInstance();  //我的

        //获取管理器并设置第一进入的页面
        fragmentManager = getSupportFragmentManager();
        //开始事务
        fragmentTransaction = fragmentManager.beginTransaction();
        //添加第一个页面
        fragmentTransaction.add(R.id.main_fragment, homeFragment).commit();
        // Seeds the visible fragment so the first tab switch has something to hide.
        mContent = homeFragment;
        //点击事件
        findViewById(R.id.main_home_tab).setOnClickListener(this);
        findViewById(R.id.main_image_text_tab).setOnClickListener(this);
        findViewById(R.id.main_hall_tab).setOnClickListener(this);
        findViewById(R.id.main_video_tab).setOnClickListener(this);
        findViewById(R.id.main_mine_tab).setOnClickListener(this);
    }

    /**
     * 获取首页的广告图
     */
    private void loadHomeAdImage() {
        // Posts type=1 with caching off, reads the data field as the image address and stores it
        // under AD_IMAGE; a malformed reply is only printed and leaves the stored value unchanged.
        OkGo.<String>post(ConfigURL.ADVERT)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        Log.d("测试广告返回", body);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String imageUrl = jsonObject.getString("data");

                            //保存地址
                            PreferencesUtils.putString(MainActivity.this, ConfigURL.AD_IMAGE,
                                    imageUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 底部tab切换
     *
     * @param to_fragment
     */
    private void switchContent(Fragment to_fragment) {
        // Tapping the tab already shown does nothing. From home, a first video tap hides home and
        // adds video; a later home tap hides video and shows home again.
        if (mContent != to_fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to_fragment.isAdded()) {
                transaction.hide(mContent).add(R.id.main_fragment, to_fragment).commit();
            } else {
                transaction.hide(mContent).show(to_fragment).commit();
            }
            mContent = to_fragment;
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each bottom tab id to its fragment; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.main_home_tab: //首页
                switchContent(homeFragment);
                break;
            case R.id.main_video_tab: //视频
                switchContent(videoFragment);
                break;
            case R.id.main_hall_tab: //直播
                switchContent(liveFragment);
                break;
            case R.id.main_image_text_tab: //图文
                switchContent(imageFragment);
                break;
            case R.id.main_mine_tab: //我的
                switchContent(mineFragment);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 2021 from onCreate is checked here; every result is also passed to super
        // afterwards.
        if (requestCode == 2021) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and sets the flag; a Timer thread clears it after 2000 ms,
        // so only a second press within that window finishes the activity.
        if (!mBackKeyPressed) {
            Toast.makeText(MainActivity.this, "再按一次退出" + getString(R.string.app_name),
                    Toast.LENGTH_SHORT).show();
            mBackKeyPressed = true;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mBackKeyPressed = false;
                    timer.cancel();   //结束计时线程
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * Written from the Timer thread and read on the UI thread, hence volatile; being static, it is
     * shared by every instance.
     */
    private static volatile boolean mBackKeyPressed = false;//记录是否有首次按键

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 分享结果
        if (requestCode == 10103 || requestCode == 10104) {
            // Share results go to the static listener on RecyclerItemNormalHolder, not to any
            // listener of this activity.
            Tencent.onActivityResultData(requestCode, resultCode, data, RecyclerItemNormalHolder.mShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
