/*
 * Builds a modal picker listing ResumeList entries and hands the chosen one to a ConfirmCallBack.
 * Calls must run in order: the constructor reads the default display, builder() inflates the
 * layout and creates the Dialog, setTitle and setButtonText fill its views, and Show() wires the
 * list and the button before showing. The confirm button dismisses the dialog and calls back only
 * once the adapter reports a selection.
 */
package com.pelrotia.recruit.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.ResumeList;
import com.pelrotia.recruit.ui.adapter.SelectResumeAdapter;

import java.util.List;

public class SelectDialog {

    private Context context;
    private List<ResumeList> lists;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private ListView listView;
    private TextView titleView;
    private Button btn_pos;
    private Display display;
    private ConfirmCallBack myConfirmCallBack;

    public SelectDialog(Context context, List<ResumeList> lists, ConfirmCallBack mcallBack) {
        this.context = context;
        this.lists = lists;
        this.myConfirmCallBack = mcallBack;
        WindowManager windowManager;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must run before any other method here, since they all use the views and the dialog created
     * in this method; returns this for chaining.
     */
    public SelectDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.select_dialog_layout, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.layoutid);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        listView = (ListView) view.findViewById(R.id.selest_list);
        titleView = (TextView) view.findViewById(R.id.txt_msg);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public void initDialog() {

        // A new adapter is bound on every call, and the selection state lives in that adapter,
        // which both listeners share.
        final SelectResumeAdapter selectResumeAdapter = new SelectResumeAdapter(context, lists);
        listView.setAdapter(selectResumeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectResumeAdapter.setSelectPosition(position);
            }
        });
        btn_pos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectposition = selectResumeAdapter.getSelectPosition();

                // A negative position means nothing was picked: the dialog stays open and a toast
                // asks the user to choose a resume. Otherwise the dialog is dismissed before the
                // callback runs.
                if (selectposition >= 0) {
                    dialog.dismiss();
                    ResumeList resumeList = lists.get(selectposition);
                    myConfirmCallBack.toConfirm(resumeList);
                } else {
                    Toast.makeText(context, "请选择简历！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setButtonText(String buttontext) {
        this.btn_pos.setText(buttontext);
    }

    /**
     * Binds the listeners first, so the list and the button respond as soon as the dialog appears.
     */
    public void Show() {
        initDialog();
        dialog.show();
    }

    public interface ConfirmCallBack {
        public void toConfirm(ResumeList resumeList);
    }
}
