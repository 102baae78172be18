/*
 * First screen of the password-reset flow inside the activity's forget_psw_fragment container. The
 * next-step button swaps in CreatePswFragment, whose back arrow pops back here, while this
 * screen's own back arrow ends the whole activity instead of popping.
 */
package com.valronor.universal.fragment.forgetpsw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.valronor.universal.R;
import com.valronor.universal.utils.FragmentUtils;

public class ForgetPswFragment extends Fragment {

    private Button forgetNextStep;
    private ImageView forgetPswBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_forget_psw,null);

        forgetNextStep=view.findViewById(R.id.forget_next_step);
        forgetPswBack=view.findViewById(R.id.forget_psw_back);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        forgetNextStep.setOnClickListener(view -> {
            // Passes true as the last flag; CreatePswFragment comes back here by popping the
            // manager's stack.
            FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(),new CreatePswFragment(),R.id.forget_psw_fragment,true);
        });

        forgetPswBack.setOnClickListener(view -> {
            // Closes the activity, not just this fragment.
            getActivity().finish();
        });
    }
}
