/*
 * UI tests of the goods list against the local server: category lists, search, paging on scroll
 * and the filter dialog. Each test drives MainActivity through the drawer and toolbar, then waits
 * with waitFor or settle because answers arrive on OkHttp threads. The expected counts, such as 5
 * watches and 30 rows a page, come from the data the server returns.
 */
package ru.cydato.low_prices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import ru.cydato.low_prices.dialog.FilterDialog;
import ru.cydato.low_prices.helpers.OfferHelper;

public class ListGoodsFragmentTest extends AppTestBase {

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Leaves the chosen category on screen with its first rows loaded and its name as the toolbar
     * title.
     */
    private void openCategory(String title) {
        launch();
        clickDrawer("Categories");
        clickDrawer(title);
        waitFor(() -> !rows().isEmpty());
        assertEquals(title, title());
    }

    /** Lets answers to requests already sent arrive. */
    private static void settle() throws InterruptedException {
        // About 500 ms of real sleep interleaved with looper runs, for moments when there is no
        // condition to wait for.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static boolean allNamed(List<OfferHelper> rows, String word) {
        // Lower-casing the name lets the word "watch" match a name such as "Watch".
        return rows.stream().allMatch(o -> o.getName().toLowerCase().contains(word));
    }

    private static double price(OfferHelper offer) {
        return Double.parseDouble(offer.getPrice());
    }

    @Test
    public void categoryListsItsOffers() {
        openCategory("Watches");
        assertEquals(5, rows().size());
        assertTrue(allNamed(rows(), "watch"));
    }

    @Test
    public void searchListsMatchingOffersAndAllWhenCleared() throws Exception {
        launch();
        clickDrawer("Search");
        // Search opens with the first 30-row page of unfiltered offers and its search field
        // already expanded.
        waitFor(() -> rows().size() == 30);
        assertTrue(menuItem(R.id.action_search).isActionViewExpanded());
        SearchView searchView = (SearchView) menuItem(R.id.action_search).getActionView();

        // Typing reloads the list; the same text then submitted asks for it from the first page.
        searchView.setQuery("Watch", false);
        // Only a pause here, since the result of the typed text is not what this step checks.
        settle();
        // Selecting row 29, the last of a 30-row page, makes the list ask for the next page.
        list().setSelection(29);
        waitFor(() -> rows().size() == 45);
        searchView.setQuery("Watch", true);
        // Submitting restarts from the first page, and only 5 offers match.
        waitFor(() -> rows().size() == 5);
        assertTrue(allNamed(rows(), "watch"));

        searchView.setQuery("", false);
        // An empty query returns to the unfiltered first page.
        waitFor(() -> rows().size() == 30);
        assertFalse(allNamed(rows(), "watch"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        openCategory("Phone accessories");
        assertEquals(30, rows().size());

        // A page that fails to load is asked for again at the next scroll.
        String url = System.getProperty("epn.url");
        // Port 0 takes a free port, and the try closes the socket, so the URL points at a port
        // where nothing listens and the next page request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Swaps only the digits between the colon and the first slash, keeping the rest of the
            // URL.
            System.setProperty("epn.url", url.replaceFirst(":\\d+/", ":" + closed.getLocalPort() + "/"));
        }
        list().setSelection(29);
        shadowOf(Looper.getMainLooper()).idle();
        // The loading dialog closing shows that the failure has been handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Restored so that the retry reaches the server again.
        System.setProperty("epn.url", url);

        list().setSelection(29);
        // The retried page adds 5 rows to the 30 already shown.
        waitFor(() -> rows().size() == 35);
        assertTrue(allNamed(rows(), "phone"));
    }

    @Test
    public void filterBoundsAndSortsTheList() throws Exception {
        launch();
        // The start screen, Top sales, keeps the filter action hidden.
        assertFalse(menuItem(R.id.action_filter).isVisible());

        openCategory("Phone accessories");
        Dialog dialog = filter();
        ((EditText) dialog.findViewById(R.id.etMin)).setText("10");
        ((EditText) dialog.findViewById(R.id.etMax)).setText("20");
        dialog.findViewById(R.id.rbDesc).performClick();
        dialog.findViewById(R.id.btApply).performClick();
        waitFor(() -> rows().size() == 5);
        List<OfferHelper> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            assertTrue(price(rows.get(i)) >= 10 && price(rows.get(i)) <= 20);
            // Each price is no higher than the one before it, which is the descending order picked
            // with rbDesc.
            assertTrue(i == 0 || price(rows.get(i - 1)) >= price(rows.get(i)));
        }

        // Opened again it shows the last choices; an empty min is no lower bound.
        dialog = filter();
        EditText min = dialog.findViewById(R.id.etMin);
        assertEquals("10", min.getText().toString());
        min.setText("");
        dialog.findViewById(R.id.btApply).performClick();
        waitFor(() -> rows().size() > 5);
        assertTrue(price(rows().get(0)) <= 20);
        // A last price under 10 shows the lower bound is gone while the first price still respects
        // the max of 20.
        assertTrue(price(rows().get(rows().size() - 1)) < 10);
    }

    private Dialog filter() {
        assertTrue(menuItem(R.id.action_filter).isVisible());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_filter, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by the class-name tag it is shown under.
        return ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FilterDialog.class.getName())).getDialog();
    }
}
