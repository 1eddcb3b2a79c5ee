/*
 * Undimmed loading dialog with a spinner, a text line and a result icon. Its views are looked up
 * in onCreate, which runs on the first show(); until then the fields are null, so text() and the
 * view checks in showDialog do nothing. On later calls, showDialog resets the text to 加载中, makes
 * the spinner visible and hides the result icon before showing the dialog.
 */
package com.valvonix.cppcc.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvonix.cppcc.R;

/**
 * @name 加载中对话框
 */
public class LoadingDialog extends Dialog {

    private Context context;
    private ProgressBar pb_loading;
    private TextView tv_load;
    private ImageView iv_load_result;


    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commom_loading_layout);
        iv_load_result = findViewById(R.id.iv_load_result);
        tv_load = findViewById(R.id.tv_load);
        pb_loading = findViewById(R.id.pb_loading);
        iv_load_result.setVisibility(View.GONE);
        // A dim amount of zero leaves the screen behind the dialog at full brightness.
        getWindow().setDimAmount(0);
    }

    public LoadingDialog text(String text) {
        if (tv_load != null) {
            if (!TextUtils.isEmpty(text)) {
                tv_load.setText(text);
            }
        }
        return this;
    }

    public void showDialog() {
        if (context == null)
            return;
        // The context is cast to Activity, so it must be one; a finishing activity gets no dialog.
        if (((Activity) context).isFinishing())
            return;
        text("加载中");
        if (pb_loading != null) {
            if (pb_loading.getVisibility() != View.VISIBLE)
                pb_loading.setVisibility(View.VISIBLE);
        }
        if (iv_load_result != null)
            iv_load_result.setVisibility(View.GONE);
        if (context != null)
            show();
    }
}
