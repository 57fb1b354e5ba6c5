/*
 * Shows a horizontal list of saved soundtracks, applies a chosen one to the video editor, and runs
 * a trim-and-volume panel that previews the track with a MediaPlayer. MusicListLoader reads the
 * history from MusicManager on a worker thread and posts the built items to handler. The handler
 * refills musicItems on its looper and selects an item. Selecting runs prepareAudio, which builds
 * an AudioObject, stores it in ThemeSettings and refreshes the host video; highlightItem and
 * loadMusic then load that track into the preview player and panel. setSoundtrackLayout must
 * supply the panel before any item is selected, because the range bar, volume bar and play
 * controls are looked up in it. confirmEdit, cancelEditing and exit close the panel, either
 * writing the trim and volume back or restoring them.
 */
package com.rd.xpkuisdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.util.DebugLog;
import com.rd.xpkuisdk.EditorHost;
import com.rd.xpkuisdk.MoreMusicActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.ThemeSettings;
import com.rd.xpkuisdk.adapter.MusicThumbAdapter;
import com.rd.xpkuisdk.adapter.MusicThumbAdapter.SelectClickListener;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.manager.MusicManager;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.EditorSettings;
import com.rd.xpkuisdk.model.HistoryItem;
import com.rd.xpkuisdk.ui.ExpRangeSeekBarMusic;
import com.rd.xpkuisdk.ui.ExpTwoWayView;
import com.rd.xpkuisdk.ui.ExtListItemStyle;
import com.rd.xpkuisdk.ui.RangeSeekBarBaidu;
import com.rd.xpkuisdk.ui.RangeSeekBarBaidu.TouchListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐编辑
 */
public class MusicFragment extends BaseFragment2 implements SelectClickListener {

