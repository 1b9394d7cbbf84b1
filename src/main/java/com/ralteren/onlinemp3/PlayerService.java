/*
 * Background playback of the shared queue through one MediaPlayer. Screens set AppConfig's queue
 * and position, which playQueue does for them, and send an action intent. play resets the player
 * and prepares the song's URL asynchronously, and the prepared listener starts it. Each change
 * runs the static onStateChange so the screen holding it can redraw. instance lets screens ask
 * whether something is playing, and is null while the service isn't running.
 */
package com.ralteren.onlinemp3;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.ralteren.R;
import com.ralteren.item.Album;
import com.ralteren.item.Song;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.EventBusHelper;
import com.ralteren.utils.RecentSongsDatabase;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays AppConfig.playQueue at AppConfig.playPos. ACTION_PLAY starts that song and records it as
 * recent, ACTION_TOGGLE pauses or resumes, ACTION_STOP stops and ends the service.
 */
public class PlayerService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static PlayerService instance;
    /**
     * Set and cleared by BaseActivity's controller; it may be null, which notifyState checks.
     */
    static Runnable onStateChange;
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        player = new MediaPlayer();
        // prepareAsync returns before the song is ready, so playback starts here, and the screen
        // is told again once it really plays.
        player.setOnPreparedListener(mp -> {
            mp.start();
            notifyState();
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or null action matches no branch (valueOf turns null into "null"), so
        // nothing changes.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        if (action.equals("action.ACTION_PLAY")) {
            // playPos must index playQueue here; playQueue() sets both before sending this action.
            play(AppConfig.playQueue.get(AppConfig.playPos));
        } else if (action.equals("action.ACTION_TOGGLE")) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            notifyState();
        } else if (action.equals("action.ACTION_STOP")) {
            // stopSelf leads to onDestroy, which releases the player and clears instance.
            player.stop();
            stopSelf();
        }
        // Not sticky: if the system kills the service, it is not restarted and playback stays
        // stopped.
        return START_NOT_STICKY;
    }

    /** Makes songs the play queue, tagged with its source, and plays the song at position. */
    public static void playQueue(Context context, ArrayList<Song> songs, int position, String source) {
        // clear and addAll keep the same list object, so anyone holding AppConfig.playQueue sees
        // the new contents.
        AppConfig.playQueue.clear();
        AppConfig.playQueue.addAll(songs);
        AppConfig.queueSource = source;
        AppConfig.playPos = position;
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        context.startService(intent);
    }

    private void play(Song song) {
        // reset returns the player to its idle state, so a new source can be set whether or not a
        // song was loaded before.
        player.reset();
        try {
            player.setDataSource(this, Uri.parse(song.getUrl()));
            player.prepareAsync();
        } catch (IOException e) {
            // The song is still recorded and announced below, even when its source could not be
            // set.
            Toast.makeText(this, R.string.err_server, Toast.LENGTH_SHORT).show();
        }
        // Replaces any older row with the same id, which moves the song to the top of the recent
        // list.
        new RecentSongsDatabase(this).addRecent(song);
        // Sticky, so a subscriber that registers later still receives the last song played; the
        // event is an Album built from the song's id and title.
        EventBusHelper.getBus().postSticky(new Album(song.getId(), song.getTitle()));
        notifyState();
    }

    private void notifyState() {
        if (onStateChange != null) {
            onStateChange.run();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onDestroy() {
        player.release();
        instance = null;
        // Runs after instance is cleared, so the mini player redraws with play.
        notifyState();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
