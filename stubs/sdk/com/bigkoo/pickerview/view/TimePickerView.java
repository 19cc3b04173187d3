// Stand-in for PickerView's date picker: one wheel per labelled field (year, month, day, hour, minute, second).
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};
    private final OnTimeSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[6];

    /** labels: year, month, day, hours, minutes, seconds; a field shows when its label is not null. */
    public TimePickerView(Context context, OnTimeSelectListener listener, String[] labels,
                          boolean outSideCancelable, String cancelText, String submitText) {
        super(context, cancelText, submitText, outSideCancelable);
        this.listener = listener;
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            NumberPicker p = new NumberPicker(context);
            p.setMinValue(MIN[i]);
            p.setMaxValue(MAX[i]);
            p.setValue(now.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            wheels[i] = p;
            if (labels[i] != null) {
                columns.addView(p);
                TextView label = new TextView(context);
                label.setText(labels[i]);
                columns.addView(label);
            }
        }
    }

    @Override
    protected void onSubmit(View v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1,
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        listener.onTimeSelect(c.getTime(), v);
    }
}
