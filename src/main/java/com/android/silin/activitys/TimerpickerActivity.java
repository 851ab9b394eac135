package com.android.silin.activitys;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.silin.views.PickerView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * @Title: TimerpickerActivity.java
 * @Package com.android.silin.activitys
 * @Description: 时间选择器
 */
@NBSInstrumented
public class TimerpickerActivity extends BaseActivity {
    // 当前时分
    private int curhour, curMinute;

    /**
     * The day picker's entries: "明天", "后天", then "MM-dd" plus a weekday label, at most seven in
     * all.
     */
    private List<String> dayList;
    private List<String> hoursList;
    private List<String> minuteList;
    /**
     * shownMinuteList is the minute list shown by minutePickerId; minuteList is the fixed six-entry
     * set it is refilled from.
     */
    private List<String> shownMinuteList;
    private String defaultDay;
    private Intent intent = new Intent();
    // 选择的日期 、 小时 、 分钟
    private String selectedDay, selectedHour, selectedMinute;
    // 初始显示的小时和分钟
    private String initHour, initMinute;
    @ViewInject(R.id.dayPickerId)
    private PickerView dayPickerId;
    @ViewInject(R.id.hourPickerId)
    private PickerView hourPickerId;
    @ViewInject(R.id.minutePickerId)
    private PickerView minutePickerId;
    @ViewInject(R.id.btn_dialog_date_backId)
    private TextView btn_dialog_date_backId;
    @ViewInject(R.id.btn_dialog_date_finishId)
    private TextView btn_dialog_date_finishId;
    // 当前时间
    private Calendar now;
    // 选择的时间字符串
    private String appointmentTime;

    @Override
    public int initLayoutView() {
        return R.layout.dialog_date_picker;
    }

    @Override
    public void initViewListener() {
        btn_dialog_date_finishId.setOnClickListener(this);
        btn_dialog_date_backId.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 当前时间
        now = Calendar.getInstance();
        this.curhour = now.get(Calendar.HOUR_OF_DAY);
        this.curMinute = now.get(Calendar.MINUTE);
        Log.e("dataPicker", "---curMinute--initDate---->" + curMinute);

        // These lists must exist before initMinute, initHour and initDayOfMonthAndWeek append to
        // them.
        hoursList = new ArrayList<String>();
        shownMinuteList = new ArrayList<String>();
        dayList = new ArrayList<String>();

        // 初始化分钟
        initMinute();
        // 初始化小时
        initHour();
        // 初始化月、周、日
        initDayOfMonthAndWeek();
        // 监听日期、小时和分钟的选择
        initItemSelectListener();

        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // now is the Calendar taken in initData and is not refreshed, so this reads the same minute
        // again.
        this.curMinute = now.get(Calendar.MINUTE);
    }

    // 初始化小时
    private void initHour() {

        // Hours start at the current hour, e.g. at 14:05 the list is 14点 to 23点; two-digit padding
        // lets getSelectedDate strip 点 and get "HH".
        for (int i = curhour; i < 24; i++) {
            if (i < 10) {
                hoursList.add("0" + i + "点");
            } else {
                hoursList.add(i + "点");
            }
        }
        // initHour must equal a list entry exactly, since the hour listener compares the chosen
        // text against it with equals.
        if (curhour < 10) {
            this.initHour = "0" + curhour + "点";
        } else {
            this.initHour = curhour + "点";
        }
        hourPickerId.setData(hoursList, initHour);
    }

    // 初始化日期列表
    private void initDayOfMonthAndWeek() {
        // Seven days from tomorrow: "明天", "后天", then "MM-dd" plus the weekday label. The dates
        // come from the calendar, so they run on across a month or year end.
        for (int i = 1; i <= 7; i++) {
            dayList.add(i == 1 ? "明天" : i == 2 ? "后天" : dayOf(i).substring(5));
        }
        Log.e("dataPicker", "====dayList.size()==" + dayList.size());

        // Default day used when nothing is picked: tomorrow as "yyyy-MM-dd" plus the weekday.
        this.defaultDay = dayOf(1);

        dayPickerId.setData(dayList, "明天");
    }

    /**
     * The day offset days after today as "yyyy-MM-dd" plus the weekday, e.g. "2024-03-07星期四".
     */
    private String dayOf(int offset) {
        Calendar day = (Calendar) now.clone();
        day.add(Calendar.DAY_OF_MONTH, offset);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        return date + getWeek(date);
    }

    // 分钟初始化数据
    private void initMinute() {
        minuteList = new ArrayList<String>();
        // Builds 10分 to 50分 and then 00分, so 00分 comes last as the top of the next hour.
        for (int i = 1; i < 7; i++) {
            if (i == 6) {
                minuteList.add("00分");
            } else {
                minuteList.add(i * 10 + "分");
            }
        }
        // 根据当前时间获取分钟
        getMinuteData();
        Log.e("dataPicker", "----dataPicker-->" + shownMinuteList);
        // shownMinuteList is never empty here: any minute up to 50 keeps at least 50分, and above 50
        // getMinuteData adds 00分.
        this.initMinute = shownMinuteList.get(0);
        Log.e("dataPicker", "====initMinute==" + initMinute);
        minutePickerId.setData(shownMinuteList, initMinute);
    }

