/*
 * Shows a doctor's schedule either as the next 14 days or as a repeating week ordered Sunday
 * first, with morning, afternoon and night rows for consultation, referral and phone-call slots.
 * onCreate builds both date lists from today and calls queryScheduleList. On success that method
 * rebuilds the lists, copies the one matching the server's repeat_flag into scheduleDateBeans and
 * merges consultation and referral rows through filterScheduleList. It then always chains
 * queryAskScheduleList, which merges phone-call rows through filterScheduleTimeList. Tapping any
 * half-day opens SetScheduleActivity with all three lists, and an OK result reruns the whole query
 * chain.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateUtils;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleBean;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleDateExpertBean;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleExpertResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleTimeBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.util.EntityUtils;

/**
 * 说明：排期设置页面
 */
public class ScheduleExpertActivity extends BaseActivity {

    /**
     * Request code for SetScheduleActivity; onActivityResult reloads the schedule only when this
     * code comes back together with RESULT_OK.
     */
    public static final int REQ_SET_SCHEDULE = 1000;

    @ViewInject(R.id.tvYear)
    private TextView tvYear;

    @ViewInject(R.id.lvSchedule)
    private ListView lvSchedule;

    private ScheduleAdapter scheduleAdapter;
    /**
     * 重复标记 0：不重复 1：重复
     */
    private String repeatFlag = "0";
    /**
     * 当前展示的日期集合，不重复时为14天，重复时为一周7天
     */
    private ArrayList<ScheduleDateExpertBean> scheduleDateBeans = new ArrayList<>();
    /**
     * 一周7天的日期，按星期顺序排列
     */
    private ArrayList<ScheduleDateExpertBean> repeatWeeklyScheduleDateBeans = new ArrayList<>();
    /**
     * 14天的日期，从今天起
     */
    private ArrayList<ScheduleDateExpertBean> noRepeatWeeklyScheduleDateBeans = new ArrayList<>();

    /**
     * Order matters: init must fill noRepeatWeeklyScheduleDateBeans before its first and last
     * dates are read for the query range.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_layout_expert);
        ViewUtils.inject(this);
        setTitle(R.string.my_schedule_info);
        initTitleBackView();
        init();
        // The query spans today through the 13th day after it, even when the server later switches
        // the display to the repeating week.
        queryScheduleList(noRepeatWeeklyScheduleDateBeans.get(0).date, noRepeatWeeklyScheduleDateBeans.get(noRepeatWeeklyScheduleDateBeans.size() - 1).date);
    }

    /**
     * Only builds the date lists and attaches the adapter; scheduleDateBeans is still empty here,
     * so the list shows no rows until queryScheduleList fills it.
     */
    private void init() {
        initNearWeekDates();
        initWeek();
        scheduleAdapter = new ScheduleAdapter();
        lvSchedule.setAdapter(scheduleAdapter);
    }

    /**
     * Appends 14 consecutive days starting today without clearing the list, so callers must clear
     * noRepeatWeeklyScheduleDateBeans first, as the query success does, or days would be
     * duplicated. The year label is taken from today only.
     */
    private void initNearWeekDates() {
        Calendar calendar = Calendar.getInstance();
        tvYear.setText(DateUtils.formatCalendar(calendar, "yyyy年"));
        for (int i = 0; i < 14; i++) {
            ScheduleDateExpertBean scheduleDateBean = new ScheduleDateExpertBean();
            // Index 0 is today because the first pass skips the increment. Raising DATE past the
            // month's end relies on Calendar's default lenient mode to roll over, e.g. day 31 plus
            // one becomes day 1 of the next month.
            if (i > 0) {
                //对基准时间增加一天
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            }
            String date = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
            String dateNoYear = DateUtils.formatCalendar(calendar, "MM月dd日");
            String dayOfWeek = DateUtils.getDayOfWeek(this, calendar);
            scheduleDateBean.date = date;
            scheduleDateBean.dateNoYear = dateNoYear;
            scheduleDateBean.dayOfWeek = dayOfWeek;
            noRepeatWeeklyScheduleDateBeans.add(scheduleDateBean);
        }
    }

