/*
 * A single shared instance runs a one-second countdown. A background thread posts an empty message
 * to a Handler each second. The Handler reports the remaining seconds and an hh:mm:ss string to
 * the listener, then decrements the count. Starting a new countdown first stops the previous
 * thread. Separate helpers test whether a timestamp falls inside a window that may wrap past its
 * end, and turn a millisecond timestamp into a relative-age string.
 */
package cn.brasazo.customer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.bugly.crashreport.CrashReport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public interface OnTimeChangedListener {
        public void onTimeChanged(int seconds, String time);
    }

    private static TimeUtils mInstance;
    private Context mContext;
    private int seconds = 0;
    private OnTimeChangedListener listener;

    private CountDownThread countDownThread;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After seconds drops below zero, ticks keep arriving but are ignored, and the thread
            // keeps posting until it is stopped.
            if (seconds >= 0 && listener != null) {
                listener.onTimeChanged(seconds, timeFormat());
                seconds--;
            }
        }
    };

    private TimeUtils() {
        countDownThread = new CountDownThread();
    }

    public static TimeUtils getInstance() {
        if (mInstance == null) {
            mInstance = new TimeUtils();
        }
        return mInstance;
    }

    /**
     * With seconds = 3, the listener gets 3, 2, 1 and 0, one per second, and then nothing more.
     */
    public TimeUtils setCountDownSeconds(int seconds, OnTimeChangedListener listener) {
        this.seconds = seconds;
        this.listener = listener;
        // Stopping the old thread before replacing it means only one thread drives the shared
        // counter and listener.
        setStop(true);
        countDownThread = new CountDownThread();
        countDownThread.start();
        return this;
    }

    public void setStop(boolean stop) {
        if (countDownThread != null) {
            countDownThread.setIsStop(stop);
        }
    }

    class CountDownThread extends Thread {

        private boolean isStop = false;

        @Override
        public void run() {
            super.run();
            while (!isStop) {
                mHandler.sendEmptyMessage(1);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    CrashReport.postCatchedException(e);
                }
            }
        }

        public void setIsStop(boolean isStop) {
            this.isStop = isStop;
        }
    }

    /**
     * 将秒数格式化成 hh:mm:ss
     */
    private String timeFormat() {
        int hour, minute, second;
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as "01:02:05".
        hour = seconds / 3600;
        minute = (seconds % 3600) / 60;
        second = (seconds % 3600) % 60;
        return String.format("%1$02d:%2$02d:%3$02d", hour, minute, second);
    }

    /**
     * 返回target是否在start和end之间
     */
    public boolean isBetween(String start, String end, String target) {
        return _isBetween(start, end, target);
    }

    private boolean _isBetween(String start, String end, String target) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            long s = ft.parse(target).getTime();
            long e1 = ft.parse(start).getTime();
            long e2 = ft.parse(end).getTime();

            // When end parses earlier than start, the window wraps, so target matches if it is
            // before end or at or after start. Start is inclusive and end is exclusive, and any
            // parse failure yields false.
            if (e2 < e1) {
                return s < e2 || s >= e1;
            } else {
                return (s >= e1 && s < e2);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            return false;
        }
    }

    public String getTimeString(String timeStr) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
            String now = df.format(new Date());
            String targetTime = df.format(new Date(Long.valueOf(timeStr)));
            // Re-parsing the formatted strings truncates both times to the minute, so the
            // difference is a whole number of minutes.
            Date d1 = df.parse(now);
            Date d2 = df.parse(targetTime);

            long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
            long seconds = diff / 1000;
            long days = seconds / 86400;
            long hours = seconds % 86400 / 3600;
            long minutes = seconds % 3600 / 60;

            // Example: a 90-minute difference gives seconds 5400, hours 1 and days 0, so the
            // result is "1小时前". At 30 days or more, the formatted date is returned instead.
            if (seconds < 60) {
                return "刚刚";
            } else if (seconds >= 60 && hours < 1 && days < 1) {
                return minutes + "分钟前";
            } else if (hours >= 1 && days < 1) {
                return hours + "小时前";
            } else if (days >= 1 && days < 30) {
                return days + "天前";
            } else {
                return df.format(d2).toString();
            }
        } catch (ParseException e) {
            CrashReport.postCatchedException(e);
            return "1970-01-01 00:00";
        }
    }
}
