package com.brinevex.android.cat_ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Process;

public class SoundStart implements Runnable, MediaPlayer.OnPreparedListener {

    final Context context;
    MediaPlayer mPlayerSound;

    //==============================================================================================
    @SuppressWarnings("unused")
    public SoundStart(Context context, MediaPlayer player) {

        this.mPlayerSound = player;
        this.context = context;
    }

    //==============================================================================================
    @Override
    public void run() {

        // Lowers the priority of the calling thread, so run this on its own thread rather than the
        // main one.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A player passed to the constructor is kept and not started here. create() returns a
        // prepared player, so one created here is started at once and released when it completes.
        if (mPlayerSound == null) {

            mPlayerSound = MediaPlayer.create(context, R.raw.notification_decorative);

            mPlayerSound.setOnCompletionListener(MediaPlayer::release);
            onPrepared(mPlayerSound);
        }
    }

    //==============================================================================================
    @Override
    public void onPrepared(MediaPlayer mp) {

        mp.start();
    }
}
