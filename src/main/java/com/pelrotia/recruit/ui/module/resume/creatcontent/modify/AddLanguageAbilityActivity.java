/*
 * Lets the user add or edit one language-ability entry of a resume, with four fields (language,
 * mastery, reading, speaking) each picked from a dictionary list in DictSelectActivity. Each pick
 * returns through onActivityResult under request codes 100 to 103, which fill the matching text
 * view and remember the chosen id. Saving checks all four fields and then takes one of two paths.
 * With no resume id from the intent or the ACache, the entry goes to the local DAO and the screen
 * closes at once. Otherwise the entry is sent as JSON through Api.saveLanguageability, and the
 * screen closes with RESULT_OK in dataLoaded.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.modify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelrotia.common.ACache;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.CreatedLanguageAbility;
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.DictSelectActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedLanguageAbilityCacheDaoImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddLanguageAbilityActivity extends BaseActivity implements View.OnClickListener,HttpListener<String> {

    private TextView tv_language_type;

    private TextView tv_master_degree;

    private TextView tv_read_capacity;

    private TextView tv_speak_capacity;

    /**
     * Maps a picker request code (100 to 103) to the dictionary id last chosen for it, so
     * reopening a picker gets that id as its "id" extra; before any pick the lookup yields null.
     */
    private Map<Integer,String> mIdMap = new HashMap<Integer, String>();

    private String language_type_id;

    private String master_degree_id;

    private String read_capacity_id;

    private String speak_capacity_id;

    private String resume_id;

    /**
     * Id of an existing entry being edited; when set, saving sends it back as language_id instead
     * of creating a new entry.
     */
    private String list_id;

    /**
     * Read from the intent but does not change the outcome: both branches of the local-save path
     * set RESULT_OK and finish.
     */
    private String is_from;

    private ACache mCache;

    private CreatedLanguageAbilityCacheDaoImp createdLanguageAbilityCacheDaoImp;

    private CreatedPublish createdPublish;

    /**
     * Callback id handed to the save request so dataLoaded can tell its response apart.
     */
    private final int LANGUAGEABILITY_SAVE = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_add_language_ability;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_add_language));
        initRightTv(getString(R.string.personal_save));
        mCache = ACache.get(this);
        createdLanguageAbilityCacheDaoImp = new CreatedLanguageAbilityCacheDaoImp(this);
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        list_id = intent.getStringExtra("list_id");
        createdPublish = (CreatedPublish)intent.getSerializableExtra("item_info");
        is_from = intent.getStringExtra("is_from");
        tv_language_type = (TextView)findViewById(R.id.tv_language_type);
        tv_master_degree = (TextView)findViewById(R.id.tv_master_degree);
        tv_read_capacity = (TextView)findViewById(R.id.tv_read_capacity);
        tv_speak_capacity = (TextView)findViewById(R.id.tv_speak_capacity);
        findViewById(R.id.language_type_layout).setOnClickListener(this);
        findViewById(R.id.master_degree_layout).setOnClickListener(this);
        findViewById(R.id.read_capacity_layout).setOnClickListener(this);
        findViewById(R.id.speak_capacity_layout).setOnClickListener(this);
        // Runs after the intent extras are read, because it decides from resume_id and list_id
        // whether to prefill.
        backGetDataAction();

    }

    /**
     * 没有简历id，或已有条目id时回填传入的数据
     */
    private void backGetDataAction() {

        // Prefills in two cases: the entry is a local draft (no resume id in the intent or the
        // cache), or an existing entry with a list_id is being edited. A new entry for a known
        // resume starts empty.
        if(TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
            setData();
        }else if(!TextUtils.isEmpty(list_id)){
            setData();
        }

    }

    private void setData() {
        // createdPublish comes from the "item_info" extra and is null when the caller passed none,
        // in which case the fields stay empty.
        if(createdPublish != null){
            tv_language_type.setText(createdPublish.language_type);
            tv_master_degree.setText(createdPublish.master_degree);
            tv_read_capacity.setText(createdPublish.rwability);
            tv_speak_capacity.setText(createdPublish.lsability);
        }
    }

    @Override
    public void onClick(View v) {
        // The language picker reads a different dictionary source from the other three pickers,
        // which share one list of mastery levels. Each picker's request code is its key in mIdMap
        // and in onActivityResult.
        if(v.getId() == R.id.tv_right){
            saveAction();
        }else if(v.getId() == R.id.language_type_layout){
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_add_language_type));
            intent.putExtra("id", mIdMap.get(100));
            intent.setData(Uri.parse("http://public.dictservice.example/dict/resume_forlang"));
            startActivityForResult(intent,100);
        }else if(v.getId() == R.id.master_degree_layout){
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_add_language_degree));
            intent.putExtra("id", mIdMap.get(101));
            intent.setData(Uri.parse("http://public.dictservice.example/dict/resume_language_master"));
            startActivityForResult(intent,101);
        }else if(v.getId() == R.id.read_capacity_layout){
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_add_language_read));
            intent.putExtra("id", mIdMap.get(102));
            intent.setData(Uri.parse("http://public.dictservice.example/dict/resume_language_master"));
            startActivityForResult(intent,102);
        }else if(v.getId() == R.id.speak_capacity_layout){
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_add_language_speak));
            intent.putExtra("id", mIdMap.get(103));
            intent.setData(Uri.parse("http://public.dictservice.example/dict/resume_language_master"));
            startActivityForResult(intent,103);
        }else if(v.getId() == R.id.btn_back){
            showExitEdit();
        }else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Returning true consumes the back key, so the default finish does not run and
        // showExitEdit alone decides whether to close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            showExitEdit();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void showExitEdit() {
        // With every field empty there is nothing to lose, so the screen closes without a dialog.
        if(isEmpty()){
            finish();
        }else {
            new AlertDialog(AddLanguageAbilityActivity.this).builder()
                    .setTitle(getString(R.string.personal_exit_edit))
                    .setMsg(getString(R.string.personal_exit_ok))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
    }

    /**
     * True only when all four text views are empty; one filled field is enough to trigger the exit
     * dialog.
     */
    private boolean isEmpty() {
        return TextUtils.isEmpty(tv_speak_capacity.getText().toString()) && TextUtils.isEmpty(tv_read_capacity.getText().toString()) && TextUtils.isEmpty(tv_language_type.getText().toString()) && TextUtils.isEmpty(tv_master_degree.getText().toString());
    }

    private void saveAction() {
        // Fields are checked in screen order and only the first empty one is reported, e.g. with
        // language set but mastery empty, only the mastery message shows.
        if(TextUtils.isEmpty(tv_language_type.getText().toString())){
            showToast(getString(R.string.personal_add_language_type_msg));
        }else if(TextUtils.isEmpty(tv_master_degree.getText().toString())){
            showToast(getString(R.string.personal_add_language_degree_msg));
        }else if(TextUtils.isEmpty(tv_read_capacity.getText().toString())){
            showToast(getString(R.string.personal_add_language_read_msg));
        }else if(TextUtils.isEmpty(tv_speak_capacity.getText().toString())){
            showToast(getString(R.string.personal_add_language_speak_msg));
        }else{
            // Type 1 (local insert) applies only when no resume id exists in the intent or the
            // cache. Otherwise, whichever id source is present, list_id alone chooses between type
            // 2 (new entry) and type 3 (edit of entry list_id).
            if(TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                getJsoninfoAction(1);
            }else{

                if(!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){

                    if(TextUtils.isEmpty(list_id)){
                        getJsoninfoAction(2);
                    }else{
                        getJsoninfoAction(3);
                    }


                }else{
                    if(TextUtils.isEmpty(list_id)){
                        getJsoninfoAction(2);
                    }else{
                        getJsoninfoAction(3);
                    }
                }
            }

        }

    }



    private void getJsoninfoAction(int type){
        CreatedLanguageAbility createdLanguageAbility = new CreatedLanguageAbility();
        // When editing, the item's original created_time is kept; a new entry is stamped with the
        // current time in milliseconds as a string.
        createdLanguageAbility.created_time = createdPublish == null ? System.currentTimeMillis() + "" : createdPublish.created_time;
        createdLanguageAbility.language_type = tv_language_type.getText().toString();
        createdLanguageAbility.master_degree = tv_master_degree.getText().toString();
        createdLanguageAbility.rwability = tv_read_capacity.getText().toString();
        createdLanguageAbility.lsability = tv_speak_capacity.getText().toString();
        switch (type){
            case 1:
                // Local path: the entry is written through the cache DAO and the screen closes at
                // once, with no network request and no loading dialog.
                createdLanguageAbilityCacheDaoImp.insertAction(createdLanguageAbility);
                if(TextUtils.isEmpty(is_from) || !"video".equals(is_from)){
                    setResult(RESULT_OK);
                    finish();
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2:
                try {
                    List<CreatedLanguageAbility> lists = new ArrayList<CreatedLanguageAbility>();
                    lists.add(createdLanguageAbility);
                    Gson gson = new Gson();
                    // Gson serializes a one-element list, so the body becomes
                    // {"language":[{...entry...}]} once wrapped in the JSONObject.
                    String info = gson.toJson(lists);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("language", new JSONArray(info));
                    // The intent's resume_id takes precedence over the cached one; if neither is
                    // set no request is sent and the screen stays open.
                    if(!TextUtils.isEmpty(resume_id)){
                        editAction(jsonObject.toString(),resume_id);
                    }else{
                        if(!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                            editAction(jsonObject.toString(),mCache.getAsString("android.text.resume.id"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // The entry id is set before serialization so the edited entry carries it in the
                // payload as language_id.
                createdLanguageAbility.language_id = list_id;
                List<CreatedLanguageAbility> lists = new ArrayList<CreatedLanguageAbility>();
                lists.add(createdLanguageAbility);

                Gson gson = new Gson();
                String lan_info = gson.toJson(lists);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("language", new JSONArray(lan_info));
                    if(!TextUtils.isEmpty(resume_id)){
                        editAction(jsonObject.toString(),resume_id);
                    }else{
                        if(!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))){
                            editAction(jsonObject.toString(),mCache.getAsString("android.text.resume.id"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void editAction(String json_info,String resume_id_type) {
        // The loading dialog shown here is dismissed in dataLoaded when the response arrives.
        showLoadingDialog(this,getString(R.string.dataloading),false);
        // This activity is passed as the listener, so the reply comes back to dataLoaded tagged
        // with LANGUAGEABILITY_SAVE.
        Api.saveLanguageability(this,LANGUAGEABILITY_SAVE,resume_id_type, json_info, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Assumes the picker returned an Intent with "id" and "name" whenever it reports
            // RESULT_OK; a cancelled pick changes nothing.
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            // Every code is stored, even one outside 100 to 103, but only those four update a
            // field. For example, a reading pick arrives as 102, is stored under mIdMap 102 and is
            // shown in tv_read_capacity.
            mIdMap.put(requestCode, id);
            if(requestCode == 100){
                language_type_id = id;
                tv_language_type.setText(name);
            }else if(requestCode == 101){
                master_degree_id = id;
                tv_master_degree.setText(name);
            }else if(requestCode == 102){
                read_capacity_id = id;
                tv_read_capacity.setText(name);
            }else if(requestCode == 103){
                speak_capacity_id = id;
                tv_speak_capacity.setText(name);
            }
        }
    }

    /***
     * 保存语言能力的网络回调
     */
    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The dialog is dismissed before the response is checked, so it goes away whether or not
        // the save succeeded.
        dismisLoadingDialog();
        // prehandleNetworkData returns whether the response may be used; when it returns false the
        // screen stays open for another try.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if(safe){
            switch (callbackId){
                case LANGUAGEABILITY_SAVE:
                    // RESULT_OK lets the caller know the entry was saved remotely, just as the
                    // local path reports it.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }
}
