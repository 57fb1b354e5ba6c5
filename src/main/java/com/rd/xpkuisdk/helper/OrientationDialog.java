package com.rd.xpkuisdk.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks for the editor's frame: 0 original, 1 square, 2 landscape, 3 portrait. The choice is left
 * in selectedIndex (-1 for none) and the dialog closes.
 */
public class OrientationDialog {
    public float selectedIndex = -1;
    private final AlertDialog dialog;

    public OrientationDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{"原始比例", "1:1", "横屏 16:9", "竖屏"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                selectedIndex = which;
                            }
                        }).create();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    /** Forgets the choice. */
    public void reset() {
        selectedIndex = -1;
    }
}