    /**
     * Fills repeatWeeklyScheduleDateBeans with the next seven days, indexed by weekday instead of
     * by distance from today, so the repeating schedule always reads Sunday first. Like
     * initNearWeekDates it only appends and needs a cleared list.
     */
    private void initWeek() {
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        // Seven placeholders are added first because List.set on a shorter list throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 7; i++) {
            //初始化站位
            repeatWeeklyScheduleDateBeans.add(new ScheduleDateExpertBean());
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the index is value minus 1.
        // Starting on a Wednesday (4), the first day lands at index 3, and after seven steps each
        // index 0 to 6 has been replaced exactly once.
        for (int i = 0; i < 7; i++) {
            ScheduleDateExpertBean scheduleDateBean = new ScheduleDateExpertBean();
            if (i > 0) {
                //对基准时间增加一天
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            }
            String date = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
            String dateNoYear = DateUtils.formatCalendar(calendar, "MM月dd日");
            String dayOfWeek = DateUtils.getDayOfWeek(this, calendar);
            scheduleDateBean.date = date;
            scheduleDateBean.dateNoYear = dateNoYear;
            scheduleDateBean.dayOfWeek = dayOfWeek;
            //这里需要保持周的顺序
            repeatWeeklyScheduleDateBeans.set(calendar.get(Calendar.DAY_OF_WEEK) - 1, scheduleDateBean);
        }
    }

    /**
     * Merges consultation and referral rows into the displayed days. For each day it makes two
     * copies: dateBean takes every matching row's sch_flag, while dateBeanHasBeenOrder receives
     * only flags equal to "1". Days with any matching row are replaced in scheduleDateBeans. Days
     * with a "1" flag also replace the same date in both backing lists, so the lists handed to
     * SetScheduleActivity carry the booked slots.
     */
    private void filterScheduleList(ArrayList<ScheduleBean> scheduleBeans) {
        int i = 0;
        // Replacing via set at index i keeps the size unchanged, so the for-each over the same
        // list can go on. i must grow for every day, matched or not, to stay aligned with the
        // loop.
        for (ScheduleDateExpertBean scheduleDateBean : scheduleDateBeans) {
            ScheduleDateExpertBean dateBean = new ScheduleDateExpertBean(scheduleDateBean);
            ScheduleDateExpertBean dateBeanHasBeenOrder = new ScheduleDateExpertBean(scheduleDateBean);
            boolean isMatch = false;
            boolean isHasBeenOrder = false;
            for (ScheduleBean scheduleBean : scheduleBeans) {
                // sch_day_stage "1", "2" and "3" pick morning, afternoon or night, and sch_type
                // "1" or "2" picks consultation or referral. Other values are ignored but still
                // count as a match. When two rows share stage and type, the later row's flag wins.
                if (scheduleBean.sch_date.equals(scheduleDateBean.date)) {
                    isMatch = true;
                    if (scheduleBean.sch_day_stage.equals("1")) {
                        if (scheduleBean.sch_type.equals("1")) {
                            dateBean.morningConsultState = scheduleBean.sch_flag;
                            if (scheduleBean.sch_flag.equals("1")) {
                                isHasBeenOrder = true;
                                dateBeanHasBeenOrder.morningConsultState = "1";
                            }
                        } else if (scheduleBean.sch_type.equals("2")) {
                            dateBean.morningReferralState = scheduleBean.sch_flag;
                            if (scheduleBean.sch_flag.equals("1")) {
                                isHasBeenOrder = true;
                                dateBeanHasBeenOrder.morningReferralState = "1";
                            }
                        }
                    } else if (scheduleBean.sch_day_stage.equals("2")) {
                        if (scheduleBean.sch_type.equals("1")) {
                            dateBean.afternoonConsultState = scheduleBean.sch_flag;
                            if (scheduleBean.sch_flag.equals("1")) {
                                isHasBeenOrder = true;
                                dateBeanHasBeenOrder.afternoonConsultState = "1";
                            }
                        } else if (scheduleBean.sch_type.equals("2")) {
                            dateBean.afternoonReferralState = scheduleBean.sch_flag;
                            if (scheduleBean.sch_flag.equals("1")) {
                                isHasBeenOrder = true;
                                dateBeanHasBeenOrder.afternoonReferralState = "1";
                            }
                        }
                    } else if (scheduleBean.sch_day_stage.equals("3")) {
                        if (scheduleBean.sch_type.equals("1")) {
                            dateBean.nightConsultState = scheduleBean.sch_flag;
                            if (scheduleBean.sch_flag.equals("1")) {
                                isHasBeenOrder = true;
                                dateBeanHasBeenOrder.nightConsultState = "1";
                            }
                        } else if (scheduleBean.sch_type.equals("2")) {
                            dateBean.nightReferralState = scheduleBean.sch_flag;
                            if (scheduleBean.sch_flag.equals("1")) {
                                isHasBeenOrder = true;
                                dateBeanHasBeenOrder.nightReferralState = "1";
                            }
                        }
                    }
                }
            }
            if (isMatch) {
                scheduleDateBeans.set(i, dateBean);

                // Booked copies are written by date rather than by index because the repeat list
                // is ordered by weekday, not by distance from today. A date absent from a list
                // leaves that list untouched.
                if (isHasBeenOrder) {
                    int index = 0;
                    for (ScheduleDateExpertBean temp : noRepeatWeeklyScheduleDateBeans) {
                        if (temp.date.equals(dateBeanHasBeenOrder.date)) {
                            noRepeatWeeklyScheduleDateBeans.set(index, dateBeanHasBeenOrder);
                        }
                        index++;
                    }
                    index = 0;
                    for (ScheduleDateExpertBean temp : repeatWeeklyScheduleDateBeans) {
                        if (temp.date.equals(dateBeanHasBeenOrder.date)) {
                            repeatWeeklyScheduleDateBeans.set(index, dateBeanHasBeenOrder);
                        }
                        index++;
                    }
                }
            }
            i++;
        }
    }

