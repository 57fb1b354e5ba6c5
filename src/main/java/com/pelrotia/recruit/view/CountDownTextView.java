package com.pelrotia.recruit.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotia.recruit.R;

/** The "get code" button: after start() it counts 60 seconds down, disabled, before it can be used again. */
public class CountDownTextView extends TextView {
    private CountDownTimer timer;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (timer != null) timer.cancel();
        setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(getContext().getString(R.string.resend_after, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                setText(R.string.get_verify_code);
                setEnabled(true);
            }
        }.start();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // While counting down, the button stays disabled whatever the screen asks.
        super.setEnabled(enabled && (timer == null || getText().toString().equals(getContext().getString(R.string.get_verify_code))));
    }
}
