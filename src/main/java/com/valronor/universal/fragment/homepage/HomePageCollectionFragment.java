/*
 * Fragment that takes a list of collections as a serializable argument, reads it back in onCreate,
 * and in onCreateView binds it to a ListView through HomePageCollectionAdapter.
 */
package com.valronor.universal.fragment.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valronor.universal.R;
import com.valronor.universal.adapter.HomePageCollectionAdapter;
import com.valronor.universal.model.HomePageBean;

import java.io.Serializable;
import java.util.List;

/**
 * 个人主页 - 合集：lists the collections passed in through the arguments bundle.
 */
public class HomePageCollectionFragment extends Fragment {

    private static final String ARG_SHOW_TEXT="HomePageCollectionFragment";
    private List<HomePageBean.CollectionBean> collectionBeanList;
    private HomePageCollectionAdapter homePageCollectionAdapter;

    public static HomePageCollectionFragment newInstance(List<HomePageBean.CollectionBean> collectionBeanList){
        HomePageCollectionFragment fragment=new HomePageCollectionFragment();
        Bundle bundle=new Bundle();
        // The cast requires the caller's list itself to be Serializable, such as an ArrayList; any
        // other list type throws ClassCastException here.
        bundle.putSerializable(ARG_SHOW_TEXT, (Serializable) collectionBeanList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            // The element type is not checked by this cast, and without arguments the list stays
            // null when the adapter receives it.
            collectionBeanList= (List<HomePageBean.CollectionBean>) getArguments().getSerializable(ARG_SHOW_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_homepage_collection,container,false);
        ListView listView=view.findViewById(R.id.homepage_collection_lv);
        // A new adapter is built each time the view is created, using the same list read in
        // onCreate.
        homePageCollectionAdapter=new HomePageCollectionAdapter(getActivity(),collectionBeanList);
        listView.setAdapter(homePageCollectionAdapter);
        return view;
    }
}
