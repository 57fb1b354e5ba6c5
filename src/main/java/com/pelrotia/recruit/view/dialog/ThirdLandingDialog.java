/*
 * Shows a modal account-and-password form with an icon picked from a source string, and passes the
 * entered credentials to a LandingCallBack. The constructor stores the source and reads the
 * default display, and builder() must run next to inflate the layout and create the Dialog. show()
 * then sets the icon, attaches the button listener and displays the dialog. The callback fires
 * only after both fields pass the empty check, and the dialog is dismissed first.
 */
package com.pelrotia.recruit.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelrotia.recruit.R;

public class ThirdLandingDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private ImageView sourceIconView;
    private Button landingBtn;         //登录按钮
    private EditText nameEditText;    //账户
    private EditText passwordEditText; //密码
    private Display display;
    private String source;
    private LandingCallBack myLandingCallBack;
    public ThirdLandingDialog(Context context, String source, LandingCallBack callBack) {
        this.context = context;
        this.myLandingCallBack = callBack;
        this.source = source;
        WindowManager windowManager;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ThirdLandingDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.third_landing_layout, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.layoutid);
        landingBtn = (Button) view.findViewById(R.id.btn_login);
        nameEditText = (EditText) view.findViewById(R.id.login_name);
        passwordEditText = (EditText) view.findViewById(R.id.login_password);
        sourceIconView = (ImageView)view.findViewById(R.id.source_icon);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public void initDialog() {
        // An exact, case-sensitive match on one source value; any other value, including null,
        // gets the second icon.
        if ("51job".equals(source)) {
            sourceIconView.setImageResource(R.mipmap.icon_51);
        } else {
            sourceIconView.setImageResource(R.mipmap.icon_zhilian);
        }
        landingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // The account is checked before the password, so only one toast shows per tap.
                // TextUtils.isEmpty rejects only empty text, so a name or password made of spaces
                // is accepted.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "请输入帐号！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    myLandingCallBack.toLanding(name, password);

                }
            }
        });

    }

    public void show() {
        // Sets the icon and the listener each time before showing, so builder() must already have
        // run.
        initDialog();
        dialog.show();
    }

    public interface LandingCallBack {
        public void toLanding(String name, String pwd);
    }
}
