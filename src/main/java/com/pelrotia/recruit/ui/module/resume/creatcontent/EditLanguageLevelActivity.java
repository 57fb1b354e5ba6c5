/*
 * Edits a resume's other-language record: an English level and a Japanese level picked through
 * DictSelectActivity, plus five test-score fields. When neither the "resume_id" extra nor the
 * cached resume id is set, the record is loaded from and saved to the local draft cache, and
 * saving finishes at once. Otherwise the record is loaded from the "jsonInfo" extra and saved
 * through Api.saveEditlanguagelevel, and the screen finishes only after dataLoaded accepts the
 * reply. Both the back key and the back button go through showExitEdit, which asks for
 * confirmation when any field has text.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelrotia.common.ACache;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.CreatedOtherLanguageAbility;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.DictSelectActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedLanguageAbilityOtherCacheDaoImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditLanguageLevelActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    private TextView tv_english_level;
    private TextView tv_japan_level;
    private EditText et_toefl;
    private EditText et_gmat;
    private EditText et_gre;
    private EditText et_ielts;
    private EditText et_toeic;
    private String resume_id;
    private String jsonInfo;
    private String english_level_id;
    private String japan_level_id;
    /**
     * The value "video" stops draft-mode saves from setting RESULT_OK.
     */
    private String is_from;
    private ACache mCache;
    private CreatedLanguageAbilityOtherCacheDaoImp createdLanguageAbilityOtherCacheDaoImp;
    /**
     * The callback id passed to Api.saveEditlanguagelevel and matched in dataLoaded.
     */
    private final int EDITLANGUAGELEVEL_SAVE = 1;
    /**
     * Both this field and created_time are copied from the loaded record, so a save goes back to
     * the same record. They stay null when nothing was loaded.
     */
    private String language_other_id;
    private String created_time;
    /**
     * Maps a picker request code (100 for English, 101 for Japanese) to the dict id last chosen.
     * The id is sent back to the picker the next time it opens.
     */
    private Map<Integer, String> mIdMap = new HashMap<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_add_edit_language_level;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_edit_language));
        initRightTv(getString(R.string.personal_save));
        mCache = ACache.get(this);
        createdLanguageAbilityOtherCacheDaoImp = new CreatedLanguageAbilityOtherCacheDaoImp(this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");

        tv_english_level = (TextView) findViewById(R.id.tv_english_level);
        tv_japan_level = (TextView) findViewById(R.id.tv_japan_level);
        et_toefl = (EditText) findViewById(R.id.et_toefl);
        et_gmat = (EditText) findViewById(R.id.et_gmat);
        et_gre = (EditText) findViewById(R.id.et_gre);
        et_ielts = (EditText) findViewById(R.id.et_ielts);
        et_toeic = (EditText) findViewById(R.id.et_toeic);
        findViewById(R.id.english_level_layout).setOnClickListener(this);
        findViewById(R.id.japan_level_layout).setOnClickListener(this);
        setData();
    }

    private void setData() {
        // Draft mode applies only when both resume ids are empty. saveAction uses the same test,
        // so loading and saving always use the same store.
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            List<CreatedOtherLanguageAbility> createdOtherLanguageAbilitie = createdLanguageAbilityOtherCacheDaoImp.selectCache();
            setDatainfo(createdOtherLanguageAbilitie);
        } else {
            // In server mode without a "jsonInfo" extra, the form starts blank.
            if (!TextUtils.isEmpty(jsonInfo)) {
                List<CreatedOtherLanguageAbility> createdOtherLanguageAbilities = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(jsonInfo);
                    // Expects the shape {"data":{"language_other":[...]}}. Any parse failure skips
                    // setDatainfo, so the form stays blank.
                    JSONArray jsonArray = json.getJSONObject("data").getJSONArray("language_other");
                    createdOtherLanguageAbilities = JsonDataFactory.getDataArray(CreatedOtherLanguageAbility.class, jsonArray);
                    setDatainfo(createdOtherLanguageAbilities);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setDatainfo(List<CreatedOtherLanguageAbility> createdOtherLanguageAbilities) {
        // Only the first record is shown. Empty values leave the field's existing text in place.
        if (createdOtherLanguageAbilities != null && createdOtherLanguageAbilities.size() > 0) {
            String en = createdOtherLanguageAbilities.get(0).en;
            String jp = createdOtherLanguageAbilities.get(0).jp;
            String ielts = createdOtherLanguageAbilities.get(0).ielts;
            String toeic = createdOtherLanguageAbilities.get(0).toeic;
            String gmat = createdOtherLanguageAbilities.get(0).gmat;
            String gre = createdOtherLanguageAbilities.get(0).gre;
            String toefl = createdOtherLanguageAbilities.get(0).toefl;
            language_other_id = createdOtherLanguageAbilities.get(0).language_other_id;
            created_time = createdOtherLanguageAbilities.get(0).created_time;
            if (!TextUtils.isEmpty(en)) {
                tv_english_level.setText(en);
            }
            if (!TextUtils.isEmpty(jp)) {
                tv_japan_level.setText(jp);
            }
            if (!TextUtils.isEmpty(ielts)) {
                et_ielts.setText(ielts);
            }
            if (!TextUtils.isEmpty(toeic)) {
                et_toeic.setText(toeic);
            }
            if (!TextUtils.isEmpty(gmat)) {
                et_gmat.setText(gmat);
            }
            if (!TextUtils.isEmpty(gre)) {
                et_gre.setText(gre);
            }
            if (!TextUtils.isEmpty(toefl)) {
                et_toefl.setText(toefl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.english_level_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_englist_type));
            // This is null until a level is picked in this session, even when a level was loaded
            // from data, because loading fills in only the text and not mIdMap.
            intent.putExtra("id", mIdMap.get(100));
            intent.setData(Uri.parse("http://public.dict-service.example/dict/resume_enlevel"));
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.japan_level_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_japan_type));
            intent.putExtra("id", mIdMap.get(101));
            intent.setData(Uri.parse("http://public.dict-service.example/dict/resume_jplevel"));
            startActivityForResult(intent, 101);
        } else if (v.getId() == R.id.tv_right) {
            saveAction();
        } else if (v.getId() == R.id.btn_back) {
            showExitEdit();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, and showExitEdit decides whether to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitEdit() {
        // When every field is empty, the screen leaves without a prompt. Otherwise leaving needs
        // confirmation, and cancelling keeps the screen open.
        if (isEmpty()) {
            finish();
        } else {
            new AlertDialog(EditLanguageLevelActivity.this).builder().setTitle(getString(R.string.personal_exit_edit))
                    .setMsg(getString(R.string.personal_exit_ok))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * Returns true only when all five score fields and both level labels are empty. For example, a
     * lone TOEFL value makes it return false. It does not compare against loaded values, so any
     * loaded record always triggers the prompt.
     */
    private boolean isEmpty() {
        String etToefl = et_toefl.getText().toString();
        if (TextUtils.isEmpty(etToefl)) {
            String etGmat = et_gmat.getText().toString();
            if (TextUtils.isEmpty(etGmat)) {
                String etGer = et_gre.getText().toString();
                if (TextUtils.isEmpty(etGer)) {
                    String etIe = et_ielts.getText().toString();
                    if (TextUtils.isEmpty(etIe)) {
                        String etTo = et_toeic.getText().toString();
                        if (TextUtils.isEmpty(etTo)) {
                            if (TextUtils.isEmpty(tv_english_level.getText().toString())) {
                                if (TextUtils.isEmpty(tv_japan_level.getText().toString())) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private void saveAction() {
        et_toefl.getText().toString();
        et_gmat.getText().toString();
        et_gre.getText().toString();
        et_ielts.getText().toString();
        et_toeic.getText().toString();

        // The English level is the only required field. When it is empty, a toast appears and
        // nothing is saved.
        if (TextUtils.isEmpty(tv_english_level.getText().toString())) {
            showToast(getString(R.string.personal_english_choose));
        } else {
            if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                getJsoninfoAction(1);
            } else {
                getJsoninfoAction(2);
            }
        }
    }

    private void getJsoninfoAction(int i) {
        CreatedOtherLanguageAbility createdOtherLanguageAbility = new CreatedOtherLanguageAbility();
        // The draft cache keeps its one record under created_time, so a saved record keeps its own.
        createdOtherLanguageAbility.created_time = created_time == null ? System.currentTimeMillis() + "" : created_time;
        createdOtherLanguageAbility.en = tv_english_level.getText().toString();
        // Empty optional fields stay null instead of becoming "". Gson leaves null fields out of
        // its JSON by default, so they do not appear in the server payload.
        if (!TextUtils.isEmpty(tv_japan_level.getText().toString())) {
            createdOtherLanguageAbility.jp = tv_japan_level.getText().toString();
        }
        if (!TextUtils.isEmpty(et_toefl.getText().toString())) {
            createdOtherLanguageAbility.toefl = et_toefl.getText().toString();
        }

        if (!TextUtils.isEmpty(et_gmat.getText().toString())) {
            createdOtherLanguageAbility.gmat = et_gmat.getText().toString();
        }

        if (!TextUtils.isEmpty(et_gre.getText().toString())) {
            createdOtherLanguageAbility.gre = et_gre.getText().toString();
        }

        if (!TextUtils.isEmpty(et_ielts.getText().toString())) {
            createdOtherLanguageAbility.ielts = et_ielts.getText().toString();
        }
        if (!TextUtils.isEmpty(et_toeic.getText().toString())) {
            createdOtherLanguageAbility.toeic = et_toeic.getText().toString();

        }
        switch (i) {
            case 1:
                // Draft mode: the record goes to the local cache and the screen finishes at once.
                // For example, a null is_from sets RESULT_OK, while "video" finishes with no
                // result set.
                createdLanguageAbilityOtherCacheDaoImp.insertAction(createdOtherLanguageAbility);
                if (TextUtils.isEmpty(is_from) || !"video".equals(is_from)) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case 2:
                // Server mode sends a one-element array such as
                // {"language_other":[{...,"language_other_id":...}]}, so the loaded record's id
                // goes with it.
                createdOtherLanguageAbility.language_other_id = language_other_id;
                List<CreatedOtherLanguageAbility> lists = new ArrayList<>();
                lists.add(createdOtherLanguageAbility);
                String lan_info = new Gson().toJson(lists);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("language_other", new JSONArray(lan_info));
                    // The "resume_id" extra takes precedence over the cached resume id. If neither
                    // is set here, no request is sent and the screen stays open.
                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(), resume_id);
                    } else {
                        if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                            editAction(jsonObject.toString(), mCache.getAsString("android.text.resume.id"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void editAction(String json_info, String resume_id_type) {
        showLoadingDialog(this, getString(R.string.dataloading), false);
        Api.saveEditlanguagelevel(this, EDITLANGUAGELEVEL_SAVE, resume_id_type, json_info, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any OK result stores the returned id in mIdMap under its request code. Only codes
            // 100 and 101 update the level fields and their id fields.
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            mIdMap.put(requestCode, id);
            if (requestCode == 100) {
                english_level_id = id;
                tv_english_level.setText(name);
            } else if (requestCode == 101) {
                japan_level_id = id;
                tv_japan_level.setText(name);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        boolean safe = ActivityUtils.prehandleNetworkData(this,
                this, callbackId, path, rootData, true);
        if (safe) {
            switch (callbackId) {
                case EDITLANGUAGELEVEL_SAVE:
                    // Only a reply accepted by prehandleNetworkData for the save callback sets
                    // RESULT_OK and closes the editor.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

}
