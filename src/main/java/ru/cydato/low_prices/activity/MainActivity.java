/*
 * Sets up the main screen: a toolbar, a navigation drawer and a container whose content is swapped
 * when a drawer item is clicked. Drawer items are told apart by numeric identifiers. Fixed entries
 * use 0–6, and category sub items fetched over the network get 11 and up, which map back to
 * indexes in cateInfo. The click listener is registered before any items are added, and the final
 * setSelection(2L, true) fires it, so top sales loads at start. Analytics sessions follow
 * onStart/onStop, billing results are forwarded to the donations fragment, and Back closes an open
 * drawer first.
 */
package ru.cydato.low_prices.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.donations.DonationsFragment;

import ru.cydato.low_prices.JSON.JsonEPN;
import ru.cydato.low_prices.R;
import ru.cydato.low_prices.common.Requisites;
import ru.cydato.low_prices.fragment.ListGoodsFragment;
import ru.cydato.low_prices.fragment.SettingsFragment;
import ru.cydato.low_prices.helpers.CateHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Read by the click listener, the back handler and the category callback, so it must be built
     * before any of them can run.
     */
    private Drawer drawer;
    private JsonEPN jsonEPN;
    private Handler handler;
    private FragmentManager fragmentManager;
    /**
     * Replaced wholesale when the category response is parsed; a category item's index here is its
     * drawer identifier minus 11.
     */
    private ArrayList<CateHelper> cateInfo;
    private ListFragment lFragment;
    /**
     * Created before the category request is sent, so the callback can attach sub items to the
     * same object already in the drawer.
     */
    private ExpandableDrawerItem exItem;
    private DonationsFragment donationsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Analytics is set up once here; sessions are then opened and closed in onStart/onStop.
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        cateInfo = new ArrayList<>();
        // Bound to the main looper so network callbacks can hand drawer updates back to the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        jsonEPN = new JsonEPN();

        // DrawerBuilder;
        drawer = new DrawerBuilder().withActivity(this).withToolbar(toolbar)

                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Прячем клавиатуру;
                        InputMethodManager inputMethodManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        // No view may hold focus, in which case there is no window token and
                        // nothing to hide.
                        View focus = MainActivity.this.getCurrentFocus();
                        if (focus != null) {
                            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                })

                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Fetched again on every click and then reused by whichever branch runs.
                        fragmentManager = getSupportFragmentManager();

                        // Only identifiers 0, 1, 2, 4, 5 and 6 have cases here; category sub items
                        // (11 and up) fall through to the check after the switch.
                        switch ((int) drawerItem.getIdentifier()) {
                            case 0:
                                // The second argument is the list mode. GoodsAdapter checks
                                // FLAG_FAVORITE to delete instead of add.
                                lFragment = ListGoodsFragment.newInstance(getResources().getString(R.string.drawer_search),
                                        ListGoodsFragment.FLAG_SEARCH, null);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, lFragment)
                                        .commit();
                                drawer.closeDrawer();
                                break;
                            case 1:
                                lFragment = ListGoodsFragment.newInstance(getResources().getString(R.string.drawer_favorites),
                                        ListGoodsFragment.FLAG_FAVORITE, null);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, lFragment)
                                        .commit();
                                drawer.closeDrawer();
                                break;
                            case 2:
                                lFragment = ListGoodsFragment.newInstance(getResources().getString(R.string.drawer_top_sales),
                                        ListGoodsFragment.FLAG_TOPS, null);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, lFragment)
                                        .commit();
                                drawer.closeDrawer();
                                break;
                            // Settings is not a goods list, so lFragment is left as it was.
                            case 4:
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, new SettingsFragment())
                                        .commit();
                                drawer.closeDrawer();
                                break;
                            case 5:
                                rateApp();
                                // Firing the listener again puts top sales back in the container
                                // and the highlight, instead of leaving the rate entry selected.
                                drawer.setSelection(2L, true);
                                drawer.closeDrawer();
                                break;
                            case 6:
                                // The tag "donationsFragment" given below must match the lookup in
                                // onActivityResult, or billing results won't reach this fragment.
                                donationsFragment = DonationsFragment.newInstance(false, true,
                                        Requisites.getGooglePubkey(), Requisites.getGoogleCatalog(),
                                        getResources().getStringArray(R.array.donation_google_catalog_values),
                                        false, null, null, null, false, null, null,
                                        false, null);
                                toolbar.setTitle("Donate");
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, donationsFragment, "donationsFragment")
                                        .commit();
                                drawer.closeDrawer();
                                break;


                        }

                        if (drawerItem.getIdentifier() > 10) {
                            // Sub item identifiers start at 11, so 11 maps to index 0; clicking
                            // the third category (13) opens cateInfo.get(2) with its name and ID.
                            int num = (int) drawerItem.getIdentifier() - 11;
                            lFragment = ListGoodsFragment.newInstance(cateInfo.get(num).getName(),
                                    ListGoodsFragment.FLAG_CATEGORIES, cateInfo.get(num).getID());
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, lFragment)
                                    .commit();
                            drawer.closeDrawer();
                        }

                        // Returning true marks the click as consumed, which is why each branch
                        // closes the drawer itself.
                        return true;
                    }
                })
                .build();


        // Первоначальное наполнение Drawer;
        drawer.addItem(new PrimaryDrawerItem()
                .withName(getResources().getString(R.string.drawer_search)).withIdentifier(0)
                .withIcon(MaterialDesignIconic.Icon.gmi_search));

        drawer.addItem(new PrimaryDrawerItem()
                .withName(getResources().getString(R.string.drawer_top_sales)).withIdentifier(2)
                .withIcon(MaterialDesignIconic.Icon.gmi_shopping_basket));

        drawer.addItem(new PrimaryDrawerItem()
                .withName(getResources().getString(R.string.drawer_favorites)).withIdentifier(1)
                .withIcon(MaterialDesignIconic.Icon.gmi_star_outline));


        exItem = new ExpandableDrawerItem()
                .withName(getResources().getString(R.string.drawer_categories)).withIdentifier(3)
                .withIcon(MaterialDesignIconic.Icon.gmi_format_list_bulleted)
                .withSelectable(false);
        // Json;
        jsonEPN.jsonPostRequestCate(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.v("Json", "Error");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Runs on the HTTP client's worker thread; the whole body is read into one string
                // before parsing.
                cateInfo = jsonEPN.jsonParseCate(response.body().string());

                // Drawer items are UI state, so building and attaching them is posted to the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<IDrawerItem> subItems = new ArrayList<>();
                        // Incremented before each use, so the first category gets 11 and the n-th
                        // gets 10 + n, matching the minus 11 in the click handler.
                        long count = 10;
                        for (CateHelper ch : cateInfo) {
                            count++;
                            subItems.add(new SecondaryDrawerItem().withName(ch.getName())
                                    .withIdentifier(count).withLevel(2));
                        }

                        exItem.withSubItems(subItems);

                    }
                });
            }
        });

        // Добавление subItems;
        drawer.addItem(exItem);

        drawer.addItem(new DividerDrawerItem());


        drawer.addItem(new PrimaryDrawerItem()
                .withName(getResources().getString(R.string.settings)).withIdentifier(4)
                .withIcon(MaterialDesignIconic.Icon.gmi_settings));

        drawer.addItem(new PrimaryDrawerItem()
                .withName(getResources().getString(R.string.drawer_rate_app)).withIdentifier(5)
                .withIcon(MaterialDesignIconic.Icon.gmi_google_play));

        drawer.addItem(new PrimaryDrawerItem()
                .withName(getResources().getString(R.string.donate)).withIdentifier(6)
                .withIcon(MaterialDesignIconic.Icon.gmi_money));


        // Установка "Топ продаж" как дефолтная категория;
        drawer.setSelection(2L, true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The billing flow started by the donations fragment returns its result through the
        // activity; it is forwarded only if that fragment is currently attached.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("donationsFragment");
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // Applies the slide animation each time the activity returns to the foreground.
        super.onResume();
        // Анимация при разворачивании;
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period is one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    private void rateApp() {
        // Tries the store app first through the market scheme, using this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // If no app handles the market scheme, the same listing opens in a browser instead.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=ru.cydato.low_prices")));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    @Override
    public void onBackPressed() {
        // Если Drawer открыт - закрываем его на back а не закрываем activity;
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else super.onBackPressed();
    }

}
