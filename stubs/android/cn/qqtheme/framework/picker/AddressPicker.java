package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择器。A small replacement for the unavailable picker library cn.qqtheme.framework,
 * written from its callers: a dialog with three linked NumberPicker wheels built in code
 * (province -> its cities -> its counties), a confirm and a cancel button.
 */
public class AddressPicker {

    private final Activity mActivity;
    private final ArrayList<Province> mProvinces;
    private OnAddressPickListener mListener;
    private int mProvinceIndex;
    private int mCityIndex;
    private int mCountyIndex;
    private NumberPicker mProvinceWheel;
    private NumberPicker mCityWheel;
    private NumberPicker mCountyWheel;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        mActivity = activity;
        mProvinces = provinces != null ? provinces : new ArrayList<Province>();
    }

    // 初始选中项，按名称查找，找不到的一级选第一个
    public void setSelectedItem(String province, String city, String county) {
        mProvinceIndex = indexOf(provinceNames(), province);
        mCityIndex = indexOf(cityNames(), city);
        mCountyIndex = indexOf(countyNames(), county);
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        mListener = listener;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        mProvinceWheel = addWheel(layout);
        mCityWheel = addWheel(layout);
        mCountyWheel = addWheel(layout);
        fill(mProvinceWheel, provinceNames(), mProvinceIndex);
        fill(mCityWheel, cityNames(), mCityIndex);
        fill(mCountyWheel, countyNames(), mCountyIndex);
        // 上一级变化时重新填充下级
        mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mProvinceIndex = newVal;
                mCityIndex = 0;
                mCountyIndex = 0;
                fill(mCityWheel, cityNames(), 0);
                fill(mCountyWheel, countyNames(), 0);
            }
        });
        mCityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCityIndex = newVal;
                mCountyIndex = 0;
                fill(mCountyWheel, countyNames(), 0);
            }
        });
        new AlertDialog.Builder(mActivity)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProvinceIndex = mProvinceWheel.getValue();
                        mCityIndex = mCityWheel.getValue();
                        mCountyIndex = mCountyWheel.getValue();
                        if (mListener != null) {
                            mListener.onAddressPicked(item(mProvinces, mProvinceIndex),
                                    item(getCities(), mCityIndex), item(getCounties(), mCountyIndex));
                        }
                    }
                })
                .show();
    }

    private NumberPicker addWheel(LinearLayout layout) {
        NumberPicker wheel = new NumberPicker(mActivity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private List<City> getCities() {
        Province province = item(mProvinces, mProvinceIndex);
        return province != null && province.getCities() != null ? province.getCities() : new ArrayList<City>();
    }

    private List<County> getCounties() {
        City city = item(getCities(), mCityIndex);
        return city != null && city.getCounties() != null ? city.getCounties() : new ArrayList<County>();
    }

    private String[] provinceNames() {
        String[] names = new String[mProvinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mProvinces.get(i).getAreaName();
        }
        return names;
    }

    private String[] cityNames() {
        List<City> list = getCities();
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getAreaName();
        }
        return names;
    }

    private String[] countyNames() {
        List<County> list = getCounties();
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getAreaName();
        }
        return names;
    }

    private static <T> T item(List<T> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    // 换一组显示值：先清空显示值再改范围，否则 NumberPicker 会因长度不符抛异常
    private static void fill(NumberPicker wheel, String[] names, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.length - 1));
        wheel.setDisplayedValues(names.length > 0 ? names : new String[]{""});
        wheel.setValue(index);
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }
}
