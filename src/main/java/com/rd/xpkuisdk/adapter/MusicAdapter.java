/*
 * Drives a sectioned music list and one shared preview player. Rows are TreeNode entries that are
 * either section headers (viewType 1) or songs (viewType 0), and the adapter owns a single
 * MediaPlayer that previews whichever song row is selected. Selecting a song through showPlayer or
 * handleItemClick does several things in turn: it resets the player, collapses the previous row's
 * controls, expands the new row's range seek bar and add button, and calls preparePlayer. When the
 * prepared message reaches the handler, the duration is stored, the seek bar range is set, and
 * playback starts if autoPlay is on. selectedPosition, duration and the player are shared by
 * getView, the seek listener and the click listeners, so createPlayer or restoreState must run
 * before any row is shown as selected.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.hb.views.PinnedSectionListView;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.MusicInfo;
import com.rd.xpkuisdk.model.WebMusicInfo;
import com.rd.xpkuisdk.ui.ExpRangeSeekBarBaidu;
import com.rd.xpkuisdk.ui.RangeSeekBarBaidu;
import com.rd.xpkuisdk.helper.TimeFormat;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 类描述：音乐列表的ListView的适配器<br>
 */
public class MusicAdapter extends BaseAdapter implements SectionIndexer, PinnedSectionListView.PinnedSectionListAdapter {


    /**
     * 移除
     */
    public void clearItems() {
        // Resetting the selection first keeps getView and getPlayingView from pointing at a row
        // that no longer exists. Sections are cleared too, so the section indexer matches the
        // empty list.
        selectedPosition = -1;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        items.clear();
        sections.clear();
        notifyDataSetChanged();
    }

    /**
     * One list row. viewType picks header or song layout, sectionIndex and listPosition link the
     * row to its section for the SectionIndexer, and state decides in getView whether the artist
     * name is shown.
     */
    public static class TreeNode {
        //间隔1
        //音乐 0
        /**
         * 0:音乐，1：间隔
         */
        public int viewType = 0;
        /**
         * 间隔文本
         */
        public String title;
        /**
         * 音乐
         */
        public MusicInfo entry;

        /**
         * 当前在section的下标
         */
        public int sectionIndex;

        /**
         * 分组类型：0 已下载，1 内置，2 本地
         */
        public int sectionType;

        /**
         * 当前在list的下标
         */
        public int listPosition;
        /**
         * 状态，取值 0、1、2
         */
        public int state = 0;

        @Override
        public String toString() {
            return "TreeNode ["
                    + "type=" + viewType
                    + ", text=" + title
                    + ", childs=" + (entry != null ? entry.toString() : "null")
                    + ", sectionPosition=" + sectionIndex
                    + ", listPosition=" + listPosition
                    + "]";
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the TreeNode itself rather than its MusicInfo, and inherits getEntry's fallback
        // to the last row for out-of-range positions.
        return getEntry(position);
    }

    /**
     * When true, the prepared message starts playback at once. It is set when switching from an
     * earlier selection and when resuming through the toggle, and cleared when playback completes
     * or a drag begins.
     */
    private boolean autoPlay = false;
    /**
     * 上级容器，用于获取当前在列表中显示的view
     */
    private PinnedSectionListView listView;
    /**
     * 当前选中的位置
     */
    public int selectedPosition;
    /**
     * 没有数据的位置标志符
     */
    private final int emptyPosition = -1;

    /**
     * The single preview player shared by all rows. It is null before createPlayer and after
     * release, and most methods here call it without a null check.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Path of the song that should start out selected; getView auto-selects the song row with this
     * path while nothing is selected yet.
     */
    private String playingPath = "";

