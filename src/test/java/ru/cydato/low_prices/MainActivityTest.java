/*
 * UI tests of MainActivity's drawer screens against the local server: the Top sales start screen,
 * Rate the app, Donate, back with an open drawer, the currency setting, favorites and the offer
 * details. Each test launches the activity through AppTestBase, taps drawer items by their text
 * and waits for answers with waitFor.
 */
package ru.cydato.low_prices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.sufficientlysecure.donations.DonationsFragment;

import ru.cydato.low_prices.activity.InfoActivity;
import ru.cydato.low_prices.database.FavoritesDataBase;
import ru.cydato.low_prices.fragment.ListGoodsFragment;
import ru.cydato.low_prices.helpers.OfferHelper;

public class MainActivityTest extends AppTestBase {

    private Fragment shown() {
        // The fragment in the container is the screen being shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsOnTopSalesWithTheBestSellers() {
        launch();
        waitFor(() -> !rows().isEmpty());
        assertEquals("Top sales", title());
        assertEquals("Phone car mount, black", text(0, R.id.name));
        // The price text is the server's price followed by the dollar mark.
        assertEquals("38.21 $", text(0, R.id.price));
    }

    @Test
    public void rateAppOpensTheStoreThenTopSales() {
        launch();
        Fragment before = shown();
        clickDrawer("Rate the app");
        // Rate the app first starts a VIEW intent for the app's store entry, then replaces the
        // screen with Top sales.
        assertEquals("market://details?id=ru.cydato.low_prices",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // A new list fragment replaces the old one rather than the old one staying.
        assertNotSame(before, shown());
        assertTrue(shown() instanceof ListGoodsFragment);
        assertEquals("Top sales", title());
    }

    @Test
    public void rateAppOpensTheWebPageWhenNoStoreHandlesIt() {
        // With activity checking on, starting an intent that nothing resolves fails, so the store
        // intent fails and only the web page registered below can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String page = "https://play.google.com/store/apps/details?id=ru.cydato.low_prices";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        launch();
        // Registered for exactly this page intent, which is what lets the fallback start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        clickDrawer("Rate the app");
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void donateShowsTheDonationsScreen() {
        launch();
        clickDrawer("Donate");
        assertTrue(shown() instanceof DonationsFragment);
        // The donations view sits directly in the main container.
        assertEquals(activity.findViewById(R.id.container), shown().getView().getParent());
        assertEquals("Donate", title());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        launch();
        drawerLayout().openDrawer(GravityCompat.START, false);
        // With the drawer open, back should only close it.
        activity.onBackPressed();
        // Nothing draws frames here: computeScroll steps the closing slide as drawing would.
        waitFor(() -> {
            drawerLayout().computeScroll();
            return !drawerLayout().isDrawerOpen(GravityCompat.START);
        });
        // Not finishing shows that back was consumed by the drawer.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void currencySettingPricesTopSales() {
        launch();
        clickDrawer("Settings");
        activity.findViewById(R.id.rbRub).performClick();
        clickDrawer("Top sales");
        waitFor(() -> !rows().isEmpty());
        assertEquals("3438.9 руб.", text(0, R.id.price));

        clickDrawer("Settings");
        activity.findViewById(R.id.rbUsd).performClick();
        clickDrawer("Top sales");
        waitFor(() -> !rows().isEmpty());
        // Switching back to dollars restores the original price, so the setting takes effect on
        // each new request.
        assertEquals("38.21 $", text(0, R.id.price));
    }

    @Test
    public void favoritesStoreListAndDeleteOffers() {
        launch();
        waitFor(() -> !rows().isEmpty());
        OfferHelper offer = rows().get(0);
        row(0).findViewById(R.id.btFavorite).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // The second tap finds the offer already stored and adds nothing.
        row(0).findViewById(R.id.btFavorite).performClick();
        assertEquals("Already in favorites", ShadowToast.getTextOfLatestToast());

        // The activity is destroyed and launched again, so the favorite must come from the
        // database and not from memory.
        controller.pause().stop().destroy();
        launch();
        clickDrawer("Favorites");
        waitFor(() -> rows().size() == 1);
        assertEquals(offer.getName(), text(0, R.id.name));

        row(0).findViewById(R.id.btFavorite).performClick();
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        // Removing from Favorites also drops the row from the list at once.
        assertTrue(rows().isEmpty());
        FavoritesDataBase dataBase = new FavoritesDataBase(activity);
        // open before the query and close after, as FavoritesDataBase requires.
        dataBase.open();
        assertFalse(dataBase.checkIsDataAlready(offer.getID()));
        dataBase.close();
    }

    @Test
    public void moreOpensTheOfferDetails() {
        launch();
        waitFor(() -> rows().size() > 1);
        OfferHelper offer = rows().get(1);
        row(1).findViewById(R.id.btMore).performClick();
        // More starts an intent for InfoActivity; the test builds that activity from the intent
        // itself because the started activity is only recorded, not run.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // The details arrive asynchronously and are posted to the main looper, so the name is
        // awaited.
        waitFor(() -> offer.getName().equals(text(info, R.id.name)));
        // With the default currency the mark is " $".
        assertEquals(offer.getPrice() + " $", text(info, R.id.price));
        assertEquals(offer.getDescr(), text(info, R.id.descr));
        info.findViewById(R.id.btBuy).performClick();
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Buy opens the offer's own URL.
        assertEquals(offer.getURL(), browser.getDataString());
    }
}
