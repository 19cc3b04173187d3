/*
 * Builds a month grid from plain views on each setMonth call. It clears the layout, adds a weekday
 * header row, and then lays out whole weeks of cells. Cells before day 1 and after the last day
 * are blank, and days listed in the collection are highlighted. newRow attaches each row to this
 * layout as it is created, so rows appear in creation order.
 */
package com.lorvedex.xiaoyu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvedex.xiaoyu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month grid, Sunday first. setMonth("yyyy-MM", days) marks every day whose "yyyy-MM-dd" is in
 * days: the cell is selected, main_green with white text.
 */
public class MyCalendar extends LinearLayout {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    public MyCalendar(Context context) {
        this(context, null);
    }

    public MyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMonth(String month, ArrayList<String> days) {
        removeAllViews();
        Calendar calendar = Calendar.getInstance();
        try {
            // An unparseable month leaves the view empty, because removeAllViews has already run.
            calendar.setTime(new SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(month));
        } catch (ParseException e) {
            return;
        }
        LinearLayout row = newRow();
        for (String week : WEEK) {
            row.addView(newCell(week));
        }
        // Parsing "yyyy-MM" puts the calendar on day 1, so this counts the blanks before it. A
        // month starting on a Wednesday gives 4 - 1 = 3.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rounds up to whole weeks: offset 3 with 31 days gives (3 + 31 + 6) / 7 * 7 = 35 cells,
        // five rows.
        int cells = (offset + count + 6) / 7 * 7;
        for (int i = 0; i < cells; i++) {
            if (i % 7 == 0) {
                row = newRow();
            }
            int day = i - offset + 1;
            TextView cell = newCell(day >= 1 && day <= count ? String.valueOf(day) : "");
            // Keys are the month text exactly as passed plus a two-digit day, so day 7 of month M
            // is looked up as "M-07".
            if (day >= 1 && day <= count && days.contains(String.format(Locale.US, "%s-%02d", month, day))) {
                cell.setSelected(true);
                cell.setBackgroundColor(getResources().getColor(R.color.main_green));
                cell.setTextColor(Color.WHITE);
            }
            row.addView(cell);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        cell.setTextColor(getResources().getColor(R.color.text_3));
        // Each cell is 40dp tall with weight 1, so the seven cells share the row width equally.
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(0, height, 1);
        int margin = (int) (2 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(params);
        return cell;
    }
}