    /**
     * items is the flat row list the adapter shows; sections holds only the header nodes added
     * through addEntry and feeds the SectionIndexer.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    private ArrayList<TreeNode> sections = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    /**
     * Reads the trim range from the selected row's seek bar and broadcasts it with the selected
     * song. Nothing is sent if that row is not found among the list's visible children.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View playingView = getPlayingView();
            if (playingView != null) {
                ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) playingView.findViewById(R.id.mrangseekbar);
                if (seekBar != null) {
                    MusicInfo node = getEntry(selectedPosition).entry;
                    WebMusicInfo musicInfo = node.getWebMusicInfo();
                    // The bar's range is 0 to the player duration in milliseconds, so its Long
                    // values are narrowed to int. For example, a start of 15000L and an end of
                    // 45000L become 15000 and 45000.
                    sendMusicInfo(new AudioMusicInfo(musicInfo.getPath(), musicInfo.getName(), (int) seekBar.getStartValue().longValue(), (int) seekBar.getEndValue().longValue()));
                }
            }


        }
    };

    /**
     * Shared by whichever row is selected. A drag start pauses the player and re-prepares it
     * through onPlaybackComplete, a drag end seeks and restarts, and range or progress changes
     * seek while leaving the player paused.
     */
    private RangeSeekBarBaidu.SeekListener<Long> seekListener = new RangeSeekBarBaidu.SeekListener<Long>() {
        // Cached by onProgressChanged and reused by onRangeChanged, so onRangeChanged acts on the
        // row found at the last progress update.
        View playingView;

        @Override
        public void onDragStart() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            // onPlaybackComplete stops and re-prepares the same song, so the seekTo in onDragEnd
            // works on a freshly prepared source.
            onPlaybackComplete();
        }

        @Override
        public void onDragEnd(long position) {
            if (mediaPlayer != null) {
                // The drag position is in milliseconds and is narrowed to int for seekTo.
                mediaPlayer.seekTo((int) position);
            }
            startPlayback();
        }

        @Override
        public void onRangeChanged(RangeSeekBarBaidu<?> bar, Long minValue, Long maxValue) {
            if (playingView != null) {
                ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) playingView.findViewById(R.id.mrangseekbar);
                if (seekBar != null) {
                    seekBar.setStartValue(minValue);
                }
                seekBar.setPaused();
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // Seeking to the new minimum makes the next start begin at the trimmed start
                // value.
                mediaPlayer.seekTo(minValue.intValue());
            }
        }


