package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/**
 * 单项选择器。A small replacement for the unavailable picker library cn.qqtheme.framework,
 * written from its callers: a dialog with one NumberPicker wheel built in code, a confirm and a
 * cancel button.
 */
public class OptionPicker {

    private final Activity mActivity;
    private final String[] mItems;
    private OnOptionPickListener mListener;

    public OptionPicker(Activity activity, String[] items) {
        mActivity = activity;
        mItems = items;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        mListener = listener;
    }

    public void show() {
        final NumberPicker wheel = new NumberPicker(mActivity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(0);
        wheel.setMaxValue(mItems.length - 1);
        wheel.setDisplayedValues(mItems);
        new AlertDialog.Builder(mActivity)
                .setView(wheel)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            int index = wheel.getValue();
                            mListener.onOptionPicked(index, mItems[index]);
                        }
                    }
                })
                .show();
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
