/*
 * Builds the country list from the country_codes string array, sorts it by name and filters it as
 * the user types in the search field. mAll holds every entry. mShown holds the matching ones in
 * the same order as the adapter's rows, so a tapped row position picks its country. The chosen
 * name and number go back as the activity result.
 */
package com.pelrotia.recruit.ui.country;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The area code list, sorted by name and filtered by what is typed (part of the name or code).
 * Answers RESULT_OK with countryName and countryNumber.
 */
public class CountryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<CountryModel> mAll = new ArrayList<CountryModel>();
    /**
     * Kept index-aligned with mAdapter: entry i here is row i of the list, which onItemClick
     * relies on.
     */
    private final List<CountryModel> mShown = new ArrayList<CountryModel>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.choose_country));
        for (String entry : getResources().getStringArray(R.array.country_codes)) {
            // Splits on '*', escaped because split takes a regex. Each entry needs a '*' and a
            // non-empty first part, or the indexing below throws. The third argument is the first
            // part's first letter, upper-cased.
            String[] parts = entry.split("\\*");
            mAll.add(new CountryModel(parts[0], parts[1], parts[0].substring(0, 1).toUpperCase(Locale.ROOT)));
        }
        Collections.sort(mAll, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel a, CountryModel b) {
                // String.compareTo orders by char values, so the sort is case-sensitive and does
                // not follow locale rules.
                return a.countryName.compareTo(b.countryName);
            }
        });
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.country_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        EditText search = (EditText) findViewById(R.id.et_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // An empty key matches every entry, because contains("") is always true, so the full
        // sorted list shows on open.
        filter("");
    }

    private void filter(String text) {
        // The key is trimmed and lower-cased. Names are compared lower-cased, so "an" matches any
        // name containing "an" in any case. simpleCountryNumber is compared as stored.
        String key = text.trim().toLowerCase(Locale.ROOT);
        mShown.clear();
        // Both lists are cleared and refilled in the same loop so their indexes keep matching.
        mAdapter.clear();
        for (CountryModel country : mAll) {
            if (country.countryName.toLowerCase(Locale.ROOT).contains(key) || country.simpleCountryNumber.contains(key)) {
                mShown.add(country);
                // The row text is the name, two spaces, then countryNumber; the result uses the
                // separate fields, not this text.
                mAdapter.add(country.countryName + "  " + country.countryNumber);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mShown, which lines up with the rows because both were filled together
        // in filter.
        CountryModel country = mShown.get(position);
        setResult(RESULT_OK, new Intent().putExtra("countryName", country.countryName).putExtra("countryNumber", country.countryNumber));
        finish();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_country;
    }
}
