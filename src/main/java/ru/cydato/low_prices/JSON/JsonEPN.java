/*
 * Builds ePN API requests, sends them with OkHttp, and turns the JSON answers into category and
 * offer objects. Each request method passes an action name and flat key/value pairs to build.
 * build wraps them in an envelope with the key, hash and API version, filed under the single
 * request name. execute queues the call, so the answer reaches the caller's Callback on an OkHttp
 * thread. The caller then hands the response body to one of the parsers, which all go through
 * result to reach the answer under that same name. Language and currency are read from
 * LocaleHelper at every build, so a settings change applies from the next request on.
 */
package ru.cydato.low_prices.JSON;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.cydato.low_prices.helpers.CateHelper;
import ru.cydato.low_prices.helpers.OfferHelper;
import ru.cydato.low_prices.locale.LocaleHelper;

/**
 * Client of the ePN JSON API. Every call posts one request named REQUEST_NAME; the system
 * property epn.url points the client at another address than the real API.
 */
public class JsonEPN {
    private static final String API_URL = "http://api.epn.bz/json";
    private static final String API_KEY = "YOUR_EPN_API_KEY";
    private static final String USER_HASH = "YOUR_EPN_USER_HASH";
    /**
     * build files the request under this key and result looks the answer up under it, so both
     * sides must use the same name.
     */
    private static final String REQUEST_NAME = "request";
    // ListGoodsFragment steps its offset by this page size.
    public static final int PAGE_SIZE = 30;
    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client for every call made through this instance.
     */
    private final OkHttpClient client = new OkHttpClient();

    public void jsonPostRequestCate(Callback callback) {
        execute(build("list_categories"), callback);
    }

    public void jsonPostRequestTopGoods(Callback callback) {
        execute(build("top_monthly", "currency", LocaleHelper.getNeedCurrency()), callback);
    }

    public void jsonPostRequestOfferInfo(String id, Callback callback) {
        execute(build("offer_info", "id", id, "currency", LocaleHelper.getNeedCurrency()), callback);
    }

    /**
     * A null argument is left out of the request.
     */
    public Request jsonPostRequestSearchGoods(String cateId, String offset, String query, String min,
                                              String max, String orderBy, String orderDir) {
        // Builds but does not send: the caller passes the request to execute itself. The limit is
        // fixed at PAGE_SIZE, and a null filter such as an absent query is omitted by build.
        return build("search", "currency", LocaleHelper.getNeedCurrency(), "category", cateId,
                "offset", offset, "limit", PAGE_SIZE, "query", query, "price_min", min,
                "price_max", max, "order_by", orderBy, "order_direction", orderDir);
    }

    public void execute(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }

    /**
     * params are read as pairs, key then value, so an odd count fails on params[i + 1] and a
     * non-String key fails the cast. For example, build("offer_info", "id", "7", "currency",
     * "USD") yields a request holding action, lang, id and currency.
     */
    private Request build(String action, Object... params) {
        try {
            JSONObject request = new JSONObject().put("action", action)
                    .put("lang", LocaleHelper.getNeedLang());
            for (int i = 0; i < params.length; i += 2) {
                // JSONObject.put drops the key when the value is null.
                request.put((String) params[i], params[i + 1]);
            }
            JSONObject body = new JSONObject().put("user_api_key", API_KEY)
                    .put("user_hash", USER_HASH).put("api_version", "2")
                    .put("requests", new JSONObject().put(REQUEST_NAME, request));
            // The property is read at every build, so changing epn.url affects only requests built
            // afterwards; the tests use this to reach their own server.
            return new Request.Builder().url(System.getProperty("epn.url", API_URL))
                    .post(RequestBody.create(MEDIA_JSON, body.toString())).build();
        } catch (JSONException e) {
            // Rethrown unchecked so the public request methods declare no JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The parsers return what they could read: an error answer gives an empty result, because
     * the callers' onResponse cannot catch JSONException.
     */
    public ArrayList<CateHelper> jsonParseCate(String json) {
        ArrayList<CateHelper> list = new ArrayList<>();
        // optJSONArray gives null when the key is absent, and the loop condition then ends the
        // loop at once, leaving the list empty.
        JSONArray categories = result(json).optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            // The category's position in the answer becomes its number; a missing id or title
            // becomes an empty string through optString.
            list.add(new CateHelper(i, category.optString("id"), category.optString("title")));
        }
        return list;
    }

    public ArrayList<OfferHelper> jsonParseOfferGetArray(String json) {
        ArrayList<OfferHelper> list = new ArrayList<>();
        JSONArray offers = result(json).optJSONArray("offers");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            list.add(offer(i, offers.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Returns null when the answer holds no offer.
     */
    public OfferHelper jsonParseOffer(String json) {
        JSONObject offer = result(json).optJSONObject("offer");
        // A single offer is always numbered 0.
        return offer == null ? null : offer(0, offer);
    }

    private JSONObject result(String json) {
        try {
            // Any unparsable text or missing level (no results, or no entry under the request
            // name) falls to the catch and gives an empty object, so the parsers' opt lookups find
            // nothing.
            return new JSONObject(json).getJSONObject("results").getJSONObject(REQUEST_NAME);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private OfferHelper offer(int num, JSONObject o) {
        JSONArray all = o.optJSONArray("all_images");
        // A missing all_images gives a zero-length array rather than null.
        String[] images = new String[all == null ? 0 : all.length()];
        for (int i = 0; i < images.length; i++) {
            images[i] = all.optString(i);
        }
        return new OfferHelper(num, o.optString("id"), o.optString("name"), o.optString("price"),
                o.optString("currency"), o.optString("product_id"), o.optString("description"),
                o.optString("picture"), images, o.optString("commission_rate"), o.optString("url"));
    }
}
