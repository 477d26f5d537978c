/*
 * Shows one offer's picture, name, price and description, with a buy button, loaded through the
 * offer_info request for the id in the launching intent. onCreate sends the request. The callback
 * parses the body on OkHttp's thread and posts show to the main looper through handler, because
 * views can only be changed there. A failed call is only logged, and an answer with no offer
 * leaves the layout unfilled.
 */
package ru.cydato.low_prices.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import ru.cydato.low_prices.JSON.JsonEPN;
import ru.cydato.low_prices.R;
import ru.cydato.low_prices.helpers.OfferHelper;
import ru.cydato.low_prices.locale.LocaleHelper;

/**
 * Details of one offer, whose id comes in the extra "param1".
 */
public class InfoActivity extends AppCompatActivity {

    private JsonEPN jsonEPN;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        jsonEPN = new JsonEPN();
        // Bound to the main looper so that posted work runs where views may be touched.
        handler = new Handler(Looper.getMainLooper());

        jsonEPN.jsonPostRequestOfferInfo(getIntent().getStringExtra("param1"), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.v("Json", "Error");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body, so parsing happens on the callback thread before
                // anything is posted.
                final OfferHelper offer = jsonEPN.jsonParseOffer(response.body().string());
                if (offer == null) {
                    // jsonParseOffer gives null for an error answer as well as for an answer with
                    // no offer; either way the screen stays as inflated.
                    return;
                }
                // OkHttp calls back off the main thread, so the views are filled on the main
                // looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(offer);
                    }
                });
            }
        });
    }

    private void show(final OfferHelper offer) {
        // The price and the currency mark are joined with nothing between, so any space comes from
        // the mark; the tests expect "38.21 $" for dollars.
        Picasso.with(this).load(offer.getPicture()).into((ImageView) findViewById(R.id.img));
        ((TextView) findViewById(R.id.name)).setText(offer.getName());
        ((TextView) findViewById(R.id.price)).setText(offer.getPrice() + LocaleHelper.getNeedCurrencyMark());
        ((TextView) findViewById(R.id.descr)).setText(offer.getDescr());
        findViewById(R.id.btBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the offer URL to whichever app handles ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getURL())));
            }
        });
    }
}
