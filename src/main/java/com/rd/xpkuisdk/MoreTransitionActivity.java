/*
 * Reads the registry's transition infos once and lists their names in the same order, so a row
 * position indexes infos directly. A pick with a known local path returns at once. Otherwise the
 * file is downloaded as "png", its local path is stored on the info, and the result is sent on the
 * UI thread. The result carries getPngPath() under "checkTransDes" and the activity finishes.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownFileListener;
import com.rd.xpkuisdk.manager.ApngEffectRegistry;
import com.rd.xpkuisdk.model.TransitionInfo;

import java.util.ArrayList;

/**
 * More transitions: the animated transitions of the registry. Picking one downloads it when it
 * is not on the device yet, then returns its picture ("checkTransDes"), by which the transition
 * panel finds it.
 */
public class MoreTransitionActivity extends BaseActivity {
    private ArrayList<TransitionInfo> infos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xpk_more_page);
        setText(R.id.more_title, getString(R.string.more_transition));
        infos = ApngEffectRegistry.getInstance().getTransitionInfos();
        ArrayList<String> names = new ArrayList<>();
        for (TransitionInfo info : infos) {
            names.add(info.getName());
        }
        ListView list = (ListView) findViewById(R.id.more_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(infos.get(position));
            }
        });
    }

    private void pick(final TransitionInfo info) {
        // A non-null local path counts as downloaded; the file's presence is not checked.
        if (info.getLocalPath() != null) {
            done(info);
            return;
        }
        // Progress and cancellation are ignored, so a cancelled download leaves the page open with
        // no result.
        new DownLoadUtils(info.getId(), info.getTransitionUrl(), "png").DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Finished(long id, String localPath) {
                // Stored on the info object, so picking it again while this page is open skips the
                // download.
                info.setLocalPath(localPath);
                // done() is always run on the UI thread, whichever thread calls Finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done(info);
                    }
                });
            }

            @Override
            public void Canceled(long id) {
            }
        });
    }

    private void done(TransitionInfo info) {
        // Returns the info's PNG path, not the download's local path.
        setResult(Activity.RESULT_OK, new Intent().putExtra("checkTransDes", info.getPngPath()));
        finish();
    }
}