    /**
     * Merges phone-call slots, which can arrive as several time rows per half-day. Every matching
     * row is appended to the day's scheduleTimeBeans, and booked rows are also appended to the
     * booked copy. A call state still at "-1" is raised to "0" by a "0" row, and a "1" row sets
     * "1", which no later "0" lowers. Flags 0, 1, 0 for one morning give -1, 0, 1, 1. This runs
     * after filterScheduleList, so its copies start from entries that already hold consultation
     * and referral states.
     */
    private void filterScheduleTimeList(ArrayList<ScheduleTimeBean> scheduleTimeBeans) {
        int i = 0;
        for (ScheduleDateExpertBean scheduleDateBean : scheduleDateBeans) {
            ScheduleDateExpertBean dateBean = new ScheduleDateExpertBean(scheduleDateBean);
            ScheduleDateExpertBean dateBeanHasBeenOrder = new ScheduleDateExpertBean(scheduleDateBean);
            boolean isMatch = false;
            boolean isHasBeenOrder = false;
            for (ScheduleTimeBean scheduleTimeBean : scheduleTimeBeans) {
                if (scheduleTimeBean.sch_date.equals(scheduleDateBean.date)) {
                    isMatch = true;
                    dateBean.scheduleTimeBeans.add(scheduleTimeBean);
                    if (scheduleTimeBean.sch_day_stage.equals("1")) {
                        if (dateBean.morningCallState.equals("-1") && scheduleTimeBean.sch_flag.equals("0")) {
                            dateBean.morningCallState = "0";
                        }
                        if (scheduleTimeBean.sch_flag.equals("1")) {
                            dateBean.morningCallState = "1";
                            isHasBeenOrder = true;
                            dateBeanHasBeenOrder.scheduleTimeBeans.add(scheduleTimeBean);
                        }
                    } else if (scheduleTimeBean.sch_day_stage.equals("2")) {
                        if (dateBean.afternoonCallState.equals("-1") && scheduleTimeBean.sch_flag.equals("0")) {
                            dateBean.afternoonCallState = "0";
                        }
                        if (scheduleTimeBean.sch_flag.equals("1")) {
                            dateBean.afternoonCallState = "1";
                            isHasBeenOrder = true;
                            dateBeanHasBeenOrder.scheduleTimeBeans.add(scheduleTimeBean);
                        }
                    } else {
                        if (dateBean.nightCallState.equals("-1") && scheduleTimeBean.sch_flag.equals("0")) {
                            dateBean.nightCallState = "0";
                        }
                        if (scheduleTimeBean.sch_flag.equals("1")) {
                            dateBean.nightCallState = "1";
                            isHasBeenOrder = true;
                            dateBeanHasBeenOrder.scheduleTimeBeans.add(scheduleTimeBean);
                        }
                    }
                }
            }
            if (isMatch) {
                scheduleDateBeans.set(i, dateBean);
                if (isHasBeenOrder) {
                    int index = 0;
                    for (ScheduleDateExpertBean temp : noRepeatWeeklyScheduleDateBeans) {
                        if (temp.date.equals(dateBeanHasBeenOrder.date)) {
                            noRepeatWeeklyScheduleDateBeans.set(index, dateBeanHasBeenOrder);
                        }
                        index++;
                    }
                    index = 0;
                    for (ScheduleDateExpertBean temp : repeatWeeklyScheduleDateBeans) {
                        if (temp.date.equals(dateBeanHasBeenOrder.date)) {
                            repeatWeeklyScheduleDateBeans.set(index, dateBeanHasBeenOrder);
                        }
                        index++;
                    }
                }
            }
            i++;
        }
    }

