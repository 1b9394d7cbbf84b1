/*
 * Base screen for the main activities: onCreate inflates the shared layout, wires the drawer
 * toggle to the toolbar and looks up the mini player's views. The mini player reads
 * AppConfig.playQueue, AppConfig.playPos and PlayerService.instance. While a subclass has called
 * playerController.start(), PlayerService's static onStateChange points at setupViews, so each
 * play, pause or stop redraws it. playerController.stop() clears that callback, and only the last
 * screen to call start() holds it.
 */
package com.ralteren.onlinemp3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ralteren.R;
import com.ralteren.item.Song;
import com.ralteren.utils.AppConfig;
import com.ralteren.utils.RecentSongsDatabase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The drawer, the toolbar as action bar, and the sliding panel whose panel is the mini player:
 * the current song, play/pause and the favourite toggle.
 */
public class BaseActivity extends AppCompatActivity {
    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    protected ProgressDialog progressDialog;
    /**
     * Created with the activity, so each screen has its own controller acting on its own views.
     */
    protected PlayerController playerController = new PlayerController();
    private TextView songTitle, songArtist;
    private Button playButton, favouriteButton;
    private RecentSongsDatabase database;

    /** Keeps the mini player in step with PlayerService while started. */
    public class PlayerController {
        public void start() {
            // setupViews runs first so the panel is current before the service can call it back.
            setupViews();
            setupListeners();
        }

        public void stop() {
            // Clearing the static callback keeps the service from updating the views of a screen
            // no longer shown; it clears it unconditionally, even if another screen set it since.
            PlayerService.onStateChange = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Both description strings are the app name; the toggle puts the drawer icon on the
        // toolbar, and syncState matches it to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Opened once per screen and shared by setupViews and the favourite button.
        database = new RecentSongsDatabase(this);
        songTitle = findViewById(R.id.tv_player_title);
        songArtist = findViewById(R.id.tv_player_artist);
        playButton = findViewById(R.id.btn_play);
        favouriteButton = findViewById(R.id.btn_fav);
    }

    private Song currentSong() {
        // Null when the queue is empty or playPos has run past its end, for example playPos 0 with
        // an empty queue before anything has been played.
        return AppConfig.playPos < AppConfig.playQueue.size() ? AppConfig.playQueue.get(AppConfig.playPos) : null;
    }

    /** Shows the current song, whether it plays, and whether it is a favourite. */
    public void setupViews() {
        Song song = currentSong();
        // No service instance means nothing is playing, so the button offers play.
        boolean playing = PlayerService.instance != null && PlayerService.instance.isPlaying();
        playButton.setText(playing ? R.string.pause : R.string.play);
        // Without a song, the title, artist and favourite mark keep whatever they showed before.
        if (song != null) {
            songTitle.setText(song.getTitle());
            songArtist.setText(song.getArtist());
            favouriteButton.setSelected(database.isFavourite(song.getId()));
        }
    }

    /** Binds the mini player's buttons, and the mini player to PlayerService. */
    public void setupListeners() {
        // Static, so the last screen to call this receives the service's state changes.
        PlayerService.onStateChange = this::setupViews;
        playButton.setOnClickListener(v -> {
            if (currentSong() != null) {
                Intent intent = new Intent(this, PlayerService.class);
                // With no running service, the first tap sends ACTION_PLAY, which creates the
                // service and starts the current queue song; once the service exists, taps pause
                // or resume.
                intent.setAction(PlayerService.instance == null ? "action.ACTION_PLAY" : "action.ACTION_TOGGLE");
                startService(intent);
            }
        });
        favouriteButton.setOnClickListener(v -> {
            if (currentSong() != null) {
                // Writes or deletes the favourite row, then setupViews redraws the mark from the
                // database.
                database.toggleFavourite(currentSong());
                setupViews();
            }
        });
    }

    /** Shows song in the mini player as the current song of the source's queue. */
    public void setPlayerSong(Song song, String source) {
        // Only the source and the two labels change; playPos and the queue stay as they are, so
        // the play button still acts on AppConfig's current song.
        AppConfig.queueSource = source;
        songTitle.setText(song.getTitle());
        songArtist.setText(song.getArtist());
    }
}
