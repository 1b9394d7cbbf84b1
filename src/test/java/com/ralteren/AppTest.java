/*
 * Serves as the base for the app's Robolectric tests. Before each test it starts a fresh
 * ContentServer, points AppConfig at it, and resets the play, login and search state that screens
 * share through static fields; after each test it stops the servers and opens any request gate
 * left closed. Helpers run the main looper while the app's background requests finish, hand
 * started services to PlayerService by hand, and switch the emulated network. They also send real
 * touch and search events into the views. holdRequests() and firstPageOffline() are used as a pair
 * to control when a paged list's first answer arrives and whether the network is up while it
 * scrolls.
 */
package com.ralteren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteren.onlinemp3.MainActivity;
import com.ralteren.onlinemp3.PlayerService;
import com.ralteren.utils.AppConfig;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Starts the content server stand-in, points the app at it, and drives the app as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ContentServer server;
    private HttpServer tiny;
    /**
     * Static, so the network captured on first use survives across tests and setOnline(true) can
     * always restore it after the shadow was set to null.
     */
    private static NetworkInfo network;
    /**
     * Starts with a count of zero, so the countDown calls in stopServer and firstPageOffline do
     * nothing until holdRequests installs a closed gate.
     */
    private static CountDownLatch held = new CountDownLatch(0);

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start();
        // SERVER_URL and the fields below are static, so without this reset they would carry over
        // from the previous test.
        AppConfig.SERVER_URL = server.url();
        AppConfig.playQueue.clear();
        AppConfig.queueSource = "";
        AppConfig.playPos = 0;
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = null;
        AppConfig.searchQuery = "";
        // Sticky events stay on the default bus between tests unless removed.
        EventBus.getDefault().removeAllStickyEvents();
        // Cleared so runServices builds a new service for this test instead of reusing the
        // previous one.
        PlayerService.instance = null;
        // Every media source is reported as 60000 ms long with no preparation delay, so the player
        // can prepare any URL, including file and content URIs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        if (tiny != null) tiny.stop(0);
        // Opens a gate a test left closed, so the serial executor is not blocked in later tests.
        held.countDown();
    }

    /** A server of the test's own that gives every request the same answer; returns its url. */
    protected String tinyServer(String answer) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        tiny = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tiny.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, which can differ from its
            // character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tiny.start();
        // The context is the root, so any path is answered, including this /api one.
        return "http://127.0.0.1:" + tiny.getAddress().getPort() + "/api";
    }

    protected String refusingServer() throws Exception {
        // Status 1 with code -1 carries the message that pages are expected to show in their
        // alert.
        return tinyServer("{\"status\":\"1\",\"code\":\"-1\",\"msg\":\"Not authorised\"}");
    }

    protected static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds (the app's requests run on other threads). */
    protected static void await(BooleanSupplier condition) {
        // Ten seconds of real wall time, not the looper's virtual time.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // SystemClock.sleep moves Robolectric's clock forward so delayed main-thread tasks
            // come due, while Thread.sleep gives the request threads real time to run; both are
            // needed.
            SystemClock.sleep(5);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible. The controller is
        // then dropped, so the test never destroys the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The fragment shown in the main container (the top of the back stack). */
    protected static Fragment top(MainActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Later fragments in the list override earlier ones, so with several visible the last
            // is returned; with none visible the result is null.
            if (f.isVisible()) shown = f;
        }
        return shown;
    }

    /** Hands the intents the app started to PlayerService, as the system would. */
    protected static void runServices() {
        Intent intent;
        while ((intent = nextService()) != null) {
            // The service is created once, then receives every queued intent, with the looper
            // drained after each so its posted work runs before the next intent.
            if (PlayerService.instance == null) {
                Robolectric.buildService(PlayerService.class).create();
            }
            // Every intent is passed with flags 0 and start id 1.
            PlayerService.instance.onStartCommand(intent, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Takes the network away, or gives it back. */
    protected static void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (network == null) {
            // Captured on the first call, which runs while the network is still up.
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** Submits query in the search box of the screen shown. */
    protected static void search(MainActivity activity, String query) {
        // Draining afterwards lets the submit's posted work run before the caller looks at the
        // screen.
        search(activity, query, 1);
        idle();
    }

    /** Submits query times times in a row, before any answer can come in. */
    protected static void search(MainActivity activity, String query, int times) {
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // setQuery with submit true fires the box's submit listener on every pass, so the app sees
        // times separate searches.
        for (int i = 0; i < times; i++) {
            ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
        }
    }

    /** Makes the app's requests, which run one at a time, wait for firstPageOffline. */
    protected static void holdRequests() {
        // The new latch is also kept in held, so firstPageOffline or stopServer can open it.
        CountDownLatch gate = held = new CountDownLatch(1);
        // A task that blocks on the latch occupies AsyncTask's serial executor, so every task
        // queued there later waits behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Lets the first page of list come in and scrolls to its end while offline; then goes online. */
    protected static void firstPageOffline(RecyclerView list) {
        setOnline(false);
        held.countDown();
        await(() -> list.getAdapter() != null);
        // Virtual time passes for any delayed main-thread work that the first page started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A large scroll reaches the end of the list, so any next-page load begins while no
        // network is reported.
        list.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        setOnline(true);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** Scrolls list down until condition holds. */
    protected static void scrollUntil(RecyclerView list, BooleanSupplier condition) {
        await(() -> {
            // Scrolling up one pixel and then far down gives a fresh scroll each round, even when
            // the list already sits at its end.
            list.scrollBy(0, -1);
            list.scrollBy(0, 10000);
            // A null adapter means the first answer has not arrived yet.
            return list.getAdapter() != null && condition.getAsBoolean();
        });
    }

    /** Taps the row at position as a finger would. */
    protected static void tap(RecyclerView list, int position) {
        // A row has a view holder only once it is laid out, which the await waits for.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch point is the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the same point form a single tap for the list's gesture
        // detectors, such as the one in RecyclerItemClickListener.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
