/*
 * Confirmation dialog whose title, content and button texts come from setDialogContent. That call
 * must come before the view is created, because onCreateView reads the fields. Either button
 * dismisses the dialog and then calls its own callback: agree with true, cancel with false. If a
 * callback is missing, the dialog just closes.
 */
package cn.cydano.main.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.cydano.common.interfaces.CommonCallback;
import cn.cydano.main.R;

/**
 * 通用确认框：标题、内容、同意和取消按钮，点击后关闭并回调
 */
public class CommonConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private String mTitle;
    private String mContent;
    private String mAgreeText;
    private String mCancelText;
    private CommonCallback<Boolean> mAgreeCallback;
    private CommonCallback<Boolean> mCancelCallback;

    public void setDialogContent(String title, String content, String agreeText, String cancelText) {
        mTitle = title;
        mContent = content;
        mAgreeText = agreeText;
        mCancelText = cancelText;
    }

    public void setAgreeCallback(CommonCallback<Boolean> agreeCallback) {
        mAgreeCallback = agreeCallback;
    }

    public void setCancelCallback(CommonCallback<Boolean> cancelCallback) {
        mCancelCallback = cancelCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 必须点按钮才能关闭
        setCancelable(false);
        View v = inflater.inflate(R.layout.dialog_common_confirm, container, false);
        ((TextView) v.findViewById(R.id.title)).setText(mTitle);
        ((TextView) v.findViewById(R.id.content)).setText(mContent);
        TextView agree = v.findViewById(R.id.btn_agree);
        TextView cancel = v.findViewById(R.id.btn_cancel);
        agree.setText(mAgreeText);
        cancel.setText(mCancelText);
        agree.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Picks the callback by button id; any id other than btn_agree is treated as cancel.
        CommonCallback<Boolean> callback = v.getId() == R.id.btn_agree ? mAgreeCallback : mCancelCallback;
        if (callback != null) {
            // The Boolean tells which button was pressed, so one callback object can serve for
            // both.
            callback.callback(v.getId() == R.id.btn_agree);
        }
    }
}
