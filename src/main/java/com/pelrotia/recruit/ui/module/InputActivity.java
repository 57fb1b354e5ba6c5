/*
 * Lets the user edit one text passed in the intent and return it. onCreate caps the field at mMax
 * characters. It registers the activity as the field's TextWatcher and only then sets the starting
 * text, so the counter is filled as the screen opens. Tapping the right title text returns the
 * current text and closes the screen.
 */
package com.pelrotia.recruit.ui.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.utils.Utils;

/**
 * Edits a long text (a description, a self-evaluation): extras title, hint, content and max (the
 * length limit, 500 unless given). The count under the field shows the length against the limit.
 * Save answers RESULT_OK with the text in "content".
 */
public class InputActivity extends BaseActivity implements TextWatcher {
    private EditText mContentEt;
    private TextView mCountTv;
    private int mMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        initRightTv(getString(R.string.picker_save));
        // mMax both caps the input and is shown as the counter's limit.
        mMax = intent.getIntExtra("max", 500);
        mContentEt = (EditText) findViewById(R.id.et_content);
        mCountTv = (TextView) findViewById(R.id.tv_count);
        // setFilters replaces any filters from the layout; LengthFilter counts chars, so typed or
        // pasted text past mMax is cut off.
        mContentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMax)});
        mContentEt.setHint(intent.getStringExtra("hint"));
        // Added before setText, so setting the starting text fires afterTextChanged and the
        // counter shows at once.
        mContentEt.addTextChangedListener(this);
        String content = intent.getStringExtra("content");
        // Null content becomes "", so setText still runs and fires the watcher for an empty field.
        mContentEt.setText(content == null ? "" : content);
        // Puts the cursor after the existing text, so typing continues at its end.
        mContentEt.setSelection(mContentEt.length());
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_input;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            Intent data = new Intent();
            data.putExtra("content", mContentEt.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed from the whole text after every edit, as Utils.getTextLength against mMax.
        mCountTv.setText(getString(R.string.picker_input_count, Utils.getTextLength(s.toString()), mMax));
    }
}
