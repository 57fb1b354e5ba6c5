/*
 * Keeps a clear button in step with an EditText's text. The constructor sets the button's starting
 * visibility from the field's current length and makes a click on it empty the field, and
 * afterTextChanged shows or hides it after each edit. Those later updates only happen once the
 * watcher is added to the field with addTextChangedListener.
 */
package com.pelrotia.common.view.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/** Shows a field's clear button while the field has text; the button empties the field. */
public class VanTextWatcher implements TextWatcher {
    private final View clearButton;

    public VanTextWatcher(final EditText editText, View clearButton) {
        this.clearButton = clearButton;
        clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the watcher is registered on the field, setting empty text runs
                // afterTextChanged with length 0, which hides the button.
                editText.setText("");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
