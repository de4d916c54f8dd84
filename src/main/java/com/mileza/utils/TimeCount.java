/*
 * Counts down on a TextView, showing days and h:m:s each tick, then an expiry text.
 */
package com.mileza.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {

    private TextView tv_endtime;

    public TimeCount(TextView tv_endtime, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tv_endtime = tv_endtime;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // 剩余时间拆分为天、时、分、秒
        long totalSeconds = millisUntilFinished / 1000;

        // For 90061000 ms this gives 90061 s, which is 1 day, 1 hour, 1 minute and 1 second, shown
        // as 1天1:1:1 with no zero padding.
        int day = (int) (totalSeconds / 86400);
        int hour = (int) (totalSeconds % 86400 / 3600);
        int min = (int) (totalSeconds % 3600 / 60);
        int s = (int) (totalSeconds % 60);
        String time = day + "天" + hour + ":" + min + ":" + s;
        tv_endtime.setText(time);
    }

    @Override
    public void onFinish() { // 计时完毕时触发
        tv_endtime.setText("已过期");
    }
}
