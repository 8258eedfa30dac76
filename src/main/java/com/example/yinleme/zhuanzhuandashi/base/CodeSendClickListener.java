package com.example.yinleme.zhuanzhuandashi.base;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yinleme.cadzhuanhuan.R;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import unnamed.PhoneCodeManager;
import unnamed.ToastUtils;

/**
 * "Get code" of the SMS login dialog: checks the phone number and the agreement box, sends the
 * register code, then shows the code page with the same 60 s resend countdown as the resend button.
 */
public class CodeSendClickListener implements View.OnClickListener {
    private final BaseActivity<?> activity;
    private final EditText phoneEt;
    private final CheckBox agreeBox;
    private final LinearLayout loginLayout;
    private final LinearLayout codeLayout;
    private final TextView codeEt;
    private final TextView repeatT;

    public CodeSendClickListener(BaseActivity<?> activity, EditText phoneEt, CheckBox agreeBox, LinearLayout loginLayout,
                                 LinearLayout codeLayout, TextView codeEt, TextView repeatT) {
        this.activity = activity;
        this.phoneEt = phoneEt;
        this.agreeBox = agreeBox;
        this.loginLayout = loginLayout;
        this.codeLayout = codeLayout;
        this.codeEt = codeEt;
        this.repeatT = repeatT;
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEt.getText().toString();
        if (phone.length() == 0 || !phone.matches("^(1)\\d{10}$")) {
            ToastUtils.show("请输入正确的手机号!");
            return;
        }
        // An unticked box asks first; agreeing ticks it and sends the code ("同意并获取").
        if (!agreeBox.isChecked()) {
            activity.showAgreementDialog("phone", result -> {
                if (result) {
                    agreeBox.setChecked(true);
                    sendCode(phone);
                }
            });
            return;
        }
        sendCode(phone);
    }

    private void sendCode(String phone) {
        loginLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
        codeEt.requestFocus();
        // A countdown still running from an earlier request (the dialog was reopened) continues
        // without sending another code.
        if (activity.countdown <= 0) {
            activity.showLoadingDialog();
            activity.requestSmsCode(phone);
            activity.countdown = 60;
            PhoneCodeManager.getInstance().startCountdown();
        }
        repeatT.setBackgroundResource(R.drawable.btn_d9deea_bg_6);
        repeatT.setTextColor(Color.parseColor("#FFFFFF"));
        repeatT.setText("重新发送(" + activity.countdown + "s)");
        if (activity.countdownDisposable != null) {
            activity.countdownDisposable.dispose();
        }
        activity.countdownDisposable = Observable.interval(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            activity.countdown--;
            if (activity.countdown > 0) {
                repeatT.setText("重新发送(" + activity.countdown + "s)");
            } else {
                repeatT.setBackgroundResource(R.drawable.btn_3c76f8_bg_5);
                repeatT.setText("重新发送");
                activity.countdownDisposable.dispose();
            }
        });
    }
}
