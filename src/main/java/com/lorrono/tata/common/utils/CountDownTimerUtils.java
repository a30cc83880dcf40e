package com.lorrono.tata.common.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * SMS code resend countdown on the "get code" button: disabled while it runs, showing the seconds
 * left, then enabled again with its original text.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final Context context;
    private final TextView button;
    private final CharSequence text;

    public CountDownTimerUtils(Context context, TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
