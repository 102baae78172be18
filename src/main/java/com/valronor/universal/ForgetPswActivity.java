/*
 * Screen that only inflates its layout and adds a new ForgetPswFragment into the
 * forget_psw_fragment container, passing false for both boolean flags of
 * FragmentUtils.addFragment.
 */
package com.valronor.universal;

import android.os.Bundle;

import com.valronor.universal.fragment.forgetpsw.ForgetPswFragment;
import com.valronor.universal.utils.FragmentUtils;

public class ForgetPswActivity extends BaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        FragmentUtils.addFragment(getSupportFragmentManager(), new ForgetPswFragment(), R.id.forget_psw_fragment, false, false);
    }
}
