/*
 * Static fields shared by every screen and by PlayerService. They last only as long as the
 * process, so DataLoader restores the login part, and the play queue starts empty.
 */
package com.ralteren.utils;

import com.ralteren.item.Song;
import com.ralteren.item.UserInfo;

import java.util.ArrayList;

/** The app's shared state, and the one setting that points it at its content server. */
public class AppConfig {
    public static String SERVER_URL = "http://localhost:8080/api";

    public static boolean useLoginMenu = true;
    public static boolean isLoggedIn = false;
    public static UserInfo currentUser;
    public static boolean isMainVisible = false;
    public static String searchQuery = "";

    /**
     * One list for the whole app; PlayerService.playQueue refills it in place.
     */
    public static ArrayList<Song> playQueue = new ArrayList<>();
    public static String queueSource = "";
    public static boolean isNewQueue = false;
    /**
     * Index into playQueue of the current song.
     */
    public static int playPos = 0;
    public static boolean isPlayed = false;
    /**
     * Set to false when a device song is played.
     */
    public static boolean isOnline = true;
}
