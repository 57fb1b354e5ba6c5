/*
 * Edits extra music tracks laid over a video's timeline. The user scrolls the timeline to a
 * position, picks a track in MoreMusicActivity, drags its range on a ThumbNailLine and confirms.
 * Scroll and touch listeners seek the host's player and call selectAt, which switches the action
 * button among add, edit and confirm. Playback callbacks move the timeline and close an edit once
 * the play head nears the next track's start. An item under edit is a copy held in editingItem
 * until confirmEdit or the picker result writes it into musicList through saveItem, matched by id.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.EditorHost;
import com.rd.xpkuisdk.MoreMusicActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.ThemeSettings;
import com.rd.xpkuisdk.VideoEditActivity;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.model.AudioInfo;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.MoreMusicInfo;
import com.rd.xpkuisdk.ui.SubtitleInfo;
import com.rd.xpkuisdk.ui.ThumbNailLine;
import com.rd.xpkuisdk.ui.ThumbNailListener;
import com.rd.xpkuisdk.videoeditor.widgets.ScrollChangeListener;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.xpkuisdk.videoeditor.widgets.TouchActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel for adding, editing and deleting extra music on a timeline. It works on its own list
 * filled from ThemeSettings. The list is new, and its entries are copies of the objects ThemeSettings
 * holds. applyChanges(true) saves the list back and applyChanges(false) reloads it from ThemeSettings.
 */
public class MoreMusicFragment extends BaseFragment2 {
    private EditorHost editorCallback;
    private View rootView;
    private TimelineHorizontalScrollView timelineView;
    /**
     * Play position where a new track is inserted; set when the add button opens the picker, used
     * by the picker result and by the delayed timeline setup, and reset to 0 there and when
     * playback stops.
     */
    private int insertPosition = 0;
    private TextView progressText;
    private ImageView playStateIcon;
    private ArrayList<MoreMusicInfo> musicList = new ArrayList<>();
    private LinearLayout subtitleLine;
    private ThumbNailLine thumbLine;
    /**
     * Set when a picked track has been applied and the preview refreshed; the next
     * onPlaybackPrepared consumes it to seek to insertPosition and resume, instead of just
     * continuing playback.
     */
    private boolean pendingApply = false;
    /**
     * True once a newly added item has its range drawn on the thumb line, so progress callbacks
     * pass the play position to the thumb line for that item.
     */
    private boolean editApplied = false;

    private Button actionButton, deleteButton;