    /**
     * Refreshes with the full 14-day range whatever repeatFlag is; cancelled returns or other
     * request codes leave the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_SET_SCHEDULE) {
                queryScheduleList(noRepeatWeeklyScheduleDateBeans.get(0).date, noRepeatWeeklyScheduleDateBeans.get(noRepeatWeeklyScheduleDateBeans.size() - 1).date);
            }
        }
    }

    /**
     * Renders one row per entry of scheduleDateBeans and reads that list live, so every change to
     * it must be followed by notifyDataSetChanged. getItem and getItemId return fixed values;
     * clicks rely on the position stored on each half-day layout instead.
     */
    class ScheduleAdapter extends BaseAdapter {

        /**
         * Holder shared across getView calls; it is reassigned at the start of each call, so it is
         * valid only within that call.
         */
        ViewHolder viewHolder;

        class ViewHolder {
            TextView tvDate;

            TextView tvMorningConsultation;
            TextView tvMorningReferral;
            TextView tvMorningCall;

            TextView tvAfternoonConsultation;
            TextView tvAfternoonReferral;
            TextView tvAfternoonCall;

            TextView tvNightConsultation;
            TextView tvNightReferral;
            TextView tvNightCall;

            LinearLayout llMorning;
            LinearLayout llAfternoon;
            LinearLayout llNight;
        }

        @Override
        public int getCount() {
            return scheduleDateBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ScheduleDateExpertBean bean = scheduleDateBeans.get(position);
            // New rows inflate the layout and cache their views in the tag, while recycled rows
            // reuse them. Every view below must therefore be reset on each call, which the state
            // helpers do for text, text colour and background.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.shcedule_item_layout_expert, null);

                viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);

                viewHolder.tvMorningConsultation = (TextView) convertView.findViewById(R.id.tvMorningConsultation);
                viewHolder.tvMorningReferral = (TextView) convertView.findViewById(R.id.tvMorningReferral);
                viewHolder.tvMorningCall = (TextView) convertView.findViewById(R.id.tvMorningCall);

                viewHolder.tvAfternoonConsultation = (TextView) convertView.findViewById(R.id.tvAfternoonConsultation);
                viewHolder.tvAfternoonReferral = (TextView) convertView.findViewById(R.id.tvAfternoonReferral);
                viewHolder.tvAfternoonCall = (TextView) convertView.findViewById(R.id.tvAfternoonCall);

                viewHolder.tvNightConsultation = (TextView) convertView.findViewById(R.id.tvNightConsultation);
                viewHolder.tvNightReferral = (TextView) convertView.findViewById(R.id.tvNightReferral);
                viewHolder.tvNightCall = (TextView) convertView.findViewById(R.id.tvNightCall);