        @Override
        public void onProgressChanged(long value) {
            // Looks up the selected row again on every update, because the list may have scrolled
            // or recycled views since the last call.
            playingView = getPlayingView();
            if (playingView != null) {
                ImageView img = (ImageView) playingView.findViewById(R.id.iv_select_music_state);
                img.setImageResource(R.drawable.select_music_state_pause);
                ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) playingView.findViewById(R.id.mrangseekbar);
                if (seekBar != null) {
                    seekBar.setStartValue(value);
                    seekBar.invalidate();
                    seekBar.refresh();
                }
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.seekTo((int) value);
            }
        }
    };

    /**
     * 音乐准备完成的消息标识
     */
    private final int preparedMessage = 1;
    /**
     * Player duration in milliseconds, filled in when the prepared message arrives. getView
     * applies it to the bar range only when positive, so it stays 0 until the first song prepares.
     */
    private int duration;

    /**
     * A Handler built with the default constructor is bound to the looper of the thread that
     * creates the adapter, so the prepared callback is handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case preparedMessage:
                    // The duration must be stored before updateSeekBar, which builds the bar's
                    // range from it.
                    duration = mediaPlayer.getDuration();
                    updateSeekBar();
                    if (autoPlay) {
                        startPlayback();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public MusicAdapter(Context context) {
        this.context = context;
        // Starts with no selection (-1), so the first getView pass can auto-select the row that
        // matches playingPath.
        selectedPosition = emptyPosition;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // Header and song rows report different types (1 and 0, matching the count of 2), so the
        // list recycles their views in separate pools.
        return getEntry(position).viewType;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // Only the row at list position 1 is reported as pinnable, whatever its type.
        return position == 1;
    }

    /**
     * Appends a header node to sections; getPositionForSection later reads that node's own
     * listPosition field.
     */
    public void addEntry(TreeNode sections, int listPosition) {
        this.sections.add(sections);
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {

        // Clamps the section to the last one, and with no sections the method returns 0. For
        // example, with 3 sections, asking for section 5 returns sections.get(2).listPosition.
        if (section >= sections.size()) {
            section = sections.size() - 1;
        }
        return section < 0 ? 0 : sections.get(section).listPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Clamps past-the-end positions to the last row before reading its sectionIndex.
        if (position >= getCount()) {
            position = getCount() - 1;
        }
        return getEntry(position).sectionIndex;
    }

    /**
     * 类型为2种
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Copies the given rows into the adapter's own list, remembers which path to preselect, and
     * drops the current selection so the next getView pass can select the matching row. sections
     * is left untouched here.
     */
    public void setData(ArrayList<TreeNode> items, String playingmusicpath) {
        this.items.clear();
        this.items.addAll(items);
        playingPath = playingmusicpath;
        selectedPosition = emptyPosition;
        notifyDataSetChanged();
    }

    public ArrayList<TreeNode> getEntries() {
        // Returns a new list, so callers cannot add or remove rows behind the adapter's back,
        // though the TreeNode objects are the same ones.
        ArrayList<TreeNode> list = new ArrayList<>(items);
        return list;
    }

    /**
     * getPlayingView needs this list. Without it, the add button, seek updates and state icons
     * never find the selected row, though playback still runs.
     */
    public void bindListView(PinnedSectionListView listView) {
        this.listView = listView;
    }


    /**
     * convertView must be the row view shown at pos, and mediaPlayer must exist. A repeat
     * selection of the same row is ignored so the song does not restart. The old row is collapsed
     * before selectedPosition changes, because getPlayingView finds it through selectedPosition.
     */
    public void showPlayer(View convertView, int pos) {
        if (selectedPosition == pos) {
            return;
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.iv_select_music_state);
        View artname = convertView.findViewById(R.id.artname);
        artname.setVisibility(View.GONE);
        ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) convertView.findViewById(R.id.mrangseekbar);
        FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.llRangeSeekBar);
        View addbtnView = convertView.findViewById(R.id.item_add);
        View hintview = convertView.findViewById(R.id.child_hintview);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // reset returns the player to idle, so preparePlayer can set a new data source.
        mediaPlayer.reset();
        // autoPlay is turned on only when switching from an earlier selection, so a song
        // auto-selected on first load is prepared but waits for a tap.
        if (selectedPosition != emptyPosition) {
            setAutoPlay(true);
            View preView = getPlayingView();
            if (preView != null) {
                ExpRangeSeekBarBaidu seekBarPre = (ExpRangeSeekBarBaidu) preView.findViewById(R.id.mrangseekbar);
                seekBarPre.setSeekListener(null);
                seekBarPre.setPaused();
                FrameLayout layoutPre = (FrameLayout) preView.findViewById(R.id.llRangeSeekBar);
                View addbtnViewPre = preView.findViewById(R.id.item_add);
                addbtnViewPre.setVisibility(View.GONE);
                layoutPre.setVisibility(View.GONE);
                ImageView preImg = (ImageView) preView.findViewById(R.id.iv_select_music_state);
                preImg.setVisibility(View.GONE);
                View hintviewPre = preView.findViewById(R.id.child_hintview);
                hintviewPre.setVisibility(View.GONE);
                View artnamePre = preView.findViewById(R.id.artname);
                artnamePre.setVisibility(View.VISIBLE);


            }
        }
        // Must be updated before preparePlayer, which loads the song at selectedPosition.
        selectedPosition = pos;
        img.setVisibility(View.VISIBLE);
        addbtnView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        hintview.setVisibility(View.VISIBLE);
        addbtnView.setOnClickListener(addClickListener);
        seekBar.setSeekListener(seekListener);
        preparePlayer();
        // 发送是否显示scansd的广播
        Intent intent = new Intent("是否显示scansd");
        // The extra is false when the selection is one of the last two rows and true otherwise.
        // For example, with 10 rows, selecting 8 or 9 sends false and selecting 7 sends true.
        if (selectedPosition == getCount() - 1 || selectedPosition == getCount() - 2) {
            intent.putExtra("是否显示scansd的value", false);
            context.sendBroadcast(intent);
        } else {
            intent.putExtra("是否显示scansd的value", true);
            context.sendBroadcast(intent);
        }


    }

    /**
     * Pauses rather than stops, so the position is kept and the toggle's start resumes from it.
     */
    public void showPaused() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        View view = getPlayingView();
        if (view != null) {
            ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) view.findViewById(R.id.mrangseekbar);
            if (seekBar != null) {
                seekBar.refresh();
            }
            ImageView img = (ImageView) view.findViewById(R.id.iv_select_music_state);
            img.setImageResource(R.drawable.select_music_state_pause);
        }
    }

    /**
     * Must run before showPlayer, before getView draws a selected row, and before any playback
     * method, since each uses mediaPlayer directly.
     */
    public void createPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Leaves the player stopped; it has to be prepared again before start.
     */
    public void stopPlayback() {
        mediaPlayer.stop();
        View view = getPlayingView();
        if (view != null) {
            ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) view.findViewById(R.id.mrangseekbar);
            if (seekBar != null) {
                seekBar.refresh();
            }
        }
    }

    /**
     * Detaches the seek listener and marks the visible bar released before freeing the player, so
     * the bar no longer drives it. restoreState makes a new player later.
     */
    public void release() {
        View view = getPlayingView();
        if (view != null) {
            ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) view.findViewById(R.id.mrangseekbar);
            if (seekBar != null) {
                seekBar.setSeekListener(null);
                seekBar.setReleased(true);
            }
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Runs at the end of a song and at the start of a drag. It clears autoPlay so the re-prepared
     * song does not start on its own, keeps the bar's start value, and re-prepares so a later
     * start can work.
     */
    private void onPlaybackComplete() {
        setAutoPlay(false);
        mediaPlayer.stop();
        View view = getPlayingView();
        if (view != null) {
            ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) view.findViewById(R.id.mrangseekbar);
            if (seekBar != null) {
                seekBar.setStartValue(seekBar.getStartValue());
                seekBar.refresh();
            }
        }
        preparePlayer();
    }

    /**
     * Loads the selected song's path and prepares it synchronously on the calling thread. An empty
     * path leaves the player reset and idle. Errors from setDataSource or prepare are printed and
     * swallowed, leaving the player unprepared.
     */
    private void preparePlayer() {
        mediaPlayer.reset();
        TreeNode node = getEntry(selectedPosition);
        if (node != null) {
            MusicInfo entry = node.entry;
            if (entry != null) {
                WebMusicInfo webMusicInfo = entry.getWebMusicInfo();
                String path = webMusicInfo.getPath();
                if (!TextUtils.isEmpty(path)) {
                    try {
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        // The prepared callback posts to the handler, and the completion callback
                        // goes back through onPlaybackComplete, which re-prepares the same song.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                handler.sendEmptyMessage(preparedMessage);
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                onPlaybackComplete();
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Turns the adapter position into an index among the list's visible children. For example,
     * selectedPosition 12 with first visible row 9 gives child 2. A selection above the first
     * visible row, or -1, gives a negative index and null.
     */
    private View getPlayingView() {
        View preView = null;
        if (listView != null) {
            int pos = selectedPosition - listView.getFirstVisiblePosition();
            if (pos >= 0) {
                try {
                    preView = listView.getChildAt(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return preView;
    }

    /**
     * Starts the player and switches the selected row, if visible, to the playing look.
     */
    private void startPlayback() {
        mediaPlayer.start();
        View view = getPlayingView();
        if (view != null) {
            ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) view.findViewById(R.id.mrangseekbar);
            ImageView img = (ImageView) view.findViewById(R.id.iv_select_music_state);
            seekBar.setPlaying();
            img.setImageResource(R.drawable.select_music_state_play);
        }
    }


    /**
     * Sets the range to 0 through duration, then sets the bar's current start and end values again
     * after the range change. It then clears and reinitializes the bar, and shows the paused icon
     * until playback starts.
     */
    private void updateSeekBar() {
        View view = getPlayingView();
        if (view != null) {
            ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) view.findViewById(R.id.mrangseekbar);
            ImageView img = (ImageView) view.findViewById(R.id.iv_select_music_state);
            seekBar.setRange(0L, (long) duration);

            seekBar.setStartValue(seekBar.getStartValue());
            seekBar.setEndValue(seekBar.getEndValue());
            seekBar.refresh();
            seekBar.clearState();
            seekBar.initialize();
            img.setImageResource(R.drawable.select_music_state_pause);
            seekBar.invalidate();
        }
    }


    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A position out of range, including -1, falls back to the last row; only an empty list yields
     * null. For example, with 5 rows, position 7 returns row 4.
     */
    public TreeNode getEntry(int position) {
        TreeNode item = null;
        try {
            item = items.get(position);
        }catch (Exception e) {
            e.printStackTrace();
            position = items.size() - 1;
            if (position >= 0) {
                item = items.get(position);
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the child views. Every row inflates the same layout containing both header and song
     * parts, and getView hides one of them.
     */
    private class ViewHolder {
        /**
         * 音乐名称
         */
        TextView songName;

        /**
         * 作者名称
         */
        TextView artistName;
        /**
         * 音乐时长
         */
        TextView durationText;
        /**
         * 间隔文本
         */
        TextView title;
        /**
         * 添加为配乐
         */
        View addButton;
        View item;
        /**
         * 进度条
         */
        ExpRangeSeekBarBaidu seekBar;

        FrameLayout seekBarLayout;

        ImageView stateIcon;
        View hintView;
        View contentView;
    }

    /**
     * One instance per inflated row, stored as the icon's tag. It acts on the shared player and
     * the selected row, not on the row it sits on; the icon is visible only on the selected row.
     */
    private class PlayToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            View preView = getPlayingView();
            //播放中单击暂停
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (preView != null) {

                    ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) preView.findViewById(R.id.mrangseekbar);
                    if (seekBar != null) {
                        seekBar.setPaused();
                    }
                    ImageView img = (ImageView) preView.findViewById(R.id.iv_select_music_state);
                    img.setImageResource(R.drawable.select_music_state_pause);
                }
            } else {
                // Resuming also sets autoPlay, so a song re-prepared through the handler starts
                // again on its own.
                mediaPlayer.start();
                setAutoPlay(true);
                //暂停后再继续播放
                if (preView != null) {
                    ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu) preView.findViewById(R.id.mrangseekbar);
                    if (seekBar != null) {
                        seekBar.setPlaying();
                    }
                    ImageView img = (ImageView) preView.findViewById(R.id.iv_select_music_state);
                    img.setImageResource(R.drawable.select_music_state_play);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the inflater does not apply the row root's layout
            // params.
            convertView = inflater.inflate(R.layout.xpk_mymusic_child, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.node_title);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_select_music_state);
            holder.songName = (TextView) convertView.findViewById(R.id.songname);
            holder.artistName = (TextView) convertView.findViewById(R.id.artname);
            holder.addButton = convertView.findViewById(R.id.item_add);
            holder.contentView = convertView.findViewById(R.id.mymusic_item_content);
            holder.item = convertView.findViewById(R.id.mymusic_item);
            holder.seekBar = (ExpRangeSeekBarBaidu) convertView.findViewById(R.id.mrangseekbar);
            // initialize runs once per inflated bar. Recycled rows keep their bar state, and
            // getView sets the range, start and listener again only for the selected row.
            holder.seekBar.initialize();
            holder.seekBarLayout = (FrameLayout) convertView.findViewById(R.id.llRangeSeekBar);
            holder.durationText = (TextView) convertView.findViewById(R.id.duration);
            PlayToggleListener toggleListener = new PlayToggleListener();
            holder.stateIcon.setOnClickListener(toggleListener);
            holder.stateIcon.setTag(toggleListener);
            holder.hintView = convertView.findViewById(R.id.child_hintview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            PlayToggleListener toggleListener = (PlayToggleListener) holder.stateIcon.getTag();

        }
        TreeNode item = getEntry(position);
        //分组
        if (item.viewType == 1) {
            holder.contentView.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.title);
            convertView.setBackgroundColor(parent.getResources().getColor(R.color.xpksdk_main_bg_color));
            switch (item.state) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    holder.title.setText(item.title);
                    break;
                default:
                    break;
            }
        } else {
            // A background color of 0 is transparent, which undoes the header color on a recycled
            // view.
            convertView.setBackgroundColor(0);
            holder.title.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);

            MusicInfo entry = item.entry;
            holder.songName.setText(entry.getWebMusicInfo().getName());
            // States 0 and 2 show the artist, while 1 and any other value blank it.
            switch (item.state) {
                case 0:
                case 2:
                    holder.artistName.setText(entry.getWebMusicInfo().getArtName());
                    break;
                case 1:
                default:
                    holder.artistName.setText("");
                    break;
            }
            holder.durationText.setText(TimeFormat.format(entry.getWebMusicInfo().getDuration()));

            // Rebuilding the selected row restores the range from duration, the position from the
            // player and the seek listener, so the controls stay in sync when the row scrolls back
            // into view.
            if (position == selectedPosition) {
                if (duration > 0) {
                    holder.seekBar.setRange(0L, (long) duration);
                }
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.seekBarLayout.setVisibility(View.VISIBLE);
                holder.seekBar.setStartValue((long) mediaPlayer.getCurrentPosition());
                holder.seekBar.setSeekListener(seekListener);
                if (mediaPlayer.isPlaying()) {
                    holder.seekBar.setPlaying();
                }
                holder.hintView.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addButton.setOnClickListener(addClickListener);
                holder.artistName.setVisibility(View.GONE);
            } else {
                holder.seekBarLayout.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
                holder.hintView.setVisibility(View.GONE);
                holder.addButton.setOnClickListener(null);
                holder.artistName.setVisibility(View.VISIBLE);
                holder.seekBar.setSeekListener(null);
                // Only while nothing is selected, the first song row drawn whose path equals
                // playingPath becomes selected. showPlayer then sets selectedPosition, so this
                // happens at most once per setData or clearItems.
                if (TextUtils.equals(playingPath, entry.getWebMusicInfo().getPath())
                        && selectedPosition == emptyPosition) {
                    showPlayer(convertView, position);
                }
            }
        }
        return convertView;
    }



    /**
     * A click on a song opens its player; a click on a section header does nothing.
     */
    public void handleItemClick(View view, int position) {
        if (getEntry(position).viewType == 0) {
            showPlayer(view, position);
        }
    }

    /**
     * Returns the last adapter index, not the last row on screen; it is -1 for an empty list.
     */
    public int getLastVisiblePosition() {
        return getCount() - 1;
    }

    /**
     * Makes the player again when the page comes back.
     */
    public void restoreState() {
        if (mediaPlayer == null) {
            createPlayer();
        }
    }

    /**
     * The list shows its rows again once it is no longer being refreshed.
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            notifyDataSetChanged();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Broadcasts an intent with action "item_add" carrying the chosen song and trim range, for
     * receivers to read under the given extra key.
     */
    private void sendMusicInfo(AudioMusicInfo musicInfo) {
        Intent intent = new Intent("item_add");
        intent.putExtra("内容", musicInfo);
        context.sendBroadcast(intent);
    }
}
