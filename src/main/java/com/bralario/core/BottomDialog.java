/*
 * A bottom sheet that lists banks from a static list and filters them as the user types.
 * newInstance stores the list and the text colour in static fields before the fragment is created,
 * and onViewCreated reads them back. So newInstance must be called first, and every instance
 * shares the same values. Picking a bank closes the sheet and passes the bank's value and label to
 * the host ActBralaRio.
 */
package com.bralario.core;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bralario.R;
import com.bralario.models.BankList;

import java.util.ArrayList;

public class BottomDialog extends BottomSheetDialogFragment implements ADBank.OnItemClickListener {

    /**
     * Static so the data reaches onViewCreated without fragment arguments; a later newInstance
     * call replaces it for every instance.
     */
    static ArrayList<BankList.All> allbankArrayList;
    static ArrayList<BankList.All> filteredList;
    static String textcolor;
    RecyclerView listView;
    EditText bank_search_et;
    private ActBralaRio context;
    private TextView txtTitle;

    public static BottomDialog newInstance(ArrayList<BankList.All> allbankList, String textcolor) {
        allbankArrayList = allbankList;
        filteredList = new ArrayList<>();
        BottomDialog.textcolor = textcolor;
        return new BottomDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_coutries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The host activity is cast to ActBralaRio because onItemClick reports the chosen bank
            // through it.
            context = (ActBralaRio) getActivity();
            listView = view.findViewById(R.id.list_view);
            txtTitle = view.findViewById(R.id.txt_title);
            bank_search_et = view.findViewById(R.id.bank_search_et);
            listView.setLayoutManager(new LinearLayoutManager(context));
            ADBank adpt = new ADBank(context, BottomDialog.this, allbankArrayList);
            listView.setAdapter(adpt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bank_search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change rebuilds the result from the full list, so deleting characters
                // widens the match again.
                ArrayList<BankList.All> FilteredbankArrayList = new ArrayList<>();

                for (BankList.All item : allbankArrayList) {
                    // Case-insensitive substring match on the trimmed query: "  co " matches a
                    // label "Cooperative Bank". An empty query matches every bank, because every
                    // string contains the empty string.
                    if (item.label.toLowerCase().contains(s.toString().trim().toLowerCase())) {
                        FilteredbankArrayList.add(item);
                    }
                }
                // A toast tells the user that nothing matched, and the empty list is still shown
                // below.
                if (FilteredbankArrayList.size() == 0) {
                    Toast.makeText(context, "No Bank Available", Toast.LENGTH_SHORT).show();
                }
                // With four or fewer matches, including none, the soft keyboard is forced open on
                // the search field.
                if (FilteredbankArrayList.size() <= 4) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(bank_search_et, InputMethodManager.SHOW_FORCED);
                }
                // A new ADBank replaces the old adapter on every keystroke instead of the old one
                // being updated in place.
                listView.setAdapter(new ADBank(context, BottomDialog.this, FilteredbankArrayList));
                Log.e("TAG", " RecyclerView listView: " + filteredList.size() + s.toString());
            }
        });
    }

    @Override
    public void onItemClick(String value, String label) {
        try {
            // The sheet is dismissed first, and then the activity receives the chosen bank.
            BottomDialog.this.dismiss();
            context.getSelectedBankDetails(value, label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
