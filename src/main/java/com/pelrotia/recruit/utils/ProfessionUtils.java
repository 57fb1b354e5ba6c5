/*
 * Looks up a profession in the bundled raw JSON resource. It parses the array into Dict entries
 * and finds the top-level entry whose id equals pid. It then returns the first entry of the first
 * non-empty child list under that entry. The result is null when no id matches, when every child
 * list is empty, or when any step throws.
 */
package com.pelrotia.recruit.utils;

import android.content.Context;

import com.pelrotia.common.api.Dict;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.recruit.R;

import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;

public class ProfessionUtils {

	public static Dict getProfession(Context context, String pid) {
		try {
			Class c = Dict.class;
			InputStream inputStream = context.getResources().openRawResource(
					R.raw.develop_zhiye);
			String json = new String(Utils.read(inputStream));
			// The resource is read and parsed again on every call; nothing is cached between
			// calls.
			JSONArray jsonObject = new JSONArray(json);
			List<Dict> idNames = JsonDataFactory.getDataArray(c, jsonObject);
			for (Dict area : idNames) {
				if (area.getId().equals(pid)) {
					List<Dict> areaList = area.getArrayData(Dict.class);
					for (Dict tmpArea : areaList) {
						List<Dict> tmpList = tmpArea.getArrayData(Dict.class);
						if (!tmpList.isEmpty()) {
							// Returns the first grandchild only; later children and grandchildren
							// are never examined.
							return tmpList.get(0);
						}
					}
					// only the first matching entry is searched
					return null;
				}
			}
		} catch (Exception e) {
			// Any read or parse error is printed and the method falls through to return null.
			e.printStackTrace();
		}
		return null;
	}

}
