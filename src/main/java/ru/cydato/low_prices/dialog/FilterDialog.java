package ru.cydato.low_prices.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import ru.cydato.low_prices.R;
import ru.cydato.low_prices.preferences.PreferenceHelper;

/**
 * Price bounds and sort order for a list. The answer goes to the target fragment as RESULT_OK
 * with the string extras MIN, MAX, ORDER_BY and ORDER_DIR; an empty bound means none.
 */
public class FilterDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.filter);
        final View v = inflater.inflate(R.layout.dialog_filter, container, false);
        final EditText etMin = v.findViewById(R.id.etMin);
        final EditText etMax = v.findViewById(R.id.etMax);
        final RadioGroup rgOrderBy = v.findViewById(R.id.rgOrderBy);
        final RadioGroup rgOrderDir = v.findViewById(R.id.rgOrderDir);

        // The last choices of this list, kept by PreferenceHelper.
        etMin.setText(PreferenceHelper.getMinValue(getActivity()));
        etMax.setText(PreferenceHelper.getMaxValue(getActivity()));
        rgOrderBy.check(PreferenceHelper.getCheckedId(getActivity()));
        rgOrderDir.check(PreferenceHelper.getCheckedDirId(getActivity()));

        v.findViewById(R.id.btApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String min = etMin.getText().toString();
                String max = etMax.getText().toString();
                PreferenceHelper.setMinValue(getActivity(), min);
                PreferenceHelper.setMaxValue(getActivity(), max);
                PreferenceHelper.setCheckedId(getActivity(), rgOrderBy.getCheckedRadioButtonId());
                PreferenceHelper.setCheckedDirId(getActivity(), rgOrderDir.getCheckedRadioButtonId());

                // Each radio button carries the value that the API expects as its tag.
                Intent intent = new Intent();
                intent.putExtra("MIN", min);
                intent.putExtra("MAX", max);
                intent.putExtra("ORDER_BY", (String) v.findViewById(rgOrderBy.getCheckedRadioButtonId()).getTag());
                intent.putExtra("ORDER_DIR", (String) v.findViewById(rgOrderDir.getCheckedRadioButtonId()).getTag());
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });
        return v;
    }
}
