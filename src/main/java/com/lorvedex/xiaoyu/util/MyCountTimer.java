/*
 * Runs one 60 s countdown on a send-code view. start() disables and recolours the view, each tick
 * rewrites its text, and onFinish restores the view and sets finished.
 */
package com.lorvedex.xiaoyu.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 60 s countdown on a send-code button: "Ns" in timingColor while counting (disabled),
 * then "重新发送" in normalColor.
 */
public class MyCountTimer {

    private final TextView view;
    private final int timingColor;
    private final CountDownTimer timer;
    /**
     * True between start() and onFinish. It starts true, so a timer that has never run reads as
     * idle.
     */
    private boolean finished = true;

    public MyCountTimer(final TextView view, final int normalColor, int timingColor) {
        this.view = view;
        this.timingColor = timingColor;
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59 001 ms left shows "60s", and only 59 000 ms shows "59s".
                view.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                finished = true;
                view.setEnabled(true);
                view.setTextColor(normalColor);
                view.setText("重新发送");
            }
        };
    }

    public void start() {
        finished = false;
        view.setEnabled(false);
        view.setTextColor(timingColor);
        timer.start();
    }

    public boolean isfinish() {
        return finished;
    }
}
