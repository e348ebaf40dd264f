package com.brinevex.android.cat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Process;

/**
 * Creates new MediaPlayer instance for playing notification tone in background thread.
 */

public class SoundStart implements Runnable, MediaPlayer.OnPreparedListener {
    /**
     * Context used to create the MediaPlayer.
     */
    final Context context;
    /**
     * MediaPlayer instance for playing tone.
     */
    MediaPlayer mPlayerSound;

    /**
     * Creates a new instance of this class with a MediaPlayer.
     *
     * @param playerSound MediaPlayer to play sound. May be null.
     */
    public SoundStart(Context context, MediaPlayer playerSound) {
        mPlayerSound = playerSound;
        this.context = context;
    }

    /**
     * Creates new MediaPlayer instance for the notification tone if none was given.
     */
    @Override
    public void run() {
        // Lowers the priority of whichever thread runs this, not the caller's thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // A player passed in is kept but not started here. create() returns a prepared player, so
        // a newly created one is started at once and released when it completes.
        if (mPlayerSound == null) {
            mPlayerSound = MediaPlayer.create(context, R.raw.notification_decorative);
            mPlayerSound.setOnCompletionListener(MediaPlayer::release);
            onPrepared(mPlayerSound);
        }
    }

    /**
     * Plays MediaPlayer instance as soon as it is loaded.
     *
     * @param mp the prepared MediaPlayer
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as preparation completes.
        mp.start();
    }
}
