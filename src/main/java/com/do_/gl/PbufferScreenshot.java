package com.do_.gl;

public class PbufferScreenshot extends GlScreenshot {

  /**
   * Creates the surface with the given size.
   * @param egl The egl core
   * @param width Renderer width
   * @param height Renderer height
   */
  public PbufferScreenshot(EglCore egl, int width, int height) {
    super(egl);
    this.createSurface(width, height);
  }

  public void destroy() {
    this.release();
  }
}
