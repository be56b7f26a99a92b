/*
 * Presents a bottom-sheet picker for a start and an end date-time, each built from five scrolling
 * wheels for year, month, day, hour and minute. The Builder holds the current start and end
 * components as int fields plus formatted "yyyy-MM-dd HH:mm" strings, and each wheel's selection
 * listener updates those fields, rebuilds the day list when year or month changes, and refreshes
 * the two text views. Changing any start wheel resets the end string to empty, forcing the end to
 * be picked again. The confirm button checks both strings are filled and that the end is strictly
 * later, then passes both strings to the listener.
 */
package com.welrara.teacheronething.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.adapter.GunLunStringAdapter;
import com.welrara.teacheronething.utils.NavigationBarUtil;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.widget.GunLunListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 时间选择框
 */

public class SetDateDialog extends Dialog {

    public SetDateDialog(Context context) {
        super(context);
    }

    public SetDateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {
        private final Context mContext;
        private OnSelectListener mSelectClickListener;

        /**
         * Start and end components; setData gives both sets the same values, and the confirm check
         * compares these ints rather than the displayed text.
         */
        private int curYear, curMonth, curDay, curHour, curMin;
        private int curYearEnd, curMonthEnd, curDayEnd, curHourEnd, curMinEnd;

        /**
         * Wheel contents; each list starts with two blank rows, so a value's list index is two
         * more than its zero-based position, e.g. hour 5 sits at index 7.
         */
        private List<String> yearList, monthList, dayList, dayListEnd, hourList, minList;
        /**
         * Formatted results shown in the start and end text views and handed to the listener; an
         * empty string means that side has not been chosen.
         */
        private String resultStart, resultEnd;


        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Seeds both start and end with one date; null strings become empty so the confirm check
         * treats them as unset. create() reads these fields, so this should run first.
         */
        public Builder setData(int year, int month, int day, int hour, int min, String start, String end) {
            this.curYearEnd = this.curYear = year;
            this.curMonthEnd = this.curMonth = month;
            this.curDayEnd = this.curDay = day;
            this.curHourEnd = this.curHour = hour;
            this.curMinEnd = this.curMin = min;
            resultStart = start == null ? "" : start;
            resultEnd = end == null ? "" : end;
            return this;
        }

        public Builder setSelect(OnSelectListener listener) {
            this.mSelectClickListener = listener;
            return this;
        }

        public SetDateDialog create() {

            //初始化数据
            yearList = new ArrayList<>();
            // Years run from 2018 up to nine years past the current year, e.g. current year 2024
            // gives 2018 to 2033 after the two blanks.
            yearList.add("");
            yearList.add("");
            for (int i = 2018; i < curYear + 10; i++) {
                yearList.add(String.valueOf(i));
            }
            // Month entries are later parsed from their first two characters, so each selectable
            // entry must start with a two-digit month number.
            monthList = new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.select_month)));
            dayList = new ArrayList<>();
            dayList.add("");
            dayList.add("");
            dayListEnd = new ArrayList<>();
            dayListEnd.add("");
            dayListEnd.add("");
            // Both day lists are first sized for the initial start month; the end list is rebuilt
            // from the end month only when an end wheel changes.
            for (int i = 1; i <= getDay(curYear, curMonth); i++) {
                dayList.add(String.format("%02d", i));
                dayListEnd.add(String.format("%02d", i));
            }
            hourList = new ArrayList<>();
            minList = new ArrayList<>();
            hourList.add("");
            hourList.add("");
            minList.add("");
            minList.add("");
            for (int i = 0; i < 24; i++) {
                hourList.add(String.format("%02d", i));
            }
            for (int i = 0; i < 60; i++) {
                minList.add(String.format("%02d", i));
            }



            View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_time, null);

            final SetDateDialog dialog = new SetDateDialog(mContext, R.style.CommonAlertDialog);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView tvStart = contentView.findViewById(R.id.tv_start);
            TextView tvEnd = contentView.findViewById(R.id.tv_end);
            TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
            TextView tvSure = contentView.findViewById(R.id.tv_sure);
            GunLunListView lvYear = contentView.findViewById(R.id.lv_year);
            GunLunListView lvMonth = contentView.findViewById(R.id.lv_month);
            GunLunListView lvDay = contentView.findViewById(R.id.lv_day);
            GunLunListView lvHour = contentView.findViewById(R.id.lv_hour);
            GunLunListView lvMinute = contentView.findViewById(R.id.lv_minute);

            GunLunListView lvYear2 = contentView.findViewById(R.id.lv_year_end);
            GunLunListView lvMonth2 = contentView.findViewById(R.id.lv_month_end);
            GunLunListView lvDay2 = contentView.findViewById(R.id.lv_day_end);
            GunLunListView lvHour2 = contentView.findViewById(R.id.lv_hour_end);
            GunLunListView lvMinute2 = contentView.findViewById(R.id.lv_minute_end);

            tvStart.setText(resultStart);
            tvEnd.setText(resultEnd);

            // The handler returns early at the first failing check with a toast, and the dialog is
            // left open in every case; the listener receives the dialog so it can dismiss it.
            tvSure.setOnClickListener(v ->{
                if(tvStart.getText().length()==0){
                    ToastUtils.showShortToast("请选择开始时间");
                    return;
                }
                if(tvEnd.getText().length()==0){
                    ToastUtils.showShortToast("请选择结束时间");
                    return;
                }

                // Lexicographic comparison on year, month, day, hour, minute: an earlier component
                // accepts and a later one rejects, and on a full tie the minute test rejects, so
                // identical times such as 2024-05-10 08:30 to 2024-05-10 08:30 are refused.
                if(curYear<curYearEnd){

                }else if(curYear==curYearEnd){
                    if(curMonth<curMonthEnd){

                    }else if(curMonth==curMonthEnd){
                        if(curDay<curDayEnd){

                        }else if(curDay == curDayEnd){
                            if(curHour<curHourEnd){

                            }else if(curHour==curHourEnd){
                                if(curMin<curMinEnd){

                                }else{
                                    ToastUtils.showShortToast("结束时间不得小于开始时间");
                                    return;
                                }
                            }else{
                                ToastUtils.showShortToast("结束时间不得小于开始时间");
                                return;
                            }
                        }else{
                            ToastUtils.showShortToast("结束时间不得小于开始时间");
                            return;
                        }
                    }else{
                        ToastUtils.showShortToast("结束时间不得小于开始时间");
                        return;
                    }
                }else{
                    ToastUtils.showShortToast("结束时间不得小于开始时间");
                    return;
                }

                // With no listener set, a valid confirm does nothing visible.
                if (mSelectClickListener != null) {
                    mSelectClickListener.onOnSelect(dialog, resultStart,  resultEnd);
                }
            });

            tvCancel.setOnClickListener(v -> dialog.dismiss());
            //年
            GunLunStringAdapter yearAdapter = new GunLunStringAdapter(mContext, yearList,  curYear + 2 - 2018);
            // The click index passed to each adapter equals the value's index in its list: for
            // year 2024, 2024 + 2 - 2018 = 8, which is "2024" after two blanks and 2018 at index
            // 2.
            GunLunStringAdapter yearAdapter2 = new GunLunStringAdapter(mContext, yearList,  curYear + 2 - 2018);
            lvYear.setAdapter(yearAdapter);
            lvYear2.setAdapter(yearAdapter2);

            //月
            GunLunStringAdapter monthAdapter = new GunLunStringAdapter(mContext, monthList, curMonth + 1);
            // Month, day, hour and minute use the same convention: month m sits at m + 1 and hour
            // h at h + 2 because both start at list index 2.
            GunLunStringAdapter monthAdapter2 = new GunLunStringAdapter(mContext, monthList, curMonthEnd + 1);
            lvMonth.setAdapter(monthAdapter);
            lvMonth2.setAdapter(monthAdapter2);

            //日
            GunLunStringAdapter dayAdapter = new GunLunStringAdapter(mContext, dayList, curDay + 1);
            GunLunStringAdapter dayAdapter2 = new GunLunStringAdapter(mContext, dayListEnd, curDayEnd + 1);
            lvDay.setAdapter(dayAdapter);
            lvDay2.setAdapter(dayAdapter2);

            //time
            GunLunStringAdapter hourAdapter = new GunLunStringAdapter(mContext, hourList,  curHour + 2);
            GunLunStringAdapter hourAdapter2 = new GunLunStringAdapter(mContext, hourList, curHourEnd + 2);
            lvHour.setAdapter(hourAdapter);
            lvHour2.setAdapter(hourAdapter2);

            //time
            GunLunStringAdapter minAdapter = new GunLunStringAdapter(mContext, minList, curMin + 2);
            GunLunStringAdapter minAdapter2 = new GunLunStringAdapter(mContext, minList, curMinEnd + 2);
            lvMinute.setAdapter(minAdapter);
            lvMinute2.setAdapter(minAdapter2);

            // Initial scroll positions are two less than the click indexes, e.g. year 2024 scrolls
            // to 6 while index 8 is highlighted.
            lvYear.setSelection(curYear - 2018);
            lvYear2.setSelection(curYear - 2018);
            lvMonth.setSelection(curMonth - 1);
            lvMonth2.setSelection(curMonthEnd - 1);
            lvDay.setSelection(curDay - 1);
            lvDay2.setSelection(curDayEnd - 1);
            lvHour.setSelection(curHour);
            lvHour2.setSelection(curHourEnd);
            lvMinute.setSelection(curMin);
            lvMinute2.setSelection(curMinEnd);


            // The reported index is incremented by one before being used as the list index. A new
            // start year resets month and day to 1 and scrolls those wheels back to the top.
            lvYear.setSelectionChangeLisenter(index -> {
                index++;
                yearAdapter.setClickIndex(index);
                monthAdapter.setClickIndex(2);
                dayAdapter.setClickIndex(2);
                lvMonth.resetPos();
                lvDay.resetPos();
                curYear = Integer.parseInt(yearList.get(index));
                lvMonth.setSelection(0);
                curMonth = 1;
                curDay = 1;
                dayList.clear();
                dayList.add("");
                dayList.add("");
                // After a year change the month is January, so 31 days are listed; this rebuild
                // also adds two trailing blank rows.
                for (int i = 1; i <= 31; i++) {
                    dayList.add(String.format("%02d", i));

                }
                dayList.add("");
                dayList.add("");
                dayAdapter.notifyDataSetChanged();
                lvDay.setSelection(0);
                resultStart = String.format("%02d-%02d-%02d %02d:%02d", curYear, curMonth, curDay, curHour, curMin);
                tvStart.setText(resultStart);

                // Any change to the start clears the end, so the end must be reselected before
                // confirm passes.
                resultEnd = "";
                tvEnd.setText(resultEnd);

            });


            // Mirrors the start-year handler for the end wheels, but leaves the start untouched.
            lvYear2.setSelectionChangeLisenter(index -> {
                index++;
                yearAdapter2.setClickIndex(index);
                monthAdapter2.setClickIndex(2);
                dayAdapter2.setClickIndex(2);
                lvMonth2.resetPos();
                lvDay2.resetPos();
                curYearEnd = Integer.parseInt(yearList.get(index));
                lvMonth2.setSelection(0);
                curMonthEnd = 1;
                curDayEnd = 1;
                dayListEnd.clear();
                dayListEnd.add("");
                dayListEnd.add("");
                for (int i = 1; i <= 31; i++) {
                    dayListEnd.add(String.format("%02d", i));

                }
                dayListEnd.add("");
                dayListEnd.add("");
                dayAdapter2.notifyDataSetChanged();
                lvDay2.setSelection(0);
                resultEnd = String.format("%02d-%02d-%02d %02d:%02d", curYearEnd, curMonthEnd, curDayEnd, curHourEnd, curMinEnd);
                tvEnd.setText(resultEnd);
            });


            // Changing the month resets the day to 1 and rebuilds the day list from getDay for the
            // current year, e.g. February 2023 gives 28 rows plus two leading and two trailing
            // blanks.
            lvMonth.setSelectionChangeLisenter(index -> {
                index++;
                monthAdapter.setClickIndex(index);
                dayAdapter.setClickIndex(2);
                lvDay.resetPos();
                // Parse depends on the monthList entry at the incremented index beginning with two
                // digits; a blank row would fail to parse.
                curMonth = Integer.parseInt(monthList.get(index).substring(0, 2));
                curDay = 1;
                dayList.clear();
                dayList.add("");
                dayList.add("");
                for (int i = 1; i <= getDay(curYear, curMonth); i++) {
                    dayList.add(String.format("%02d", i));

                }
                dayList.add("");
                dayList.add("");
                dayAdapter.notifyDataSetChanged();
                lvDay.setSelection(0);

                resultStart = String.format("%02d-%02d-%02d %02d:%02d", curYear, curMonth, curDay, curHour, curMin);
                tvStart.setText(resultStart);
                resultEnd = "";
                tvEnd.setText(resultEnd);
            });


            // End-month counterpart; days come from getDay with the end year and month.
            lvMonth2.setSelectionChangeLisenter(index -> {
                index++;
                monthAdapter2.setClickIndex(index);
                dayAdapter2.setClickIndex(2);
                lvDay2.resetPos();
                curMonthEnd = Integer.parseInt(monthList.get(index).substring(0, 2));
                curDayEnd = 1;
                dayListEnd.clear();
                dayListEnd.add("");
                dayListEnd.add("");
                for (int i = 1; i <= getDay(curYearEnd, curMonthEnd); i++) {
                    dayListEnd.add(String.format("%02d", i));

                }
                dayListEnd.add("");
                dayListEnd.add("");
                dayAdapter2.notifyDataSetChanged();
                lvDay2.setSelection(0);

                resultEnd = String.format("%02d-%02d-%02d %02d:%02d", curYearEnd, curMonthEnd, curDayEnd, curHourEnd, curMinEnd);
                tvEnd.setText(resultEnd);
            });


            // The day value is read from the current dayList, which the month and year handlers
            // rebuild in place.
            lvDay.setSelectionChangeLisenter(index -> {
                index++;
                dayAdapter.setClickIndex(index);
                curDay = Integer.parseInt(dayList.get(index).substring(0, 2));
                resultStart = String.format("%02d-%02d-%02d %02d:%02d", curYear, curMonth, curDay, curHour, curMin);
                tvStart.setText(resultStart);
                resultEnd = "";
                tvEnd.setText(resultEnd);
            });

            // End-day change only rewrites the end string.
            lvDay2.setSelectionChangeLisenter(index -> {
                index++;
                dayAdapter2.setClickIndex(index);
                curDayEnd = Integer.parseInt(dayListEnd.get(index).substring(0, 2));
                resultEnd = String.format("%02d-%02d-%02d %02d:%02d", curYearEnd, curMonthEnd, curDayEnd, curHourEnd, curMinEnd);
                tvEnd.setText(resultEnd);
            });


            // Hour changes on the start side also clear the end.
            lvHour.setSelectionChangeLisenter(index -> {
                index++;
                hourAdapter.setClickIndex(index);
                curHour = Integer.parseInt(hourList.get(index).substring(0, 2));
                resultStart = String.format("%02d-%02d-%02d %02d:%02d", curYear, curMonth, curDay, curHour, curMin);
                tvStart.setText(resultStart);
                resultEnd = "";
                tvEnd.setText(resultEnd);
            });

            // End-hour counterpart, which leaves the start string intact.
            lvHour2.setSelectionChangeLisenter(index -> {
                index++;
                hourAdapter2.setClickIndex(index);
                curHourEnd = Integer.parseInt(hourList.get(index).substring(0, 2));
                resultEnd = String.format("%02d-%02d-%02d %02d:%02d", curYearEnd, curMonthEnd, curDayEnd, curHourEnd, curMinEnd);
                tvEnd.setText(resultEnd);
            });

            // Minute changes on the start side clear the end as well.
            lvMinute.setSelectionChangeLisenter(index -> {
                index++;
                minAdapter.setClickIndex(index);
                curMin = Integer.parseInt(minList.get(index).substring(0, 2));
                resultStart = String.format("%02d-%02d-%02d %02d:%02d", curYear, curMonth, curDay, curHour, curMin);
                tvStart.setText(resultStart);
                resultEnd = "";
                tvEnd.setText(resultEnd);
            });

            // End-minute counterpart.
            lvMinute2.setSelectionChangeLisenter(index -> {
                index++;
                minAdapter2.setClickIndex(index);
                curMinEnd = Integer.parseInt(minList.get(index).substring(0, 2));
                resultEnd = String.format("%02d-%02d-%02d %02d:%02d", curYearEnd, curMonthEnd, curDayEnd, curHourEnd, curMinEnd);
                tvEnd.setText(resultEnd);
            });

            return dialog;
        }

        /**
         * Shown full width at the bottom, 385 units tall scaled by the app's screen rate, and
         * dismissible by touching outside.
         */
        public SetDateDialog show() {
            SetDateDialog dialog = create();
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {

                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.BOTTOM);
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = (int) (385 * SPU.getScreenRate(mContext));
                window.setAttributes(lp);
            }

            // These calls wrap dialog.show(): the first runs before the window is shown, the other
            // two after.
            NavigationBarUtil.focusNotAle(dialog.getWindow());
            dialog.show();
            NavigationBarUtil.hideNavigationBar(dialog.getWindow());
            NavigationBarUtil.clearFocusNotAle(dialog.getWindow());
            return dialog;
        }

        /**
         * Days in a month using the Gregorian leap rule: divisible by 4 but not by 100, or
         * divisible by 400. For example getDay(2024, 2) is 29 and getDay(1900, 2) is 28. Any month
         * value outside the 31-day list and February, including out-of-range numbers, returns 30.
         */
        private int getDay(int year, int month) {
            boolean isLeapYear = ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) ? true : false;
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 10:
                case 12:
                case 7:
                case 8:
                    return 31;
                case 2:
                    if (isLeapYear) {
                        return 29;
                    } else {
                        return 28;
                    }
                default:
                    return 30;
            }
        }
    }

    public interface OnSelectListener {
        void onOnSelect(SetDateDialog dialog, String start, String end);
    }
}
