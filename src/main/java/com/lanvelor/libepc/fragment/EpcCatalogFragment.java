package com.lanvelor.libepc.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lanvelor.uniplugin_pdf.R;

public class EpcCatalogFragment extends Fragment implements View.OnClickListener {
    RadioButton mRadioButton1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.view_readepc_catalog, container, false);

        mRadioButton1 = (RadioButton) mView.findViewById(R.id.radio1);
        mRadioButton1.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {
        // radio1 is cleared and the clicked button is then checked, so clicking radio1 still
        // leaves it checked.
        if (v instanceof RadioButton) {
            mRadioButton1.setChecked(false);
            ((RadioButton) v).setChecked(true);
        }
    }

}
