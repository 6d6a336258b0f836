/*
 * Static helpers for common dialogs: a list of string resources, a non-cancelable progress dialog,
 * a date picker capped at today, and wrappers around the cn.qqtheme.framework option and address
 * pickers. Results come back through the two small interfaces at the bottom or through the picker
 * library's own listeners. Each show method builds and displays a new dialog, except
 * loadingDialog, which only builds one.
 */
package cn.cydano.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ProgressBar;

import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 常用弹窗
 */
public class DialogUitl {

    // 字符串列表弹窗，点击一项回调其文字和资源 id，然后关闭
    public static void showStringArrayDialog(Context context, final Integer[] stringResIds, final StringArrayDialogCallback callback) {
        // Resource ids are resolved once up front, so the text shown and the text passed back are
        // the same strings.
        final String[] texts = new String[stringResIds.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = context.getString(stringResIds[i]);
        }
        new AlertDialog.Builder(context)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the callback runs; a null callback just
                        // closes it.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onItemClick(texts[which], stringResIds[which]);
                        }
                    }
                })
                .show();
    }

    // 加载中弹窗，不可取消，调用者自己 show()
    public static Dialog loadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, or requestWindowFeature throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // 日期选择，回调 yyyy-MM-dd
    public static void showDatePickerDialog(Context context, final DataPickerCallback callback) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (callback != null) {
                    // DatePicker months are 0-based, hence +1; month 2 and day 5 format as "03"
                    // and "05", and the year is zero-padded to four digits.
                    callback.onConfirmClick(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The picker opens on today and disallows later days; earlier days stay selectable.
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.show();
    }

    // 星座选择
    public static void showXinZuoDialog(Activity activity, String[] array, OptionPicker.OnOptionPickListener listener) {
        OptionPicker picker = new OptionPicker(activity, array);
        picker.setOnOptionPickListener(listener);
        picker.show();
    }

    // 省市区选择，从给定的名称开始
    public static void showCityChooseDialog(Activity activity, ArrayList<Province> list, String province, String city, String district, AddressPicker.OnAddressPickListener listener) {
        AddressPicker picker = new AddressPicker(activity, list);
        // The picker is preselected by the given province, city and district names before it is
        // shown.
        picker.setSelectedItem(province, city, district);
        picker.setOnAddressPickListener(listener);
        picker.show();
    }

    public interface StringArrayDialogCallback {
        void onItemClick(String text, int tag);
    }

    public interface DataPickerCallback {
        void onConfirmClick(String dateStr);
    }
}
