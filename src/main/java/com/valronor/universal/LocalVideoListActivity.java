/*
 * Shows the current user's downloaded videos from a folder named after the stored phone number,
 * and opens one in SimplePlayer when tapped. A second list shows the shared download manager's
 * tasks through ListAdapter. When that adapter reports a delete, the file list is rebuilt from a
 * fresh scan of the folder.
 */
package com.valronor.universal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valronor.universal.adapter.ListAdapter;
import com.valronor.universal.adapter.LocalVideoAdapter;
import com.valronor.universal.download.DownLoadManager;
import com.valronor.universal.download.DownLoadService;
import com.valronor.universal.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalVideoListActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout localVideoBack;
    private ListView localVideoList,localVideoListDown;
    private LocalVideoAdapter localVideoAdapter;
    private ArrayList<DownloadInfo> list;
    private DownLoadManager manager;
    private String user=null;
    private ListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_video_list);
        localVideoBack=findViewById(R.id.local_video_back);
        localVideoBack.setOnClickListener(this);
        localVideoList=findViewById(R.id.local_video_list);
        localVideoListDown=findViewById(R.id.local_video_list_down);
        // The download manager comes from DownLoadService and is switched to this user before
        // either list uses it.
        manager=DownLoadService.getDownLoadManager();
        user= PreferencesUtils.getString(this,ConfigURL.USER_PHONE);
        manager.changeUser(user);
        manager.setSupportBreakpoint(true);
        // The delete callback resets the list before rescanning, because loadLocalVideoData only
        // appends.
        adapter = new ListAdapter(this, manager, iDelete -> {
            list=new ArrayList<>();
            loadLocalVideoData();
        });
        localVideoListDown.setAdapter(adapter);
        // A fresh list for the first scan, since each scan adds to whatever the list holds.
        list=new ArrayList<>();
        loadLocalVideoData();
    }

    private void loadLocalVideoData() {
        // Scans BASE_DOWNLOAD_PATH/<phone>/FILETEMP, so each user sees only their own folder.
        File file=new File(ConfigURL.BASE_DOWNLOAD_PATH+"/"+user+"/FILETEMP");
        //取得该路径下所有文件
        File[] files=file.listFiles();
        //判断是否为空（数组）
        if(files!=null && files.length!= 0) {
            //遍历该目录下所有文件
            for (int i = 0; i < files.length; i++) {
                DownloadInfo downloadInfo=new DownloadInfo();

                // The id is the file's index in the array from before the list is reversed.
                downloadInfo.setId(i);
                // The title is the name up to its first dot; for example "clip.part.mp4" gives
                // "clip".
                downloadInfo.setName(files[i].getName().substring(0,files[i].getName().indexOf(".")));
                downloadInfo.setAddress(files[i].getPath());//文件在SD卡的路径
                // The time recorded is when the scan ran, not when the file was written.
                downloadInfo.setTime(System.currentTimeMillis());

                list.add(downloadInfo);
            }
            //倒序显示
            Collections.reverse(list);

            //点击播放文件
            localVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent intent = new Intent(LocalVideoListActivity.this, SimplePlayer.class);
                    //列表已倒序，换算回文件数组下标
                    int index = files.length - 1 - position;
                    // For example, with 3 files, tapping row 0 reads files[2]. The listener keeps
                    // the array from the scan that set it.
                    String filePath=files[index].getPath();
                    String title=files[index].getName().substring(0,files[index].getName().indexOf("."));
                    intent.putExtra(ConfigURL.LOCAL_VIDEO_PATH,filePath);
                    intent.putExtra(ConfigURL.LOCAL_VIDEO_TITLE,title);
                    startActivity(intent);
                }
            });

        }
        // Set for an empty folder as well, so that rows of files gone since the last scan drop out.
        localVideoAdapter = new LocalVideoAdapter(list, this);
        localVideoList.setAdapter(localVideoAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()){
            case R.id.local_video_back:
                finish();
                break;
        }
    }
}
