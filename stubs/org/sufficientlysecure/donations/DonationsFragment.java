// Stand-in for the donations library, which is not served: a billing screen that shows the
// Google catalog and always answers that nothing was paid. PayPal, Flattr and Bitcoin are not shown.
package org.sufficientlysecure.donations;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class DonationsFragment extends Fragment {
    public static final String NOT_PAID = "Not paid: billing is not available";

    public static DonationsFragment newInstance(boolean debug, boolean googleEnabled, String googlePubkey,
            String[] googleCatalog, String[] googleCatalogValues, boolean paypalEnabled, String paypalUser,
            String paypalCurrencyCode, String paypalItemName, boolean flattrEnabled, String flattrProjectUrl,
            String flattrUrl, boolean bitcoinEnabled, String bitcoinAddress) {
        DonationsFragment fragment = new DonationsFragment();
        Bundle args = new Bundle();
        // Only the catalog values are kept; the library also stores the other arguments for
        // billing and its other donation options.
        args.putStringArray("googleCatalogValues", googleCatalogValues);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        Spinner catalog = new Spinner(getActivity());
        catalog.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                getArguments().getStringArray("googleCatalogValues")));
        Button donate = new Button(getActivity());
        donate.setText("Donate");
        final TextView result = new TextView(getActivity());
        donate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping only shows NOT_PAID; no Google Play purchase is started.
                result.setText(NOT_PAID);
            }
        });
        layout.addView(catalog);
        layout.addView(donate);
        layout.addView(result);
        return layout;
    }
}
