/*
 * Renders the typed text centred in white on a 640x360 board and saves it as a PNG in the app's
 * files directory. The board's colour is picked by the position of the checked style button. The
 * file is wrapped through EnhanceVideoEditor.createMediaObject and returned with a fresh
 * ExtPicInfo. An incoming ExtPicInfo only pre-fills the text and the checked style. The edit flag
 * read at start decides whether the media object goes back alone or inside a one-element list.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.model.ExtPicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Text picture: a line of text on a coloured board, saved as a PNG and handed back as a media
 * object with its ExtPicInfo (style id, file, text). Opened by the pickers (a new picture, sent
 * back in a list) and by EditPreviewActivity with "extra_media_objects_ext_isedit" (the picture
 * being edited, sent back alone).
 */
public class ExtPhotoActivity extends BaseActivity {
    /**
     * Indexed by the checked button's position in the style group, so the group's buttons map to
     * these colours in order; a position of 3 or more has no colour here.
     */
    private static final int[] STYLE_COLORS = { Color.BLACK, 0xFF1565C0, 0xFFC62828 };

    private EditText textEdit;
    private RadioGroup styleGroup;
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ext_photo_layout);
        title = "ExtPhotoActivity";
        textEdit = (EditText) findViewById(R.id.etExtText);
        styleGroup = (RadioGroup) findViewById(R.id.rgExtStyle);
        // Read once at creation; it decides only the shape of the result that save() sends back.
        editMode = getIntent().getBooleanExtra("extra_media_objects_ext_isedit", false);
        ExtPicInfo info = getIntent().getParcelableExtra("extra_ext_pic_info");
        if (info != null) {
            textEdit.setText(info.getName());
            // The stored id is used as the position of a child in the style group, the same kind
            // of position save() reads back as the style.
            styleGroup.check(styleGroup.getChildAt(info.getId()).getId());
        }
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnExtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The checked button's position among the group's children, not its view id; it indexes
        // STYLE_COLORS and is stored as the style in the result.
        int style = styleGroup.indexOfChild(findViewById(styleGroup.getCheckedRadioButtonId()));
        String text = textEdit.getText().toString();
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(STYLE_COLORS[style]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
        // The ascent is negative, so this puts the baseline where the text box is centred on y =
        // 180; for example, ascent -45 and descent 12 give 180 + 16.5 = 196.5.
        canvas.drawText(text, 320, 180 - (paint.ascent() + paint.descent()) / 2, paint);
        // The millisecond timestamp gives each save a new file, so an earlier picture is not
        // overwritten.
        File file = new File(getFilesDir(), "extpic_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // A failed write returns before setResult and finish, so the screen stays open and
            // nothing is sent back.
            return;
        } finally {
            // Runs after both the write and the failed path; the bitmap is not needed once
            // compressed.
            bitmap.recycle();
        }
        MediaObject media = EnhanceVideoEditor.createMediaObject(file.getAbsolutePath());
        Intent intent = new Intent();
        intent.putExtra("extra_ext_pic_info", new ExtPicInfo(0, style, file.getAbsolutePath(), text));
        // The same key carries a single parcelable for the editing caller and a one-element list
        // for the pickers, so each caller must read it in its own form.
        if (editMode) {
            intent.putExtra("extra_media_objects", media);
        } else {
            ArrayList<MediaObject> list = new ArrayList<MediaObject>();
            list.add(media);
            intent.putParcelableArrayListExtra("extra_media_objects", list);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
