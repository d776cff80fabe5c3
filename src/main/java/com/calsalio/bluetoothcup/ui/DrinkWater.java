/*
 * Each time the screen resumes and "FriendNotificationFlag" is on, it picks and plays a sound from
 * the "voiceFlag" preference. Type "1" selects a bundled raw resource by id, and any other type
 * plays "<id>.m4a" from a folder in external storage. The single mediaPlayer field holds the
 * current playback; onResume creates it, while onPause, the button and the file-playback
 * completion listener each stop, release and null it, so later checks see null and skip.
 */
package com.calsalio.bluetoothcup.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays a sound chosen by the "voiceFlag" preference when "FriendNotificationFlag" is set; the
 * button stops any playback and closes the screen, as leaving the screen stops it too.
 */
public class DrinkWater extends BaseActivity implements View.OnClickListener{
    private Button bt_indeed;
    private MediaPlayer mediaPlayer;
    private String voiceFlag;
    /**
     * Set only for ids "1" to "6"; any other id leaves the value from an earlier resume, or 0 on
     * the first one.
     */
    private int resId;

    /**
     * Built once when the class loads, from the external storage root plus the app's own folder.
     */
    private static final String SDcard_path = Environment.getExternalStorageDirectory() + "/bluetoothCup/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drink_water);
        bt_indeed = (Button) findViewById(R.id.bt_indeed);
        bt_indeed.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppPreferencesUtils.getBoolean(this,"FriendNotificationFlag")){
            // The stored value must contain a comma; for example "1,3" gives type "1" and id "3",
            // which selects R.raw.liushui, while "2,17" plays 17.m4a from the folder.
            String[] split = AppPreferencesUtils.getString(this, "voiceFlag").split(",");
            String voiceType = split[0];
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
                mediaPlayer = MediaPlayer.create(this, resId);
                mediaPlayer.start();
            } else {
                // The folder must exist before createNewFile below can succeed.
                File file = new File(SDcard_path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String filename = voiceId + ".m4a";
                final File file_play = new File(SDcard_path, filename);
                // A missing file is created empty, so the exists check below passes and any error
                // from setDataSource or prepare only prints a trace.
                if (!file_play.exists()) {
                    try {
                        file_play.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (file_play.exists()) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(file_play.getPath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        //播放完毕监听
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_indeed:
                // Null when the flag was off, playback failed to start, or the file playback
                // already completed.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                finish();
                break;
        }
    }

    // Leaving the screen ends the sound; onResume plays it anew.
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


}
