/*
 * Owns one EGL pbuffer surface on an EglCore and saves that surface's pixels as a PNG file. Call
 * createSurface once, makeCurrent before drawing and saving, and release to give the surface back;
 * a second createSurface without a release throws. saveToFile reads the current surface with
 * glReadPixels, flips its rows from GL's bottom-up order to top-down, and compresses the result
 * through a Bitmap.
 */
package com.do_.gl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

/**
 * Base class for things that capture GL screenshots.
 */
@TargetApi(17)
public class GlScreenshot {
  protected EglCore egl;
  private EGLSurface surface = EGL14.EGL_NO_SURFACE;
  /**
   * Width and height stay -1 until createSurface runs and again after release; while they are
   * negative, getWidth and getHeight query EGL instead.
   */
  private int width = -1;
  private int height = -1;

  protected GlScreenshot(EglCore eglCore) {
    egl = eglCore;
  }

  public void createSurface(int width, int height) {
    if (surface != EGL14.EGL_NO_SURFACE) {
      throw new IllegalStateException("surface already created");
    }
    surface = egl.createPbufferSurface(width, height);
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    if (width < 0) {
      return egl.querySurface(surface, EGL14.EGL_WIDTH);
    } else {
      return width;
    }
  }

  public int getHeight() {
    if (height < 0) {
      return egl.querySurface(surface, EGL14.EGL_HEIGHT);
    } else {
      return height;
    }
  }

  public void release() {
    egl.releaseSurface(surface);
    surface = EGL14.EGL_NO_SURFACE;

    // Resetting both sizes to -1 lets createSurface be called again on this object.
    height = width = -1;
  }

  public void makeCurrent() {
    egl.makeCurrent(surface);
  }

  public void saveToFile(File file, int rate) throws IOException {
    // glReadPixels reads from whatever surface is current, so without this check the file could
    // hold another surface's pixels.
    if (!egl.isCurrent(surface)) {
      throw new RuntimeException("Expected EGL context/surface is not current");
    }

    String fileName = file.toString();

    int w = getWidth();
    int h = getHeight();

    int b[] = new int[width * height];
    IntBuffer ib= IntBuffer.allocate(width * height);
    // Each pixel is four bytes (RGBA), which fit in one int of the buffer.
    GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
    GlUtil.checkGlError("glReadPixels");
    int rstdst[] = ib.array();

    // 索引处理，从左下角到右上角转换为从左上角到右下角
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        // GL row y, counted from the bottom, goes to row height-1-y; with height 4, GL row 0
        // becomes output row 3.
        b[(height - y - 1) * width + x] = rstdst[width * y + x];
      }
    }
    
    BufferedOutputStream bos = null;
    try {
      bos = new BufferedOutputStream(new FileOutputStream(fileName));
      Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      bmp.copyPixelsFromBuffer(IntBuffer.wrap(b));
      // PNG is lossless, so Bitmap ignores the rate passed as quality.
      bmp.compress(Bitmap.CompressFormat.PNG, rate, bos);
      bmp.recycle();
    } finally {
      // The stream is closed even when compress throws.
      if (bos != null) bos.close();
      System.gc();
    }
  }
}
