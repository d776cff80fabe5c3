/*
 * Plays an alarm sound when a broadcast arrives whose action names today's weekday. onReceive
 * reads the current day in GMT+8, turns it into a lowercase English day name, and compares it with
 * the intent action. The stored "voiceFlag" preference picks the sound. Type "1" selects one of
 * six bundled raw resources. Any other type plays a recorded .m4a file, named by the voice id,
 * from a folder on external storage.
 */
package com.calsalio.bluetoothcup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 接收闹铃广播
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Folder for recorded voices; each recording is named "<voiceId>.m4a".
     */
    private static final String SDcard_path = Environment.getExternalStorageDirectory() + "/bluetoothCup/";
    private MediaPlayer mediaPlayer;
    /**
     * Keeps its value across calls on the same receiver instance, so a voice id outside 1–6 leaves
     * whatever was there before (0 on a fresh instance).
     */
    private int resId;
    /**
     * Static and overwritten on every onReceive: it first holds the Calendar digit, then the day
     * name.
     */
    private static String mWeekday;

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar c = Calendar.getInstance();
        // The day is computed in GMT+8 whatever the device zone; DAY_OF_WEEK gives 1 for Sunday
        // through 7 for Saturday, so a Wednesday yields "3".
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        mWeekday = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        // Stored as "<voiceType>,<voiceId>"
        String[] split = AppPreferencesUtils.getString(context, "voiceFlag").split(",");
        String voiceType = split[0];
        // Index 1 is read unconditionally, so a stored value with no comma throws here.
        String voiceId = split[1];
        if (voiceType.equals("1")) {
            if (voiceId.equals("1")) {
                resId = R.raw.jijiao;
            } else if (voiceId.equals("2")) {
                resId = R.raw.apple;
            } else if (voiceId.equals("3")) {
                resId = R.raw.liushui;
            } else if (voiceId.equals("4")) {
                resId = R.raw.quanshui;
            } else if (voiceId.equals("5")) {
                resId = R.raw.sangeheshang;
            } else if (voiceId.equals("6")) {
                resId = R.raw.shuideyinxiao;
            }
            // Turns the digit into the lowercase name used as the broadcast action; for example,
            // "3" becomes "wednesday".
            if ("1".equals(mWeekday)) {
                mWeekday = "sunday";
            } else if ("2".equals(mWeekday)) {
                mWeekday = "monday";
            } else if ("3".equals(mWeekday)) {
                mWeekday = "tuesday";
            } else if ("4".equals(mWeekday)) {
                mWeekday = "wednesday";
            } else if ("5".equals(mWeekday)) {
                mWeekday = "thursday";
            } else if ("6".equals(mWeekday)) {
                mWeekday = "friday";
            } else if ("7".equals(mWeekday)) {
                mWeekday = "saturday";
            }
            // Only the broadcast for today's day plays a sound; broadcasts for other days do
            // nothing.
            if (intent.getAction().equals(mWeekday)) {
                // MediaPlayer.create returns an already prepared player, so start can follow
                // directly.
                mediaPlayer = MediaPlayer.create(context, resId);
                mediaPlayer.start();
            }

        } else {
            if ("1".equals(mWeekday)) {
                mWeekday = "sunday";
            } else if ("2".equals(mWeekday)) {
                mWeekday = "monday";
            } else if ("3".equals(mWeekday)) {
                mWeekday = "tuesday";
            } else if ("4".equals(mWeekday)) {
                mWeekday = "wednesday";
            } else if ("5".equals(mWeekday)) {
                mWeekday = "thursday";
            } else if ("6".equals(mWeekday)) {
                mWeekday = "friday";
            } else if ("7".equals(mWeekday)) {
                mWeekday = "saturday";
            }
            if (intent.getAction().equals(mWeekday)) {
                File file = new File(SDcard_path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String name = voiceId + ".m4a";
                File voiceFile = new File(SDcard_path, name);
                // A missing recording is created as an empty file, so the exists check below
                // passes; if prepare then fails, the IOException is caught and printed.
                if (!voiceFile.exists()) {
                    try {
                        voiceFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (voiceFile.exists()) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(voiceFile.getPath());
                        // prepare blocks until the data source is ready, and start is only valid
                        // after it.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Stops and releases the player held in the field after one full
                                // play, freeing its native resources.
                                AlarmReceiver.this.mediaPlayer.stop();
                                AlarmReceiver.this.mediaPlayer.release();
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
