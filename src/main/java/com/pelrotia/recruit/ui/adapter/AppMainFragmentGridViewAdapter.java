/*
 * Builds the tiles of the main-screen feature grid. init reads the "app_property" JSON string from
 * preferences and maps it onto AppProperty. It adds a tile, in a fixed order, for each of seven
 * flags that equals "1", then appends the resume tile. Each tile carries one of the int constants
 * as its type, and addNum, setNum and loadAll use that type to find tiles and change their bubble
 * counts. getView draws each count as a badge. flushWorkMain rebuilds the tiles after the stored
 * property changes, which also resets every count to zero.
 */
package com.pelrotia.recruit.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.Item;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.WorkFragmentNum;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.AppProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMainFragmentGridViewAdapter extends BaseAdapter {
    /**
     * The order of this list is the order of the tiles in the grid, and init rebuilds it from
     * scratch.
     */
    private List<Item> data;
    /**
     * These values are tile type ids stored in Item.type, not grid positions. A disabled feature
     * is skipped, which shifts the position of every tile after it.
     */
    public static final int TALENT_ASSESSM = 0;//人才评估
    public static final int TALENT_EVALUATION = 1;//人才测评
    public static final int EXPERTISE = 2;//职称鉴定
    public static final int SALARY_INQUIRY = 3;//薪酬查询
    public static final int CAREER_DEVELOPMENT = 4;//职业发展
    public static final int ENTREPRENEURSHIP_ANALYSIS = 5;//创业分析
    public static final int VIDEO_SHOW = 6;//视频展示
    public static final int RESUME_MANAGER = 7;//简历管理
    private Activity mContext;
    private LayoutInflater inflater;

    public AppMainFragmentGridViewAdapter(Activity context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        init();
    }

    private void init() {
        data = new ArrayList<Item>();
        // "app_property" is the raw property string saved by LogoutActivity after a successful
        // re-login. When it is empty or missing, a fresh AppProperty is used with whatever its
        // flag fields default to.
        String app_propertyJson = PrfUtils.getPrfparams(mContext, "app_property");
        AppProperty appProperty;
        try {
            if (!TextUtils.isEmpty(app_propertyJson)) {
                // Malformed JSON throws here and jumps straight to the catch. data stays empty, so
                // the grid shows no tiles at all, not even the resume tile.
                appProperty = JsonDataFactory.getData(AppProperty.class, new JSONObject(app_propertyJson));
            } else {
                appProperty = new AppProperty();
            }

            // Comparing with the literal first means a null flag counts as off instead of
            // throwing. The same check is repeated for each of the seven flags below.
            if ("1".equals(appProperty.talent_assessm)) {//人才评估
                Item schedule = new Item();
                schedule.backGroudImageRes = R.mipmap.icon_talent_assessm;// 背景图
                schedule.title = mContext.getString(R.string.evaluation);// 标题
                schedule.type = TALENT_ASSESSM;
                // A new tile starts with no bubble, so getView hides its badge until a count is
                // set.
                schedule.bubbleCount = 0;// 泡泡个数
                schedule.backGroundDrawable = R.drawable.bg_talent_assessm;
                data.add(schedule);
            }

            if ("1".equals(appProperty.talent_evaluation)) {//人才测评
                Item task = new Item();
                task.backGroudImageRes = R.mipmap.icon_talent_evaluation;// 背景图
                task.title = mContext.getString(R.string.valuation);// 图片描述
                task.type = TALENT_EVALUATION;
                task.bubbleCount = 0;// 泡泡个数
                task.backGroundDrawable = R.drawable.bg_talent_evaluation;
                data.add(task);
            }

            if ("1".equals(appProperty.expertise)) {//职称鉴定
                Item report = new Item();
                report.backGroudImageRes = R.mipmap.icon_expertise;// 背景图
                report.title = mContext.getString(R.string.appraisal);// 图片描述
                report.type = EXPERTISE;
                report.bubbleCount = 0;// 泡泡个数
                report.backGroundDrawable = R.drawable.bg_expertise;
                data.add(report);
            }

            if ("1".equals(appProperty.salary_inquiry)) {//薪酬查询
                Item notice = new Item();
                notice.backGroudImageRes = R.mipmap.icon_salary_inquiry;// 背景图
                notice.title = mContext.getString(R.string.query_pay);// 图片描述
                notice.type = SALARY_INQUIRY;
                notice.bubbleCount = 0;// 泡泡个数
                notice.backGroundDrawable = R.drawable.bg_salary_inquiry;
                data.add(notice);
            }

            if ("1".equals(appProperty.career_development)) {//职业发展
                Item flow = new Item();
                flow.backGroudImageRes = R.mipmap.icon_career_development;// 背景图
                flow.title = mContext.getString(R.string.development);// 图片描述
                flow.type = CAREER_DEVELOPMENT;
                flow.bubbleCount = 0;// 泡泡个数
                flow.backGroundDrawable = R.drawable.bg_career_development;
                data.add(flow);
            }

            if ("1".equals(appProperty.entrepreneurship_analysis)) {//创业分析
                Item share = new Item();
                share.backGroudImageRes = R.mipmap.icon_entrepreneurship;// 背景图
                share.title = mContext.getString(R.string.entrepreneurship);// 图片描述
                share.type = ENTREPRENEURSHIP_ANALYSIS;
                share.bubbleCount = 0;// 泡泡个数
                share.backGroundDrawable = R.drawable.bg_entrepreneurship;
                data.add(share);
            }

            if ("1".equals(appProperty.video_show)) {//视频展示
                Item help = new Item();
                help.backGroudImageRes = R.mipmap.icon_video_show;// 背景图
                help.title = mContext.getString(R.string.video);// 图片描述
                help.type = VIDEO_SHOW;
                help.bubbleCount = 0;// 泡泡个数
                help.backGroundDrawable = R.drawable.bg_video_show;
                data.add(help);
            }
            // The resume tile has no flag and is added after the optional ones, so whenever
            // parsing succeeds it is the last tile.
            Item resume = new Item();
            resume.backGroudImageRes = R.mipmap.icon_resume_manager;// 背景图
            resume.title = mContext.getString(R.string.resume_manager);// 图片描述
            resume.type = RESUME_MANAGER;
            resume.bubbleCount = 0;// 泡泡个数
            resume.backGroundDrawable = R.drawable.bg_resume_manager;
            data.add(resume);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Item getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the tile set is rebuilt.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final ViewHolder mViewHolder;
        // The holder is created only for a newly inflated view. A recycled view reuses the holder
        // stored in its tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_main_fragment_gridview_item, null);
            mViewHolder.itemText = (TextView) convertView.findViewById(R.id.work_item_txt);
            mViewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.work_item_icon);
            mViewHolder.bubble = (TextView) convertView.findViewById(R.id.bubble);
            mViewHolder.itemImg = (RelativeLayout) convertView.findViewById(R.id.item_img);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        Item item = data.get(position);
        mViewHolder.itemText.setText(item.title);
        mViewHolder.itemIcon.setBackgroundResource(item.backGroudImageRes);
        // Badge rule: 1 to 99 shows the number, 100 or more shows "99+", and 0 or a negative count
        // hides the badge. INVISIBLE keeps its space in the layout. For example, 150 shows "99+"
        // and 0 shows nothing.
        if (item.bubbleCount > 0 && item.bubbleCount < 100) {
            mViewHolder.bubble.setVisibility(View.VISIBLE);
            mViewHolder.bubble.setText(item.bubbleCount + "");
        } else if (item.bubbleCount > 99) {
            mViewHolder.bubble.setVisibility(View.VISIBLE);
            mViewHolder.bubble.setText("99+");
        } else {
            mViewHolder.bubble.setVisibility(View.INVISIBLE);
        }
        mViewHolder.itemImg.setBackgroundResource(item.backGroundDrawable);
        final View view = mViewHolder.itemImg;
        // The listener is replaced on every bind, so a recycled view forwards to its current tile
        // background. Returning false lets normal click handling go on after the event is
        // forwarded.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view.dispatchGenericMotionEvent(event);
                return false;
            }
        });
        return convertView;
    }

    /**
     * Adds num to the count of every tile of this type, with no clamping. A negative num can push
     * the count to zero or below, which hides the badge. An absent type changes nothing but still
     * triggers a refresh.
     */
    public void addNum(int type, int num) {
        for (Item item : data) {
            if (type == item.type) {
                item.bubbleCount = item.bubbleCount + num;
            }
        }
        notifyDataSetChanged();
    }

    public void setNum(int type, int num) {
        for (Item item : data) {
            if (type == item.type) {
                item.bubbleCount = num;
            }
        }
        notifyDataSetChanged();
    }

    public void setNum(String type, int num) {
        for (Item item : data) {
            // String-keyed updates match on stringType. An empty key on either side matches
            // nothing.
            if (!TextUtils.isEmpty(item.stringType) && !TextUtils.isEmpty(type) && type.equals(item.stringType)) {
                item.bubbleCount = num;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Passing false for needChanged lets a caller make several updates and refresh the grid once
     * at the end.
     */
    public void setNum(String type, int num, boolean needChanged) {
        for (Item item : data) {
            if (!TextUtils.isEmpty(item.stringType) && !TextUtils.isEmpty(type) && type.equals(item.stringType)) {
                item.bubbleCount = num;
            }
        }
        if (needChanged)
            notifyDataSetChanged();
    }

    public void setIncreaseNum(String type, int num) {
        for (Item item : data) {
            if (!TextUtils.isEmpty(item.stringType) && type.equals(item.stringType)) {
                item.bubbleCount = item.bubbleCount + num;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies each count field onto the tile of the matching type. The resume tile and types with
     * no tile are left alone, and allCount must not be null.
     */
    public void loadAll(WorkFragmentNum allCount) {
        for (Item item : data) {
            switch (item.type) {
                case TALENT_ASSESSM: item.bubbleCount = allCount.scheduleCount; break;
                case TALENT_EVALUATION: item.bubbleCount = allCount.taskCount; break;
                case EXPERTISE: item.bubbleCount = allCount.workReportCount; break;
                case SALARY_INQUIRY: item.bubbleCount = allCount.annuncementCount; break;
                case CAREER_DEVELOPMENT: item.bubbleCount = allCount.flowCount; break;
                case ENTREPRENEURSHIP_ANALYSIS: item.bubbleCount = allCount.sharedCount; break;
                case VIDEO_SHOW: item.bubbleCount = allCount.helpCount; break;
                default: break;
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView itemText, bubble;// 图片描述，泡泡内容
        ImageView itemIcon;// 背景图片
        RelativeLayout itemImg;// 背景图片
    }

    /**
     * Rebuilds the tiles from the current stored property. Every tile is a new Item, so all bubble
     * counts go back to zero.
     */
    public void flushWorkMain() {
        data.clear();
        init();
        notifyDataSetChanged();
    }
}
