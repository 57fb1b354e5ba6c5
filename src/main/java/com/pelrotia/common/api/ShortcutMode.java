/*
 * Holds a shortcut tile's type, text, two image ids, selection flag and background color; the
 * constructors differ in which image fields they fill.
 */
package com.pelrotia.common.api;

public class ShortcutMode extends AbsApiData{
    public int type;
    public int imgsrc;
    public int smallimgsrc;
    public String text;
    public int ifselect;//1为true,0为false
    public int bgColor;
    public ShortcutMode() {

    }
    /**
     * Fills imgsrc and smallimgsrc with the same image id and starts unselected, with ifselect set
     * to 0.
     */
    public ShortcutMode(int type, String text, int imgsrc,int  bgColor) {
        super();
        this.type = type;
        this.text = text;
        this.imgsrc = imgsrc;
        this.ifselect = 0;
        this.bgColor = bgColor;
        this.smallimgsrc = imgsrc;
    }
    /**
     * Sets smallimgsrc only, so imgsrc keeps its default of 0.
     */
    public ShortcutMode(int type, String text, int smallimgsrc, int bgColor, boolean state){
        super();
        this.type = type;
        this.text = text;
        this.smallimgsrc = smallimgsrc;
        this.bgColor = bgColor;
    }
}