    /**
     * Copy of the item under edit, or null when no edit is open; most handlers branch on it.
     */
    private MoreMusicInfo editingItem;
    /**
     * True from onCreateView until onDestroyView; the playback callbacks skip their UI work while
     * it is false.
     */
    private boolean active = false;
    private View hintView;
    /**
     * True when the picked music replaced an item already at insertPosition, so the thumb line
     * range is not redrawn from the play head.
     */
    private boolean editingExisting = false;
    private int[] thumbSize;
    /**
     * Editor duration read in setupTimeline; toPixel divides by it, so it must be set to a
     * non-zero value before any scrolling math runs.
     */
    private int totalDuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.moreaudio);
    }


    private EditorHost.PlaybackListener playbackListener =
            new EditorHost.PlaybackListener() {
                @Override
                public void onPlaybackStopped() {
                    if (active) {
                        MoreMusicFragment.this.onPlaybackStopped();
                    }
                    // An edit still open when playback stops is confirmed without restarting
                    // playback.
                    if (editingItem != null) {
                        confirmEdit(false);
                    }
                    insertPosition = 0;
                }

                @Override
                public void onPlaybackPrepared() {
                    Log.e("prepaed....", "...." + active + "...." + pendingApply);
                    if (active) {

                        // After a track was picked and refresh was called, the prepared preview
                        // resumes from insertPosition; for a new item the thumb line gets a
                        // selected range from the item's start to its end.
                        if (pendingApply) {
                            editorCallback.setControlsEnabled(true);
                            pendingApply = false;
                            if (editingItem != null) {
                                editorCallback.seekTo(insertPosition);
                                editorCallback.play();
                                startPlayback();
                                // Smooth scrolling stays off for the rest of the edit;
                                // resetEditState turns it back on.
                                timelineView.setSmoothScrollingEnabled(false);
                                if (!editingExisting)
                                    thumbLine.setSelectedRange(
                                            editingItem.getAudioInfo().getStart(),
                                            editingItem.getAudioInfo().getEnd(),
                                            "",
                                            editingItem.getId());
                                editApplied = true;

                            }
                        } else {
                            // Without a pending apply, the timeline is moved to the current play
                            // position before playback continues.
                            updatePosition(editorCallback.getPlayPosition());
                            editorCallback.play();

                        }
                    }
                }

                @Override
                public void onPlaybackProgress(int currentPosition, int totalTime) {
                    if (active) {
                        updatePosition(currentPosition);
                        showTime(currentPosition);

                        // Only a newly added item follows the play head; an existing item keeps
                        // its drawn range.
                        if (editApplied && !editingExisting)
                            thumbLine.setSelectedPosition(editingItem.getId(), currentPosition);
                    }
                }
            };


    /**
     * The action button's current label decides what a click does: edit, add, or, for any other
     * label such as the confirm text, confirm.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();

            if (vid == R.id.add_subtitle) {
                String txtString = actionButton.getText().toString();
                // Opens an edit on a copy of the item under the current position, selects it on
                // the thumb line and shows its volume.
                if (txtString.equals(getString(R.string.editaudio))) {
                    pausePlayback();
                    MoreMusicInfo info = selectAt(editorCallback.getCurrentPosition());
                    if (info != null) {
                        editingItem = new MoreMusicInfo(info);
                        applyInfo(editingItem);
                        actionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.moremusic_save, 0, 0);
                        actionButton.setText(R.string.sure);
                    }

                } else if (txtString.equals(getString(R.string.addaudio))) {
                    // Adding is refused within 500 of the end. Example: with a duration of 10000,
                    // a position of 9600 does nothing.
                    if (editorCallback.getCurrentPosition() <=
                            editorCallback.getDuration() - 500) {
                        pausePlayback();
                        insertPosition = editorCallback.getCurrentPosition();
                        // Request code 119 is the one matched in onActivityResult.
                        getActivity().startActivityForResult(
                                new Intent(getActivity(), MoreMusicActivity.class),
                                119);
                        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                    }
                } else {
                    // With no edit open, the selection is cleared and the buttons are refreshed
                    // for the current position.
                    if (editingItem != null) {
                        confirmEdit(true);
                    } else {
                        hideFactor();
                        thumbLine.clearSelection();
                        selectAt(editorCallback.getCurrentPosition());
                    }
                }

            } else if (vid == R.id.subtitle_del_item) {
                // Without an edit, the item under the timeline's unit position is removed from the
                // list and the thumb line; with one, the edited copy's id is removed and the edit
                // state reset.
                int currentPosition = timelineView.getUnitPosition();
                if (editingItem == null) {
                    MoreMusicInfo info = findItemAt(currentPosition);
                    if (info != null) {
                        musicList.remove(info);
                        thumbLine.removeItem(info.getId());
                    }
                } else {
                    musicList.remove(editingItem);
                    thumbLine.removeItem(editingItem.getId());
                    resetEditState();
                }

                // The buttons are then refreshed for whatever now lies under the position.
                selectAt(currentPosition);
                editorCallback.setControlsEnabled(true);

            }
        }

    };


    /**
     * An open edit is closed first instead of toggling playback; in both cases the thumb line
     * selection is cleared and the volume control is hidden with progress 50.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (editingItem != null) {
                confirmEdit(false);
            } else {

                if (editorCallback != null) {
                    if (editorCallback.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
            }
            thumbLine.clearSelection();
            sendFactorBroadcast(false, 50);
        }
    };

    private ThumbNailListener timelineListener = new ThumbNailListener() {

        @Override
        public void onDragStart() {

        }

        // Dragging a range pauses playback and writes the new start and end into both the edit
        // copy and the list entry with that id.
        @Override
        public void onMove(int id, int start, int end) {
            pausePlayback();
            if (editingItem != null) {
                editingItem.getAudioInfo().setStart(start);
                editingItem.getAudioInfo().setEnd(end);
            }

            int index = indexOfItem(id);
            if (index >= 0) {
                MoreMusicInfo info = musicList.get(index);
                if (info != null) {
                    if (id == info.getId()) {
                        info.getAudioInfo().setStart(start);
                        info.getAudioInfo().setEnd(end);
                    }


                }

            }
        }

        // Same update as onMove, for a touch on a range.
        @Override
        public void onTouch(int id, int start, int end) {
            Log.e("ontouch..", id + "....." + start + "....." + end);
            pausePlayback();
            if (editingItem != null) {
                editingItem.getAudioInfo().setStart(start);
                editingItem.getAudioInfo().setEnd(end);
            }
            int index = indexOfItem(id);
            if (index >= 0) {
                MoreMusicInfo info = musicList.get(index);
                if (info != null) {
                    if (id == info.getId()) {
                        info.getAudioInfo().setStart(start);
                        info.getAudioInfo().setEnd(end);
                    }


                }

            }
        }

        // Selecting an item on the thumb line confirms any open edit without replay, or else
        // pauses, and then opens a new edit on a copy of the tapped item.
        @Override
        public void onCheckItem(boolean isLeft, int id) {
            Log.e("onCheckItem..", id + "....." + isLeft);
            if (editingItem != null) {
                confirmEdit(false);
            } else {
                pausePlayback();
            }
            int index = indexOfItem(id);
            if (index >= 0) {
                editingItem = new MoreMusicInfo(musicList.get(index));
                applyInfo(editingItem);
                Log.e("onCheckItem.....", editingItem.getId() + ".........." + id);
            }


        }
    };

    /**
     * Release snaps the timeline to a unit; touch and move seek the player to the unit position
     * and refresh the time and buttons, and a move also pauses.
     */
    private TouchActionListener scrollChangeListener = new TouchActionListener() {

        @Override
        public void onTouchUp() {
            timelineView.snapToUnit();

        }

        @Override
        public void onTouchDown() {
            int unitPosition = timelineView.getUnitPosition();
            if (editorCallback != null) {
                editorCallback.seekTo(unitPosition);
            }
            showTime(unitPosition);

            selectAt(unitPosition);

        }

        @Override
        public void onTouchMove() {

            pausePlayback();
            int unitPosition = timelineView.getUnitPosition();
            if (editorCallback != null) {
                editorCallback.seekTo(unitPosition);
            }
            showTime(unitPosition);

            selectAt(unitPosition);

        }
    };
    /**
     * The thumb line follows the scroll offset in each callback; while left is false, touched and
     * changed scrolls seek the player, and a touched scroll also pauses. Idle scrolls always seek.
     */
    private ScrollChangeListener scrollListener = new ScrollChangeListener() {

        @Override
        public void onScrollTouched(View v, int x, int y, boolean left) {
            int unitPosition = timelineView.getUnitPosition();
            thumbLine.setScrollOffset(timelineView.getScrollX());
            if (!left) {
                pausePlayback();
                if (editorCallback != null) {
                    editorCallback.seekTo(unitPosition);

                }
            }
            showTime(unitPosition);
            selectAt(unitPosition);
        }

        @Override
        public void onScrollChanged(View v, int x, int y, boolean left) {
            int unitPosition = timelineView.getUnitPosition();
            thumbLine.setScrollOffset(timelineView.getScrollX());
            if (!left) {
                if (editorCallback != null) {
                    editorCallback.seekTo(unitPosition);
                }
            }
            showTime(unitPosition);
            selectAt(unitPosition);
        }

        @Override
        public void onScrollIdle(View v, int x, int y, boolean left) {
            thumbLine.setScrollOffset(timelineView.getScrollX());
            int unitPosition = timelineView.getUnitPosition();
            if (editorCallback != null) {
                editorCallback.seekTo(unitPosition);
            }
            showTime(unitPosition);
            selectAt(unitPosition);
        }


    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The working list is rebuilt from ThemeSettings each time the view is created, so changes
        // not saved through applyChanges are dropped.
        musicList.clear();
        active = true;
        rootView = inflater.inflate(R.layout.fragment_video_more_audio, null);
        progressText = (TextView) rootView.findViewById(R.id.tvProgress);

        playStateIcon = (ImageView) rootView.findViewById(R.id.ivPlayerState);
        timelineView = (TimelineHorizontalScrollView) rootView
                .findViewById(R.id.priview_subtitle_line);
        subtitleLine = (LinearLayout) rootView.findViewById(R.id.subtitleline_media);

        thumbLine = (ThumbNailLine) rootView.findViewById(R.id.more_music_view);
        actionButton = (Button) rootView.findViewById(R.id.add_subtitle);
        actionButton.setOnClickListener(buttonClickListener);
        deleteButton = (Button) rootView.findViewById(R.id.subtitle_del_item);
        deleteButton.setOnClickListener(buttonClickListener);
        hintView = rootView.findViewById(R.id.word_hint_view);
        timelineView.setUseDrawable(true);
        timelineView.setScrollChangeListener(scrollListener);
        timelineView.setTouchActionListener(scrollChangeListener);
        thumbLine.setListener(timelineListener);

        //复制一份
        ArrayList<MoreMusicInfo> oldList = ThemeSettings.getInstance().getMusicList();
        for (int index = 0; index < oldList.size(); index++) {

            MoreMusicInfo oldInfo = oldList.get(index);
            musicList.add(copyOf(oldInfo));

        }

        setPlayIcon(R.drawable.btn_play);


        actionButton.setText(R.string.add_subtitle);

        // The host disables its controls and rewinds to 0; playback events reach this panel
        // through playbackListener until onDestroyView removes it.
        if (editorCallback != null) {
            editorCallback.setPlaybackListener(playbackListener);
            // Player controls stay disabled while this panel is open. Deleting, applyChanges and
            // resetEditState enable them again.
            editorCallback.setControlsEnabled(false);
            editorCallback.seekTo(0);
        }


        thumbLine.setEditable(true);
        thumbLine.setSnapEnabled(true);

        playStateIcon.setOnClickListener(playClickListener);
        actionButton.setText(R.string.addaudio);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.moremusic_add, 0, 0);
        // The timeline is laid out for the editor's video once the panel is.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // rootView is null after onDestroyView, so the posted setup is skipped if the view
                // is already gone.
                if (rootView != null) {
                    setupTimeline(editorCallback.getEditor());
                }
            }
        });
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked track turns the button into confirm, and pendingApply makes the next prepare
        // resume playback.
        if (requestCode == 119) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (active) {


                    String hint = "加载中...";
                    DialogUtils.show(getActivity(), hint, false, null).show();

                }
                actionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.moremusic_save, 0, 0);
                actionButton.setText(R.string.sure);

                // If an item already covers insertPosition, the picked music replaces the source
                // of a copy of it; otherwise a new audio object is created.
                MoreMusicInfo m = findItemAt(insertPosition);
                if (m != null) {
                    editingItem = new MoreMusicInfo(m);
                } else {
                    editingItem = null;
                }
                pendingApply = true;


                // The picked track arrives as an AudioMusicInfo parcelable under this extra key.
                AudioMusicInfo info = data.getParcelableExtra("musicinfo.....");
                Log.e("mix.fac....",factorProgress+"...");


                if (editingItem == null) {
                    // New item: it runs on the timeline from insertPosition to totalDuration, is
                    // clipped to the picked start and end, and takes the current volume; its
                    // AudioInfo spans the object's timeline start to its end.
                    AudioObject o = (AudioObject) EnhanceVideoEditor.createAudioObject(info.getPath());
                    o.setVolume(factorProgress);
                    o.setTimeline(insertPosition, totalDuration);
                    o.setClipRange(info.getStart(), info.getEnd());
                    editingItem = new MoreMusicInfo(o);
                    AudioInfo audioInfo = new AudioInfo(o.getTimelineStart());
                    audioInfo.setEnd(o.getEnd());
                    audioInfo.setAudioMusic(info);
                    editingItem.setAudioInfo(audioInfo);
                    // saveItem appends the item unless an entry with its id is already listed.
                    saveItem(editingItem);
                } else {
                    // Existing item: the path and clip range change, while the timeline placement
                    // stays as it was.
                    editingExisting = true;
                    AudioInfo audioInfo = editingItem.getAudioInfo();
                    if (audioInfo != null) {
                        audioInfo.getAudioMusic().copyFrom(info);
                        editingItem.getMediaObject().setPath(info.getPath());
                        editingItem.getMediaObject().setClipRange(info.getStart(), info.getEnd());
                        saveItem(editingItem);
                    }

                }
                // The preview is prepared again with the track; onPlaybackPrepared then draws it.
                editorCallback.refresh(false);


            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled pick leaves no edit open.
                editingItem = null;
                thumbLine.clearSelection();
                editingExisting = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onresume.....", this.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause.....", toString());

    }

    /**
     * The volume control is hidden and the edit state reset before the listener is removed, and
     * rootView is set to null so the posted setup task skips its work.
     */
    @Override
    public void onDestroyView() {
        sendFactorBroadcast(false, 0);
        resetEditState();

        Log.e("ondestoryview....", "..." + this.toString());

        active = false;
        editorCallback.removePlaybackListener(playbackListener);

        super.onDestroyView();
        rootView = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        Log.e("ondestory fragment.......", "... ..." + toString() + "...medialist." + musicList.hashCode());
        VideoEditActivity activity = (VideoEditActivity) getActivity();

    }

    /**
     * Either way the player controls are enabled again; saving also hands the thumb line's item
     * list to ThemeSettings.
     */
    public void applyChanges(boolean apply) {
        if (apply) {
            ThemeSettings.getInstance().saveMusicList(musicList, thumbLine.getItemList());

        } else {

            musicList.clear();
            //复制一份
            ArrayList<MoreMusicInfo> oldList = ThemeSettings.getInstance().getMusicList();

            for (int index = 0, size = oldList.size(); index < size; index++) {

                MoreMusicInfo oldInfo = oldList.get(index);
                musicList.add(copyOf(oldInfo));

            }
        }


        editorCallback.setControlsEnabled(true);
    }

    /**
     * Reports a change when the sizes differ or when entries at the same index have AudioInfo that
     * is not equal, so the same items in another order count as changed.
     */
    public boolean isChanged() {
        boolean change = false;
        ArrayList<MoreMusicInfo> oldList = ThemeSettings.getInstance().getMusicList();
        int size = oldList.size();

        if (size == musicList.size()) {
            for (int index = 0; index < size; index++) {

                MoreMusicInfo oldInfo = musicList.get(index);
                MoreMusicInfo newInfo = oldList.get(index);
                if (!oldInfo.getAudioInfo().equals(newInfo.getAudioInfo())) {
                    change = true;
                    break;
                }

            }
        } else {
            change = true;
        }
        return change;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        editorCallback = (EditorHost) activity;
        Log.e("onAttach.....", (editorCallback != null) + ".....");
    }


    /**
     * Sizes the timeline from the editor. The left padding places time 0 near mid-screen, the
     * thumb size comes from the thumb line, and the editor duration gives the unit count.
     */
    private void setupTimeline(EnhanceVideoEditor editor) {

        totalDuration = editorCallback.getDuration();

        int screenWidth = CoreUtils.getMetrics().widthPixels;
        int halfScreen = screenWidth / 2;

        // Example: screen width 1080 and icon width 120 give halfScreen 540 and a left padding of
        // 420.
        timelineView.setLeftPadding(halfScreen - playStateIcon.getWidth());

        thumbSize = thumbLine.calcThumbSize(editor,
                timelineView.getLeftPadding());
        timelineView.setUnitWidth(thumbSize[0]);
        timelineView.setTotalUnits(editor.getDuration());

        // The thumb line is widened by its padding on both sides and shifted left by it, so its
        // content starts at the left padding. Example: padding 10 and left padding 420 give a
        // width of thumbWidth + 20, a left margin of 410 and a right margin of 530.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                thumbSize[0] + (thumbLine.getPadding() * 2), thumbSize[1]);

        lp.setMargins(timelineView.getLeftPadding() - thumbLine.getPadding(),
                0, halfScreen - thumbLine.getPadding(), 0);

        thumbLine.setLayoutParams(lp);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                lp.width + (lp.leftMargin + lp.rightMargin), lp.height);

        flp.setMargins(0, 0, 0, 0);
        subtitleLine.setLayoutParams(flp);

        thumbLine.setEndSpace(halfScreen + timelineView.getLeftPadding());
        thumbLine.setScrollable(true);

        // After 200 ms the saved items are drawn as ranges, the hint is hidden, and the timeline
        // moves to insertPosition, which is then cleared.
        hintView.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<SubtitleInfo> subs = new ArrayList<SubtitleInfo>();
                        int sz = musicList.size();
                        for (int i = 0; i < sz; i++) {

                            MoreMusicInfo info = musicList.get(i);
                            subs.add(new SubtitleInfo(info
                                    .getAudioInfo().getStart(), info
                                    .getAudioInfo().getEnd(), info.getId()));

                        }
                        thumbLine.setThumbs(subs);
                        hintView.setVisibility(View.GONE);
                        updatePosition(insertPosition);
                        selectAt(insertPosition);
                        thumbLine
                                .setScrollOffset(toPixel((long) insertPosition));
                        insertPosition = 0;
                    }
                }, 200L);

    }

    /**
     * While editing, the edit is confirmed without replay once the play head is within 500 of the
     * next item's start. Example: next start 8000 and position 7600 give 7500, which is at most
     * 7600, so the edit closes. With no later item, findNextStart returns totalDuration and the
     * check is skipped.
     */
    public void updatePosition(int playPosition) {
        if (editingItem != null) {
            int end = findNextStart(playPosition);
            if (end != totalDuration) {
                end -= 500;
                if (end <= playPosition) {
                    confirmEdit(false);
                    return;
                }
            }
            scrollTimeline(toPixel(playPosition));
        } else {

            scrollTimeline(toPixel((long) playPosition));
        }
    }

    /**
     * Multiplies the time by the thumb line's total width divided by totalDuration; the ratio is
     * computed first.
     */
    private int toPixel(long time) {
        return (int) (time * (thumbLine.getTotalWidth() / totalDuration));
    }

    /**
     * Moves the timeline to its end, shows the full duration and resets the play icon.
     */
    public void onPlaybackStopped() {
        scrollTimeline((int) thumbLine.getTotalWidth());
        showTime(totalDuration);
        playStateIcon.setImageResource(R.drawable.btn_play);

    }


    private void scrollTimeline(int pixelPosition) {
        //scroll timeline
        timelineView.scrollToPosition(pixelPosition, true);
    }

    private void showTime(int currentPosition) {

        progressText.setText(TimeFormat.format(currentPosition));

    }

    /**
     * Closes the edit without saving; the edited copy is lost unless saveItem already stored it.
     * It also enables the player controls.
     */
    private void resetEditState() {
        editingItem = null;
        timelineView.setSmoothScrollingEnabled(true);
        editApplied = false;
        editingExisting = false;
        editorCallback.setControlsEnabled(true);

    }

    /**
     * Shows the volume control at the item's volume, which also stores that value in
     * factorProgress.
     */
    private void applyInfo(MoreMusicInfo info) {
        thumbLine.selectById(info.getId());

        sendFactorBroadcast(true, info.getMediaObject().getVolume());

    }


    private int factorProgress = 50;

    /**
     * Only a show request stores the progress, so hiding with 0 or 50 keeps the last shown volume
     * in factorProgress for the next new track.
     */
    private void sendFactorBroadcast(boolean canShow, int progress) {
        if(canShow)
            factorProgress = progress;
        Intent intent = new Intent("actionfactorview_Action");
        intent.putExtra("canshow", canShow);
        intent.putExtra("factor_progress", progress);
        getActivity().sendBroadcast(intent);
    }

    private void hideFactor() {
        sendFactorBroadcast(false, 0);

    }

    /**
     * Requires a non-null editingItem. The end comes from the thumb line's range for the item and
     * is written into AudioInfo and the media object's timeline before the copy is saved by id.
     */
    private void confirmEdit(boolean shouldApply) {
        pausePlayback();
        final long current = System.currentTimeMillis();
        if (shouldApply) {
            String hint = "加载中...";
            DialogUtils.show(getActivity(), hint, false, null)
                    .show();
        }


        actionButton.setText(R.string.addaudio);
        int duration = thumbLine.getRange(editingItem.getId())[1];
        editingItem.getAudioInfo().setEnd(duration);
        editingItem.getMediaObject().setTimeline(
                editingItem.getMediaObject().getTimelineStart(), duration);
        saveItem(editingItem);

        resetEditState();
        // With editingItem now null, selectAt shows add or edit for the current position, before
        // and after the thumb line selection is cleared.
        selectAt(editorCallback.getCurrentPosition());
        thumbLine.clearSelection();
        selectAt(editorCallback.getCurrentPosition());
        hideFactor();


        // With shouldApply, playback seeks to the item's end and resumes from there.
        if (shouldApply) {

            editorCallback.seekTo(duration);
            Log.e("shichag.", (System.currentTimeMillis() - current) + "");
            editorCallback.play();
            startPlayback();
            // The preview holds the track already: it plays on, and the loading ends.
            editorCallback.dismissLoading();
        }
    }

    /**
     * A copy with its own AudioInfo, so that moving its range here leaves ThemeSettings' entry
     * as it was.
     */
    private static MoreMusicInfo copyOf(MoreMusicInfo info) {
        MoreMusicInfo copy = new MoreMusicInfo(info);
        AudioInfo audioInfo = new AudioInfo(info.getAudioInfo().getStart());
        audioInfo.setEnd(info.getAudioInfo().getEnd());
        audioInfo.setVolume(info.getAudioInfo().getVolume());
        audioInfo.setAudioMusic(info.getAudioInfo().getAudioMusic());
        copy.setAudioInfo(audioInfo);
        return copy;
    }

    /**
     * Replaces the entry with the same id, or appends; null is ignored. An edited copy therefore
     * takes its original's place.
     */
    private void saveItem(MoreMusicInfo info) {
        if (info != null) {
            int index = indexOfItem(info.getId());
            if (isValidIndex(index)) {
                musicList.set(index, info);
            } else {
                musicList.add(info);
            }
        }
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index <= musicList.size() - 1;
    }

    /**
     * Returns the first index with that id, or -1.
     */
    private int indexOfItem(int id) {
        int index = -1;
        for (int i = 0, size = musicList.size(); i < size; i++) {
            MoreMusicInfo info = musicList.get(i);
            if (id == info.getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void startPlayback() {
        editorCallback.resume();
        setPlayIcon(R.drawable.btn_pause);
    }

    private void pausePlayback() {
        editorCallback.pause();
        setPlayIcon(R.drawable.btn_play);
    }

    /**
     * Returns the first item whose range, widened by 5 on each side, contains the position; with
     * overlapping ranges, the earlier list entry wins.
     */
    public MoreMusicInfo findItemAt(int position) {

        for (MoreMusicInfo musicInfo : musicList) {
            AudioInfo info = musicInfo.getAudioInfo();
            // Example: start 1000 and end 3000 match positions 995 through 3004.
            if (info.getStart() - 5 <= position && position < info.getEnd() + 5) {
                return musicInfo;
            }
        }
        return null;
    }

    /**
     * Earliest start at or after current among items other than the one being edited;
     * totalDuration when no edit is open or no such item exists. Example: starts 2000 and 6000
     * with current 3000 give 6000.
     */
    public int findNextStart(int current) {
        int next = totalDuration;
        if (editingItem != null) {
            for (MoreMusicInfo musicInfo : musicList) {
                AudioInfo info = musicInfo.getAudioInfo();
                if (editingItem.getId() != musicInfo.getId() && current <= info.getStart()) {
                    next = Math.min(musicInfo.getAudioInfo().getStart(), next);
                }
            }
        }
        return next;
    }

    /**
     * Updates the buttons for the item under the position and returns that item, or null.
     */
    private MoreMusicInfo selectAt(int position) {
        MoreMusicInfo info = findItemAt(position);
        if (info != null) {
            updateButtons(info.getAudioInfo());
        } else {
            updateButtons((AudioInfo) null);
        }
        return info;
    }

    /**
     * An open edit always shows confirm and delete; otherwise edit and delete show over an item,
     * and add alone shows elsewhere.
     */
    private void updateButtons(AudioInfo info) {
        if (editingItem == null) {

            if (info != null) {
                actionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.moremusic_edit, 0, 0);
                deleteButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.editaudio);
            } else {
                actionButton.setText(R.string.addaudio);
                actionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.moremusic_add, 0, 0);
                deleteButton.setVisibility(View.GONE);
            }

        } else {

            actionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.moremusic_save, 0, 0);
            deleteButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.sure);
        }

    }


    public void setPlayIcon(int drawableResId) {
        playStateIcon.setImageResource(drawableResId);
    }

    /**
     * Media objects of the working list in order, skipping null entries; unsaved list changes are
     * included.
     */
    public List<MediaObject> getMusicObjects() {
        ArrayList<MediaObject> list = new ArrayList<MediaObject>();
        int sz = musicList.size();
        for (int i = 0; i < sz; i++) {
            MoreMusicInfo info = musicList.get(i);
            if (info != null) {
                list.add(info.getMediaObject());
            }
        }
        return list;
    }

    /**
     * Stores the volume for future new tracks and applies it to the edited copy at once; it
     * reaches the list only when that copy is saved.
     */
    public void onProgressChanged(int progress) {
        Log.e("onSeekbarChangeListener...", "..progress" + progress);
        factorProgress = progress;
        if (editingItem != null) {
            editingItem.getMediaObject().setVolume(factorProgress);
        }


    }
}
