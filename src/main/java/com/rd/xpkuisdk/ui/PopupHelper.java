/*
 * Shows one popup list window at a time next to an anchor view, using the AutoView inside
 * R.layout.popwind_layout. The content is first added invisibly to the anchor's root view so it
 * can lay itself out. 500 ms later its measured size is read, the view is detached and wrapped in
 * a focusable PopupWindow of that size, and the window is placed at an offset from the anchor. The
 * window lives in a static field, so while one is showing every further show request returns
 * without effect, and both ways of closing it clear the field and notify the caller's
 * DismissCallback.
 */
package com.rd.xpkuisdk.ui;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rd.xpkuisdk.R;

public class PopupHelper {

    /**
     * The one window shared by all calls, or null when none is showing; set inside the delayed
     * runnable and cleared by the dismiss and touch handlers.
     */
    private static PopupWindow popupWindow;

    /**
     * Told when the popup closes, either through the window's dismiss listener or through a touch
     * on its content.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    public static void show(View anchor, boolean showTop, boolean needTriangle,
                            int itemHeight, boolean alignLeft, double alignOffset,
                            final DismissCallback callback, int maxItemCount,
                            double maxHeightPercent) {
        showInternal(anchor, showTop, needTriangle, itemHeight, alignLeft,
                alignOffset, callback, maxItemCount, maxHeightPercent, false);
    }

    /**
     * Differs from show only for a left-aligned popup with showTop, which is shifted a further
     * half of its own width to the left.
     */
    public static void showCentered(View anchor, boolean showTop, boolean needTriangle,
                                    int itemHeight, boolean alignLeft, double alignOffset,
                                    final DismissCallback callback, int maxItemCount,
                                    double maxHeightPercent) {
        showInternal(anchor, showTop, needTriangle, itemHeight, alignLeft,
                alignOffset, callback, maxItemCount, maxHeightPercent, true);
    }

    /**
     * The names the screens call: showHint, showGuide and showPopup are show, showHintAt is
     * showCentered.
     */
    public static void showHint(View anchor, boolean showTop, boolean needTriangle,
                                int itemHeight, boolean alignLeft, double alignOffset,
                                final DismissCallback callback, int maxItemCount,
                                double maxHeightPercent) {
        show(anchor, showTop, needTriangle, itemHeight, alignLeft, alignOffset, callback,
                maxItemCount, maxHeightPercent);
    }

    public static void showGuide(View anchor, boolean showTop, boolean needTriangle,
                                 int itemHeight, boolean alignLeft, double alignOffset,
                                 final DismissCallback callback, int maxItemCount,
                                 double maxHeightPercent) {
        show(anchor, showTop, needTriangle, itemHeight, alignLeft, alignOffset, callback,
                maxItemCount, maxHeightPercent);
    }

    public static void showPopup(View anchor, boolean showTop, boolean needTriangle,
                                 int itemHeight, boolean alignLeft, double alignOffset,
                                 final DismissCallback callback, int maxItemCount,
                                 double maxHeightPercent) {
        show(anchor, showTop, needTriangle, itemHeight, alignLeft, alignOffset, callback,
                maxItemCount, maxHeightPercent);
    }

    public static void showHintAt(View anchor, boolean showTop, boolean needTriangle,
                                  int itemHeight, boolean alignLeft, double alignOffset,
                                  final DismissCallback callback, int maxItemCount,
                                  double maxHeightPercent) {
        showCentered(anchor, showTop, needTriangle, itemHeight, alignLeft, alignOffset, callback,
                maxItemCount, maxHeightPercent);
    }

