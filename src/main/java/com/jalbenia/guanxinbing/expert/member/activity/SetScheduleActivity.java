/*
 * Lets an expert edit a multi-day work schedule: six half-day tiles (morning, afternoon and night,
 * each for consultation and referral), a grid of half-hour call slots for the selected day, and a
 * switch between a weekly-repeating and a date-based calendar. The day lists arrive in the
 * launching Intent, and init reads them, wires the listeners and calls refreshView. refreshView
 * builds both day pickers, then initScheduleView, which also rebuilds the slot template, and only
 * after that setScheduleTimeToList. Each tap sends one request through httpUtils, and only a
 * success code flips the matching state on the date bean and repaints it. The fields
 * scheduleDateBean, setDate and setDatePosition name the selected day for every handler, and
 * scheduleIsModify decides whether leaving reports RESULT_OK.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateUtils;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleDateExpertBean;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleTimeBean;
import com.jalbenia.guanxinbing.expert.view.MyGridView;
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
import java.util.List;

import org.apache.http.util.EntityUtils;

/**
 * Implements OnClickListener itself, so the six tiles, the repeat checkbox and both bottom buttons
 * share one dispatch by view id in onClick.
 */
public class SetScheduleActivity extends BaseActivity implements OnClickListener {
    @ViewInject(R.id.tvMorningConsultation) private TextView tvMorningConsultation;
    @ViewInject(R.id.tvAfternoonConsultation) private TextView tvAfternoonConsultation;
    @ViewInject(R.id.tvNightConsultation) private TextView tvNightConsultation;
    @ViewInject(R.id.tvMorningReferral) private TextView tvMorningReferral;
    @ViewInject(R.id.tvAfternoonReferral) private TextView tvAfternoonReferral;
    @ViewInject(R.id.tvNightReferral) private TextView tvNightReferral;
    @ViewInject(R.id.rlCallTimeDetail) private RelativeLayout rlCallTimeDetail;
    @ViewInject(R.id.gvCallTime) private MyGridView gvCallTime;
    @ViewInject(R.id.btnCancel) private Button btnCancel;
    @ViewInject(R.id.btnOk) private Button btnOk;
    /**
     * Backs gvCallTime and reads scheduleTimeBeans directly by position, so every change to that
     * list or to a slot's flag must be followed by notifyDataSetChanged to show up.
     */
    private CallTimeAdapter callTimeAdapter;

    /**
     * Header that shows the first-to-last date range. Local variables named tvWeekDate inside both
     * week builders shadow this field, so only the first statement of
     * initRepeatWeeklyUnCheckedWeekView writes to the header.
     */
    @ViewInject(R.id.tvWeekDate) private TextView tvWeekDate;
    @ViewInject(R.id.ivRepeatWeekly) private ImageView ivRepeatWeekly;
    @ViewInject(R.id.vpWeek) private ViewPager vpWeek;
    @ViewInject(R.id.llSetConsultation) private LinearLayout llSetConsultation;
    @ViewInject(R.id.llSetReferral) private LinearLayout llSetReferral;
    @ViewInject(R.id.llRepeatWeeklyUnChecked) private LinearLayout llRepeatWeeklyUnChecked;
    @ViewInject(R.id.llRepeatWeeklyChecked) private LinearLayout llRepeatWeeklyChecked;

    /**
     * The day list currently on screen, one bean per date. toggleWeekRound refills this same list
     * object from one of the two lists below, so cell tags and setDatePosition index into whatever
     * it holds now.
     */
    private ArrayList<ScheduleDateExpertBean> scheduleDateBeans;
    /**
     * Source copied into scheduleDateBeans when weekly repeat is switched on; the next field is
     * the source used when it is switched off.
     */
    private ArrayList<ScheduleDateExpertBean> repeatWeeklyScheduleDateBeans;
    private ArrayList<ScheduleDateExpertBean> noRepeatWeeklyScheduleDateBeans;
    /**
     * Overwritten from the Intent in init before anything reads it; toggleWeekRound flips it only
     * after the server accepts the change.
     */
    private String repeatFlag = "0"; //0：未设置每周重复，1：设置每周重复
    /**
     * Index in scheduleDateBeans of the day that refreshView selects; it comes from the Intent and
     * is recomputed after a repeat-mode switch.
     */
    private int position;
    /**
     * The selected day's bean. Tile handlers read its states and updateScheduleView mutates it, so
     * the network calls capture their own target before the user can pick another day.
     */
    private ScheduleDateExpertBean scheduleDateBean;
    /**
     * Day-of-week cells of the weekly picker, kept so a click can clear the old highlight before
     * marking the tapped cell.
     */
    private ArrayList<TextView> tvWeekList;
    /**
     * Only the in-range date cells of the two- or three-week picker, kept for the same clearing;
     * greyed out-of-range cells are left out, so they never receive the selected style.
     */
    private ArrayList<TextView> tvWeekDateList;
    /**
     * Date string of the selected day; it is sent with every request and is the prefix of the
     * duplicate-tap key.
     */
    private String setDate;
    /**
     * Index of the selected day in scheduleDateBeans, taken from a cell's tag; setAskSchedule
     * writes the shown bean back at this index.
     */
    private int setDatePosition;

