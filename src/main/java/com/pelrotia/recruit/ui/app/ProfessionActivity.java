/*
 * Lets the user pick a profession under a parent category, reading the category tree from a
 * bundled raw JSON resource and using only the entry whose id matches the pid extra. The children
 * of that entry's groups are flattened into one list for the adapter, with zid marked as selected.
 * A click returns the item's id, name and jobTitle as the result and finishes the activity.
 */
package com.pelrotia.recruit.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.pelrotia.common.api.Dict;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.DataAdapter;
import com.pelrotia.recruit.ui.dict.ItemClickListener;
import com.pelrotia.recruit.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ProfessionActivity extends BaseActivity implements ItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_profession));
        InputStream inputStream = getResources().openRawResource(R.raw.develop_zhiye);
        // The bytes are decoded with the platform default charset.
        String json = new String(Utils.read(inputStream));
        String pid = getIntent().getStringExtra("pid");
        String zid = getIntent().getStringExtra("zid");
        try {
            JSONArray jsonObject = new JSONArray(json);
            List<Dict> idNames = JsonDataFactory.getDataArray(Dict.class, jsonObject);
            List<Dict> areas = new ArrayList<Dict>();
            for (Dict area : idNames) {
                // If no entry matches, the list stays empty.
                if (!area.getId().equals(pid))
                    continue;
                List<Dict> areaList = area.getArrayData(Dict.class);
                for (Dict tmpArea : areaList) {
                    List<Dict> tmpList = tmpArea.getArrayData(Dict.class);
                    // The first child of each group takes the group name as its title, and every
                    // child's jobTitle becomes that first child's name; empty groups add nothing.
                    if (!tmpList.isEmpty()) {
                        Dict first = tmpList.get(0);
                        first.title = tmpArea.name;
                        for (Dict endArea : tmpList) {
                            endArea.jobTitle = first.name;
                        }
                    }
                    areas.addAll(tmpList);
                }

                break;
            }
            DataAdapter dataAdapter = new DataAdapter(this, this);
            dataAdapter.setSelectedId(zid);
            dataAdapter.add(areas);
            ListView listView = (ListView) findViewById(android.R.id.list);
            listView.setAdapter(dataAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected int getContentView() {
        return R.layout.activity_data_select;
    }


    @Override
    public void onItemClick(Object obj) {
        if (obj instanceof Dict) {
            Dict area = (Dict) obj;
            Intent intent = new Intent();
            intent.putExtra("id", area.id);
            intent.putExtra("name", area.name);
            intent.putExtra("jobTitle", area.jobTitle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
