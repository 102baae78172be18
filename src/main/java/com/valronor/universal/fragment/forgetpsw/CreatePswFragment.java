/*
 * Second screen of the password-reset flow: it inflates its layout, keeps the back arrow, and once
 * the activity exists wires that arrow to pop this fragment off the manager's stack, returning to
 * ForgetPswFragment.
 */
package com.valronor.universal.fragment.forgetpsw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valronor.universal.R;
import com.valronor.universal.utils.FragmentUtils;

public class CreatePswFragment extends Fragment {

    private ImageView createPswBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_create_psw,null);

        createPswBack=view.findViewById(R.id.create_psw_back);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is set here, not in onCreateView; the field was filled there first, so it
        // is non-null by now.
        createPswBack.setOnClickListener(view -> {
            FragmentUtils.popFragment(getActivity().getSupportFragmentManager());
        });
    }
}
