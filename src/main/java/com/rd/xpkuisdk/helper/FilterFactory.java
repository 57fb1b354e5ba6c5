/*
 * Fills the filter picker adapter, in the order shown, with one plain "no filter" item and then
 * seven grouped filter sets. Every entry shares the same selected-state drawable,
 * item_selected_02. Each group gets a number from 5 to 11, increasing in the order it is added.
 * Each entry gets a number, and across all groups these run without gaps or repeats from 5 to 41.
 */
package com.rd.xpkuisdk.helper;

import android.content.Context;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.adapter.ItemAdapter;
import com.rd.xpkuisdk.model.FilterItemView;
import com.rd.xpkuisdk.model.GroupItemView;
import com.rd.xpkuisdk.model.ItemView;
import com.rd.xpkuisdk.model.ThemeItemInfo;
import com.rd.xpkuisdk.model.TimedEntry;

import java.util.ArrayList;

public class FilterFactory {
    public static void init(ItemAdapter adapter, Context mContext, ItemView.OnItemClickListener selectListener) {
        // The plain item is numbered 0 and stands apart from the grouped numbering that follows.
        adapter.add(new FilterItemView(mContext, selectListener, new ThemeItemInfo(R.drawable.filter_normal, mContext.getString(R.string.filter_no_filter), R.drawable.item_selected_02), 0, false));

        ArrayList<TimedEntry> wuchas = new ArrayList<TimedEntry>();
        // This group's entries take 5 through 10, six numbers for six entries.
        wuchas.add(new TimedEntry(new ThemeItemInfo(R.drawable.wucha_0, "暖风飘", R.drawable.item_selected_02), 5));
        wuchas.add(new TimedEntry(new ThemeItemInfo(R.drawable.wucha_1, "阿宝", R.drawable.item_selected_02), 6));
        wuchas.add(new TimedEntry(new ThemeItemInfo(R.drawable.wucha_2, "梦里", R.drawable.item_selected_02), 7));
        wuchas.add(new TimedEntry(new ThemeItemInfo(R.drawable.wucha_3, "拿铁", R.drawable.item_selected_02), 8));
        wuchas.add(new TimedEntry(new ThemeItemInfo(R.drawable.wucha_4, "活力", R.drawable.item_selected_02), 9));
        wuchas.add(new TimedEntry(new ThemeItemInfo(R.drawable.wucha_5, "优雅", R.drawable.item_selected_02), 10));
        // The group's own number, 5, is a separate argument from its entries' numbers, which also
        // start at 5.
        adapter.add(new GroupItemView(mContext, R.drawable.wucha_icon, 5, selectListener, wuchas));

        ArrayList<TimedEntry> getes = new ArrayList<TimedEntry>();
        // Entry numbering continues from the previous group without a break: 11 through 14 here.
        getes.add(new TimedEntry(new ThemeItemInfo(R.drawable.gete_0, "暴走", R.drawable.item_selected_02), 11));
        getes.add(new TimedEntry(new ThemeItemInfo(R.drawable.gete_1, "街拍", R.drawable.item_selected_02), 12));
        getes.add(new TimedEntry(new ThemeItemInfo(R.drawable.gete_2, "欧洲站", R.drawable.item_selected_02), 13));
        getes.add(new TimedEntry(new ThemeItemInfo(R.drawable.gete_3, "里约", R.drawable.item_selected_02), 14));
        adapter.add(new GroupItemView(mContext, R.drawable.gete_icon, 6, selectListener, getes));

        ArrayList<TimedEntry> lomoes = new ArrayList<TimedEntry>();
        // Seven entries here, numbered 15 through 21.
        lomoes.add(new TimedEntry(new ThemeItemInfo(R.drawable.lomo_0, "流年", R.drawable.item_selected_02), 15));
        lomoes.add(new TimedEntry(new ThemeItemInfo(R.drawable.lomo_1, "聚光", R.drawable.item_selected_02), 16));
        lomoes.add(new TimedEntry(new ThemeItemInfo(R.drawable.lomo_2, "候鸟", R.drawable.item_selected_02), 17));
        lomoes.add(new TimedEntry(new ThemeItemInfo(R.drawable.lomo_3, "云端", R.drawable.item_selected_02), 18));
        lomoes.add(new TimedEntry(new ThemeItemInfo(R.drawable.lomo_4, "彩虹瀑", R.drawable.item_selected_02), 19));
        lomoes.add(new TimedEntry(new ThemeItemInfo(R.drawable.lomo_5, "淡雅", R.drawable.item_selected_02), 20));
        lomoes.add(new TimedEntry(new ThemeItemInfo(R.drawable.lomo_6, "优格", R.drawable.item_selected_02), 21));
        // Group number 7 keeps the group count rising by one per add call.
        adapter.add(new GroupItemView(mContext, R.drawable.lomo_icon, 7, selectListener, lomoes));

        ArrayList<TimedEntry> lengdiao = new ArrayList<TimedEntry>();
        // Entries 22 through 26 continue the running sequence.
        lengdiao.add(new TimedEntry(new ThemeItemInfo(R.drawable.lengdiao_0, "青春", R.drawable.item_selected_02), 22));
        lengdiao.add(new TimedEntry(new ThemeItemInfo(R.drawable.lengdiao_1, "胭脂", R.drawable.item_selected_02), 23));
        lengdiao.add(new TimedEntry(new ThemeItemInfo(R.drawable.lengdiao_2, "精灵", R.drawable.item_selected_02), 24));
        lengdiao.add(new TimedEntry(new ThemeItemInfo(R.drawable.lengdiao_3, "遐想", R.drawable.item_selected_02), 25));
        lengdiao.add(new TimedEntry(new ThemeItemInfo(R.drawable.lengdiao_4, "冰冰凉", R.drawable.item_selected_02), 26));
        adapter.add(new GroupItemView(mContext, R.drawable.lengdiao_icon, 8, selectListener, lengdiao));

        ArrayList<TimedEntry> bomus = new ArrayList<TimedEntry>();
        // Six entries, numbered 27 through 32.
        bomus.add(new TimedEntry(new ThemeItemInfo(R.drawable.bomu_0, "牛奶", R.drawable.item_selected_02), 27));
        bomus.add(new TimedEntry(new ThemeItemInfo(R.drawable.bomu_1, "塞纳河畔", R.drawable.item_selected_02), 28));
        bomus.add(new TimedEntry(new ThemeItemInfo(R.drawable.bomu_2, "清晨", R.drawable.item_selected_02), 29));
        bomus.add(new TimedEntry(new ThemeItemInfo(R.drawable.bomu_3, "伊豆", R.drawable.item_selected_02), 30));
        bomus.add(new TimedEntry(new ThemeItemInfo(R.drawable.bomu_4, "随想", R.drawable.item_selected_02), 31));
        bomus.add(new TimedEntry(new ThemeItemInfo(R.drawable.bomu_5, "窗扉", R.drawable.item_selected_02), 32));
        adapter.add(new GroupItemView(mContext, R.drawable.bomu_icon, 9, selectListener, bomus));

        ArrayList<TimedEntry> yeses = new ArrayList<TimedEntry>();
        // Entries 33 through 37.
        yeses.add(new TimedEntry(new ThemeItemInfo(R.drawable.yese_0, "近黄昏", R.drawable.item_selected_02), 33));
        yeses.add(new TimedEntry(new ThemeItemInfo(R.drawable.yese_1, "阴天", R.drawable.item_selected_02), 34));
        yeses.add(new TimedEntry(new ThemeItemInfo(R.drawable.yese_2, "檀岛", R.drawable.item_selected_02), 35));
        yeses.add(new TimedEntry(new ThemeItemInfo(R.drawable.yese_3, "节气", R.drawable.item_selected_02), 36));
        yeses.add(new TimedEntry(new ThemeItemInfo(R.drawable.yese_4, "晚霞", R.drawable.item_selected_02), 37));
        adapter.add(new GroupItemView(mContext, R.drawable.yese_icon, 10, selectListener, yeses));

        ArrayList<TimedEntry> huaijius = new ArrayList<TimedEntry>();
        // The last group's entries end the run at 41, so a new entry appended to any scheme that
        // keeps the sequence would take 42, and a new group 12.
        huaijius.add(new TimedEntry(new ThemeItemInfo(R.drawable.huaijiu_1, "朦胧", R.drawable.item_selected_02), 38));
        huaijius.add(new TimedEntry(new ThemeItemInfo(R.drawable.huaijiu_2, "记忆", R.drawable.item_selected_02), 39));
        huaijius.add(new TimedEntry(new ThemeItemInfo(R.drawable.huaijiu_3, "黑白", R.drawable.item_selected_02), 40));
        huaijius.add(new TimedEntry(new ThemeItemInfo(R.drawable.huaijiu_4, "岁月", R.drawable.item_selected_02), 41));
        // This last add closes the list. In total there are 37 grouped entries, 41 − 5 + 1, plus
        // the single plain item.
        adapter.add(new GroupItemView(mContext, R.drawable.huaijiu_icon, 11, selectListener, huaijius));
    }
}
