package com.rd.xpkuisdk.model;

import android.content.res.AssetManager;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpkuisdk.R;

public abstract class TransitionItem {
    private ThemeItemInfo themeInfo;
    private int id;

    public ThemeItemInfo getInfo() {
        return themeInfo;
    }

    /**
     * @return 编号
     */
    public int getId() {
        return id;
    }

    /**
     * Named item with custom type 0, custom index 0 and the default selected drawable.
     */
    public TransitionItem(int id, String name, String thumb) {
        this(id, 0, 0, R.drawable.xpk_transition_item_selected, name, thumb);
    }

    /**
     * Custom item with an empty name and thumb.
     */
    public TransitionItem(int id, int customType, int customIndex) {
        this(id, customType, customIndex,
                R.drawable.xpk_transition_item_selected, "", "");
    }

    public TransitionItem(int id, int customType, int customIndex,
                          int selectedSourceId, String name, String thumb) {
        this.id = id;
        this.themeInfo = new ThemeItemInfo(customType, customIndex,
                selectedSourceId, name, thumb);
    }

    /**
     * 创建一个过渡
     *
     * @param first  第一个对象
     * @param second 第二个对象
     * @return 过渡的对象
     */
    public Transition create(ImageObject first, ImageObject second, AssetManager am) {
        // Passes a duration of 0.
        return create(first, second, 0, am);
    }

    /**
     * 创建一个过渡
     *
     * @param first    第一个对象
     * @param second   第二个对象
     * @param duration 过渡的时长
     * @return 过渡的对象
     */
    public Transition create(ImageObject first, ImageObject second, int duration, AssetManager am) {
        // prepare runs on every create call, before createTransition, so subclasses can load
        // assets each time. The default does nothing.
        prepare(am);
        return createTransition(first, second, duration);
    }

    /**
     * 创建过渡前执行的准备
     */
    protected void prepare(AssetManager am) {

    }

    /**
     * 创建一个过渡对象
     *
     * @param first  第一个图片
     * @param second 第二个图片
     * @param time   过渡的时长
     * @return 一个过渡对象
     */
    protected abstract Transition createTransition(ImageObject first, ImageObject second, int time);

}
