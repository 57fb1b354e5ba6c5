package com.rd.xpkuisdk.theme;

import android.content.Context;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.model.FilterItemView;
import com.rd.xpkuisdk.model.ItemView;
import com.rd.xpkuisdk.model.ThemeItemInfo;
import com.rd.xpkuisdk.theme.model.ThemeEntry;

/**
 * The theme list's items.
 */
public class ThemeData {

    /**
     * A theme in the theme list: its name under the theme picture.
     */
    public static class ThemeEntryItem extends FilterItemView {

        public ThemeEntryItem(Context context, ItemView.OnItemClickListener clickListener,
                              ThemeEntry entry, int index) {
            super(context, clickListener, new ThemeItemInfo(R.drawable.theme_none, entry.getName(),
                    R.drawable.item_selected_02), index);
        }
    }
}
