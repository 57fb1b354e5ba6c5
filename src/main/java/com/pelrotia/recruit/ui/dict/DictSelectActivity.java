package com.pelrotia.recruit.ui.dict;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.api.Dict;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Picks one entry of a dictionary: the dict/&lt;name&gt; URL comes as the intent's data, the
 * title and the id chosen before as extras. An entry with children opens its children (area,
 * industry, functions); back goes up a level. Answers RESULT_OK with the entry's name, id and
 * referCode. The other pickers differ only in where the dictionary comes from.
 */
public class DictSelectActivity extends BaseActivity implements HttpListener<String>, AdapterView.OnItemClickListener {
    private ListView mListView;
    private View mLoading;
    private DictAdapter mAdapter;
    /** The first level, and the entry whose children are shown (null at the first level). */
    private List<Dict> mTop;
    private Dict mParent;
    protected String mSelectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getDictTitle());
        mSelectedId = getIntent().getStringExtra("id");
        mListView = (ListView) findViewById(R.id.dict_list);
        mLoading = findViewById(R.id.loading);
        mAdapter = new DictAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        showDialog(mListView, mLoading, "", true);
        NetworkPath path = new NetworkPath(getDictUrl(), new HashMap<String, String>(), this);
        getApplicationProxy().getNetworkManager().load(1, path, this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_dict_select;
    }

    protected String getDictTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String getDictUrl() {
        return getIntent().getDataString();
    }

    /** The entries as loaded; subclasses may put an entry of their own in front. */
    protected List<Dict> onDictLoaded(List<Dict> dicts) {
        return dicts;
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData data) {
        if (!ActivityUtils.prehandleNetworkData(this, this, callbackId, path, data, true)) {
            showDialog(mListView, mLoading, getString(R.string.network_error), false);
            return;
        }
        try {
            mTop = onDictLoaded(JsonDataFactory.getDataArray(Dict.class, data.getJson().getJSONArray("data")));
        } catch (JSONException e) {
            showDialog(mListView, mLoading, getString(R.string.network_error), false);
            return;
        }
        dismisDialog(mListView, mLoading);
        showLevel(mTop, null);
    }

    private void showLevel(List<Dict> dicts, Dict parent) {
        mParent = parent;
        for (Dict dict : dicts) {
            dict.pDict = parent;
            dict.subSelect = countSelected(dict.getArrayData(Dict.class));
        }
        mAdapter.clear();
        mAdapter.addAll(dicts);
        setTitle(parent == null ? getDictTitle() : parent.getName());
    }

    /** How many entries under these are the one chosen before: marks the way to it. */
    private int countSelected(List<Dict> dicts) {
        int count = 0;
        for (Dict dict : dicts) {
            if (dict.getId().equals(mSelectedId)) count++;
            count += countSelected(dict.getArrayData(Dict.class));
        }
        return count;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Dict dict = mAdapter.getItem(position);
        List<Dict> children = dict.getArrayData(Dict.class);
        if (children.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("id", dict.getId());
            intent.putExtra("name", dict.getName());
            intent.putExtra("referCode", dict.referCode);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showLevel(children, dict);
        }
    }

    @Override
    public void onBackPressed() {
        if (mParent == null) {
            super.onBackPressed();
        } else if (mParent.pDict == null) {
            showLevel(mTop, null);
        } else {
            showLevel(mParent.pDict.getArrayData(Dict.class), mParent.pDict);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    /** A row: the name, then a check for the entry chosen before or "›" for one with children. */
    private class DictAdapter extends ArrayAdapter<Dict> {
        DictAdapter() {
            super(DictSelectActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_dict, parent, false);
            Dict dict = getItem(position);
            ((TextView) view.findViewById(R.id.tv_dict_name)).setText(dict.getName());
            boolean selected = dict.getId().equals(mSelectedId) || dict.subSelect > 0;
            view.setSelected(selected);
            TextView mark = (TextView) view.findViewById(R.id.tv_dict_mark);
            mark.setText(dict.getArrayData(Dict.class).isEmpty() ? (selected ? "✓" : "") : "›");
            mark.setSelected(selected);
            return view;
        }
    }
}
