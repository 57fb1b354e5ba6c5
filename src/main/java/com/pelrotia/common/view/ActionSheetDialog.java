/*
 * builder() must run first: it creates the dialog and finds the sheet_content container that the
 * other setters and addSheetItem use. Each addSheetItem appends a TextView numbered by the
 * container's child count plus one, so items added in order get 1, 2, 3. Every method but show
 * returns this for chaining, and show ends the chain.
 */
package com.pelrotia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.common.R;

/**
 * An iOS-style action sheet at the bottom of the screen (layout view_actionsheet): the items
 * added in order, then a cancel button. A tap on an item closes the sheet and hands the item's
 * number (from 1) to its listener.
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Colours are held as "#RRGGBB" strings parsed by Color.parseColor in addSheetItem; Blue is
     * the only one and also stands in for a null colour.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout content;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.view_actionsheet);
        // Bottom gravity with full width and wrap height pins the sheet along the bottom edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content = (LinearLayout) dialog.findViewById(R.id.sheet_content);
        // Cancel only dismisses the sheet, and no item listener is told.
        dialog.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The number is taken before addView: with two children already there, the new item gets
        // 3.
        final int which = content.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(strItem);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.parseColor((color == null ? SheetItemColor.Blue : color).getName()));
        // 48 dp is converted to pixels by screen density, e.g. 144 px at density 3.0.
        item.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the listener runs; with a null listener the tap
                // only closes it.
                dialog.dismiss();
                if (listener != null) listener.onClick(which);
            }
        });
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
