/*
 * Shows a list of offers in one of four modes chosen by the flag argument: top goods, a category,
 * a search, or stored favorites. In onActivityCreated the mode picks the source. Network modes use
 * JsonEPN requests with OkHttp callbacks, and favorites read the liked_tab table through
 * FavoritesDataBase. Parsed offers reach GoodsAdapter on the main thread through a Handler. For
 * non-favorite lists a scroll listener loads further pages. The search box and the FilterDialog
 * result both start again from offset zero and replace the rows. Query, bounds and sort are static
 * fields, so every instance shares them.
 */
package ru.cydato.low_prices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import ru.cydato.low_prices.JSON.JsonEPN;
import ru.cydato.low_prices.R;
import ru.cydato.low_prices.adapter.GoodsAdapter;
import ru.cydato.low_prices.database.FavoritesDataBase;
import ru.cydato.low_prices.dialog.FilterDialog;
import ru.cydato.low_prices.helpers.OfferHelper;
import ru.cydato.low_prices.preferences.PreferenceHelper;

public class ListGoodsFragment extends ListFragment {
    // the fragment initialization parameters
    private static final String ARG_TITLE = "param1";
    private static final String ARG_FLAG = "param2";
    private static final String ARG_CATE_ID = "param3";

    // Values categories
    public static final int FLAG_TOPS = 0;
    public static final int FLAG_CATEGORIES = 1;
    public static final int FLAG_SEARCH = 2;
    public static final int FLAG_FAVORITE = 3;

    /**
     * Static, so every instance shares it: the last instance whose onCreate or onActivityCreated
     * ran decides the mode, and onCreateOptionsMenu and GoodsAdapter read that shared value.
     */
    public static int FLAG;

    // Title Action Bar
    private String TITLE;

    // Category ID
    private String CATE_ID;

    /**
     * Rows given to the adapter when it is built; favorites fill it from the database, and tops
     * mode replaces it with the parsed response.
     */
    private ArrayList<OfferHelper> offerInfo;

    /**
     * Builds search and top-goods requests, sends them, and parses response bodies into
     * OfferHelper lists.
     */
    private JsonEPN jsonEPN;
    /**
     * Holds the last request built; each new load overwrites it before execute.
     */
    private Request request;
    private GoodsAdapter goodsAdapter;
    /**
     * Bound to the main looper so network callbacks can change the list, adapter, dialog, offset
     * and flagItemLoad on the UI thread.
     */
    private Handler handler;
    private Context context;
    /**
     * Created in each onCreate and shown with this fragment as target, so its result returns to
     * onActivityResult under REQUEST_CODE.
     */
    private DialogFragment filterDialog;

    /**
     * Filter and sort values sent with every search and paging request; onCreate resets them to no
     * bounds, sorted by price ascending, and onActivityResult replaces them.
     */
    private static String min;
    private static String max;
    private static String orderBy;
    private static String orderDir;

    /**
     * Shown only while a further page is loading, and cancelled when that page arrives or fails.
     */
    private ProgressDialog progressDialog;

    // Search
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Search text sent with requests; it is null when no search is set, including after the box is
     * emptied.
     */
    private static String queryText;
    /**
     * Identifies the filter dialog's result in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Start index of the last requested page, in steps of JsonEPN.PAGE_SIZE; it goes back to 0
     * whenever the rows are replaced.
     */
    private int offset;
    /**
     * Only the category and search cases clear this, so it stays true for tops and favorites;
     * while true, the menu hides search and filter, and the filter item only shows a toast.
     */
    private boolean inTops = true;
    /**
     * Set true only for favorites; while it is false, onActivityCreated installs the paging scroll
     * listener.
     */
    private boolean inLiked = true;
    /**
     * True while a page request is in flight, or after an empty page, so onScroll sends no further
     * request.
     */
    private boolean flagItemLoad = false;

    /**
     * Cached in onViewCreated so that posted runnables can set adapters and scroll listeners on
     * it.
     */
    private ListView list;

    public ListGoodsFragment() {
        // Required empty public constructor
    }