    /**
     * needSpecialOffset is true only when reached through showCentered. callback is called without
     * a null check in both closing paths, so it must not be null.
     */
    private static void showInternal(View anchor, boolean showTop, boolean needTriangle,
                                     int itemHeight, boolean alignLeft, double alignOffset,
                                     final DismissCallback callback, int maxItemCount,
                                     double maxHeightPercent, boolean needSpecialOffset) {
        // Checked again in the delayed runnable, because another request may have opened a window
        // during the 500 ms wait.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        final View rootView = anchor.getRootView();
        // Without a ViewGroup root there is nowhere to attach the content for measuring, so
        // nothing is shown.
        if (!(rootView instanceof ViewGroup))
            return;
        final ViewGroup parent = (ViewGroup) rootView;
        final View contentView = LayoutInflater.from(anchor.getContext()).inflate(
                R.layout.popwind_layout, null);
        final AutoView autoView = (AutoView) contentView
                .findViewById(R.id.auto_listview_drag);
        autoView.setup(showTop, itemHeight, maxItemCount, needTriangle,
                maxHeightPercent);
        // Added invisibly to the root so the AutoView gets laid out and can report its size
        // without being seen.
        contentView.setVisibility(View.INVISIBLE);
        parent.addView(contentView);
        // The 500 ms delay lets a layout pass run before getSize is read; the content is then
        // removed from the root so the PopupWindow can take it as its content view.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] size = autoView.getSize();
                parent.removeView(contentView);
                if (popupWindow != null && popupWindow.isShowing()) {
                    return;
                }
                contentView.setVisibility(View.VISIBLE);
                // size[0] is the width and size[1] the height; the last argument makes the window
                // focusable.
                popupWindow = new PopupWindow(contentView, size[0], size[1], true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(false);
                // The null check means the listener does nothing when the touch handler has
                // already cleared the field, so the callback runs only once per popup.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                            popupWindow = null;
                            callback.onDismiss();
                        }
                    }
                });
                // Any touch on the content closes the popup. The field is cleared before dismiss()
                // so the dismiss listener finds null and skips its own callback; returning false
                // leaves the touch unconsumed.
                contentView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        callback.onDismiss();
                        if (popupWindow != null) {
                            PopupWindow shown = popupWindow;
                            popupWindow = null;
                            shown.dismiss();
                        }
                        return false;
                    }
                });
                try {
                    // showAsDropDown places the window at the anchor's bottom-left corner plus the
                    // given offsets. With showTop the y offset is 0; otherwise it is -(popup
                    // height + anchor height), which puts the popup's bottom edge at the anchor's
                    // top edge.
                    if (showTop) {
                        if (alignLeft) {
                            double lo = alignOffset;
                            // An offset of plus or minus 0.5 means centre on the anchor: shift
                            // left by half the width difference, using integer division. Example:
                            // popup 300 px, anchor 100 px gives lo = -100, so both centres line
                            // up.
                            if (Math.abs(lo) == 0.5) {
                                lo = -((size[0] - anchor.getWidth()) / 2);
                            }
                            if (needSpecialOffset) {
                                // The centred variant moves a further half popup width left; with
                                // the numbers above x becomes -100 - 150 = -250.
                                popupWindow.showAsDropDown(anchor, (int) lo - size[0] / 2, 0);
                            } else {
                                // Any other alignOffset is truncated by the cast, so a value such
                                // as 0.7 acts as 0.
                                popupWindow.showAsDropDown(anchor, (int) lo, 0);
                            }
                        } else {
                            // x = anchor width - popup width lines up the right edges, e.g. 100 -
                            // 300 = -200.
                            popupWindow.showAsDropDown(anchor,
                                    anchor.getWidth() - size[0], 0);
                        }
                    } else {
                        if (alignLeft) {
                            double dlo = alignOffset;
                            if (Math.abs(dlo) == 0.5) {
                                dlo = -((size[0] - anchor.getWidth()) / 2);
                            }
                            popupWindow.showAsDropDown(anchor, (int) dlo,
                                    -(size[1] + anchor.getHeight()));
                        } else {
                            popupWindow.showAsDropDown(anchor,
                                    anchor.getWidth() - size[0],
                                    -(size[1] + anchor.getHeight()));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, 500);
    }

}
