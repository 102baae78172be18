/*
 * Shows a fixed grid of six VIP privilege tiles. onCreateView inflates the layout and keeps the
 * GridView, and onActivityCreated then builds the list of beans, each holding an icon resource, a
 * title and a subtitle, and binds it through a VipRightsAdapter. The data is hard-coded, so
 * nothing is fetched or cached here.
 */
package com.valronor.universal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.valronor.universal.R;
import com.valronor.universal.adapter.VipRightsAdapter;
import com.valronor.universal.model.VipRightsBean;

import java.util.ArrayList;
import java.util.List;

public class MemberFragment extends Fragment {

    private GridView memberRights;
    private List<VipRightsBean> vipRightsBeanList;
    private VipRightsAdapter vipRightsAdapter;

    public static MemberFragment newInstance(){
        return new MemberFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member,container,false);
        memberRights = view.findViewById(R.id.member_rights);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so memberRights is already assigned when initVipRightsData
        // calls setAdapter on it.
        initVipRightsData();
    }

    /**
     * 初始化VIP特权数据
     */
    private void initVipRightsData() {

        VipRightsBean vipRightsBean1 = new VipRightsBean(R.mipmap.member_rights1,"极速下载","医学视频极速下载");
        VipRightsBean vipRightsBean2 = new VipRightsBean(R.mipmap.member_rights2,"大咖专栏","大咖专栏免费看");
        VipRightsBean vipRightsBean3 = new VipRightsBean(R.mipmap.member_rights3,"医学知识","医学知识免费学");
        VipRightsBean vipRightsBean4 = new VipRightsBean(R.mipmap.member_rights4,"精选推荐","精选推荐免费看");
        VipRightsBean vipRightsBean5 = new VipRightsBean(R.mipmap.member_rights5,"V身份标志","彰显权威身份");
        VipRightsBean vipRightsBean6 = new VipRightsBean(R.mipmap.member_rights6,"精品视频","精品视频免费看");

        // A new list and adapter are built on each call, so re-creating the view replaces the
        // grid's items rather than appending to them; the add order below is the order the grid
        // shows.
        vipRightsBeanList = new ArrayList<>();
        vipRightsBeanList.add(vipRightsBean1);
        vipRightsBeanList.add(vipRightsBean2);
        vipRightsBeanList.add(vipRightsBean3);
        vipRightsBeanList.add(vipRightsBean4);
        vipRightsBeanList.add(vipRightsBean5);
        vipRightsBeanList.add(vipRightsBean6);

        vipRightsAdapter = new VipRightsAdapter(getActivity(),vipRightsBeanList);
        memberRights.setAdapter(vipRightsAdapter);
    }
}