                viewHolder.llMorning = (LinearLayout) convertView.findViewById(R.id.llMorning);
                viewHolder.llAfternoon = (LinearLayout) convertView.findViewById(R.id.llAfternoon);
                viewHolder.llNight = (LinearLayout) convertView.findViewById(R.id.llNight);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // With repeatFlag "0" the label shows month-day and weekday on two lines. Otherwise it
            // shows only the weekday, since those entries stand for every such weekday.
            if (repeatFlag.equals("0")) {
                viewHolder.tvDate.setText(bean.dateNoYear + "\n(" + bean.dayOfWeek + ")");
            } else {
                viewHolder.tvDate.setText(bean.dayOfWeek);
            }
            initConsultScheduleView(viewHolder.tvMorningConsultation, bean.morningConsultState);
            initConsultScheduleView(viewHolder.tvAfternoonConsultation, bean.afternoonConsultState);
            initConsultScheduleView(viewHolder.tvNightConsultation, bean.nightConsultState);

            initReferralScheduleView(viewHolder.tvMorningReferral, bean.morningReferralState);
            initReferralScheduleView(viewHolder.tvAfternoonReferral, bean.afternoonReferralState);
            initReferralScheduleView(viewHolder.tvNightReferral, bean.nightReferralState);

            initCallScheduleView(viewHolder.tvMorningCall, bean.morningCallState);
            initCallScheduleView(viewHolder.tvAfternoonCall, bean.afternoonCallState);
            initCallScheduleView(viewHolder.tvNightCall, bean.nightCallState);

