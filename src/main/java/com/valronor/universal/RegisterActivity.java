/*
 * Shows the registration screen by adding a RegisterFragment into the register_fragment container
 * of its layout.
 */
package com.valronor.universal;

import android.os.Bundle;

import com.valronor.universal.fragment.register.RegisterFragment;
import com.valronor.universal.utils.FragmentUtils;

public class RegisterActivity extends BaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        FragmentUtils.addFragment(getSupportFragmentManager(),new RegisterFragment(),R.id.register_fragment,false,
                false);

    }
}
