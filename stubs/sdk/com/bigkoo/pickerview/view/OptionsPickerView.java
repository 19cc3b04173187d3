// Stand-in for PickerView's option picker: one wheel over the setPicker list.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context, "取消", "确定", true);
        this.listener = listener;
        wheel = new NumberPicker(context);
        columns.addView(wheel);
    }

    public void setPicker(List<T> options) {
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(options.get(i));
        }
        wheel.setMinValue(0);
        wheel.setDisplayedValues(null);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
    }

    @Override
    protected void onSubmit(View v) {
        listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
    }
}
