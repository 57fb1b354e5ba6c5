/*
 * Edits one text value and returns it to the caller, which stores it as the subscription name
 * under request code 108. onCreate prefills the field from the "name" extra with the cursor at the
 * end. Tapping save hides the keyboard, then either shows the field's hint as a toast when the
 * text is empty, or returns the text under "name" with RESULT_OK and finishes.
 */
package com.pelrotia.recruit.ui.module.subscribe;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.common.view.widget.VanTextWatcher;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

public class EditNameActivity extends BaseActivity {
   private TextView rightView;
    private EditText nameView;

    @Override
    protected int getContentView() {
        return R.layout.edit_name_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.subscribe_name));
        rightView = initRightTv(getString(R.string.personal_save));
        nameView = (EditText) findViewById(R.id.et_name);
        rightView.setOnClickListener(this);
        String name = getIntent().getStringExtra("name");
        // The watcher is given the field and the clear control, and it is attached before setText
        // so it also sees the prefilled name.
        nameView.addTextChangedListener(new VanTextWatcher(nameView, findViewById(R.id.et_remove)));
        nameView.setText(name);
        nameView.setSelection(nameView.getText().length());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            String name = nameView.getText().toString();
            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(nameView.getWindowToken(), 0);
            }
            // Empty input is rejected and leaves the screen open, so the caller never receives an
            // empty name from here.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this,nameView.getHint(), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("name",nameView.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        } else {
            super.onClick(v);
        }
    }
}