    /**
     * The AudioObject handed to the editor. This fragment releases it when prepareAudio replaces
     * it or clearSelection drops it.
     */
    private AudioObject currentAudio;
    private Context context;
    /**
     * Holds at most one entry, currentAudio: prepareAudio clears it before adding, and
     * clearSelection empties it.
     */
    private ArrayList<MediaObject> selectedMediaObjects = new ArrayList<MediaObject>();
    private EditorHost editorHost;
    /**
     * Shared with musicAdapter by reference. Its contents are swapped only in handler's refresh
     * case, never on the loader thread.
     */
    private List<EditorSettings> musicItems = new ArrayList<EditorSettings>();
    /**
     * Its selected state marks that no soundtrack is chosen. A list pick, either more-music button
     * or clearSelection changes it.
     */
    private ExtListItemStyle noMusicItem;
    private MusicThumbAdapter musicAdapter;
    // 当前选中的音乐id
    private int currentIndex = -1;
    private ExpTwoWayView musicListView;
    private View localMusicLayout;
    private ImageView localImage;
    private HorizontalScrollView scrollView;
    private MediaPlayer mediaPlayer;
    private ExpRangeSeekBarMusic rangeSeekBar;
    private SeekBar progressBar;
    private ImageView playButton;
    private TextView nameText;
    private ImageView lastButton, nextButton;
    private View moreMusicButton;
    private View musicPanel;// 裁剪面板
    /**
     * Trim start for the preview, in milliseconds as MediaPlayer.seekTo uses. Both bounds are set
     * by preparePlayer and by rangeListener while dragging.
     */
    private long startPosition;
    private long endPosition;
    /**
     * Length of currentAudio, taken in prepareAudio. cancelEditing uses it as the range end when
     * the item has no end time.
     */
    private long duration = 0;
    private TextView durationText;
    /**
     * Sent as the "type" extra by the network button. The panel's more button sends 1 instead.
     */
    private final int mode = 2;
    private static final int refresh = 2;
    /**
     * Applies loader results on this handler's looper, so musicItems and the adapter are not
     * changed from the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refresh:
                    // arg1 is the index the loader matched, or -1 when nothing matched.
                    final int selectedIndex = msg.arg1;
                    musicItems.clear();
                    musicItems.addAll((List<EditorSettings>) msg.obj);
                    musicAdapter.notifyDataSetChanged();
                    // The scroll and selection run 200 ms later through localImage's queue.
                    // selectMusic then indexes into the list that was just refilled.
                    localImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);// 滚动到最左边
                            // With -1, clearSelection(true) resets the state but skips the host
                            // refresh, because fromHeader guards that branch.
                            if (selectedIndex != -1)
                                selectMusic(selectedIndex);
                            else
                                clearSelection(true);
                            // The local-music folder entry is hidden when the history produced no
                            // items.
                            localMusicLayout.setVisibility(musicItems.size() > 0 ? View.VISIBLE : View.GONE);
                        }
                    }, 200);
                    break;
            }
        }

    };
    /**
     * Index whose trim values are loaded in the panel. highlightItem resets that item to full
     * length and volume 50 when another one is loaded.
     */
    private int playingIndex = -1;
    /**
     * Volume 50 on the 0..100 scale. Items whose edits are dropped or reset get this value.
     */
    private final int defaultProgress = 50;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The host activity must implement EditorHost, or this cast throws ClassCastException.
        editorHost = (EditorHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MusicManager is initialised here so the loaders started later can read the history.
        MusicManager.getInstance().init(getActivity());
        title = getString(R.string.music);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_video_edit_music, null);
        scrollView = (HorizontalScrollView) rootview.findViewById(R.id.myhorscroll);
        initViews(rootview);
        return rootview;
    }

    private void initViews(View rootView) {
        musicListView = (ExpTwoWayView) rootView.findViewById(R.id.tv_horizontal_list);
        localMusicLayout = rootView.findViewById(R.id.iv_item_local_musci_thubmnail_layout);
        localImage = (ImageView) rootView.findViewById(R.id.iv_music_item_local_image);//文件夹图片

        // The folder entry only shows or hides the list; it does not load or select music.
        localMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLocalMusic();
            }
        });

        noMusicItem = (ExtListItemStyle) rootView.findViewById(R.id.iv_music_itme_no_music);//除音乐按钮
        noMusicItem.setOnClickListener(clickListener);
        AudioObject audio = ThemeSettings.getInstance().getAudio();
        // No-music starts selected when the theme has no audio, the path is empty, or the file no
        // longer exists on disk.
        if (audio == null || TextUtils.isEmpty(audio.getPath()) || !new File(audio.getPath()).exists()) {
            noMusicItem.setSelected(true);
        }
        rootView.findViewById(R.id.iv_music_network).setOnClickListener(clickListener);//网络音乐按钮
        rootView.findViewById(R.id.gotomoremusic).setOnClickListener(clickListener);
    }

    /**
     * Flips the list's visibility and the folder icon together. The scroll back to the left is
     * posted, so it runs after the visibility change is laid out.
     */
    private void toggleLocalMusic() {
        if (musicListView.getVisibility() != View.VISIBLE) {
            musicListView.setVisibility(View.VISIBLE);
            localImage.setImageResource(R.drawable.folder_n);//更换上打开图标
        } else {
            musicListView.setVisibility(View.GONE);
            localImage.setImageResource(R.drawable.folder_p);//关闭图标
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initMusicList();// 音乐列表初始化
    }

    /**
     * 音乐列表初始化
     */
    private void initMusicList() {
        // The adapter wraps musicItems before the loader starts. Its results come back later
        // through handler.
        musicAdapter = new MusicThumbAdapter(context, musicItems);
        // A null path makes the loader match entries against the theme's current audio, so a
        // soundtrack applied earlier is reselected.
        new Thread(new MusicListLoader(null, 0l, 0l)).start();
        musicAdapter.setSelectClickListener(this);
        musicListView.setAdapter(musicAdapter);
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                noMusicItem.setSelected(false);
                // Tapping the item that is already current does not recreate the audio.
                if (position != currentIndex) {// 不同时才加载数据
                    selectMusic(position);
                }
            }
        });
    }


    /**
     * 选中音乐
     *
     * @param selectIndex
     */
    private void selectMusic(int selectIndex) {
        // An index at or past the list size leaves musicItem null, and a message is shown instead.
        EditorSettings musicItem = null;
        if (musicItems != null && selectIndex < musicItems.size())
            musicItem = musicItems.get(selectIndex);

        if (musicItem == null) {
            DialogUtils.showMessage(getActivity(), null, "该配乐不存在或不支持,请重新选择！", 0);
            return;
        }

        int volume = musicItem.getVolume();
        // Keeps a volume already applied to this path. For example, an item at 50 whose path
        // matches theme audio at 80 is prepared at 80.
        AudioObject audio = ThemeSettings.getInstance().getAudio();
        if (audio != null && musicItem.getPath().equals(audio.getPath()))
            volume = audio.getVolume();

        // Start and end are narrowed to int; an end of 0 applies the whole file.
        if (!prepareAudio(musicItem.getPath(), (int) musicItem.getStartTime(), (int) musicItem.getEndTime(), volume, selectIndex)) {
            DialogUtils.showMessage(getActivity(), null, "该配乐不存在或不支持！", 0);
            return;
        }
        ThemeSettings.getInstance().setAudio(currentAudio);
        // The old flag is cleared before the new one is set, so only one item shows as selected.
        if (currentIndex != -1)
            musicItems.get(currentIndex).setSelected(false);
        musicItems.get(selectIndex).setSelected(true);
        musicAdapter.setItems(musicItems);
        musicAdapter.notifyDataSetChanged();
        currentIndex = selectIndex;
        musicAdapter.setSelectedIndex(currentIndex);
        highlightItem(selectIndex);
    }

    /**
     * The previously loaded item is reset to its full length and volume 50 when a different index
     * is loaded. Only the loaded item keeps its trim in the panel.
     */
    private void highlightItem(int currentIndex) {
        if (currentIndex != playingIndex && playingIndex != -1) {
            EditorSettings prelastItem = musicItems.get(playingIndex);
            prelastItem.setStartTime(0);
            prelastItem.setEndTime(prelastItem.getDuration());
            prelastItem.setVolume(defaultProgress);
        }
        playingIndex = currentIndex;
        EditorSettings currentItem = musicItems.get(currentIndex);
        AudioObject audio = ThemeSettings.getInstance().getAudio();
        // The theme audio's volume wins over the item's stored volume when the paths match.
        if (audio != null && audio.getPath().equals(currentItem.getPath()))
            currentItem.setVolume(audio.getVolume());
        long entireStart = 0;
        long entireEnd = 0;
        entireStart = currentItem.getStartTime();
        if (currentItem.getEndTime() != 0)
            entireEnd = currentItem.getEndTime();
        // An end of 0 means untrimmed. For example, start 3000, end 0 and duration 180000 give a
        // preview range of 3000..180000.
        if (entireEnd == 0) {
            entireEnd = currentItem.getDuration();
        }
        int volume = currentItem.getVolume();
        loadMusic(currentItem.getPath(), currentItem.getName(), entireStart, entireEnd, volume);
    }

    /**
     * 载入音乐，初始化音乐裁剪面板
     *
     * @param filePath
     * @param name
     * @param start
     * @param end
     * @param progress
     */
    private void loadMusic(String filePath, String name, long start, long end, int progress) {
        // The old player is released first, so preparePlayer always builds a new MediaPlayer.
        // nameText is only looked up in initPlayControls, so setText must come after it. The
        // setProgress call is not from the user, so the volume listener leaves currentAudio
        // unchanged.
        releasePlayer();
        preparePlayer(filePath, start, end);
        progressBar.setProgress(progress);
        initPlayControls();
        nameText.setText(name);
    }

    /**
     * Releases the previous AudioObject once a new one is created. An end of 0 leaves the clip
     * range unset, so the whole file is used. A null object or any exception returns false, and
     * the previous audio then stays.
     */
    private boolean prepareAudio(String path, long start, long end, int volume, int selectIndex) {
        try {
            // A result that is not an AudioObject throws ClassCastException here. The catch below
            // turns that into false.
            AudioObject audio = (AudioObject) EnhanceVideoEditor.createMediaObject(path);// 生成新音频
            if (audio != null) {
                if (currentAudio != null) {
                    currentAudio.release();
                }
                currentAudio = audio;
                // The list is cleared only after a new object exists, so a failure keeps the
                // previous entry.
                selectedMediaObjects.clear();
                currentAudio.setVolume(volume);
                if (end != 0)
                    currentAudio.setClipRange((int) start, (int) end);
                selectedMediaObjects.add(currentAudio);
                ThemeSettings.getInstance().setAudio(currentAudio);
                duration = currentAudio.getDuration();
                // Music is turned on, starts at offset 0 on the timeline, and the video is
                // refreshed to pick up the new track.
                editorHost.setMusicEnabled(true);
                editorHost.setMusicStart(0);
                editorHost.refreshVideo();
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 初始化区间选择滚动条
     */
    private void initRangeSeekBar() {
        // The 0..10000 range is provisional. The prepared listener in preparePlayer replaces it
        // with the player's real duration.
        rangeSeekBar = (ExpRangeSeekBarMusic) musicPanel.findViewById(R.id.rs_music_track_range_seek_bar);
        rangeSeekBar.setRange(0l, 10000l);
        rangeSeekBar.setThumbRatio(0.18);
        rangeSeekBar.resetThumb();
        rangeSeekBar.initThumb();
        rangeSeekBar.init();
        rangeSeekBar.setRangeListener(rangeListener);
        // Releasing a thumb seeks back to the trim start, pauses and resets the thumb.
        rangeSeekBar.setTouchListener(new TouchListener() {

            @Override
            public void onTouchEnd() {
                resetPlayback();
            }
        });

    }

    /**
     * A drag starts the preview, each range change stores both bounds and seeks to the new start,
     * and the end of the drag pauses.
     */
    private RangeSeekBarBaidu.SeekListener<Long> rangeListener = new RangeSeekBarBaidu.SeekListener<Long>() {

        @Override
        public void onTouchIdle() {
        }

        @Override
        public void onSeekStart(long pos) {
            play();
        }

        @Override
        public void onRangeChanged(RangeSeekBarBaidu<?> rangeSeekBar, Long minValue,
                                   Long maxValue) {
            startPosition = minValue;
            endPosition = maxValue;
            // The Long is unboxed and compared with the int position, so the player seeks only
            // when the start actually moved.
            if (minValue != mediaPlayer.getCurrentPosition()) {
                // The conversion goes through a String; a value outside int range would throw
                // NumberFormatException.
                mediaPlayer.seekTo(Integer.parseInt(String.valueOf(minValue)));
            }
        }

        @Override
        public void onSeekEnd(long pos) {
            pausePlayback();
        }
    };

    /**
     * 初始化播放控制按钮
     */
    private void initPlayControls() {
        // Runs on every loadMusic. It looks up the views again, rebinds every listener and resets
        // playing to false to match the fresh player.
        playButton = (ImageView) musicPanel.findViewById(R.id.iv_music_track_play);
        nameText = (TextView) musicPanel.findViewById(R.id.musicname);
        durationText = (TextView) musicPanel.findViewById(R.id.musicDuration);
        playButton.setImageResource(R.drawable.music_play);
        playing = false;
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playing) {
                    pausePlayback();
                } else {
                    play();
                }
            }
        });

        lastButton = (ImageView) musicPanel.findViewById(R.id.last_music);
        nextButton = (ImageView) musicPanel.findViewById(R.id.next_music);
        lastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous wraps around. With size 4 and currentIndex 0, index -1 becomes 3; with
                // currentIndex -1 it plays item 0. Only the preview moves: prepareAudio is not
                // called, so currentAudio and the theme audio stay the same.
                int size = musicItems.size();
                if (size > 0) {
                    int playIndex = 0;
                    int preLastIndex = 0;
                    if (currentIndex != -1) {
                        musicItems.get(currentIndex).setSelected(false);
                        preLastIndex = currentIndex - 1;
                    }
                    if (preLastIndex < playIndex)
                        preLastIndex = size - 1;
                    musicItems.get(preLastIndex).setSelected(true);
                    currentIndex = preLastIndex;
                    highlightItem(preLastIndex);
                    play();
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next wraps around. With size 4 and currentIndex 3, index 4 exceeds lastIndex 3
                // and becomes 0; with currentIndex -1 it plays item 0. Like previous, it only
                // changes the preview.
                int size = musicItems.size();
                if (size > 0) {
                    int nextIndex = 0;
                    int lastIndex = size - 1;
                    if (currentIndex != -1) {
                        musicItems.get(currentIndex).setSelected(false);
                        nextIndex = currentIndex + 1;
                    }
                    if (nextIndex > lastIndex)
                        nextIndex = 0;
                    musicItems.get(nextIndex).setSelected(true);
                    currentIndex = nextIndex;

                    highlightItem(nextIndex);
                    play();
                }
            }
        });

        // This button opens the more-music screen with type 1.
        moreMusicButton = musicPanel.findViewById(R.id.more_music);
        moreMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreMusic(1);
            }
        });
    }

    /**
     * 初始化音乐音量滚动条
     */
    private void initProgressBar() {
        progressBar = (SeekBar) musicPanel.findViewById(R.id.sb_musictrack_proportion);
        // Volume runs 0..100, the same scale as an item's volume.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int process, boolean arg2) {
                // Only user drags change the audio volume. Programmatic setProgress calls in
                // loadMusic and cancelEditing pass fromUser false.
                if (currentAudio != null && arg2) {
                    currentAudio.setVolume(process);
                }
            }
        });
    }

    /**
     * Preview state behind the play button. play, pausePlayback, resetPlayback and the completion
     * listener update it.
     */
    private boolean playing = false;

    public boolean isAudioPlaying() {
        return playing;
    }

    /**
     * The host video is paused first, so only the preview plays. With no player, the flag and icon
     * still switch to playing.
     */
    public void play() {
        if (editorHost.isVideoPlaying()) {
            editorHost.pauseVideo();
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
            rangeSeekBar.resumeProgress();
        }
        playing = true;
        playButton.setImageResource(R.drawable.music_pause);
    }

    public void stopAudio() {
        pausePlayback();
    }

    /**
     * Pauses the player and the progress only while it is playing. The flag and icon are reset in
     * every case.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                rangeSeekBar.pauseProgress();
            }
        }
        playing = false;
        playButton.setImageResource(R.drawable.music_play);
    }

    /**
     * Seeks to the trim start only if the player was running. The thumb, flag and icon are reset
     * in every case.
     */
    public void resetPlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo((int) startPosition);
                mediaPlayer.pause();
            }
        }
        rangeSeekBar.resetThumb();
        playing = false;
        playButton.setImageResource(R.drawable.music_play);
    }

    /**
     * Start and end are stored before prepare, so the prepared listener sees this track's bounds.
     * Any exception is printed and swallowed, which leaves the player unprepared.
     */
    private void preparePlayer(String path, long start, long end) {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        this.startPosition = start;
        this.endPosition = end;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Resizes the range bar to the file length. A stored end of 0 puts the end
                    // thumb at the full duration.
                    mediaPlayer.seekTo((int) startPosition);
                    rangeSeekBar.setRange(0l, Long.valueOf(mp.getDuration()));
                    rangeSeekBar.setStartValue(startPosition);
                    if (endPosition != 0)
                        rangeSeekBar.setEndValue(endPosition);
                    else
                        rangeSeekBar.setEndValue(Long.valueOf(mp.getDuration()));
                    durationText.setText(TimeFormat.format(mp.getDuration()));
                }
            });
            // On natural end, the button and thumb return to the idle state.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playing = false;
                    playButton.setImageResource(R.drawable.music_play);
                    rangeSeekBar.resetThumb();
                }
            });
            // A synchronous prepare, so it blocks the calling thread while the file is opened.
            mediaPlayer.prepare();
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

    /**
     * Stops only a playing player and releases it, then drops the reference so the next
     * preparePlayer builds a new one.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        // Runs even when the player was already null, so the field is always null after this call.
        mediaPlayer = null;
    }

    /**
     * 清除当前选中的音乐id
     */
    private void clearSelection(boolean fromHeader) {
        // Resets the old item to full length and volume 50 and clears the theme audio. fromHeader
        // true, used by the loader refresh, skips the host update; the no-music tap passes false
        // and refreshes the video.
        if (currentAudio != null) {
            currentAudio.release();
            currentAudio = null;
        }
        EditorSettings olditem;
        if (currentIndex != -1) {
            olditem = musicItems.get(currentIndex);
            olditem.setSelected(false);
            olditem.setVolume(defaultProgress);
            olditem.setStartTime(0);
            olditem.setEndTime(olditem.getDuration());
            currentIndex = -1;
            musicAdapter.setSelectedIndex(currentIndex);
        }
        ThemeSettings.getInstance().clearAudio();

        // Here music stays enabled on the host even though the theme audio was cleared.
        if (editorHost != null && !fromHeader) {
            selectedMediaObjects.clear();
            editorHost.setMusicEnabled(true);
            editorHost.setMusicStart(0);
            editorHost.refreshVideo();
        }
        noMusicItem.setSelected(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the preview when the fragment leaves the foreground, so it does not keep playing
        // in the background.
        if (playing) {
            pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the list, then releases the preview player.
        if (musicItems != null)
            musicItems.clear();
        releasePlayer();
    }

    /**
     * 配乐片段选择面板
     */
    public void setSoundtrackLayout(View musicPanel) {
        // Must be called before any item is selected, since loadMusic and the play controls need
        // the views this panel holds.
        this.musicPanel = musicPanel;
        // The empty click listener makes the panel clickable, so taps on it do not reach the views
        // beneath.
        this.musicPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        initRangeSeekBar();
        initProgressBar();
    }

    /**
     * Dispatches on view id. Ids it does not handle are only logged.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_music_itme_no_music) {
                clearSelection(false);
            } else if (id == R.id.iv_music_network) {
                openMoreMusic(mode);
            } else if (id == R.id.gotomoremusic) {
                // Only clears the no-music mark and hands off to the host's music page.
                noMusicItem.setSelected(false);
                editorHost.openMusicPage();
            } else {
                DebugLog.log("MusicFragment", v.getId() + "id...");
            }
        }
    };

    /**
     * Hides the panel and restores the volume bar and audio volume from the stored item. An item
     * with end 0 gets a range of 0..duration. Without a valid currentIndex, only the thumb and
     * playback are reset.
     */
    private void cancelEditing() {
        sendTitleBarBroadcast(false);
        musicPanel.setVisibility(View.GONE);
        if (currentIndex < musicItems.size() && currentIndex >= 0) {
            EditorSettings settings = musicItems.get(currentIndex);
            progressBar.setProgress(settings.getVolume());
            if (currentAudio != null)
                currentAudio.setVolume(settings.getVolume()); // 重置音量
            if (settings.getEndTime() != 0) {
                rangeSeekBar.setStartValue(Long.valueOf(settings.getStartTime()));
                rangeSeekBar.setEndValue(Long.valueOf(settings.getEndTime()));
            } else {
                rangeSeekBar.setStartValue(Long.valueOf(0));
                rangeSeekBar.setEndValue(Long.valueOf(duration));
            }
        }
        rangeSeekBar.resetThumb();
        resetPlayback();
    }

    /**
     * Needs a valid currentIndex and a non-null currentAudio. Trim and volume are written back to
     * the item, saved to history, and the list is reloaded with this path. The reload sets the
     * item's volume to defaultProgress, but selectMusic then takes the volume from the theme
     * audio, which has the same path.
     */
    public void confirmEdit() {
        // Start, end and volume are read from the controls before resetPlayback resets the thumb.
        sendTitleBarBroadcast(false);
        musicPanel.setVisibility(View.GONE);
        long start = rangeSeekBar.getStartValue();// 音乐需要截取的开始时间
        long end = rangeSeekBar.getEndValue();// 音乐需要截取的结束时间
        int volume = progressBar.getProgress();
        resetPlayback();
        // A currentIndex of -1 throws here, and a null currentAudio throws two lines below.
        EditorSettings settings = musicItems.get(currentIndex);
        settings.setVolume(volume);
        settings.setStartTime(start);
        settings.setEndTime(end);
        // The long bounds are narrowed to int for the clip range.
        currentAudio.setClipRange((int) start, (int) end);
        currentAudio.setVolume(volume);
        ThemeSettings.getInstance().setAudio(currentAudio);
        final String path = settings.getPath();
        // Saves the path to history, then reloads so this entry comes back selected with its new
        // range.
        MusicManager.getInstance().saveMusic(path, settings.getName(), settings.getDuration());
        new Thread(new MusicListLoader(path, settings.getStartTime(), settings.getEndTime())).start();
    }

    /**
     * Request code 226 is the one onActivityResult checks. The type extra picks what the
     * more-music screen shows.
     */
    private void openMoreMusic(int mode) {
        noMusicItem.setSelected(false);
        Intent intent = new Intent(getActivity(), MoreMusicActivity.class);
        intent.putExtra("type", mode);
        getActivity().startActivityForResult(intent, 226);
        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 226 is handled; anything else is ignored.
        if (requestCode == 226 && resultCode == Activity.RESULT_OK) {
            // The key has to match the one the more-music screen puts its result under. A missing
            // extra leaves info null.
            AudioMusicInfo info = data.getParcelableExtra("musicinfo.....");
            MusicManager.getInstance().saveMusic(info.getPath(), info.getName(), 0);
            // Saved with duration 0. The reload then selects the returned path with its start and
            // end.
            new Thread(new MusicListLoader(info.getPath(), info.getStart(), info.getEnd())).start();
        }
    }

    /**
     * Runs on a worker thread and builds the items from the saved history, then posts refresh with
     * them and the index to select. With a path, the entry with that path gets the given range and
     * defaultProgress as volume. With no path, the entry is matched against the theme's current
     * audio instead. If several entries match, the last one wins.
     */
    private class MusicListLoader implements Runnable {
        /**
         * Null means match against the theme audio instead of a given path.
         */
        private String musicPath;
        /**
         * Stays -1 when no entry matches, which makes the handler clear the selection.
         */
        private int selectedIndex = -1;
        /**
         * These fields shadow the fragment's trim bounds and hold only the range to apply to the
         * matched entry.
         */
        private long startPosition, endPosition;

        MusicListLoader(String musicPath, long start, long end) {
            this.musicPath = musicPath;
            this.startPosition = start;
            this.endPosition = end;
            // Runs on the constructing thread, before the worker starts reading the history.
            MusicManager.getInstance().init(getActivity());
        }

        @Override
        public void run() {
            ArrayList<HistoryItem> history = MusicManager.getInstance().getHistory();
            List<EditorSettings> items = new ArrayList<EditorSettings>();
            if (history != null) {
                int size = history.size();
                AudioObject audio = ThemeSettings.getInstance().getAudio();
                boolean hasMusicPath = musicPath != null;
                boolean hasAudio = audio != null;
                for (int i = 0; i < size; i++) {
                    HistoryItem item = history.get(i);
                    EditorSettings musicItem = new EditorSettings();
                    musicItem.setPath(item.getPath());
                    musicItem.setName(item.getName());
                    musicItem.setDuration(item.getDuration());
                    musicItem.setStartTime(0);
                    // Each entry starts untrimmed, with end equal to its duration.
                    musicItem.setEndTime(musicItem.getDuration());

                    // When a path is given, the theme audio is not consulted at all.
                    if (hasMusicPath) {
                        if (musicItem.getPath().equals(musicPath)) {
                            musicItem.setStartTime(startPosition);
                            musicItem.setEndTime(endPosition);
                            musicItem.setVolume(defaultProgress);
                            selectedIndex = i;
                        }
                    } else {
                        // The clip bounds come from the audio; volume is left for selectMusic to
                        // take from the theme.
                        if (hasAudio) {
                            if (item.getPath().equals(audio.getPath())) {
                                musicItem.setStartTime(audio.getClipStart());
                                musicItem.setEndTime(audio.getClipEnd());
                                selectedIndex = i;
                            }
                        }
                    }
                    items.add(musicItem);
                }
                // The refresh message is sent only when history is non-null; it hands the new items
                // to the UI thread, which puts them in musicItems. A null history leaves the list
                // as it was.
                handler.obtainMessage(refresh, selectedIndex, -1, items).sendToTarget();
            }

        }
    }

    @Override
    public void onSelectClick() {
        if (musicPanel.getVisibility() != View.VISIBLE) {
            musicPanel.setVisibility(View.VISIBLE);
            editorHost.resetTimeline();
            sendTitleBarBroadcast(true);
        }
        editorHost.refreshVideo();
    }

    private void sendTitleBarBroadcast(boolean isVisible) {
        // The receiver has to use the same action and extra names for the buttons to toggle.
        Intent intent = new Intent("是否显示标题栏的返回导出按钮");
        intent.putExtra("显示保存取消", isVisible);
        getActivity().sendBroadcast(intent);

    }

    /**
     * Returns true after applying or cancelling when the panel is shown, and refreshes the host
     * with music on. Returns false and does nothing when the panel is absent or hidden.
     */
    public boolean exit(boolean apply) {
        if (musicPanel != null && musicPanel.getVisibility() == View.VISIBLE) {
            if (apply) {
                confirmEdit();
            } else {
                cancelEditing();
            }
            if (editorHost != null) {
                editorHost.setMusicEnabled(true);
                editorHost.setMusicStart(0);
                editorHost.refreshVideo();
            }
            return true;
        }
        return false;
    }
}
