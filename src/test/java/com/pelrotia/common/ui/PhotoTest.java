/*
 * Drives the photo path end to end under Robolectric. A 400×300 JPEG is written to the cache and
 * listed through a stub media provider. The sheet's Album item starts the picker, and its first
 * grid cell returns that file's path. The path goes to the activity that resolves the clip action,
 * where a drag and the confirm button produce a cropped file whose decoded size is checked. That
 * file is then shown in the image viewer as a one-item JSON list. Each stage reads its input from
 * the previous stage's result intent, so the steps must run in this order.
 */
package com.pelrotia.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrotia.common.R;
import com.pelrotia.common.api.ImageInfo;
import com.pelrotia.common.ui.publish.PicSelectActivity;
import com.pelrotia.common.view.ActionSheetDialog;
import com.pelrotia.recruit.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Picks a photo from the album through the camera / album sheet, crops it through the crop action as the resume screen does, and views it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Sends one single-pointer event with its down time and event time both set to now, straight
     * to the view. Callers must send DOWN first so that the MOVE and UP events belong to the same
     * gesture.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void pickCropAndView() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // The photo is wider than it is tall, so a square crop is bounded by its 300-pixel height.
        // That is the value checked after clipping.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The stub provider is registered under the MediaStore authority, so the row inserted
        // below is what the picker's grid reads.
        Robolectric.setupContentProvider(com.pelrotia.stub.MediaProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        row.put(MediaStore.Images.Media.DATE_ADDED, 1L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // the camera / album sheet, as the resume and profile screens open it
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the Album item has a listener; the Camera item's null listener is never reached in
        // this test.
        new ActionSheetDialog(host).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("Camera", ActionSheetDialog.SheetItemColor.Blue, null)
                .addSheetItem("Album", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(host, PicSelectActivity.class);
                        intent.putExtra("single", true);
                        intent.putExtra("style", "personal");
                        host.startActivityForResult(intent, 1);
                    }
                }).show();
        LinearLayout items = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_content);
        // Child 1 is clicked as the Album item. The intent read next must be the one its listener
        // started, carrying the single and style extras.
        items.getChildAt(1).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        // The picker is built from the captured intent, so it sees the same extras the sheet put
        // on it.
        PicSelectActivity picker = Robolectric.buildActivity(PicSelectActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.pic_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String picked = shadowOf(picker).getResultIntent().getStringExtra("path");
        // The picked path must be the inserted file's path, which shows that the first grid cell
        // is that media row.
        assertEquals(photo.getPath(), picked);

        // The crop screen is reached through an implicit action, so the next assertion checks that
        // the manifest resolves this action to ClipActivity.
        Intent clip = new Intent("com.pelrotia.vancloud.clipimage").putExtra("path", picked).putExtra("style", "personal");
        assertEquals(ClipActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(clip, 0).activityInfo.name);
        ClipActivity clipper = Robolectric.buildActivity(ClipActivity.class, clip).setup().get();
        // The condition is true at once, so this only idles the main looper a single time and lets
        // the crop screen's posted work run.
        Server.await(() -> true);
        View image = clipper.findViewById(R.id.clip_image);
        // Drags 500 pixels to the right along y = 100, from x = 100 to x = 600.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 600, 100);
        touch(image, MotionEvent.ACTION_UP, 600, 100);
        clipper.findViewById(R.id.tv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        String clipped = shadowOf(clipper).getResultIntent().getStringExtra("path");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(clipped, bounds);
        // the square covers the photo's full height
        assertEquals(300, bounds.outWidth);
        assertEquals(300, bounds.outHeight);

        // The clipped file serves as both URIs of a single ImageInfo, and Gson turns it into the
        // JSON list the viewer reads.
        String listjson = new Gson().toJson(Collections.singletonList(new ImageInfo("file://" + clipped, "file://" + clipped)));
        Intent view = new Intent().putExtra("listjson", listjson).putExtra("numVisible", false);
        ImageCheckActivity viewer = Robolectric.buildActivity(ImageCheckActivity.class, view).setup().get();
        ImageView page = (ImageView) ((android.view.ViewGroup) viewer.findViewById(R.id.image_pager)).getChildAt(0);
        // Image loading finishes later, so this waits up to ten seconds for the first page's
        // drawable to be set.
        Server.await(() -> page.getDrawable() != null);
        assertNotNull(page.getDrawable());
        // The numVisible extra was false, so the page counter must be hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.image_num).getVisibility());
    }
}
