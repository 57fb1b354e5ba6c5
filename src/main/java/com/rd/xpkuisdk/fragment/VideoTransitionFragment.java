/*
 * Lets the user pick a transition effect for each boundary between consecutive clips of the host's
 * media list, and previews it. A static table maps style ids to TransitionItem factories. The
 * media strip holds clips at even positions and boundary items at odd ones, so boundary i (between
 * clips i - 1 and i) sits at position 2i - 1. Each pick goes through onItemSelected, which records
 * the style id in styles and the built Transition in transitions, then sends a trimmed two-clip
 * preview to the EditorHost. save copies these working maps into transitionsTemp and stylesTemp,
 * restore copies them back, and getTransitions reads only the saved copy; style id 0 opens
 * MoreTransitionActivity, whose result rebuilds the lists and re-maps each boundary.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.transition.TransitionApng;
import com.rd.xpk.editor.transition.TransitionBlinkBlack;
import com.rd.xpk.editor.transition.TransitionBlinkWhite;
import com.rd.xpk.editor.transition.TransitionDown;
import com.rd.xpk.editor.transition.TransitionLeft;
import com.rd.xpk.editor.transition.TransitionOverlap;
import com.rd.xpk.editor.transition.TransitionRight;
import com.rd.xpk.editor.transition.TransitionUp;
import com.rd.xpkuisdk.EditorHost;
import com.rd.xpkuisdk.MoreTransitionActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.adapter.ItemAdapter;
import com.rd.xpkuisdk.manager.ApngEffectRegistry;
import com.rd.xpkuisdk.helper.GuideHelper;
import com.rd.xpkuisdk.helper.LogUtil;
import com.rd.xpkuisdk.model.ImageCache2;
import com.rd.xpkuisdk.model.ImageItemView;
import com.rd.xpkuisdk.model.ItemView;
import com.rd.xpkuisdk.model.MediaItemView;
import com.rd.xpkuisdk.model.SelectionHolder;
import com.rd.xpkuisdk.model.TransitionInfo;
import com.rd.xpkuisdk.model.TransitionItem;
import com.rd.xpkuisdk.model.TransitionItemView;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;
import com.rd.xpkuisdk.ui.PopupHelper;

import java.util.ArrayList;

public class VideoTransitionFragment extends BaseFragment2 implements TransitionItemView.OnItemSelectListener {

    /**
     * 转场风格数组
     */
    private static final SparseArray<TransitionItem> transitionStyles = new SparseArray<>();
    /**
     * Items are added in key order, and as style ids run 0, 1, 2 and so on, the k-th added item
     * carries style id k.
     */
    private ItemAdapter mTransitionAdapter = null;
    /**
     * Clips and boundary items alternate here: clip, boundary 1, clip, boundary 2, and so on.
     */
    private ItemAdapter mMediaAdapter = null;
    private EditorHost editorHost;
    /**
     * Reused by buildTransitionList and returned by getTransitions, so each call clears the list
     * that earlier callers received.
     */
    private ArrayList<MediaObject> mediaList = new ArrayList<>();
    private HorizontalListViewEx transitionListView;
    private HorizontalListViewEx mediaListView;
    /**
     * Boundary selected when the fragment was last paused; -1 until the first onPause.
     */
    private int lastPosition = -1;
    /**
     * Working Transition per boundary index, changed by each pick; transitionsTemp holds the copy
     * taken by save.
     */
    private SparseArray<Transition> transitions = new SparseArray<>();
    private SparseArray<Transition> transitionsTemp = new SparseArray<>();
    /**
     * Style id per boundary index, starting at 1. A boundary never selected has no entry.
     */
    private SparseArray<Integer> styles = null;
    /**
     * Saved copy of styles, written by save and read back by restore.
     */
    private SparseArray<Integer> stylesTemp = null;
    private TextView mediaObj_count;
    private TextView tranRadom;
    /**
     * Set true by each style pick and reset in onAttach; onDestroy applies transitions to the host
     * only when it is set.
     */
    private boolean pending = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement EditorHost, or this cast throws ClassCastException.
        editorHost = (EditorHost) activity;
        pending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = CoreUtils.dpToPixel(50.0f);
        ImageCache2.getInstance(getActivity()).setThumbSize(size, size);
        title = getString(R.string.transition);
        // The maps are created only once per instance, so a later onCreate on the same object
        // keeps the chosen styles.
        if (styles == null)
            styles = new SparseArray<>();
        if (stylesTemp == null)
            stylesTemp = new SparseArray<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_edit_transition, null);
        // The working maps are reset from the saved copies, so edits not stored by
        // save are dropped when the view is rebuilt.
        restore();

        // The static style table is rebuilt before either list reads it.
        initTransitionStyles();
        setupTransitionList(view);
        setupMediaList(view);

        // Runs 100 ms later on the UI thread, after both adapters are filled. It highlights the
        // first boundary's style, or id 1 (no transition) when it has none stored.
        transitionListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int style = 1;//默认
                if (styles.size() > 0)
                    style = styles.get(1, style);
                mTransitionAdapter.setSelectedPosition(style);
                mMediaAdapter.setItemText(1, R.string.show_style_item_null);
            }
        }, 100);
        return view;
    }

    /**
     * 初始化转场特效列表
     */
    private void setupTransitionList(View root) {
        LinearLayout container_layout = (LinearLayout) root.findViewById(R.id.ll_container_layout_id);
        transitionListView = (HorizontalListViewEx) root.findViewById(R.id.hlv_transition_list);
        transitionListView.setContainerLayout(container_layout);

        // The adapter is kept across view rebuilds and emptied before being refilled.
        if (mTransitionAdapter == null)
            mTransitionAdapter = new ItemAdapter();
        mTransitionAdapter.clear();
        for (int i = 0; i < transitionStyles.size(); i++) {
            TransitionItem item = transitionStyles.valueAt(i);
            TransitionItemView transitionItemView = new TransitionItemView(getActivity(), item.getInfo(), item.getId(), this);
            mTransitionAdapter.add(transitionItemView);
        }
        mTransitionAdapter.refresh();

        SelectionHolder.getInstance().setTransitionAdapter(mTransitionAdapter);

        transitionListView.setAdapter(mTransitionAdapter);
        mediaObj_count = (TextView) root.findViewById(R.id.mediaObj_count);
        tranRadom = (TextView) root.findViewById(R.id.transition_radom);
    }


    /**
     * 初始化当前项目的片段列表
     */
    private void setupMediaList(View root) {
        mediaListView = (HorizontalListViewEx) root.findViewById(R.id.hlv_editing_media_object);
        LinearLayout container_layout = (LinearLayout) root.findViewById(R.id.ll_container_layout_id2);
        mediaListView.setContainerLayout(container_layout);
        boolean need_convert = false;
        if (mMediaAdapter == null) {
            need_convert = true;
            mMediaAdapter = new ItemAdapter();
        }
        mMediaAdapter.clear();

        MediaItemView mediaItemView = null;
        // The first clip is added alone, which requires the host list to hold at least one clip.
        ImageObject media = editorHost.getMediaList().get(0);
        mediaItemView = new MediaItemView(getActivity(), media instanceof VideoObject, media.getPath(), -1, media.getClipStart(), 0, media.getClipDuration());
        mMediaAdapter.add(mediaItemView);
        int size = editorHost.getMediaList().size();
        // Each later clip i is preceded by boundary item i, so 3 clips give positions clip 0,
        // boundary 1, clip 1, boundary 2, clip 2.
        for (int i = 1; i < size; i++) {

            mMediaAdapter.add(new ImageItemView(getActivity(), R.drawable.transition_select_n, i, R.string.show_style_item_null));

            media = editorHost.getMediaList().get(i);
            long startTime = media.getClipStart();
            mediaItemView = new MediaItemView(getActivity(), media instanceof VideoObject, media.getPath(), -1, startTime, i, media.getClipDuration());
            mMediaAdapter.add(mediaItemView);
        }
        mMediaAdapter.update();

        // The guide popup is anchored to boundary 1 at adapter position 1 after 1000 ms and is
        // marked shown once dismissed.
        if (GuideHelper.isShowGuide()) {
            mediaListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    PopupHelper.showPopup(mMediaAdapter.get(1).getView(), false, true, 50, true, -0.5d, new PopupHelper.DismissCallback() {

                        @Override
                        public void onDismiss() {
                            GuideHelper.markShown();
                        }
                    }, R.string.auto_transition, 0.5);

                }
            }, 1000);

        }

        mMediaAdapter.setItemSelectListener(new ItemAdapter.ItemSelectListener() {

            @Override
            public void onItemSelected(int selectedPosition) {
                // The position is used as a boundary index, as the lookup at position * 2 - 1
                // shows; a negative position is ignored.
                if (selectedPosition >= 0) {
                    Integer styleId = styles.get(selectedPosition);
                    int style = 0;
                    if (styleId != null) {
                        style = styleId;
                    } else {
                        // A boundary with no stored style gets the style of transition list
                        // position 1 (the none entry) and keeps it in styles. If this throws, the
                        // error is logged and style stays 0, which the call below treats as the
                        // more-styles entry.
                        try {
                            TransitionItemView transitionView = (TransitionItemView) mTransitionAdapter.get(1);
                            style = transitionView.getIndex();
                            ImageItemView itemView = (ImageItemView) mMediaAdapter.get(selectedPosition * 2 - 1);
                            itemView.setStyleId(style);
                            itemView.setImagePath(transitionView.getInfo().getArtName());
                            styles.put(selectedPosition, style);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.logError(e.getMessage());
                        }
                    }
                    // Hands the style to the fragment's own handler, which builds the transition
                    // and preview for this boundary.
                    VideoTransitionFragment.this.onItemSelected(style);
                }
            }
        });
        SelectionHolder.getInstance().setMediaAdapter(mMediaAdapter);
        mediaListView.setAdapter(mMediaAdapter);
        String text = "共" + size + "个片段";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.transparent_white));

        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.white));
        builder.setSpan(blueSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Text reads 共N个片段. For 12 clips, indexOf finds 个 at 3, so characters 1 to 3 ("12") are
        // white at 18 dp and the rest stays faded.
        int indexOf = text.indexOf("个");
        builder.setSpan(redSpan, 1, indexOf, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(new AbsoluteSizeSpan(18, true), 1, indexOf, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent_white)), indexOf, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mediaObj_count.setText(builder);

        tranRadom.setOnClickListener(tranRadomClick);

        // Restores the icon of each saved boundary at adapter position 2i - 1. An icon id of 0
        // means the effect is shown by its art name path; otherwise the resource icon is used.
        for (int index = 0; index < styles.size(); index++) {
            int i = styles.keyAt(index);
            Integer stylesValue = styles.valueAt(index);
            TransitionItem transitionItem = transitionStyles.get(stylesValue);
            ItemView itemView = mMediaAdapter.get(i * 2 - 1);
            if (itemView != null && itemView instanceof ImageItemView) {
                ImageItemView imageView = (ImageItemView) itemView;
                if (imageView != null) {
                    if (transitionItem.getInfo().getIconId() == 0)
                        imageView.setDisplayPath(transitionItem.getInfo().getArtName());
                    else
                        imageView.setDisplayIcon(transitionItem.getInfo().getIconId());
                    itemView.setStyleId(stylesValue);
                }
            }
        }
    }

    private View.OnClickListener tranRadomClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            randTranAllItem();
        }
    };

    /**
     * Assigns a random effect to every boundary and stores it in styles and transitions; styles is
     * cleared first, so earlier picks are dropped.
     */
    private void randTranAllItem() {
        styles.clear();
        ArrayList<ItemView> tempList = null;
        tempList = mMediaAdapter.getItems();

        int size = tempList.size();
        ImageItemView imageItemView;
        TransitionItemView transitionItemView;
        final int tranSize = mTransitionAdapter.size() - 1;
        int rand;
        int index = 1;
        // Odd adapter positions are the boundary items; index counts them from 1 to match the
        // boundary index.
        for (int i = 1; i < size; i++) {
            if (i % 2 == 1) {
                imageItemView = (ImageItemView) tempList.get(i);

                // Picks a list position from 2 to tranSize, skipping 0 (more) and 1 (none). With
                // 10 transition items, tranSize is 9, random * 8 truncates to 0..7, and adding 2
                // gives 2..9.
                rand = (int) (Math.random() * (tranSize - 1)) + 1 + 1;

                transitionItemView = (TransitionItemView) mTransitionAdapter.get(rand);
                imageItemView.setStyleId(transitionItemView.getIndex());
                imageItemView.setImagePath(transitionItemView.getInfo().getArtName());
                styles.put(index, transitionItemView.getIndex());
                // valueAt acts as a lookup by id here because the style keys are contiguous from
                // 0.
                applyTransitionAt(index, transitionStyles.valueAt(transitionItemView.getIndex()));
                index++;
            }
        }

        // Afterwards boundary 1 is selected in the strip and its random style is highlighted in
        // the effect list.
        int rand2 = styles.get(1);
        mTransitionAdapter.setSelected(rand2);
        mTransitionAdapter.setSelectedItem(mTransitionAdapter.get(rand2));
        mMediaAdapter.setDefaultPosition(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume and sets returnMore, so the reselect is skipped
        // after returning from the more-styles screen; the flag is cleared here either way.
        if (lastPosition != -1 && !returnMore) {
            mMediaAdapter.setSelectedPosition(lastPosition);
            refreshItem();
        }
        returnMore = false;
    }

    /**
     * For each pending item from SelectionHolder with a stored style, reapplies the style id and
     * art image. The item at lastPosition is highlighted in the effect list; the others redraw
     * themselves.
     */
    private void refreshItem() {
        ArrayList<ItemView> tempList = null;
        tempList = SelectionHolder.getInstance().getPending();
        for (ItemView item : tempList) {
            if (styles.get(item.getIndex()) != null) {
                item.setStyleId(styles.get(item.getIndex()));
                ImageItemView itemView = (ImageItemView) item;
                int styleId = styles.get(item.getIndex());
                if (itemView != null) {
                    itemView.setImagePath(transitionStyles.valueAt(styleId).getInfo().getArtName());
                }
                if (item.getIndex() == lastPosition)
                    mTransitionAdapter.setSelectedPosition(styleId);
                else
                    itemView.refreshView();
            }
        }
    }

    public void refresh() {

    }

    @Override
    public void onPause() {

        super.onPause();
        // Kept for onResume, which reselects this boundary.
        lastPosition = mMediaAdapter.getSelectedPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only runs when a style was picked since onAttach; applyTransitions(false) is then sent
        // to the host before the preview refresh.
        if (pending) {
            editorHost.applyTransitions(false);
            editorHost.refreshPreview();
        }
    }


    /**
     * Returns only what save last stored, in the order of the pending items from
     * SelectionHolder.
     */
    public ArrayList<MediaObject> getTransitions() {
        buildTransitionList();
        return mediaList;
    }

    /**
     * Walks the pending items from SelectionHolder in order and keeps each saved Transition found
     * for an item's index. Items without one are skipped, and an empty saved map yields an empty
     * list.
     */
    private void buildTransitionList() {
        mediaList.clear();
        ArrayList<ItemView> tempList = null;

        if (transitionsTemp.size() != 0) {
            tempList = SelectionHolder.getInstance().getPending();
            for (ItemView item : tempList) {
                Transition t = transitionsTemp.get(item.getIndex());
                if (t != null)
                    mediaList.add(t);
            }
        }
    }

    /**
     * Drops the edits made since the last save.
     */
    public void restore() {
        transitions.clear();
        // append suits this loop because keyAt returns keys in ascending order; the Transition
        // objects are shared between both maps, not copied.
        for (int index = 0; index < transitionsTemp.size(); index++)
            transitions.append(transitionsTemp.keyAt(index), transitionsTemp.valueAt(index));

        styles.clear();
        for (int index = 0; index < stylesTemp.size(); index++)
            styles.append(stylesTemp.keyAt(index), stylesTemp.valueAt(index));
    }

    /**
     * Makes the current working picks the ones that restore returns to and getTransitions reports.
     */
    public void save() {
        transitionsTemp.clear();
        for (int index = 0; index < transitions.size(); index++)
            transitionsTemp.append(transitions.keyAt(index), transitions.valueAt(index));

        stylesTemp.clear();
        for (int index = 0; index < styles.size(); index++)
            stylesTemp.append(styles.keyAt(index), styles.valueAt(index));
    }

    /**
     * 转场特效更多点击处理
     */
    private void openMoreTransition() {
        // Passes the last chosen art name; request code 255 is the one onActivityResult checks.
        Intent intent = new Intent(getActivity(), MoreTransitionActivity.class);
        intent.putExtra("TransitionArtName", mTransitionArtName);
        getActivity().startActivityForResult(intent, 255);
        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

    /**
     * Linear search of the style table by art name. Returns the matching id, or 1 (the none entry)
     * when nothing matches; entries with an empty art name never match.
     */
    private int findStyle(String transStype) {
        TransitionItem transitionItem;
        int style = 1;
        int temp = transitionStyles.size();
        for (int i = 0; i < temp; i++) {
            int key = transitionStyles.keyAt(i);
            transitionItem = transitionStyles.get(key);
            String artname = transitionItem.getInfo().getArtName();
            if (!TextUtils.isEmpty(artname) && TextUtils.equals(transStype, artname)) {
                style = transitionItem.getId();
                break;
            }
        }
        return style;
    }

    /**
     * Art name of the most recently built effect, set in onItemSelected and sent to
     * MoreTransitionActivity.
     */
    private String mTransitionArtName = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);
        // Set on every result, even a cancelled one, so the next onResume keeps the current
        // selection.
        returnMore = true;

        if (requestCode == 255 && resultCode == Activity.RESULT_OK) {
            String checkTransStype = data.getStringExtra("checkTransDes");
            SparseArray<String> transStype = new SparseArray<>();
            // The style table and effect list are rebuilt, and transStype records each list
            // position's art name for the matching below.
            initTransitionStyles();
            mTransitionAdapter.clear();
            TransitionItem item;
            for (int i = 0; i < transitionStyles.size(); i++) {
                item = transitionStyles.valueAt(i);
                TransitionItemView transitionItemView = new TransitionItemView(getActivity(), item.getInfo(), item.getId(), this);
                mTransitionAdapter.add(transitionItemView);
                transStype.put(i, item.getInfo().getArtName());
            }
            mTransitionAdapter.refresh();
            SelectionHolder.getInstance().setTransitionAdapter(mTransitionAdapter);
            transitionListView.setAdapter(mTransitionAdapter);

            for (int i = 1; i < mMediaAdapter.size(); i++) {
                if ((i & 1) != 0) {
                    // Adapter position i maps back to boundary (i - 1) / 2 + 1; for example,
                    // position 3 is boundary 2.
                    int alreadyPosition = (i - 1) / 2 + 1;
                    ImageItemView itemView = (ImageItemView) mMediaAdapter.get(i);
                    String path = itemView.getImagePath();
                    int position = -1;
                    for (int j = 0; j < transStype.size(); j++) {
                        if (transStype.get(j).equals(path)) {
                            position = j;
                            break;
                        }
                    }
                    // A boundary whose shown art name is no longer in the list falls back to list
                    // position 1 (none). It is redrawn with that name and has its stored
                    // transition rebuilt, while a found one only gets its style id refreshed.
                    if (position < 0) {
                        int style = mTransitionAdapter.get(1).getIndex();
                        itemView.setStyleId(style);
                        styles.put(alreadyPosition, style);
                        itemView.setImagePath(transStype.get(1));
                        applyTransitionAt(alreadyPosition, transitionStyles.valueAt(style));
                    } else {
                        int tempStyle = mTransitionAdapter.get(position).getIndex();
                        itemView.setStyleId(tempStyle);
                        styles.put(alreadyPosition, tempStyle);
                    }
                }
            }
            mMediaAdapter.update();
            SelectionHolder.getInstance().setMediaAdapter(mMediaAdapter);
            mediaListView.setAdapter(mMediaAdapter);
            // Without a returned name, the default is id 5, which the table gives to
            // TransitionLeft; with a name, findStyle resolves it.
            int style = 5;//默认
            if (!TextUtils.isEmpty(checkTransStype))
                style = findStyle(checkTransStype);

            // The returned style goes to the boundary selected in the strip, both as its style id
            // and through onItemSelected, which rebuilds its preview.
            ItemView itemView = mMediaAdapter.get(mMediaAdapter
                    .getSelectedPosition() * 2 - 1);
            itemView.setStyleId(style);
            mTransitionAdapter.setCurrentPosition(style);
            mTransitionAdapter.setDefaultPosition(style);
            onItemSelected(style);
        }
    }

    @Override
    public void onItemSelected(int index) {
        // Id 0 is the more-styles entry and only opens the picker. Any other id becomes the
        // transition of the boundary selected in the media strip, between clips selected - 1 and
        // selected.
        if (index == 0) {
            openMoreTransition();
        } else {
            Transition transition = null;
            // Stored before the transition is built, so the id is kept even when the item builds
            // no transition.
            styles.put(mMediaAdapter.getSelectedPosition(), index);
            ImageObject imageFront = editorHost.getMediaList().get(mMediaAdapter.getSelectedPosition() - 1);
            ImageObject imageNext = editorHost.getMediaList().get(mMediaAdapter.getSelectedPosition());
            TransitionItem item = transitionStyles.get(index);
            ItemView itemView = mMediaAdapter.getSelectedItem();
            if (itemView != null && itemView instanceof ImageItemView) {
                ImageItemView imageView = (ImageItemView) itemView;
                if (imageView != null) {
                    if (item.getInfo().getIconId() == 0) {
                        imageView.setDisplayPath(item.getInfo().getArtName());
                    } else {
                        imageView.setDisplayIcon(item.getInfo().getIconId());
                    }
                }
            }
            if (item != null) {
                transition = item.create(imageFront, imageNext, getActivity().getAssets());
                mTransitionArtName = item.getInfo().getArtName();
            }

            // Marks a change for onDestroy.
            pending = true;
            if (pending) {
                ArrayList<MediaObject> trans = new ArrayList<MediaObject>();
                ImageObject front = (ImageObject) imageFront.copy();
                ImageObject next = (ImageObject) imageNext.copy();
                // Preview window length is the transition's clip duration plus 300 ms, or 2000 ms
                // with no transition. A 1000 ms transition gives 1300, so a front clip ending at
                // 5000 is cut to 3700-5000 and the next clip to its first 1300 ms.
                int duration = 2000;
                trans.add(front);
                trans.add(next);
                // 创建转场特效并设置参数
                if (transition != null)
                    duration = transition.getClipDuration() + 300;
                // 调整前后段的裁剪时间
                front.setClipRange(Math.max(0, front.getClipEnd() - duration),
                        front.getClipEnd());
                next.setClipRange(
                        next.getClipStart(),
                        Math.min(next.getClipEnd(),
                                duration + next.getClipStart()));

                // The stored Transition is the one built from the host's clips, while the preview
                // gets one built from the trimmed copies; a null transition clears the boundary's
                // entry.
                if (transition != null) {
                    transitions.put(mMediaAdapter.getSelectedPosition(), transition);
                    trans.add(transition.create(front, next));
                } else {
                    transitions.remove(mMediaAdapter
                            .getSelectedPosition());
                }
                // 实现转场特效，并刷新预览
                editorHost.applyTransitions(true, trans);
            } else {
                if (transition != null) {

                    transitions.put(mMediaAdapter.getSelectedPosition(), transition);
                } else {

                    transitions.remove(mMediaAdapter.getSelectedPosition());
                }
                // 实现转场特效，并刷新预览
                editorHost.applyTransitions(false);

            }
            editorHost.refreshPreview();
        }
    }

    /**
     * True from a MoreTransitionActivity result until the following onResume.
     */
    private boolean returnMore = false;

    /**
     * Creates the transition of the given TransitionItem between the clips at
     * position - 1 and position and stores it for that position.
     *
     * @param position 片段间转场的索引
     * @param item     TransitionItem对象
     */
    private void applyTransitionAt(int position, TransitionItem item) {

        Transition transition = null;

        ImageObject imageFront = editorHost.getMediaList().get(
                position - 1);
        ImageObject imageNext = editorHost.getMediaList().get(
                position);

        // Boundary position maps to adapter position position * 2 - 1, whose icon is switched to
        // the item's.
        ItemView itemView = mMediaAdapter.get(position * 2 - 1);
        if (itemView != null) {
            ImageItemView imageView = (ImageItemView) itemView;
            if (imageView != null) {
                if (item.getInfo().getIconId() == 0)
                    imageView.setDisplayPath(item.getInfo().getArtName());
                else
                    imageView.setDisplayIcon(item.getInfo().getIconId());
            }
        }

        // Unlike onItemSelected, this stores the transition without sending a preview to the host.
        transition = item.create(imageFront, imageNext, getActivity()
                .getAssets());
        ImageObject front = (ImageObject) imageFront.copy();
        ImageObject next = (ImageObject) imageNext.copy();

        // 创建转场特效并设置参数
        int duration = 2000;
        if (transition != null)
            duration = transition.getClipDuration() + 300;
        // 调整前后段的裁剪时间
        front.setClipRange(Math.max(0, front.getClipEnd() - duration),
                front.getClipEnd());
        next.setClipRange(
                next.getClipStart(),
                Math.min(front.getClipEnd(), duration + next.getClipStart()));

        // A null transition removes any earlier entry for the position.
        if (transition != null) {
            transitions.put(position, transition);
        } else {
            transitions.remove(position);
        }
    }

    /**
     * Clears and refills the static table with ids assigned from 0 in order: 0 for the more-styles
     * entry, 1 for none, 2 to 8 for the built-in effects, then one id per APNG effect from
     * ApngEffectRegistry. Being static, the table is shared by every instance of this fragment.
     */
    private void initTransitionStyles() {
        int id = 0;
        TransitionItem item;
        transitionStyles.clear();

        // Entries 0 and 1 build no transition.
        item = new TransitionItem(id++, R.drawable.transition_download, R.string.show_style_item_download) {
            @Override
            protected Transition createTransition(ImageObject front, ImageObject next, int duration) {
                return null;
            }
        };
        transitionStyles.put(item.getId(), item);

        item = new TransitionItem(id++, R.drawable.transition_none, R.string.show_style_item_null) {
            @Override
            protected Transition createTransition(ImageObject front, ImageObject next, int duration) {
                return null;
            }
        };
        transitionStyles.put(item.getId(), item);

        item = new TransitionItem(id++, R.drawable.transition_aph_in, R.string.show_style_item_recovery) {

            @Override
            protected Transition createTransition(ImageObject front,
                                                  ImageObject next, int duration) {
                return new TransitionOverlap(front, next, duration);
            }

        };
        transitionStyles.put(item.getId(), item);

        item = new TransitionItem(id++, R.drawable.transition_blinkwhite, R.string.show_style_item_flash_white) {
            @Override
            protected Transition createTransition(ImageObject front, ImageObject next, int duration) {
                return new TransitionBlinkWhite(front, next, duration);
            }
        };
        transitionStyles.put(item.getId(), item);

        item = new TransitionItem(id++, R.drawable.transition_blinkblack, R.string.show_style_item_flash_black) {
            @Override
            protected Transition createTransition(ImageObject front, ImageObject next, int duration) {
                return new TransitionBlinkBlack(front, next, duration);
            }
        };
        transitionStyles.put(item.getId(), item);

        item = new TransitionItem(id++, R.drawable.transition_left, R.string.show_style_item_to_left) {
            @Override
            public Transition createTransition(ImageObject front,
                                               ImageObject next, int duration) {
                return new TransitionLeft(front, next, duration);
            }
        };
        transitionStyles.put(item.getId(), item);


        item = new TransitionItem(id++, R.drawable.transition_right, R.string.show_style_item_to_right) {
            @Override
            protected Transition createTransition(ImageObject front, ImageObject next, int duration) {
                return new TransitionRight(front, next, duration);
            }
        };
        transitionStyles.put(item.getId(), item);

        item = new TransitionItem(id++, R.drawable.transition_up, R.string.show_style_item_to_up) {
            @Override
            protected Transition createTransition(ImageObject front, ImageObject next, int duration) {
                return new TransitionUp(front, next, duration);
            }
        };
        transitionStyles.put(item.getId(), item);


        item = new TransitionItem(id++, R.drawable.transition_down, R.string.show_style_item_to_down) {

            @Override
            protected Transition createTransition(ImageObject front,
                                                  ImageObject next, int duration) {
                return new TransitionDown(front, next, duration);
            }
        };
        transitionStyles.put(item.getId(), item);

        //转场的apng效果
        ArrayList<TransitionInfo> trans = ApngEffectRegistry.getInstance()
                .getTransitionInfos();
        for (int i = 0; i < trans.size(); i++) {
            final TransitionInfo info = trans.get(i);
            final String name = info.getName();
            final String path = info.getPngPath();
            final String localPath = info.getLocalPath();
            TransitionItem tItem = new TransitionItem(id++, name, path) {
                @Override
                protected Transition createTransition(ImageObject front, ImageObject next,
                                                      int duration) {
                    // An APNG effect with no local file builds no transition, which leaves its
                    // boundary without one.
                    return TextUtils.isEmpty(localPath) ? null : new TransitionApng(
                            front, next, localPath, duration);
                }
            };
            transitionStyles.put(tItem.getId(), tItem);
        }
    }
}