            // A half-day row is white only when consultation, referral and call are all "-1"; any
            // other value, including "0", paints it with the set colour.
            if (bean.morningConsultState.equals("-1") && bean.morningReferralState.equals("-1") && bean.morningCallState.equals("-1")) {
                viewHolder.llMorning.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                viewHolder.llMorning.setBackgroundColor(getResources().getColor(R.color.bg_schedule_list_has_been_set));
            }
            // The position is stored on the view rather than captured, so a recycled row reports
            // its current position; the listener is replaced on every bind.
            viewHolder.llMorning.setTag(position);
            viewHolder.llMorning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curPosition = (Integer) v.getTag();
                    // All three lists and the flag are sent so the next screen can work in either
                    // mode; its result returns through REQ_SET_SCHEDULE.
                    Intent intent = new Intent(ScheduleExpertActivity.this, SetScheduleActivity.class);
                    intent.putExtra("position", curPosition);
                    intent.putExtra("scheduleDateBeans", scheduleDateBeans);
                    intent.putExtra("repeatWeeklyScheduleDateBeans", repeatWeeklyScheduleDateBeans);
                    intent.putExtra("noRepeatWeeklyScheduleDateBeans", noRepeatWeeklyScheduleDateBeans);
                    intent.putExtra("repeatFlag", repeatFlag);
                    startActivityForResult(intent, REQ_SET_SCHEDULE);
                }
            });

            if (bean.afternoonConsultState.equals("-1") && bean.afternoonReferralState.equals("-1") && bean.afternoonCallState.equals("-1")) {
                viewHolder.llAfternoon.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                viewHolder.llAfternoon.setBackgroundColor(getResources().getColor(R.color.bg_schedule_list_has_been_set));
            }
            // Same tag-and-open pattern as the morning row; every half-day opens the same screen
            // with the same extras, and only the position differs.
            viewHolder.llAfternoon.setTag(position);
            viewHolder.llAfternoon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curPosition = (Integer) v.getTag();
                    Intent intent = new Intent(ScheduleExpertActivity.this, SetScheduleActivity.class);
                    intent.putExtra("position", curPosition);
                    intent.putExtra("scheduleDateBeans", scheduleDateBeans);
                    intent.putExtra("repeatWeeklyScheduleDateBeans", repeatWeeklyScheduleDateBeans);
                    intent.putExtra("noRepeatWeeklyScheduleDateBeans", noRepeatWeeklyScheduleDateBeans);
                    intent.putExtra("repeatFlag", repeatFlag);
                    startActivityForResult(intent, REQ_SET_SCHEDULE);
                }
            });

            if (bean.nightConsultState.equals("-1") && bean.nightReferralState.equals("-1") && bean.nightCallState.equals("-1")) {
                viewHolder.llNight.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                viewHolder.llNight.setBackgroundColor(getResources().getColor(R.color.bg_schedule_list_has_been_set));
            }
            viewHolder.llNight.setTag(position);
            viewHolder.llNight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curPosition = (Integer) v.getTag();
                    Intent intent = new Intent(ScheduleExpertActivity.this, SetScheduleActivity.class);
                    intent.putExtra("position", curPosition);
                    intent.putExtra("scheduleDateBeans", scheduleDateBeans);
                    intent.putExtra("repeatWeeklyScheduleDateBeans", repeatWeeklyScheduleDateBeans);
                    intent.putExtra("noRepeatWeeklyScheduleDateBeans", noRepeatWeeklyScheduleDateBeans);
                    intent.putExtra("repeatFlag", repeatFlag);
                    startActivityForResult(intent, REQ_SET_SCHEDULE);
                }
            });
            return convertView;
        }
    }

    /**
     * Maps a consultation state to its cell. "0" shows the open label in black on a clear
     * background, and "1" shows the booked label in white on the booked colour. Anything else,
     * such as "-1", blanks the cell, which also clears old labels from recycled rows.
     */
    private void initConsultScheduleView(TextView tvConsultation, String consultState) {
        if (consultState.equals("0")) {
            tvConsultation.setText(R.string.schedule_type1);
            tvConsultation.setTextColor(getResources().getColor(R.color.black));
            tvConsultation.setBackgroundColor(Color.TRANSPARENT);

        } else if (consultState.equals("1")) {
            tvConsultation.setText(R.string.schedule_type4);
            tvConsultation.setTextColor(getResources().getColor(R.color.white));
            tvConsultation.setBackgroundColor(getResources().getColor(R.color.bg_schedule_list_has_been_order));
        } else {
            tvConsultation.setText("");
            tvConsultation.setTextColor(getResources().getColor(R.color.black));
            tvConsultation.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Same three-way mapping as initConsultScheduleView, using the referral labels.
     */
    private void initReferralScheduleView(TextView tvReferral, String referralState) {
        if (referralState.equals("0")) {
            tvReferral.setText(R.string.schedule_type2);
            tvReferral.setTextColor(getResources().getColor(R.color.black));
            tvReferral.setBackgroundColor(Color.TRANSPARENT);
        } else if (referralState.equals("1")) {
            tvReferral.setText(R.string.schedule_type5);
            tvReferral.setTextColor(getResources().getColor(R.color.white));
            tvReferral.setBackgroundColor(getResources().getColor(R.color.bg_schedule_list_has_been_order));
        } else {
            tvReferral.setText("");
            tvReferral.setTextColor(getResources().getColor(R.color.black));
            tvReferral.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Same mapping again with the phone-call labels; its state comes from the aggregation over
     * time rows in filterScheduleTimeList.
     */
    private void initCallScheduleView(TextView tvCall, String callState) {
        if (callState.equals("0")) {
            tvCall.setText(R.string.schedule_type3);
            tvCall.setTextColor(getResources().getColor(R.color.black));
            tvCall.setBackgroundColor(Color.TRANSPARENT);
        } else if (callState.equals("1")) {
            tvCall.setText(R.string.schedule_type6);
            tvCall.setTextColor(getResources().getColor(R.color.white));
            tvCall.setBackgroundColor(getResources().getColor(R.color.bg_schedule_list_has_been_order));
        } else {
            tvCall.setText("");
            tvCall.setTextColor(getResources().getColor(R.color.black));
            tvCall.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 查询指定天数列表
     */
    private void queryScheduleList(String date_from, String date_to) {
        // Parameters are built as form body fields and then serialized from the entity into the
        // query string because the request is sent as GET. If that serialization throws, the URL
        // is sent without parameters.
        RequestParams params = new RequestParams();
        params.addBodyParameter("doc_id", uid);
        params.addBodyParameter("date_from", date_from);
        params.addBodyParameter("date_to", date_to);
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        String url = "http://api.example:52106/public/index.php/api/doctor/schedule-list";
        try {
            url = url + "?" + EntityUtils.toString(params.getEntity());
            LogUtils.d("查询会诊和转诊排期列表：" + url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The loading layout shown in onStart is dismissed by this request only on failure or when
        // no schedule rows come back; otherwise it stays until queryAskScheduleList answers.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingLayout();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Nothing further happens unless checkLoginStatus passes and parsing returns a
                // response.
                if (checkLoginStatus(ScheduleExpertActivity.this, responseInfo.result)) {
                    ScheduleExpertResponse scheduleResponse = jsonUtils.parseScheduleResponse(responseInfo.result);
                    if (scheduleResponse != null) {
                        if (scheduleResponse.code.equals("0")) {
                            // Both date lists are rebuilt from today on every success, which drops
                            // the booked copies written by an earlier load before the new rows are
                            // merged. They are cleared first because the init methods only append.
                            repeatFlag = scheduleResponse.repeat_flag;
                            noRepeatWeeklyScheduleDateBeans.clear();
                            repeatWeeklyScheduleDateBeans.clear();
                            initNearWeekDates();
                            initWeek();
                            scheduleDateBeans.clear();
                            // repeatFlag "0" shows the 14 days and any other value shows the
                            // weekday-ordered week. addAll shares the bean objects until the
                            // filter replaces matched ones with copies.
                            if (repeatFlag.equals("0")) {
                                scheduleDateBeans.addAll(noRepeatWeeklyScheduleDateBeans);
                            } else {
                                scheduleDateBeans.addAll(repeatWeeklyScheduleDateBeans);
                            }
                            if (scheduleResponse.scheduleBeans != null && !scheduleResponse.scheduleBeans.isEmpty()) {
                                filterScheduleList(scheduleResponse.scheduleBeans);
                                scheduleAdapter.notifyDataSetChanged();
                            } else {
                                scheduleAdapter.notifyDataSetChanged();
                                dismissLoadingLayout();
                            }
                            // Phone-call slots are always queried next, with or without schedule
                            // rows, so their merge sees the consultation and referral states
                            // already in place.
                            queryAskScheduleList(noRepeatWeeklyScheduleDateBeans.get(0).date, noRepeatWeeklyScheduleDateBeans.get(noRepeatWeeklyScheduleDateBeans.size() - 1).date);
                        } else {
                            //错误处理
                            showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry reads the range at click time and reruns the full
                                    // chain.
                                    dismissErrorLayout();
                                    queryScheduleList(noRepeatWeeklyScheduleDateBeans.get(0).date, noRepeatWeeklyScheduleDateBeans.get(noRepeatWeeklyScheduleDateBeans.size() - 1).date);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure ends the chain; the retry recomputes the range and starts
                // again.
                dismissLoadingLayout();
                LogUtils.d("查询会诊和转诊排期列表:" + msg);
                //网络请求错误
                showNetOrSystemErrorLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissErrorLayout();
                        queryScheduleList(noRepeatWeeklyScheduleDateBeans.get(0).date, noRepeatWeeklyScheduleDateBeans.get(noRepeatWeeklyScheduleDateBeans.size() - 1).date);
                    }
                });
            }
        });
    }

    /**
     * 查询电话咨询指定天数列表
     */
    private void queryAskScheduleList(String date_from, String date_to) {
        // Builds the same request against the phone-consultation schedule endpoint for the same
        // date range. onStart shows no loading layout because the preceding request already did.
        RequestParams params = new RequestParams();
        params.addBodyParameter("doc_id", uid);
        params.addBodyParameter("date_from", date_from);
        params.addBodyParameter("date_to", date_to);
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        String url = "http://api.example:52106/public/index.php/api/private/schedule-list";
        try {
            url = url + "?" + EntityUtils.toString(params.getEntity());
            LogUtils.d("查询电话咨询排期列表请求：" + url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (checkLoginStatus(ScheduleExpertActivity.this, responseInfo.result)) {
                    // Loading is dismissed once the login check passes and before parsing, so an
                    // error code or an empty list still ends it.
                    dismissLoadingLayout();
                    ScheduleExpertResponse scheduleResponse = jsonUtils.parseScheduleTimeResponse(responseInfo.result);
                    if (scheduleResponse != null) {
                        if (scheduleResponse.code.equals("0")) {
                            // An absent or empty list leaves the display as filterScheduleList
                            // left it, and an error code only shows the server message in a toast.
                            if (scheduleResponse.scheduleTimeBeans != null && !scheduleResponse.scheduleTimeBeans.isEmpty()) {
                                filterScheduleTimeList(scheduleResponse.scheduleTimeBeans);
                                scheduleAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toastLong(scheduleResponse.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure only logs and hides loading, keeping the consultation and referral data
                // already shown.
                dismissLoadingLayout();
                LogUtils.d("查询电话咨询排期列表:" + msg);
            }
        });
    }
}
