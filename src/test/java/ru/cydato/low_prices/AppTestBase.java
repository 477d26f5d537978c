/*
 * Base for the Robolectric UI tests. It starts EpnServer once per JVM and points JsonEPN at it
 * through the epn.url property before each test. It then launches MainActivity and offers helpers
 * to drive the UI. Answers arrive on OkHttp threads, so tests poll with waitFor, which alternately
 * runs the main looper and sleeps until a condition holds. The row, text and drawer helpers read
 * and tap the views as a user would.
 */
package ru.cydato.low_prices;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import epn.EpnServer;
import ru.cydato.low_prices.activity.MainActivity;
import ru.cydato.low_prices.helpers.OfferHelper;

/** Starts the ePN stand-in once and drives MainActivity as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Static so that it lasts across the fresh instance JUnit creates for each test, keeping the
     * server started only once.
     */
    private static String url;

    @Before
    public void startServer() throws Exception {
        if (url == null) {
            url = EpnServer.start();
        }
        // Set before every test because a test may point the property elsewhere while it runs.
        System.setProperty("epn.url", url);
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume, so the first request has
        // already been sent.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper until the condition holds: answers come on OkHttp's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    protected List<OfferHelper> rows() {
        List<OfferHelper> rows = new ArrayList<>();
        ListView list = list();
        // With no list or no adapter yet the result is empty, so a waitFor on rows keeps waiting
        // instead of failing.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((OfferHelper) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** The row view shown at this position, once the list is laid out. */
    protected View row(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Children are indexed from the first visible row: position 29 with row 25 first visible
        // is child 4, and a row off screen gives null.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    protected String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    protected DrawerLayout drawerLayout() {
        return activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
    }

    /** Opens the drawer and taps its item with this text. */
    protected void clickDrawer(String text) {
        // false opens the drawer without animation, so its items can be found without stepping
        // frames.
        drawerLayout().openDrawer(GravityCompat.START, false);
        // The item views may be bound only after the drawer opens.
        waitFor(() -> find(text) != null);
        find(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(String text) {
        RecyclerView drawer = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        ArrayList<View> found = new ArrayList<>();
        drawer.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The match is the text view inside the item; findContainingItemView climbs to the row so
        // that performClick reaches the item's own click handling.
        return found.isEmpty() ? null : drawer.findContainingItemView(found.get(0));
    }
}
