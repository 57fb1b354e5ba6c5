/*
 * Lets subclasses supply an overlay view, which is added to a FrameLayout with the stored gravity
 * and drawn into a reused ARGB bitmap sized for the video resolution. captureBitmap also moves the
 * given video rect to the overlay's position. The context is set by attachView or captureBitmap,
 * and the density helpers need it. cancelRunnable recycles the shared bitmap, so the next capture
 * allocates a new one.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class  ViewOverlay{

    protected abstract View createView(Context  context);
    protected abstract void prepareView(View view);
    protected abstract void release();

    private int gravity;
    private    Context       context;
    private Bitmap bitmap;
    private Handler  handler = new Handler(Looper.getMainLooper());


    public Context getContext() {
        return context;
    }

    /**
     * The view is only a non-null guard; a pending copy of the runnable is removed first, so at
     * most one copy is queued.
     */
    public void postRunnable(View playerView,Runnable runnable) {
        if(playerView!=null){
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
    }
    public boolean postRunnableDelayed(View playerView,Runnable runnable, long delay){
        if(playerView!=null) {
            handler.removeCallbacks(runnable);
          return  handler.postDelayed(runnable,delay);
        }
        return false;
    }
    public void cancelRunnable(View playerView,Runnable runnable) {
        if(playerView!=null) {

            handler.removeCallbacks(runnable);
        }
        if(bitmap!=null){
            bitmap.recycle();
            bitmap=null;
        }
    }

    /**
     * Nothing is added, and null is returned, when the subclass creates no view.
     */
    public View attachView(FrameLayout container,boolean  visible) {
        context = container.getContext();

        View   view= createView(getContext());
        if(view==null){
            return null;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity=gravity;
        container.addView(view,lp);
        view.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        return view;
    }

    public Bitmap captureBitmap(View view,boolean longVideo,Rect videoRect) {
        context = view.getContext();

        prepareView(view);

            view.measure(0,0);

        // The check uses the laid-out size, not the measured one, so a view that has not been laid
        // out yet, or a call with longVideo false, returns null.
        if(view.getWidth()<=0||view.getHeight()<=0||!longVideo){
            return null;
        }
        int  targetDensity=pickDensity(videoRect.width(),videoRect.height());
        int width=adjustForDensity(view.getWidth(),targetDensity);
        int height=adjustForDensity(view.getHeight(),targetDensity);
        // The bitmap is kept when the size matches and replaced when it differs.
        if(bitmap==null){
            bitmap=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        }else if(width!=bitmap.getWidth()||height!=bitmap.getHeight()){
            bitmap.recycle();
            bitmap=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        }




        // The rect is moved in place, so the caller's videoRect holds the overlay's position
        // afterwards.
        positionRect(videoRect,width,height);


        final Canvas canvas =new Canvas(bitmap);
        final float scale =  ((float) targetDensity) / bitmap.getDensity();
        canvas.scale(scale, scale);
        // Clearing is needed because the bitmap is reused and would otherwise keep the last
        // overlay's pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        view.draw(canvas);


return  bitmap;

    }
    private void positionRect(Rect videoRect,  int width, int height) {

        int videoHeight=videoRect.height();
        int videoWidth=videoRect.width();

        int left=0;
        // LEFT and RIGHT both contain the CENTER_HORIZONTAL bit, so these checks run in order and
        // the later one wins. Centering rounds up to the next even value: video 1280 and width 300
        // give v=490 and left=492.
        if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
              int v= (videoWidth-width)/2;
            left=v+(2-v%2);
        }
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            left = 0;
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {


            // With a 4-pixel margin and stepping down to an even value: 1280-300-4=976, so
            // left=974.
            int v= videoWidth-width-4;
            left=v-(2-v%2);
        }

        int top=0;
        // TOP and BOTTOM also contain the CENTER_VERTICAL bit, so the same ordering and even
        // rounding apply to top.
        if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            int h= (videoHeight-height)/2;
            top=h+(2-h%2);
        }
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            top = 0;
        }
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {

            int v= videoHeight-height-4;
            top=v-(2-v%2);

        }
        videoRect.offsetTo(left,top);


    }
    private int pickDensity( int width, int height) {
        int  densityDpi;
        // Common video sizes in either orientation map to fixed densities; any other size falls
        // back to the device density.
        if((width==1920&&height==1080)||(width==1080&&height==1920)){
            densityDpi= DisplayMetrics.DENSITY_XXHIGH;
        }else if(( width==1280&& height==720)||( width==720&& height==1280)){
            densityDpi= DisplayMetrics.DENSITY_XHIGH;
        }else if((width==640&&height==480)||(width==480&&height==640)){
            densityDpi= DisplayMetrics.DENSITY_HIGH;
        }else{
            densityDpi=getContext().getResources().getDisplayMetrics().densityDpi;
        }
        return  densityDpi;

    }
    private int adjustForDensity(int dim,int density) {
        final int targetDensity = getContext().getResources().getDisplayMetrics().densityDpi;
        if (targetDensity == 0 || density == 0 || targetDensity == density) {
            return dim;
        }
        // Rounded scaling, then a step up to the next multiple of 4, adding a full 4 when already
        // aligned: dim 300, density 480 and device 320 give (144000+160)/320=450, then 452.
        final int scaled = (dim * density + (targetDensity >> 1)) / targetDensity;
        return scaled+(4-scaled%4);
    }
}