    /**
     * Pages for vpWeek; the list is cleared and refilled on each rebuild rather than replaced.
     */
    private ArrayList<View> weekViews = new ArrayList<View>();
    //仅用于展示的默认当天排期
    private ArrayList<ScheduleTimeBean> initialScheduleTimeBeans;
    //用于展示的完整当天排期
    private ArrayList<ScheduleTimeBean> scheduleTimeBeans = new ArrayList<ScheduleTimeBean>();
    /**
     * Tiles build the key as setDate plus stage, status and type (for example "101" is morning,
     * cancel, consultation), and slots build it as setDate plus slot time plus status. A tap whose
     * key equals the last one is dropped, and each onFailure empties the key so a failed action
     * can be retried.
     */
    private String scheduleSetInfo = ""; //最近一次提交的排班设置信息，用于防止重复提交
    /**
     * Set after any successful server change. The title arrow, the Back key and both buttons then
     * return RESULT_OK so the caller knows to reload.
     */
    private boolean scheduleIsModify = false; //排班有没有修改

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_schedule_layout);
        // Fills the @ViewInject fields from the layout just set, so it must follow setContentView
        // and come before init, which uses those views.
        ViewUtils.inject(this);
        initTitleBackView(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit rule as the Back key and the bottom buttons: report RESULT_OK only if
                // the server accepted at least one change.
                if (scheduleIsModify) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        setTitle(R.string.edit_schedule_info);
        init();
    }

    private void init() {
        Intent gIntent = getIntent();
        // The launcher must supply all five extras. repeatFlag is dereferenced right below, and
        // scheduleDateBeans is indexed by position in refreshView.
        scheduleDateBeans = (ArrayList<ScheduleDateExpertBean>) gIntent.getSerializableExtra("scheduleDateBeans");
        repeatWeeklyScheduleDateBeans = (ArrayList<ScheduleDateExpertBean>) gIntent.getSerializableExtra("repeatWeeklyScheduleDateBeans");
        noRepeatWeeklyScheduleDateBeans = (ArrayList<ScheduleDateExpertBean>) gIntent.getSerializableExtra("noRepeatWeeklyScheduleDateBeans");
        position = gIntent.getIntExtra("position", 0);
        repeatFlag = gIntent.getStringExtra("repeatFlag");

        // "0" shows the date-based picker with an empty checkbox; any other value shows the
        // weekday picker with a ticked one.
        if (repeatFlag.equals("0")) {
            llRepeatWeeklyUnChecked.setVisibility(View.VISIBLE);
            llRepeatWeeklyChecked.setVisibility(View.GONE);
            ivRepeatWeekly.setBackgroundResource(R.drawable.checkbox_circle_gray_unchecked);
        } else {
            llRepeatWeeklyUnChecked.setVisibility(View.GONE);
            llRepeatWeeklyChecked.setVisibility(View.VISIBLE);
            ivRepeatWeekly.setBackgroundResource(R.drawable.checkbox_circle_gray_checked);
        }

        callTimeAdapter = new CallTimeAdapter();
        gvCallTime.setAdapter(callTimeAdapter);
        gvCallTime.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the blank filler added by initOneDayCallSchedule, so taps on it
                // do nothing. The position parameter here shadows the field of the same name.
                if (position != scheduleTimeBeans.size() - 1) {
                    ScheduleTimeBean scheduleTimeBean = scheduleTimeBeans.get(position);
                    //可预约点击
                    if (scheduleTimeBean.sch_flag.equals("0")) {
                        // For a slot at 09:30 the key is setDate + "09:30" + "0". A second tap
                        // before the reply builds the same key and is ignored.
                        String scheduleSetInfoHere = setDate + scheduleTimeBean.sch_time + "0";
                        if (!scheduleSetInfo.equals(scheduleSetInfoHere)){//防连点
                            scheduleSetInfo = scheduleSetInfoHere;
                            setAskSchedule(setDate, scheduleTimeBean.sch_day_stage, scheduleTimeBean.sch_time, "0", position);
                        }
                    }
                    //可预约置灰点击
                    else if (scheduleTimeBean.sch_flag.equals("-1")) {
                        String scheduleSetInfoHere = setDate + scheduleTimeBean.sch_time + "1";
                        if (!scheduleSetInfo.equals(scheduleSetInfoHere)){//防连点
                            scheduleSetInfo = scheduleSetInfoHere;
                            setAskSchedule(setDate, scheduleTimeBean.sch_day_stage, scheduleTimeBean.sch_time, "1", position);
                        }
                    }
                    //已被预约
                    else {
                        toastShort("已被预约，不可更改");
                    }
                }
            }
        });

        tvMorningConsultation.setOnClickListener(this);
        tvAfternoonConsultation.setOnClickListener(this);
        tvNightConsultation.setOnClickListener(this);
        tvMorningReferral.setOnClickListener(this);
        tvAfternoonReferral.setOnClickListener(this);
        tvNightReferral.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        ivRepeatWeekly.setOnClickListener(this);

        // First full draw, using the position read from the Intent.
        refreshView();
    }

    private void refreshView() {
        // Redraws everything for the day at position. It runs once from init and again after a
        // repeat-mode switch, when position has been recomputed.
        setDatePosition = position;
        scheduleDateBean = scheduleDateBeans.get(position);
        setDate = scheduleDateBean.date;

        // Both pickers are rebuilt whichever one is visible, so switching modes only needs
        // visibility changes afterwards.
        initRepeatWeeklyCheckedWeekView();
        initRepeatWeeklyUnCheckedWeekView();
        //注意放在上面所有任务后面
        initScheduleView(scheduleDateBean);

        // Must come after initScheduleView, which regenerates initialScheduleTimeBeans for
        // setScheduleTimeToList to copy; before the first initScheduleView that list is still
        // null.
        setScheduleTimeToList(scheduleDateBean.scheduleTimeBeans);
        callTimeAdapter.notifyDataSetChanged();
    }

    //显示一星期的排期
    private void initRepeatWeeklyCheckedWeekView() {
        // One cell per day bean, labelled with its dayOfWeek and tagged with its list index, so a
        // click can fetch the bean directly.
        tvWeekList = new ArrayList<>();
        llRepeatWeeklyChecked.removeAllViews();
        for (int i = 0; i < scheduleDateBeans.size(); i++) {
            ScheduleDateExpertBean dateBean = scheduleDateBeans.get(i);
            //选择星期
            LinearLayout dayView = (LinearLayout) mInflater.inflate(R.layout.schedule_week_day_layout, null);
            // Equal weight 1 spreads the cells evenly across the row.
            dayView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            TextView tvWeekDate = (TextView) dayView.findViewById(R.id.tvWeekDate);
            tvWeekDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvWeekDate.setText(dateBean.dayOfWeek);
            // Only the cell whose date equals the selected bean's date starts highlighted.
            if (dateBean.date.equals(scheduleDateBean.date)) {
                tvWeekDate.setBackgroundResource(R.drawable.bg_schedule_week_selected);
                tvWeekDate.setTextColor(Color.WHITE);
            } else {
                tvWeekDate.setBackgroundColor(0);
                tvWeekDate.setTextColor(Color.BLACK);
            }
            tvWeekDate.setTag(i);
            tvWeekDate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the same per-day redraw as refreshView for the tapped day, but keeps
                    // the pickers and only moves the highlight.
                    setDatePosition = (Integer) v.getTag();
                    ScheduleDateExpertBean dateBean = scheduleDateBeans.get(setDatePosition);
                    scheduleDateBean = dateBean;
                    setDate = scheduleDateBean.date;

                    //注意放在上面所有任务后面
                    initScheduleView(scheduleDateBean);

                    setScheduleTimeToList(scheduleDateBean.scheduleTimeBeans);
                    callTimeAdapter.notifyDataSetChanged();

                    // Clears every cell first because the previously highlighted cell is not
                    // tracked separately.
                    for (TextView textView : tvWeekList) {
                        textView.setBackgroundResource(R.drawable.no);
                        textView.setTextColor(Color.BLACK);
                    }
                    TextView tv = (TextView) v;
                    tv.setBackgroundResource(R.drawable.bg_schedule_week_selected);
                    tv.setTextColor(Color.WHITE);
                }
            });
            tvWeekList.add(tvWeekDate);
            llRepeatWeeklyChecked.addView(dayView);
        }
    }

    //显示两周或三周的周历
    private void initRepeatWeeklyUnCheckedWeekView() {
        // The range uses the first and last bean dates, so scheduleDateBeans must be non-empty and
        // ordered by date.
        tvWeekDate.setText(scheduleDateBeans.get(0).date + "至" + scheduleDateBeans.get(scheduleDateBeans.size() - 1).date);
        Calendar calendar = Calendar.getInstance();
        //default 2, can be 3
        int weekViewsSize = 2;
        // DAY_OF_WEEK 1 is Sunday. If today is Sunday, the grid starts today and two weeks
        // suffice. Otherwise the calendar moves to the Sunday of the current week as the default
        // locale defines it, and a third week is added so that two weeks counted from today still
        // fit. Example: on a Wednesday the grid starts three days back and holds 21 dates.
        if (calendar.get(Calendar.DAY_OF_WEEK) != 1) {
            weekViewsSize = 3;
            calendar.set(Calendar.DAY_OF_WEEK, 1);
        }
        int viewPagerPosition = 0;
        ArrayList<String> dates = new ArrayList<String>();
        int i;
        // Builds weekViewsSize*7 consecutive dates. Setting DAY_OF_MONTH to one past its value
        // relies on the lenient Calendar to roll into the next month or year.
        for (i=0; i<weekViewsSize*7; i++) {
            if (i > 0) {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
            }
            String date = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
            // Remembers the page holding the selected day; with the selected day at index 10 of
            // 21, the pager opens on page 1.
            if (scheduleDateBean.date.equals(date)) {
                viewPagerPosition = i / 7;
            }
            dates.add(date);
        }
        // Counts only in-range cells. It equals the index in scheduleDateBeans only if that list
        // holds every day between its first and last date in order, with no gaps.
        int tag = 0;

        tvWeekDateList = new ArrayList<>();
        weekViews.clear();
        for (i=0; i<weekViewsSize; i++) {
            // One inflated page per week, each holding seven equal-width day cells.
            View weekView = mInflater.inflate(R.layout.schedule_week_layout, null);
            LinearLayout llOneWeek = (LinearLayout) weekView.findViewById(R.id.llWeekDate);
            for (int j=0; j<7; j++) {
                LinearLayout dayView = (LinearLayout) mInflater.inflate(R.layout.schedule_week_day_layout, null);
                dayView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                TextView tvWeekDate = (TextView) dayView.findViewById(R.id.tvWeekDate);
                String date = dates.get(i*7+j);
                // Shows only the day of month, the third field of yyyy-MM-dd.
                tvWeekDate.setText(date.split("-")[2]);
                // Plain string comparison orders yyyy-MM-dd dates correctly because every field is
                // zero-padded, so this keeps the dates from the first bean through the last,
                // inclusive.
                if (date.compareTo(scheduleDateBeans.get(0).date) >= 0 && date.compareTo(scheduleDateBeans.get(scheduleDateBeans.size()-1).date) <= 0) {
                    if (date.equals(scheduleDateBean.date)) {
                        tvWeekDate.setBackgroundResource(R.drawable.bg_schedule_week_selected);
                        tvWeekDate.setTextColor(Color.WHITE);
                    } else {
                        tvWeekDate.setBackgroundColor(0);
                        tvWeekDate.setTextColor(Color.BLACK);
                    }

                    tvWeekDate.setTag(tag);
                    tvWeekDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same per-day redraw as the weekly picker, driven by the tag assigned
                            // from the in-range counter.
                            setDatePosition = (Integer) v.getTag();
                            ScheduleDateExpertBean dateBean = scheduleDateBeans.get(setDatePosition);
                            scheduleDateBean = dateBean;
                            setDate = scheduleDateBean.date;

                            initScheduleView(scheduleDateBean);

                            setScheduleTimeToList(scheduleDateBean.scheduleTimeBeans);
                            callTimeAdapter.notifyDataSetChanged();

                            for (TextView textView : tvWeekDateList) {
                                textView.setBackgroundResource(R.drawable.no);
                                textView.setTextColor(Color.BLACK);
                            }
                            TextView tv = (TextView) v;
                            tv.setBackgroundResource(R.drawable.bg_schedule_week_selected);
                            tv.setTextColor(Color.WHITE);
                        }
                    });
                    tag++;
                }else {
                    // Out-of-range dates are greyed and get neither a tag nor a listener, so they
                    // cannot be selected.
                    tvWeekDate.setTextColor(getResources().getColor(R.color.low_gray));
                    tvWeekDate.setBackgroundColor(0);
                }
                // Same range test as above; only selectable cells join tvWeekDateList for
                // highlight clearing.
                if (date.compareTo(scheduleDateBeans.get(0).date) >= 0 && date.compareTo(scheduleDateBeans.get(scheduleDateBeans.size()-1).date) <= 0) {
                    tvWeekDateList.add(tvWeekDate);
                }
                llOneWeek.addView(dayView);
            }
            weekViews.add(weekView);
        }
        // A fresh adapter on each rebuild over the refilled weekViews, then the pager jumps to the
        // page found above.
        WeekViewPagerAdapter weekViewPagerAdapter = new WeekViewPagerAdapter(weekViews);
        vpWeek.setAdapter(weekViewPagerAdapter);
        vpWeek.setCurrentItem(viewPagerPosition);
    }

    //显示上班排期
    private void initScheduleView(ScheduleDateExpertBean scheduleDateBean) {
        //全天都不出诊时，全部显示为未排期
        if (scheduleDateBean.morningConsultState.equals("-1") && scheduleDateBean.afternoonConsultState.equals("-1") && scheduleDateBean.nightConsultState.equals("-1")) {
            // Paints the three consultation tiles and then the three referral tiles from the day's
            // state strings through initScheduleItemView.
            initScheduleItemView(tvMorningConsultation, "-1");
            initScheduleItemView(tvAfternoonConsultation, "-1");
            initScheduleItemView(tvNightConsultation, "-1");
        } else {
            initScheduleItemView(tvMorningConsultation, scheduleDateBean.morningConsultState);
            initScheduleItemView(tvAfternoonConsultation, scheduleDateBean.afternoonConsultState);
            initScheduleItemView(tvNightConsultation, scheduleDateBean.nightConsultState);
        }

        //全天都不出诊时，全部显示为未排期
        if (scheduleDateBean.morningReferralState.equals("-1") && scheduleDateBean.afternoonReferralState.equals("-1") && scheduleDateBean.nightReferralState.equals("-1")) {
            initScheduleItemView(tvMorningReferral, "-1");
            initScheduleItemView(tvAfternoonReferral, "-1");
            initScheduleItemView(tvNightReferral, "-1");
        } else {
            initScheduleItemView(tvMorningReferral, scheduleDateBean.morningReferralState);
            initScheduleItemView(tvAfternoonReferral, scheduleDateBean.afternoonReferralState);
            initScheduleItemView(tvNightReferral, scheduleDateBean.nightReferralState);
        }

        // Regenerates the slot template on every call, which is why callers run
        // setScheduleTimeToList only after this method.
        initOneDayCallSchedule();
    }

    /**
     * Maps one state string to tile colours. Any value other than "0" or "1", including "-1", gets
     * the unscheduled look.
     */
    private void initScheduleItemView(TextView tvSchedule, String scheduleState) {
        //0:可预约
        if (scheduleState.equals("0")) {
            tvSchedule.setBackgroundResource(R.drawable.bg_schedule_day_stage_selected);
            tvSchedule.setTextColor(getResources().getColor(R.color.schedule_can_order_text_color));
        }
        //1:无法预约
        else if (scheduleState.equals("1")) {
            tvSchedule.setBackgroundColor(getResources().getColor(R.color.bg_schedule_can_not_click));
            tvSchedule.setTextColor(getResources().getColor(R.color.white));
        }
        //-1:未排期
        else {
            tvSchedule.setBackgroundResource(R.drawable.bg_schedule_day_stage_normal);
            tvSchedule.setTextColor(getResources().getColor(R.color.schedule_normal_text_color));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Mirrors the title arrow: report RESULT_OK if anything changed, then finish. Returning
        // true consumes the key so the default Back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (scheduleIsModify) {
                setResult(RESULT_OK);
            }
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Every tile case follows one pattern. State "0" sends status "0" to cancel that half-day,
        // "-1" sends "1" to set it, and "1" only shows the booked message. The key suffix is
        // stage, status and type, so "312" means night, set, referral.
        switch (v.getId()) {
            case R.id.tvMorningConsultation:

                //0,1,-1
                if (scheduleDateBean.morningConsultState.equals("0")) {
                    String scheduleSetInfoHere = setDate + "101";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        // Arguments are date, stage "1" (morning), status "0" (cancel) and type
                        // "1" (consultation), as documented on setSchedule.
                        setSchedule(setDate, "1", "0", "1");
                    }
                } else if (scheduleDateBean.morningConsultState.equals("-1")) {
                    String scheduleSetInfoHere = setDate + "111";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "1", "1", "1");
                    }
                } else if (scheduleDateBean.morningConsultState.equals("1")) {
                	toastShort("已被预约，不可更改");
                }
                break;
            case R.id.tvAfternoonConsultation:
                //0,1,-1
                if (scheduleDateBean.afternoonConsultState.equals("0")) {
                    String scheduleSetInfoHere = setDate + "201";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "2", "0", "1");
                    }
                } else if (scheduleDateBean.afternoonConsultState.equals("-1")) {
                    String scheduleSetInfoHere = setDate + "211";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "2", "1", "1");
                    }
                } else if (scheduleDateBean.afternoonConsultState.equals("1")) {
                	toastShort("已被预约，不可更改");
                }
                break;
            case R.id.tvNightConsultation:
                //0,1,-1
                if (scheduleDateBean.nightConsultState.equals("0")) {
                    String scheduleSetInfoHere = setDate + "301";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "3", "0", "1");
                    }
                } else if (scheduleDateBean.nightConsultState.equals("-1")) {
                    String scheduleSetInfoHere = setDate + "311";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "3", "1", "1");
                    }
                } else if (scheduleDateBean.nightConsultState.equals("1")) {
                	toastShort("已被预约，不可更改");
                }
                break;
            case R.id.tvMorningReferral:
                //0,1,-1
                if (scheduleDateBean.morningReferralState.equals("0")) {
                    String scheduleSetInfoHere = setDate + "102";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "1", "0", "2");
                    }
                } else if (scheduleDateBean.morningReferralState.equals("-1")) {
                    String scheduleSetInfoHere = setDate + "112";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "1", "1", "2");
                    }
                } else if (scheduleDateBean.morningReferralState.equals("1")) {
                	toastShort("已被预约，不可更改");
                }
                break;
            case R.id.tvAfternoonReferral:
                //0,1,-1
                if (scheduleDateBean.afternoonReferralState.equals("0")) {
                    String scheduleSetInfoHere = setDate + "202";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "2", "0", "2");
                    }
                } else if (scheduleDateBean.afternoonReferralState.equals("-1")) {
                    String scheduleSetInfoHere = setDate + "212";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "2", "1", "2");
                    }
                } else if (scheduleDateBean.afternoonReferralState.equals("1")) {
                	toastShort("已被预约，不可更改");
                }
                break;
            case R.id.tvNightReferral:
                //0,1,-1
                if (scheduleDateBean.nightReferralState.equals("0")) {
                    String scheduleSetInfoHere = setDate + "302";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "3", "0", "2");
                    }
                } else if (scheduleDateBean.nightReferralState.equals("-1")) {
                    String scheduleSetInfoHere = setDate + "312";
                    if (!scheduleSetInfo.equals(scheduleSetInfoHere)) {
                        scheduleSetInfo = scheduleSetInfoHere;
                        setSchedule(setDate, "3", "1", "2");
                    }
                } else if (scheduleDateBean.nightReferralState.equals("1")) {
                	toastShort("已被预约，不可更改");
                }
                break;
            case R.id.ivRepeatWeekly:
                // Asks for confirmation first, because the dialog text warns that current settings
                // are cleared. Only the positive button calls toggleWeekRound, which requests the
                // opposite of repeatFlag.
                if (repeatFlag.equals("0")) {
                    dialogShowRemind("设为每周重复", "设置每周重复后，将按周设置周程表，且当前设置将被清空，是否确定修改？", "否", "是", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //设置或取消每周排班重复
                            toggleWeekRound();
                        }
                    });
                } else {
                    dialogShowRemind("取消每周重复", "取消每周重复后，将按当天日期顺延14天设置排期，且当前设置将被清空，是否确定修改？", "否", "是", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //设置或取消每周排班重复
                            toggleWeekRound();
                        }
                    });
                }
                break;
            // OK and Cancel behave the same way, because every change is already sent to the
            // server at the moment it is tapped.
            case R.id.btnOk:
            case R.id.btnCancel:
                if (scheduleIsModify) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            default:
                break;
        }
    }

    //生成一天的排期
    private void initOneDayCallSchedule() {
        // Builds 36 cells: 35 half-hour slots followed by one blank. The clock starts at 06:30 so
        // the first +30 minutes gives 07:00, and (24-7)*2+1 = 35 steps end at midnight.
        initialScheduleTimeBeans = new ArrayList<ScheduleTimeBean>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 30);
        //1：早上上班，2：下午上班，3：晚上上班
        String dayStage = "1";
        // sch_date is today's date, formatted once before the loop, not the selected day's date.
        String date = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
        String callTime;
        for (int i=0; i<(24-7)*2+1; i++) {
            // Adding to MINUTE lets the lenient Calendar carry into the hour, so 07:30 plus 30
            // becomes 08:00. The 35th step crosses midnight and formats as 00:00.
            calendar.set(Calendar.MINUTE, calendar.get(calendar.MINUTE)+30);
            callTime = DateUtils.formatCalendar(calendar, "HH:mm");
            // The stage changes when the loop reaches 12:00 (afternoon) and 18:00 (night), so
            // 12:00 itself counts as afternoon and 18:00 as night.
            if (callTime.equals("12:00")) {
                dayStage = "2";
            } else if (callTime.equals("18:00")) {
                dayStage = "3";
            }
            ScheduleTimeBean scheduleTimeBean = new ScheduleTimeBean();
            scheduleTimeBean.sch_date = date;
            //sch_time,早上上班在7:00到12:00之间，下午上班为12:00到18:00，晚上上班为18:00到00:00,00:00用24:00表示
            if (callTime.equals("00:00")) {
                callTime = "24:00";
            }
            scheduleTimeBean.sch_time = callTime;
            scheduleTimeBean.sch_day_stage = dayStage;
            initialScheduleTimeBeans.add(scheduleTimeBean);
        }
        //占空，让gridview的item数为4的倍数
        ScheduleTimeBean scheduleTimeBean = new ScheduleTimeBean();
        // 35 + 1 = 36 cells fill nine rows of four. This filler carries only an empty time, and
        // onItemClick ignores its position.
        scheduleTimeBean.sch_time = "";
        initialScheduleTimeBeans.add(scheduleTimeBean);
    }

    /**
     * Starts from the template and swaps in the day's own saved slot beans, matched by sch_time;
     * if two saved beans share a time, the later one wins. The swapped-in objects belong to the
     * date bean, so changing a slot's flag later also changes that day's data.
     */
    private void setScheduleTimeToList(ArrayList<ScheduleTimeBean> hasBeenSetScheduleTimeBeans) {
        scheduleTimeBeans.clear();
        scheduleTimeBeans.addAll(initialScheduleTimeBeans);
        int i = 0;
        for (ScheduleTimeBean initialScheduleTimeBean : scheduleTimeBeans) {
            for (ScheduleTimeBean scheduleTimeBean : hasBeenSetScheduleTimeBeans) {
                if (scheduleTimeBean.sch_time.equals(initialScheduleTimeBean.sch_time)) {
                    // ArrayList.set is not a structural change, so replacing entries during the
                    // for-each does not throw ConcurrentModificationException.
                    scheduleTimeBeans.set(i, scheduleTimeBean);
                }
            }
            i++;
        }
    }

    class CallTimeAdapter extends BaseAdapter {
        /**
         * One holder field shared across getView calls. It is reassigned before each use, so its
         * value between calls carries no meaning.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return scheduleTimeBeans.size();
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId is needed by this screen's click handler, which reads
            // scheduleTimeBeans by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ScheduleTimeBean scheduleTimeBean = scheduleTimeBeans.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.schedule_call_time_item_layout, null);
                viewHolder.tvCallTime = (TextView) convertView.findViewById(R.id.tvCallTime);
                viewHolder.ivLineBottom = (ImageView) convertView.findViewById(R.id.ivLineBottom);
                viewHolder.ivLineRight = (ImageView) convertView.findViewById(R.id.ivLineRight);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvCallTime.setText(scheduleTimeBean.sch_time);
            // Colour by flag: "0" is open, "1" is booked, and anything else gets the default list
            // style.
            if (scheduleTimeBean.sch_flag.equals("0")) {
                viewHolder.tvCallTime.setBackgroundColor(getResources().getColor(R.color.bg_schedule_time_can_order));
                viewHolder.tvCallTime.setTextColor(getResources().getColor(R.color.white));
            }else if (scheduleTimeBean.sch_flag.equals("1")){
                viewHolder.tvCallTime.setBackgroundColor(getResources().getColor(R.color.bg_schedule_can_not_click));
                viewHolder.tvCallTime.setTextColor(getResources().getColor(R.color.white));
            }else {
                viewHolder.tvCallTime.setBackgroundResource(R.drawable.common_list_selector);
                viewHolder.tvCallTime.setTextColor(getResources().getColor(R.color.black));
            }
            // Right border only on the fourth column (position % 4 == 3).
            if (position%4 == 3) {
                viewHolder.ivLineRight.setVisibility(View.VISIBLE);
            }else {
                viewHolder.ivLineRight.setVisibility(View.GONE);
            }
            // Bottom border on the last four cells; with 36 cells, that is positions 32 to 35.
            if (position > scheduleTimeBeans.size()-5){
                viewHolder.ivLineBottom.setVisibility(View.VISIBLE);
            }else {
                viewHolder.ivLineBottom.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView ivLineRight;
            ImageView ivLineBottom;
            TextView tvCallTime;
        }
    }

    /**
     * 设置某时间段的排班
     * @param date 日期
     * @param dayStage 时间段，1：上午，2：下午，3：晚上
     * @param status 1：设置排班，0：取消排班
     * @param type 1：会诊，2：转诊
     */
    private void setSchedule(final String date, final String dayStage, final String status, final String type) {
        // Parameters travel in the query string of a GET: the body parameters are encoded once
        // with EntityUtils and appended to the URL.
        RequestParams params = new RequestParams();
        params.addBodyParameter("doc_id", uid);
        params.addBodyParameter("sch_type", type);
        params.addBodyParameter("sch_date", date);
        params.addBodyParameter("sch_day_stage", dayStage);
        params.addBodyParameter("sch_status", status);
        // Common parameters are added before encoding, so they also end up in the query string.
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        String URL = "http://app.example:52106/public/index.php/api/doctor/set-schedule";
        // Pins the day being edited, so a reply that arrives after the user picks another day
        // still lands on this bean.
        final ScheduleDateExpertBean targetBean = scheduleDateBean;
        try {
            // If encoding throws, the request still goes out to the bare URL without parameters.
            URL += "?" + EntityUtils.toString(params.getEntity());
            LogUtils.d("设置排班：" + URL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, URL, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("设置排班结果：" + responseInfo.result);
                if (checkLoginStatus(SetScheduleActivity.this, responseInfo.result)) {
                    BaseResponse response = jsonUtils.parseBaseResponse(responseInfo.result);
                    if (response != null) {
                        // Code "0" is success; any other code shows the server's message and
                        // leaves the tile unchanged.
                        if (response.code.equals("0")) {
                            scheduleIsModify = true;

                            // updateScheduleView works on the field, so the field is pointed at
                            // targetBean for the call and then restored. If another day is now
                            // shown, its tiles are repainted, because updateScheduleView just
                            // painted them with the target day's state.
                            ScheduleDateExpertBean currentBean = scheduleDateBean;
                            scheduleDateBean = targetBean;
                            updateScheduleView(dayStage, type);
                            scheduleDateBean = currentBean;
                            if (currentBean != targetBean) {
                                initScheduleView(currentBean);
                            }
                        } else {
                            toastLong("设置排班失败：" + response.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("设置排班结果：" + msg);
                // Clearing the key lets the same tap be retried. On success the key stays, but the
                // next tap on that tile has the opposite status and so a different key.
                scheduleSetInfo = "";
                toastLong("设置排班失败");
            }
        });
    }

    //设置电话咨询具体时间段
    private void setAskSchedule(String date, String dayStage, String time, String status, final int position) {
        // Unlike setSchedule, this sends a POST with the parameters in the body; the query-string
        // URL is built only for the log line.
        RequestParams params = new RequestParams();
        params.addBodyParameter("doc_id", uid);
        params.addBodyParameter("sch_date", date);
        params.addBodyParameter("sch_day_stage", dayStage);
        params.addBodyParameter("sch_time", time);
        params.addBodyParameter("sch_status", status);
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        String URL = "http://app.example:52106/public/index.php/api/private/set-schedule";
        // Captures the slot bean and the day now, before a day switch refills scheduleTimeBeans
        // and replaces scheduleDateBean.
        final ScheduleTimeBean scheduleTimeBean = scheduleTimeBeans.get(position);
        final ScheduleDateExpertBean targetBean = scheduleDateBean;
        try {
            URL += "?" + EntityUtils.toString(params.getEntity());
            LogUtils.d("设置专家电话咨询排班：" + URL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example:52106/public/index.php/api/private/set-schedule", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("设置电话咨询排班结果：" + responseInfo.result);
                if (checkLoginStatus(SetScheduleActivity.this, responseInfo.result)) {
                    BaseResponse response = jsonUtils.parseBaseResponse(responseInfo.result);
                    if (response != null) {
                        if (response.code.equals("0")) {
                            scheduleIsModify = true;

                            // Flips the slot. An open slot becomes grey and is dropped from the
                            // day's saved list; a grey one becomes open and is appended to it.
                            if (scheduleTimeBean.sch_flag.equals("0")) {
                                scheduleTimeBean.sch_flag = "-1";

                                for (ScheduleTimeBean timeBean : targetBean.scheduleTimeBeans) {
                                    if (timeBean.sch_time.equals(scheduleTimeBean.sch_time)) {
                                        LogUtils.d("sch_time：" + timeBean.sch_time);
                                        // Breaking right after the removal stops the iteration
                                        // before the changed list is read again, which avoids
                                        // ConcurrentModificationException.
                                        targetBean.scheduleTimeBeans.remove(timeBean);
                                        break;
                                    }
                                }
                            }
                            else if (scheduleTimeBean.sch_flag.equals("-1")) {
                                scheduleTimeBean.sch_flag = "0";
                                targetBean.scheduleTimeBeans.add(scheduleTimeBean);
                            }
                            // Stores the currently shown day bean at setDatePosition, then
                            // repaints the grid so the flipped flag shows.
                            scheduleDateBeans.set(setDatePosition, scheduleDateBean);
                            callTimeAdapter.notifyDataSetChanged();
                        } else {
                            toastLong("设置电话咨询排班失败：" + response.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("设置电话咨询排班结果：" + msg);
                scheduleSetInfo = "";
                toastLong("设置电话咨询排班失败");
            }
        });
    }

    /**
     * Toggles one tile, chosen by stage ("1" morning, "2" afternoon, "3" night) and type ("1"
     * consultation, "2" referral), between "0" and "-1" on scheduleDateBean and paints it with the
     * same colours as initScheduleItemView. A booked "1" state is left untouched.
     */
    private void updateScheduleView(String dayStage, String type) {
        if (dayStage.equals("1") && type.equals("1")) {
            if (scheduleDateBean.morningConsultState.equals("0")) {
                scheduleDateBean.morningConsultState = "-1";
                tvMorningConsultation.setBackgroundResource(R.drawable.bg_schedule_day_stage_normal);
                tvMorningConsultation.setTextColor(getResources().getColor(R.color.schedule_normal_text_color));
            } else if (scheduleDateBean.morningConsultState.equals("-1")) {
                scheduleDateBean.morningConsultState = "0";
                tvMorningConsultation.setBackgroundResource(R.drawable.bg_schedule_day_stage_selected);
                tvMorningConsultation.setTextColor(getResources().getColor(R.color.schedule_can_order_text_color));
            }
        } else if (dayStage.equals("2") && type.equals("1")) {
            if (scheduleDateBean.afternoonConsultState.equals("0")) {
                scheduleDateBean.afternoonConsultState = "-1";
                tvAfternoonConsultation.setBackgroundResource(R.drawable.bg_schedule_day_stage_normal);
                tvAfternoonConsultation.setTextColor(getResources().getColor(R.color.schedule_normal_text_color));
            } else if (scheduleDateBean.afternoonConsultState.equals("-1")) {
                scheduleDateBean.afternoonConsultState = "0";
                tvAfternoonConsultation.setBackgroundResource(R.drawable.bg_schedule_day_stage_selected);
                tvAfternoonConsultation.setTextColor(getResources().getColor(R.color.schedule_can_order_text_color));
            }
        } else if (dayStage.equals("3") && type.equals("1")) {
            if (scheduleDateBean.nightConsultState.equals("0")) {
                scheduleDateBean.nightConsultState = "-1";
                tvNightConsultation.setBackgroundResource(R.drawable.bg_schedule_day_stage_normal);
                tvNightConsultation.setTextColor(getResources().getColor(R.color.schedule_normal_text_color));
            } else if (scheduleDateBean.nightConsultState.equals("-1")) {
                scheduleDateBean.nightConsultState = "0";
                tvNightConsultation.setBackgroundResource(R.drawable.bg_schedule_day_stage_selected);
                tvNightConsultation.setTextColor(getResources().getColor(R.color.schedule_can_order_text_color));
            }
        } else if (dayStage.equals("1") && type.equals("2")) {
            if (scheduleDateBean.morningReferralState.equals("0")) {
                scheduleDateBean.morningReferralState = "-1";
                tvMorningReferral.setBackgroundResource(R.drawable.bg_schedule_day_stage_normal);
                tvMorningReferral.setTextColor(getResources().getColor(R.color.schedule_normal_text_color));
            } else if (scheduleDateBean.morningReferralState.equals("-1")) {
                scheduleDateBean.morningReferralState = "0";
                tvMorningReferral.setBackgroundResource(R.drawable.bg_schedule_day_stage_selected);
                tvMorningReferral.setTextColor(getResources().getColor(R.color.schedule_can_order_text_color));
            }
        } else if (dayStage.equals("2") && type.equals("2")) {
            if (scheduleDateBean.afternoonReferralState.equals("0")) {
                scheduleDateBean.afternoonReferralState = "-1";
                tvAfternoonReferral.setBackgroundResource(R.drawable.bg_schedule_day_stage_normal);
                tvAfternoonReferral.setTextColor(getResources().getColor(R.color.schedule_normal_text_color));
            } else if (scheduleDateBean.afternoonReferralState.equals("-1")) {
                scheduleDateBean.afternoonReferralState = "0";
                tvAfternoonReferral.setBackgroundResource(R.drawable.bg_schedule_day_stage_selected);
                tvAfternoonReferral.setTextColor(getResources().getColor(R.color.schedule_can_order_text_color));
            }
        } else if (dayStage.equals("3") && type.equals("2")) {
            if (scheduleDateBean.nightReferralState.equals("0")) {
                scheduleDateBean.nightReferralState = "-1";
                tvNightReferral.setBackgroundResource(R.drawable.bg_schedule_day_stage_normal);
                tvNightReferral.setTextColor(getResources().getColor(R.color.schedule_normal_text_color));
            } else if (scheduleDateBean.nightReferralState.equals("-1")) {
                scheduleDateBean.nightReferralState = "0";
                tvNightReferral.setBackgroundResource(R.drawable.bg_schedule_day_stage_selected);
                tvNightReferral.setTextColor(getResources().getColor(R.color.schedule_can_order_text_color));
            }
        }
    }

    /**
     * 设置或取消每周排班
     */
    private void toggleWeekRound() {
        // Asks the server for the opposite of repeatFlag; local state changes only after a success
        // code comes back.
        RequestParams params = new RequestParams();
        params.addBodyParameter("doc_id", uid);
        if (repeatFlag.equals("0"))
            params.addBodyParameter("repeat_flag", "1");
        else {
            params.addBodyParameter("repeat_flag", "0");
        }
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        String URL = "http://app.example:52106/public/index.php/api/doctor/toggle-expert-week-round";
        try {
            URL += "?" + EntityUtils.toString(params.getEntity());
            LogUtils.d("设置或取消每周排班重复：" + URL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, URL, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // A loading dialog covers the screen while the request is pending.
                showLoadingDialog(R.string.doing);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (checkLoginStatus(SetScheduleActivity.this, responseInfo.result)) {
                    dismissLoadingDialog();
                    LogUtils.d("设置或取消每周排班重复结果：" + responseInfo.result);
                    BaseResponse response = jsonUtils.parseBaseResponse(responseInfo.result);
                    if (response != null) {
                        if (response.code.equals("0")) {
                        	scheduleIsModify = true;
                            // On success the flag, checkbox and visible picker all flip, and
                            // scheduleDateBeans is refilled from the matching source list. The
                            // list object stays the same, so nothing else needs a new reference.
                            if (repeatFlag.equals("0")) {
                                ivRepeatWeekly.setBackgroundResource(R.drawable.checkbox_circle_gray_checked);
                                llRepeatWeeklyUnChecked.setVisibility(View.GONE);
                                llRepeatWeeklyChecked.setVisibility(View.VISIBLE);
                                repeatFlag = "1";

                                scheduleDateBeans.clear();
                                scheduleDateBeans.addAll(repeatWeeklyScheduleDateBeans);
                            }
                            else {
                                llRepeatWeeklyUnChecked.setVisibility(View.VISIBLE);
                                llRepeatWeeklyChecked.setVisibility(View.GONE);
                                ivRepeatWeekly.setBackgroundResource(R.drawable.checkbox_circle_gray_unchecked);

                                repeatFlag = "0";

                                scheduleDateBeans.clear();
                                scheduleDateBeans.addAll(noRepeatWeeklyScheduleDateBeans);
                            }
                            position = 0;//the day being edited, or the first one if the new list lacks it
                            // If the edited day sits at index 2 of the new list, position becomes
                            // 2; with no break, the last matching index is kept.
                            for (int i = 0; i < scheduleDateBeans.size(); i++) {
                                if (scheduleDateBeans.get(i).date.equals(setDate)) {
                                    position = i;
                                }
                            }
                            // Rebuilds both pickers, the tiles and the slot grid for the new list.
                            refreshView();
                            if (response.message != null && !response.message.equals("")) {
                            }
                        } else {
                            // A non-success code shows the server message in a dialog and leaves
                            // the mode and both lists as they were.
                            dialogShowRemind("设置失败", response.message, getString(R.string.ok), null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves repeatFlag and both lists untouched and only closes the
                // dialog.
                dismissLoadingDialog();
                toastLong("设置失败");
            }
        });
    }

    /**
     * Serves prebuilt week pages. instantiateItem adds the stored view and returns it as the page
     * key, isViewFromObject matches that key by identity, and destroyItem removes the view from
     * the pager while keeping it in the list for reuse.
     */
    public class WeekViewPagerAdapter extends PagerAdapter {
        List<View> viewLists;

        public WeekViewPagerAdapter(List<View> lists) {
            viewLists = lists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewLists.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewLists.get(position), 0);
            return viewLists.get(position);
        }
    }
}