    /**
     * flag is one of the FLAG_ values, and cateId the category id sent with search requests.
     */
    public static ListGoodsFragment newInstance(String title, int flag, String cateId) {
        // The arguments Bundle is kept when the fragment is recreated, so the mode, title and
        // category are read from it and not from fields.
        ListGoodsFragment fragment = new ListGoodsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_FLAG, flag);
        args.putString(ARG_CATE_ID, cateId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments TITLE and CATE_ID stay null, and FLAG keeps whatever value the last
        // instance stored.
        if (getArguments() != null) {
            TITLE = getArguments().getString(ARG_TITLE);
            FLAG  = getArguments().getInt(ARG_FLAG);
            CATE_ID = getArguments().getString(ARG_CATE_ID);
        }

        // Показать Options-Menu
        setHasOptionsMenu(true);

        // Изменить заголовок ActionBar в активити
        getActivity().setTitle(TITLE);

        // Kept so that runnables posted from callbacks can build adapters and toasts.
        context = getActivity();

        jsonEPN = new JsonEPN();
        offerInfo = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        filterDialog = new FilterDialog();

        // Resets the shared filter, sort and query so a new list starts unfiltered, sorted by
        // price ascending, at offset 0.
        min = null;
        max = null;
        offset = 0;
        queryText = null;
        orderBy = "price";
        orderDir = "asc";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ListFragment's getListView, called in onViewCreated, needs this layout to hold a
        // ListView with the id android.R.id.list.
        return inflater.inflate(R.layout.list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = getListView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view can be rebuilt after another list has set the shared mode, so this list's own
        // mode is set again before it is read.
        if (getArguments() != null) {
            FLAG = getArguments().getInt(ARG_FLAG);
        }

        // An empty adapter is set at once, so the list works before any response. The category and
        // search cases add into this adapter; tops and favorites replace it.
        goodsAdapter = new GoodsAdapter(context, offerInfo, GoodsAdapter.FLAG_NORMAL_MODE);
        list.setAdapter(goodsAdapter);

        request = null;

        // Чистка параметров поиска
        PreferenceHelper.cleanEditor(getActivity());


        // An unknown flag matches no case, so the list stays empty, and because inLiked keeps its
        // default true, no paging listener is installed.
        switch (FLAG) {
            // Список популурных продуктов
            case FLAG_TOPS: {
                // inTops keeps its default true here, which hides search and filter in the menu.
                inLiked = false;
                jsonEPN.jsonPostRequestTopGoods(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        showLoadError();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Parsed and assigned on the callback's thread; only the adapter swap
                        // below is posted to the main thread.
                        offerInfo = jsonEPN.jsonParseOfferGetArray(response.body().string());

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                goodsAdapter = new GoodsAdapter(context, offerInfo, GoodsAdapter.FLAG_NORMAL_MODE);
                                list.setAdapter(goodsAdapter);

                                // This runs on the main thread after onActivityCreated and
                                // replaces the paging listener set below with one that does
                                // nothing, so the tops list never loads more pages.
                                list.setOnScrollListener(new AbsListView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                                    }

                                    @Override
                                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                    }
                                });
                            }
                        });
                    }
                });
                break;
            }
            // Список про категориям
            case FLAG_CATEGORIES: {
                inLiked = false;
                inTops = false;

                // First page of the category: offset is still 0 here, and the shared query, bounds
                // and sort are sent with it.
                request = jsonEPN.jsonPostRequestSearchGoods(CATE_ID, String.valueOf(offset), queryText, min, max, orderBy, orderDir);

                jsonEPN.execute(request, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        showLoadError();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The body can only be read once
                        String body = response.body().string();
                        // Final so that the posted runnable can capture it.
                        final ArrayList<OfferHelper> offers = jsonEPN.jsonParseOfferGetArray(body);

                        Log.v("Json", body);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("Json", "Offset: " + offset);
                                // Appended to the empty adapter set above, so this first page
                                // becomes the list.
                                goodsAdapter.addItems(offers);
                            }
                        });
                    }
                });
                break;
            }
            // Запускается, когда вошли в избранное
            case FLAG_FAVORITE: {
                // Favorites show only stored rows, so offerInfo is cleared before reading the
                // table, and the adapter is built with FLAG_FAVORITE_STATE.
                inLiked = true;
                offerInfo.clear();
                FavoritesDataBase dataBase = new FavoritesDataBase(getActivity());
                String[] queryData = {"offer_id", "offer_name", "offer_price", "offer_currcy",
                        "offer_pid", "offer_descr", "offer_picture", "offer_comm_rate", "offer_url"};

                // Opened before the query and closed only after the cursor has been read and
                // closed.
                dataBase.open();
                // No selection, grouping or ORDER BY is given, so every liked row is returned.
                Cursor cursor = dataBase.getDataBase().query("liked_tab", queryData, null, null, null, null, null);

                while (cursor.moveToNext()) {
                    // Each value is read by looking up its column name, so the order of queryData
                    // does not matter.
                    String id       = cursor.getString(cursor.getColumnIndex("offer_id"));
                    String name     = cursor.getString(cursor.getColumnIndex("offer_name"));
                    String price    = cursor.getString(cursor.getColumnIndex("offer_price"));
                    String currcy   = cursor.getString(cursor.getColumnIndex("offer_currcy"));
                    String pid      = cursor.getString(cursor.getColumnIndex("offer_pid"));
                    String descr    = cursor.getString(cursor.getColumnIndex("offer_descr"));
                    String picture  = cursor.getString(cursor.getColumnIndex("offer_picture"));
                    String commRate = cursor.getString(cursor.getColumnIndex("offer_comm_rate"));
                    String url      = cursor.getString(cursor.getColumnIndex("offer_url"));

                    offerInfo.add(new OfferHelper(0, id, name, price, currcy, pid, descr, picture,
                            null, commRate, url));
                }
                cursor.close();

                goodsAdapter = new GoodsAdapter(getActivity(), offerInfo, GoodsAdapter.FLAG_FAVORITE_STATE);
                list.setAdapter(goodsAdapter);
                dataBase.close();
                break;
            }
            // Поиск
            case FLAG_SEARCH: {
                inLiked = false;
                inTops = false;

                // Same first-page request as the category case, sent at offset 0 with the shared
                // query, bounds and sort.
                request = jsonEPN.jsonPostRequestSearchGoods(CATE_ID, String.valueOf(offset), queryText, min, max, orderBy, orderDir);

                jsonEPN.execute(request, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        showLoadError();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String body = response.body().string();
                        final ArrayList<OfferHelper> offers = jsonEPN.jsonParseOfferGetArray(body);

                        Log.v("Json", body);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("Json", "Offset: " + offset);
                                goodsAdapter.addItems(offers);
                            }
                        });
                    }
                });
                break;
            }
        }

        /**
         *  Если не избранное, то включить ScrollListener
         */
        if (!inLiked) {
            // Installed for the tops, category and search lists. Each page uses the search request
            // with CATE_ID, so paging follows the current query, bounds and sort.
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last row is visible. totalItemCount != 0 keeps an empty list
                    // from paging, and flagItemLoad lets only one page request be in flight; it is
                    // cleared after a response has been added or the request has failed.
                    if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (totalItemCount != 0) && !flagItemLoad) {
                        progressDialog.show();
                        flagItemLoad = true;
                        // Raised before the request is built, so the request names the next page.
                        // With PAGE_SIZE p, the first end-of-list scroll asks from offset p and
                        // the next from 2p.
                        offset += JsonEPN.PAGE_SIZE;

                        request = jsonEPN.jsonPostRequestSearchGoods(CATE_ID, String.valueOf(offset), queryText, min, max, orderBy, orderDir);

                        jsonEPN.execute(request, new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                showLoadError();
                                // The page is asked for again at the next end-of-list scroll.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted, as in onScroll, so offset, the flag and the
                                        // dialog change only on the main thread. It undoes the
                                        // raise made before the request.
                                        offset -= JsonEPN.PAGE_SIZE;
                                        flagItemLoad = false;
                                        progressDialog.cancel();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                final ArrayList<OfferHelper> offers = jsonEPN.jsonParseOfferGetArray(response.body().string());

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.v("Json", "Offset: " + offset);
                                        Log.v("Json", "orderBy: " + orderBy);
                                        Log.v("Json", "orderDir: " + orderDir);
                                        goodsAdapter.addItems(offers);
                                        // Cleared here, after the page is added, or when the
                                        // request fails, so the next end-of-list scroll can
                                        // request a page. An empty page ends the list, so it
                                        // stays set.
                                        flagItemLoad = offers.isEmpty();
                                        progressDialog.cancel();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Tells the user that a list request failed. OkHttp reports failures off the main thread.
     */
    private void showLoadError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.toast_load_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the filter dialog is handled; any other result changes nothing.
        if ((resultCode == Activity.RESULT_OK) && ((requestCode == REQUEST_CODE))) {
            Log.v("Json", data.getStringExtra("MIN"));
            Log.v("Json", data.getStringExtra("MAX"));
            Log.v("Json", data.getStringExtra("ORDER_BY"));

            // Empty fields are stored as null, the same unset value onCreate gives min and max.
            // For example, min "" and max "500" become min null and max "500".
            String rMin = data.getStringExtra("MIN");
            if (rMin.isEmpty()) rMin = null;
            String rMax = data.getStringExtra("MAX");
            if (rMax.isEmpty()) rMax = null;
            String rOrderBy = data.getStringExtra("ORDER_BY");
            if (rOrderBy.isEmpty()) rOrderBy = null;
            String rOrderDir = data.getStringExtra("ORDER_DIR");
            if (rOrderDir.isEmpty()) rOrderDir = null;

            // Starts again from the first page and allows paging again, because the result below
            // replaces the rows.
            offset = 0;
            flagItemLoad = false;
            Log.v("Json", "Offset: " + offset);

            // Stored in the shared statics, so later paging requests keep the same filter and
            // sort.
            min = rMin;
            max = rMax;
            orderBy = rOrderBy;
            orderDir = rOrderDir;

            request = jsonEPN.jsonPostRequestSearchGoods(CATE_ID, String.valueOf(offset), queryText, min, max, orderBy, orderDir);

            jsonEPN.execute(request, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    showLoadError();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String body = response.body().string();
                    final ArrayList<OfferHelper> offers = jsonEPN.jsonParseOfferGetArray(body);

                    Log.v("Json", body);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // refreshItems replaces the rows, whereas paging uses addItems to
                            // append.
                            goodsAdapter.refreshItems(offers);
                            list.setAdapter(goodsAdapter);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated anew each time it is built, so the visibility choice below is made
        // again each time.
        inflater.inflate(R.menu.menu_main, menu);

        /**
         * Настройка SearchView
         */
        // Проверка топа
        if (inTops) {
            // setVisible returns the item itself, so searchItem is assigned in both branches.
            searchItem = menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_filter).setVisible(false);
        } else {
            searchItem = menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_filter).setVisible(true);
        }
        // The listeners below attach to this action view even when the search item is hidden.
        searchView = (SearchView) searchItem.getActionView();

        // Поиск Запущен из MainActivity
        if (FLAG == FLAG_SEARCH) {
            // Opens the search box at once when this list was opened in search mode.
            searchItem.expandActionView();
        }

        // Изменение текста
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submits start again from the first page with the current min, max and sort,
                // and the result replaces the rows.
                queryText = query;
                offset = 0;
                flagItemLoad = false;

                request = jsonEPN.jsonPostRequestSearchGoods(CATE_ID, String.valueOf(offset), queryText, min, max, orderBy, orderDir);

                jsonEPN.execute(request, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        showLoadError();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String body = response.body().string();
                        final ArrayList<OfferHelper> offers = jsonEPN.jsonParseOfferGetArray(body);

                        Log.v("Json", body);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                goodsAdapter.refreshItems(offers);
                                list.setAdapter(goodsAdapter);
                            }
                        });
                    }
                });
                // Returning false lets SearchView also perform its default action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an empty box changes queryText, setting it to null; otherwise the request
                // below uses the query already stored.
                if (newText.isEmpty()) {
                    queryText = null;
                }

                // Every text change sends a new request for the first page and replaces the rows
                // with the response.
                offset = 0;
                flagItemLoad = false;
                request = jsonEPN.jsonPostRequestSearchGoods(CATE_ID, String.valueOf(offset), queryText, min, max, orderBy, orderDir);

                jsonEPN.execute(request, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        showLoadError();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String body = response.body().string();
                        final ArrayList<OfferHelper> offers = jsonEPN.jsonParseOfferGetArray(body);

                        Log.v("Json", body);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                goodsAdapter.refreshItems(offers);
                                list.setAdapter(goodsAdapter);
                            }
                        });
                    }
                });


                return false;
            }
        });

        // Если SearchView не в фокусе, то уменьшить его
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus is lost the box is collapsed and its text cleared, with submit false
                // so onQueryTextSubmit is not called.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        switch (item.getItemId()) {
            /**
             * Лисенер для кнопки фильтра
             */
            case R.id.action_filter: {
                // The filter opens only where inTops was cleared, that is, for the category and
                // search lists.
                if (!inTops) {
                    filterDialog.setTargetFragment(this, REQUEST_CODE);
                    // The dialog's class name serves as its fragment tag.
                    filterDialog.show(getFragmentManager(), filterDialog.getClass().getName());
                } else
                    Toast.makeText(getActivity(), "The list of top products filter is not available :(", Toast.LENGTH_SHORT).show();

            }
            // The filter case returns true whether or not the dialog opened; all other items go to
            // the superclass.
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
