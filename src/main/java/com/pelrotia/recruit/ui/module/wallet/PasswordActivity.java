package com.pelrotia.recruit.ui.module.wallet;

import android.os.Bundle;

import com.pelrotia.common.ui.PasswordFragment;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

/**
 * Hosts the pay password form for the action com.pelrotia.vancloud.intent.action.PasswordActivity:
 * extras "type" (972 change, 22 new one after the phone check) and "userType". Closes once saved.
 */
public class PasswordActivity extends BaseActivity implements PasswordFragment.PasswordCallBackToDo {

    @Override
    protected int getContentView() {
        return R.layout.password_activity_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", PasswordFragment.TYPE_CHANGE);
        setTitle(getString(type == PasswordFragment.TYPE_CHANGE ? R.string.revise_paypassword : R.string.set_paypassword));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,
                    PasswordFragment.create(type, getIntent().getIntExtra("userType", 2), this)).commit();
        }
    }

    @Override
    public void callBackToDo() {
        finish();
    }
}
