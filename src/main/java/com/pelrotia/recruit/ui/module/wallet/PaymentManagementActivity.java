/*
 * Offers two payment-password actions, each opening another screen by an implicit intent action
 * rather than a class reference. Both pass userType 2. Changing the password passes
 * PasswordFragment.TYPE_CHANGE as type, while the forgotten-password entry passes 22 to the phone
 * validation screen.
 */
package com.pelrotia.recruit.ui.module.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrotia.common.ui.PasswordFragment;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

public class PaymentManagementActivity extends BaseActivity {


    @Override
    protected int getContentView() {
        return R.layout.payment_management_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.payment_management));
        findViewById(R.id.revise_payment_password).setOnClickListener(this);
        findViewById(R.id.forget_payment_password).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.revise_payment_password) {
            Intent intent = new Intent();
            // If no activity declares this action, startActivity throws ActivityNotFoundException.
            intent.setAction("com.pelrotia.vancloud.intent.action.PasswordActivity");
            intent.putExtra("userType", 2);
            intent.putExtra("type", PasswordFragment.TYPE_CHANGE);
            startActivity(intent);
        } else if (v.getId() == R.id.forget_payment_password) {
            Intent intent = new Intent();
            intent.setAction("com.pelrotia.vancloud.intent.action.ValidatePhoneNumActivity");
            intent.putExtra("userType", 2);
            intent.putExtra("type", 22);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }
}
