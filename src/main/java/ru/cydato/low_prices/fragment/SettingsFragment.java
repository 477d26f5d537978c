/*
 * Lets the user pick the currency from a radio group and saves each new choice in PreferenceHelper
 * at once, with no apply step. When the view is built, the button whose tag equals the stored code
 * is checked.
 */
package ru.cydato.low_prices.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import ru.cydato.low_prices.R;
import ru.cydato.low_prices.preferences.PreferenceHelper;

/**
 * The currency that ePN requests ask for and that prices are marked with.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.settings);
        final View v = inflater.inflate(R.layout.fragment_settings, container, false);
        RadioGroup rgCurrency = v.findViewById(R.id.rgCurrency);

        // Each radio button carries its currency code as its tag.
        rgCurrency.check(rgCurrency.findViewWithTag(PreferenceHelper.getCurrency(getActivity())).getId());
        // Registered after the initial check, so restoring the stored choice does not write it
        // back.
        rgCurrency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag is the stored value; the tests show the next Top sales
                // list priced in the newly chosen currency.
                PreferenceHelper.setCurrency(getActivity(), (String) v.findViewById(checkedId).getTag());
            }
        });
        return v;
    }
}