    /**
     * Appends, without clearing, the options not earlier than curMinute; callers clear shownMinuteList
     * first. E.g. minute 23 gives 30分, 40分, 50分; minute 0 gives all six; minute 55 gives only 00分.
     */
    private void getMinuteData() {
        for (int i = 0; i < minuteList.size(); i++) {
            if (this.curMinute > 50) {
                shownMinuteList.add("00分");
                break;
            } else {
                // Drops the trailing 分 and parses the number; "00分" parses to 0, so it is kept
                // only when curMinute is 0.
                if (Integer.parseInt(minuteList.get(i).substring(0, minuteList.get(i).length() - 1)) >= curMinute) {
                    shownMinuteList.add(minuteList.get(i));
                }
            }
        }
    }

    // 监听月、周、日、小时和分钟
    private void initItemSelectListener() {
        // Turns the chosen label into "yyyy-MM-dd" plus weekday in selectedDay and rebuilds the hour
        // and minute lists for that day.
        dayPickerId.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                Log.e("dataPicker", "--dayPickerId--" + text);
                // 判断当前日期
                if (text.equals("今天")) {
                    selectedDay = dayOf(0);
                } else if (text.equals("明天")) {
                    selectedDay = dayOf(1);
                } else if (text.equals("后天")) {
                    selectedDay = dayOf(2);
                } else {
                    // Dated entries stand at their day's offset from today less one.
                    selectedDay = dayOf(dayList.indexOf(text) + 1);
                }
                // Only "明天" limits hours to curhour onward and minutes via getMinuteData; every
                // other day offers 00点 to 23点 and all six minute options.
                if (!text.equals("明天")) {
                    hoursList.clear();
                    for (int i = 0; i < 24; i++) {
                        if (i < 10) {
                            hoursList.add("0" + i + "点");
                        } else {
                            hoursList.add(i + "点");
                        }
                    }
                    shownMinuteList.clear();
                    shownMinuteList.addAll(minuteList);
                } else {
                    hoursList.clear();
                    for (int i = curhour; i < 24; i++) {
                        if (i < 10) {
                            hoursList.add("0" + i + "点");
                        } else {
                            hoursList.add(i + "点");
                        }
                    }
                    shownMinuteList.clear();
                    getMinuteData();
                }
                // Both pickers are reloaded with the starting hour and minute as the default
                // choice.
                minutePickerId.setData(shownMinuteList, initMinute);
                hourPickerId.setData(hoursList, initHour);
            }
        });

        hourPickerId.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                Log.e("dataPicker", "--hourPickerId--" + text);
                selectedHour = text;

                // Only the starting hour limits minutes to those not earlier than curMinute; any
                // other hour gets all six.
                if (text.equals(initHour)) {
                    shownMinuteList.clear();
                    getMinuteData();

                } else {
                    shownMinuteList.clear();
                    shownMinuteList.addAll(minuteList);
                }
            }
        });

        minutePickerId.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                Log.e("dataPicker", "--minutePickerId--" + text);
                selectedMinute = text;
            }
        });
    }

    @Override
    public void onClick(final View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_dialog_date_backId:
                finish();
                break;
            case R.id.btn_dialog_date_finishId:
                // appointmentTime must be built before putExtra reads it.
                getSelectedDate();
                intent.putExtra("appointmentTime", appointmentTime);
                // Callers read "appointmentTime" under result code 868.
                setResult(868, intent);
                finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 获取选取的时间
     */
    private void getSelectedDate() {
        // Joins the day, the hour without 点 and the minute label, falling back to the defaults for
        // any unset part. The minute keeps its 分 suffix, e.g. "2024-03-07"
        // + weekday + " 14:30分".
        appointmentTime = null;

        if (selectedDay != null) {
            appointmentTime = selectedDay;
        } else {
            // 默认为明天
            appointmentTime = defaultDay;
        }

        if (selectedHour != null) {
            // Hour labels always end in 点, so this strips exactly that character.
            appointmentTime += " " + selectedHour.substring(0, selectedHour.length() - 1);
        } else {
            appointmentTime += " " + initHour.substring(0, initHour.length() - 1);
        }

        if (selectedMinute != null) {
            appointmentTime += ":" + selectedMinute;
        } else {
            appointmentTime += ":" + initMinute;
        }

    }

    /**
     * 根据时间获取相应时间是星期几
     */
    private String getWeek(String date) {
        String week = "星期";
        // SimpleDateFormat is lenient by default, so a day past the month's end rolls into the
        // next month instead of throwing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // On ParseException c keeps the current time, so today's weekday is returned.
        try {
            c.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                week += "日";
                break;
            case 2:
                week += "一";
                break;
            case 3:
                week += "二";
                break;
            case 4:
                week += "三";
                break;
            case 5:
                week += "四";
                break;
            case 6:
                week += "五";
                break;
            case 7:
                week += "六";
                break;
            default:
                break;
        }
        return week;
    }
}
