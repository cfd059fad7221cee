/*
 * Shows a doctor's availability for one schedule type as a list of days, each with morning,
 * afternoon and evening slots, and lets the doctor open or close a slot or switch between dated
 * and weekly-repeating scheduling. On create it builds two day lists: fourteen consecutive dates
 * from today, and the coming seven days placed Sunday first. It then fetches the server's records
 * for the fourteen-day range. The server's repeat flag chooses which list is copied into the
 * adapter's list, and filterSchedule overlays the records onto it, also writing booked slots back
 * into both source lists. Tapping an open or unset slot sends a set request and flips that slot
 * locally, while the confirmed repeat checkbox sends a toggle request and swaps the displayed
 * list.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateUtils;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleBean;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleDateBean;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleResponse;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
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

public class ScheduleActivity extends BaseActivity
{
	@ViewInject(R.id.tvYear)
	private TextView tvYear;
	@ViewInject(R.id.lvSchedule)
	private ListView lvSchedule;
	@ViewInject(R.id.ivRepeatWeekly)
	private ImageView ivRepeatWeekly;//是否按周重复	
	
	/**
	 * Stays "0" until the first successful query replaces it with the server's repeat_flag;
	 * toggleWeekRound flips it only after the server confirms, and the adapter reads it to choose
	 * the date label.
	 */
	private String repeatFlag = "0";//0-设置按天排期的界面，1-设置按周重复的界面	

	private ScheduleAdapter scheduleAdapter;
	/**
	 * Filled with references taken from one of the two lists below; filterSchedule and setSchedule
	 * replace its entries with copies through set, so those replacements never alter the source
	 * lists.
	 */
	private ArrayList<ScheduleDateBean> scheduleDateBeans = new ArrayList<>();//加载后展示的界面的数据
	/**
	 * Index is Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is Saturday.
	 */
	private ArrayList<ScheduleDateBean> repeatWeeklyScheduleDateBeans = new ArrayList<>();//按周重复时展示的界面的数据，按星期排序，周日在前
	private ArrayList<ScheduleDateBean> noRepeatWeeklyScheduleDateBeans = new ArrayList<>();//非按周重复时展示的界面的数据,默认从当天日期开始顺延14天排期
	private ScheduleResponse scheduleResponse;
	
	/**
	 * Read from the "sch_type" extra, sent with every request, and used to pick the open-slot
	 * label.
	 */
	private String schType;//排期类型，1-会诊，2-转诊,3-手术
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_layout);
		ViewUtils.inject(this);
		
		getIntentData();
		initTitleBackView();
		init();
		// The range runs from today to today plus 13 days; the weekly list's dates are the first
		// seven of these, so one query covers both lists.
		queryScheduleList(noRepeatWeeklyScheduleDateBeans.get(0).date, noRepeatWeeklyScheduleDateBeans.get(noRepeatWeeklyScheduleDateBeans.size() - 1).date);
	}
	
	private void getIntentData() 
	{
		Intent intent = getIntent();
		schType = intent.getStringExtra("sch_type");
		setTitle(intent.getStringExtra("title"));
	}


	private void init()
	{
		// Both lists must exist before the adapter is set and before onCreate reads the first and
		// last dates for the query.
		initNearWeekDates();//初始化当天顺延14天即将排期的界面依托的数据
		initWeek();//初始化按一周循环重复排期界面依托的数据
		
		scheduleAdapter = new ScheduleAdapter();
		lvSchedule.setAdapter(scheduleAdapter);
		
		ivRepeatWeekly.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Both branches end in toggleWeekRound and differ only in dialog text;
				// toggleWeekRound itself reads repeatFlag to decide which flag to request. In each
				// dialog, the listener passed last dismisses it and starts the toggle.
				if(repeatFlag.equals("0"))
				{
					dialogShowRemind("设为每周重复", "设置每周重复后，将按周设置周程表，且当前设置将被清空，是否确定修改？", "否", "是", null,new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							toggleWeekRound();
						}
					});
					return;
				}
				
				dialogShowRemind("取消每周重复", "取消每周重复后，将按当天日期顺延14天设置排期，且当前设置将被清空，是否确定修改？", "否", "是", null,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						toggleWeekRound();
					}
				});
			}
		});
	}
	
	
	/**
	 * 初始化当天顺延14天即将排期的界面依托的数据
	 */
	private void initNearWeekDates()
	{
		// The year label comes from today only, so a range running past New Year still shows the
		// starting year.
		Calendar calendar = Calendar.getInstance();
		tvYear.setText(DateUtils.formatCalendar(calendar, "yyyy年"));
		ScheduleDateBean scheduleDateBean;
		String date;
		String dateNoYear;
		String dayOfWeek;
		for (int i = 0; i < 14; i++) 
		{
			scheduleDateBean = new ScheduleDateBean();
			if(i > 0)
			{
				// Calendar.getInstance() is lenient, so a day past the month's end rolls over; for
				// example, setting day 32 of January gives February 1.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
			}

			date = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
			dateNoYear = DateUtils.formatCalendar(calendar, "MM月dd日");			
			dayOfWeek = DateUtils.getDayOfWeek(this, calendar);
			
			scheduleDateBean.date = date;
			scheduleDateBean.dateNoYear = dateNoYear;
			scheduleDateBean.dayOfWeek = dayOfWeek;
			
			noRepeatWeeklyScheduleDateBeans.add(scheduleDateBean);
		}
	}

	/**
	 * 初始化按周循环重复即将排期的界面依托的数据
	 */
	private void initWeek() 
	{
		Calendar calendar = Calendar.getInstance();
		// Placeholders fill all seven slots first so that set(weekDay - 1, ...) can write indexes
		// in whatever order the days arrive.
		for (int i = 0; i < 7; i++) 
		{
			repeatWeeklyScheduleDateBeans.add(new ScheduleDateBean());
		}
		
		ScheduleDateBean scheduleDateBean;
		String date;
		String dateNoYear;
		String dayOfWeek;
		int weekDay;
		
		for (int i = 0; i < 7; i++) 
		{
			scheduleDateBean = new ScheduleDateBean();
			if(i > 0)
			{
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
			}
			
			date = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
			dateNoYear = DateUtils.formatCalendar(calendar, "MM月dd日");			
			dayOfWeek = DateUtils.getDayOfWeek(this, calendar);
			
			scheduleDateBean.date = date;
			scheduleDateBean.dateNoYear = dateNoYear;
			scheduleDateBean.dayOfWeek = dayOfWeek;
			weekDay = calendar.get(Calendar.DAY_OF_WEEK);
			// Example: if today is Wednesday (DAY_OF_WEEK 4), today lands at index 3, Saturday at
			// index 6, and the following Sunday (1) at index 0. The list is therefore Sunday
			// first, but it holds dates from the next seven days.
			repeatWeeklyScheduleDateBeans.set(weekDay - 1, scheduleDateBean);
		}
	}

	/**
	 * 筛选排期
	 * @param scheduleBeans
	 */
	private void filterSchedule(ArrayList<ScheduleBean> scheduleBeans)
	{
		boolean isMatch;//是否匹配日期
		boolean isHasBeenOrder;//是否已被预约
		int index = 0;//记录元素角标，目的是为了快速从集合中替换数据
		// Calling set on the list being iterated is allowed here because it does not change the
		// list's size.
		for(ScheduleDateBean scheduleDateBean:scheduleDateBeans)
		{
			isMatch = false;
			isHasBeenOrder = false;
			// Two copies per day: dateBean takes every server flag for display, while
			// dateBeanHasBeenOrder keeps the original states plus only the booked marks. The
			// second copy is later written into the source lists, so a list swap still shows
			// bookings without a new query.
			ScheduleDateBean dateBean = new ScheduleDateBean(scheduleDateBean);
			ScheduleDateBean dateBeanHasBeenOrder = new ScheduleDateBean(scheduleDateBean);//如果放过的日期已被预约，需要特意清空当前修改过的数据，为下次加载做恢复用
			
			for(ScheduleBean scheduleBean : scheduleBeans)
			{
				// Several records can share a date; each sets one stage, and a later record for
				// the same stage overwrites an earlier one. Records whose date is not in the
				// displayed list are ignored.
				if(scheduleBean.sch_date.equals(scheduleDateBean.date))
				{
					isMatch = true;
					if(scheduleBean.sch_day_stage.equals("1"))//上午
					{
						dateBean.morningState = scheduleBean.sch_flag;
						
						if(scheduleBean.sch_flag.equals("1"))//这一天上午已预约
						{
							isHasBeenOrder = true;
							dateBeanHasBeenOrder.morningState = "1";
						}
						
					}
					else if(scheduleBean.sch_day_stage.equals("2"))//下午
					{
						dateBean.afternoonState = scheduleBean.sch_flag;
						
						if(scheduleBean.sch_flag.equals("1"))//这一天下午已预约
						{
							isHasBeenOrder = true;
							dateBeanHasBeenOrder.afternoonState = "1";
						}
					}
					else if(scheduleBean.sch_day_stage.equals("3"))//晚上
					{
						dateBean.nightState = scheduleBean.sch_flag;
						
						if(scheduleBean.sch_flag.equals("1"))//这一天晚上已预约
						{
							isHasBeenOrder = true;
							dateBeanHasBeenOrder.nightState = "1";
						}
					}
				}
			}
			// Days without any record keep their source bean unchanged.
			if(isMatch)//日期匹配，替换集合中这一天的值
			{
				scheduleDateBeans.set(index, dateBean);
				if(isHasBeenOrder)//当天已预约，需要替换不循环重复集合和循环重复集合中的此元素为已预约状态
				{
					int index2 = 0;
					// Matches on the date string, so the weekly list is updated only when the
					// booked date falls within the coming seven days.
					for (ScheduleDateBean temp : noRepeatWeeklyScheduleDateBeans)
					{
						if (temp.date.equals(dateBeanHasBeenOrder.date))
						{
							noRepeatWeeklyScheduleDateBeans.set(index2, dateBeanHasBeenOrder);
						}
						index2++;
					}
					
					index2 = 0;
					for (ScheduleDateBean temp : repeatWeeklyScheduleDateBeans)
					{
						if (temp.date.equals(dateBeanHasBeenOrder.date))
						{
							repeatWeeklyScheduleDateBeans.set(index2, dateBeanHasBeenOrder);
						}
						index2++;
					}
				}
			}
			
			index++;
		}
	}
	
	/**
	 * 初始化排期细节项view
	 * @param llDayStage
	 * @param tvState
	 * @param state 0-可会诊，1-已预约，-1-未放号
	 */
	private void initScheduleItemView(LinearLayout llDayStage,TextView tvState,String state,int position,String dayStage)
	{
		// status becomes the sch_status sent by setSchedule: "0" means the slot is currently open
		// and "1" means it is unset. Booked slots never send a request.
		String status = "0";
		if(state.equals("0"))//可预约
		{
			status = "0";
			llDayStage.setBackgroundColor(getResources().getColor(R.color.schedule_can_consultation_color));
			
			if ("1".equals(schType)) 
			{
				tvState.setText("可会诊");
			}
			else if ("2".equals(schType)) 
			{
				tvState.setText("可转诊");
			}
			else if ("3".equals(schType)) 
			{
				tvState.setText("可手术");
			}
		}
		else if(state.equals("1"))//已预约
		{
			llDayStage.setBackgroundColor(getResources().getColor(R.color.schedule_reservation_color));
			tvState.setText("已预约");
		}
		else//未放号
		{
			status = "1";
			llDayStage.setBackgroundColor(getResources().getColor(R.color.schedule_not_set_color));
			tvState.setText("");
		}
		
		if(!state.equals("1"))//点击事件不是已预约状态的view
		{
			// The position, stage and status are stored as tags on the recycled row view, and the
			// listener reads them from the tapped view at click time.
			llDayStage.setTag(position);
			llDayStage.setTag(R.id.tag_first, dayStage);
			llDayStage.setTag(R.id.tag_second, status);
			
			llDayStage.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int curPosition = (Integer) v.getTag();
					// The bean is looked up in the displayed list at click time, so the date sent
					// matches whichever list is showing then.
					ScheduleDateBean scheduleDateBean = scheduleDateBeans.get(curPosition);
					String dayStage = (String) v.getTag(R.id.tag_first);
					String status = (String) v.getTag(R.id.tag_second);
					setSchedule(scheduleDateBean.date,dayStage,status,curPosition);
				}
			});
		}
		else//禁止点击
		{
			// Booked slots get no new listener.
			llDayStage.setClickable(false);
		}			
	}
	
	
	/**
	 * 查询医生排班
	 */
	private void queryScheduleList(String date_from,String date_to) 
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("doc_id", uid);
		params.addBodyParameter("date_from", date_from);
		params.addBodyParameter("date_to", date_to);
		params.addBodyParameter("sch_type", schType);		
		
		// The helper's URL is joined with "&", so the encoded parameters become extra query
		// parameters. Because send receives no params, nothing goes in a body.
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, "http://api.example:52106/public/index.php/api/doctor/schedule-list");
		// If encoding throws, query stays empty and the URL keeps only what the helper returned.
		String query = "";//只记录查询参数，不把会话信息写入日志
		try 
		{
			query = EntityUtils.toString(params.getEntity());
			url = url+"&"+query;
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		LogUtils.d("查询医生排班列表："+query);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() 
		{
			@Override
			public void onStart()
			{
				super.onStart();
				showLoadingLayout();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				// When checkLoginStatus rejects the body, the method returns at once and none of
				// the steps below run, including dismissing the loading layout.
				if(!checkLoginStatus(ScheduleActivity.this, responseInfo.result))
				{
					return;
				}
				
				dismissLoadingLayout();
				
				scheduleResponse = AnalysisJsonUtil.getInstance().parseScheduleResponse(responseInfo.result);
				// A null parse result changes nothing on screen apart from the loading layout,
				// which was dismissed above.
				if(scheduleResponse != null)
				{
					if(scheduleResponse.code.equals("0"))
					{
						// The server's flag overrides the local one, and it decides which source
						// list is shown.
						repeatFlag = scheduleResponse.repeat_flag;
						// Clearing and refilling drops any earlier replacements in the displayed
						// list, so only the latest records are overlaid.
						scheduleDateBeans.clear();
						if(repeatFlag.equals("0"))//非循环重复，将当天顺延两周的数据集合赋值给adapter展示的数据集合
						{
							scheduleDateBeans.addAll(noRepeatWeeklyScheduleDateBeans);
							ivRepeatWeekly.setBackgroundResource(R.drawable.checkbox_circle_gray_unchecked);
						}
						else//循环重复，将一周的数据集合赋值给adapter展示的数据集合
						{
							scheduleDateBeans.addAll(repeatWeeklyScheduleDateBeans);
							ivRepeatWeekly.setBackgroundResource(R.drawable.checkbox_circle_gray_checked);
						}
						
						// With no records, the source beans' default states are shown as they are.
						if(scheduleResponse.scheduleBeans != null && !scheduleResponse.scheduleBeans.isEmpty())//有排期记录，需要遍历筛选日期，替换界面数据集合中对应项的值
						{
							filterSchedule(scheduleResponse.scheduleBeans);
						}
						scheduleAdapter.notifyDataSetChanged();
					}
					else
					{
						showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								dismissErrorLayout();
								// A retry always requests the same fourteen-day range.
								queryScheduleList(noRepeatWeeklyScheduleDateBeans.get(0).date, noRepeatWeeklyScheduleDateBeans.get(noRepeatWeeklyScheduleDateBeans.size() - 1).date);
							}
						});
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) 
			{
				dismissLoadingLayout();
				showNetOrSystemErrorLayout(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dismissErrorLayout();
						queryScheduleList(noRepeatWeeklyScheduleDateBeans.get(0).date, noRepeatWeeklyScheduleDateBeans.get(noRepeatWeeklyScheduleDateBeans.size() - 1).date);
					}
				});
			}

		});
	}

	/**
	 * 设置某项排期
	 * @param date 格式2016-01-01
	 * @param dayStage 时段，1-上午，2-下午，3-晚上
	 * @param status 当前时段状态，0-已放号，1-未放号
	 * @param position 被点击的即将排期项的角标，数据刷新界面时用到
	 */
	private void setSchedule(final String date, final String dayStage, final String status,final int position)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("doc_id", uid);
		params.addBodyParameter("sch_type", schType);			
		params.addBodyParameter("sch_date", date);			
		params.addBodyParameter("sch_day_stage", dayStage);			
		params.addBodyParameter("sch_status", status);			
		
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		String url = "http://api.example:52106/public/index.php/api/doctor/set-schedule";
		try 
		{
			// The encoded parameters are appended after "?", and the same params object is also
			// handed to send below.
			url = url+"?"+EntityUtils.toString(params.getEntity());
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		LogUtils.d("设置排期：sch_type="+schType+"&sch_date="+date+"&sch_day_stage="+dayStage+"&sch_status="+status);//只记录排期参数，不把会话信息写入日志
		
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() 
		{

			@Override
			public void onStart() 
			{
				super.onStart();
				showLoadingDialog(R.string.committing);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				LogUtils.d("设置排期结果："+responseInfo.result);
				if(!checkLoginStatus(ScheduleActivity.this, responseInfo.result))
				{
					return;
				}
				
				dismissLoadingDialog();
				BaseResponse response = jsonUtils.parseBaseResponse(responseInfo.result);
				if(response != null)
				{
					if(response.code.equals("0"))//设置成功
					{
						// The bean is copied so the source list's bean is left untouched. Only the
						// pair "0" and "-1" is swapped, so for example a morning at "0" becomes
						// "-1"; any other value stays as it is.
						ScheduleDateBean dateBean = new ScheduleDateBean(scheduleDateBeans.get(position));//在原有时段状态的基础上刷新，兼容这天上下午都未放号的时候
						if(dayStage.equals("1"))//上午
						{
							if(dateBean.morningState.equals("0"))//之前的状态为可会诊状态，需要将其刷新成停号的状态
							{
								dateBean.morningState = "-1";
							}
							else if(dateBean.morningState.equals("-1"))//之前的状态是停号，需要将其刷新成可会诊的状态
							{
								dateBean.morningState = "0";
							}
							
						}
						else if(dayStage.equals("2"))//下午
						{
							if(dateBean.afternoonState.equals("0"))//之前的状态为可会诊状态，需要将其刷新成停号的状态
							{
								dateBean.afternoonState = "-1";
							}
							else if(dateBean.afternoonState.equals("-1"))//之前的状态是停号，需要将其刷新成可会诊的状态
							{
								dateBean.afternoonState = "0";
							}
						}
						else if(dayStage.equals("3"))//晚上
						{
							if(dateBean.nightState.equals("0"))//之前的状态为可会诊状态，需要将其刷新成停号的状态
							{
								dateBean.nightState = "-1";
							}
							else if(dateBean.nightState.equals("-1"))//之前的状态是停号，需要将其刷新成可会诊的状态
							{
								dateBean.nightState = "0";
							}
						}
						// Only the displayed list is updated; the two source lists keep their
						// earlier beans for this day.
						scheduleDateBeans.set(position, dateBean);
						scheduleAdapter.notifyDataSetChanged();
					}
					else//设置失败
					{
						toastLong(response.message);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) 
			{
				LogUtils.d("设置排期结果："+msg);
				dismissLoadingDialog();
			}
		});
	}
	
	/**
	 * 设置或取消每周排班重复
	 */
	private void toggleWeekRound()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("doc_id", uid);
		// The request asks for the opposite of the current flag.
		if(repeatFlag.equals("0"))//目前是非循环重复，需要设置为循环重复
		{
			params.addBodyParameter("repeat_flag", "1");
		}
		else//目前是循环重复，需要设置为非循环重复
		{
			params.addBodyParameter("repeat_flag", "0");
		}		
		
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		String url = "http://api.example:52106/public/index.php/api/doctor/toggle-week-round";
		try 
		{
			url = url+"?"+EntityUtils.toString(params.getEntity());
		} catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		LogUtils.d("设置或取消每周排班重复：repeat_flag="+(repeatFlag.equals("0") ? "1" : "0"));//只记录重复标志，不把会话信息写入日志
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() 
		{

			@Override
			public void onStart()
			{
				super.onStart();
				showLoadingDialog(R.string.doing);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				LogUtils.d("设置或取消每周排班重复结果："+responseInfo.result);
				if(!checkLoginStatus(ScheduleActivity.this, responseInfo.result))
				{
					return;
				}
				
				dismissLoadingDialog();//关闭时长提示
				
				BaseResponse response = jsonUtils.parseBaseResponse(responseInfo.result);
				if(response != null)
				{
					if(response.code.equals("0"))//设置成功
					{
						// repeatFlag changes only after the server confirms. The list swapped in
						// comes from the source lists, which hold booked marks from filterSchedule
						// but not the server's open or unset states, and no new query is sent.
						if(repeatFlag.equals("0"))//原是非循环重复，现在需要设置为循环重复
						{
							repeatFlag = "1";
							scheduleDateBeans.clear();
							scheduleDateBeans.addAll(repeatWeeklyScheduleDateBeans);
							scheduleAdapter.notifyDataSetChanged();
							ivRepeatWeekly.setBackgroundResource(R.drawable.checkbox_circle_gray_checked);
						}
						else//原是循环重复，现在需要设置为非循环重复
						{
							repeatFlag = "0";
							scheduleDateBeans.clear();
							scheduleDateBeans.addAll(noRepeatWeeklyScheduleDateBeans);
							scheduleAdapter.notifyDataSetChanged();						
							ivRepeatWeekly.setBackgroundResource(R.drawable.checkbox_circle_gray_unchecked);
						}
						
						if(!(response.message == null || response.message.equals("")))//有提示消息
						{
						}
					}
					else//设置失败
					{
						// The server's message is shown as is, and the display and flag stay
						// unchanged.
						dialogShowRemind("设置失败", response.message, getString(R.string.ok), null);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				dismissLoadingDialog();//关闭时长提示
				toastLong("设置失败");
			}
		});
	}
	
	/**
	 * Reads scheduleDateBeans directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class ScheduleAdapter extends BaseAdapter
	{

	    @Override
	    public int getCount() 
	    {
		    return scheduleDateBeans.size();
	    }

	    @Override
	    public Object getItem(int position) 
	    {
		    return null;
	    }

	    @Override
	    public long getItemId(int position) 
	    {
		    return 0;
	    }

	    /**
	     * One holder field is shared across rows and reassigned at the start of each getView
	     * before use.
	     */
	    ViewHolder viewHolder;
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	ScheduleDateBean bean = scheduleDateBeans.get(position);
	    	
	    	if (convertView == null) 
	    	{
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shcedule_item_layout, null);
	            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
	            
	            viewHolder.llMorning = (LinearLayout) convertView.findViewById(R.id.llMorning);
	            viewHolder.tvMorning = (TextView) convertView.findViewById(R.id.tvMorning);
	            
	            viewHolder.llAfternoon = (LinearLayout) convertView.findViewById(R.id.llAfternoon);
	            viewHolder.tvAfternoon = (TextView) convertView.findViewById(R.id.tvAfternoon);
	            
	            viewHolder.llNight = (LinearLayout) convertView.findViewById(R.id.llNight);
	            viewHolder.tvNight = (TextView) convertView.findViewById(R.id.tvNight);
	            
	            convertView.setTag(viewHolder);
	            
			} 
	    	else 
	    	{
				viewHolder = (ViewHolder) convertView.getTag();
			}
	    	
	    	// In dated mode the label is "MM月dd日" followed by the weekday on a new line; in weekly
	    	// mode it is the weekday alone, since the dates are only the coming week's.
	    	if(repeatFlag.equals("0"))//非重复设置,显示日期
	    	{
	    		viewHolder.tvDate.setText(bean.dateNoYear + "\n(" + bean.dayOfWeek + ")");
	    	}
	    	else//重复设置，不显示日期
	    	{
	    		viewHolder.tvDate.setText(bean.dayOfWeek);
	    	}
	    	
	    	// The stage codes "1", "2" and "3" match the server's sch_day_stage values and the
	    	// dayStage passed to setSchedule.
	    	initScheduleItemView(viewHolder.llMorning, viewHolder.tvMorning, bean.morningState,position,"1");
	    	initScheduleItemView(viewHolder.llAfternoon, viewHolder.tvAfternoon, bean.afternoonState,position,"2");
	    	initScheduleItemView(viewHolder.llNight, viewHolder.tvNight, bean.nightState,position,"3");
	    	
	    	return convertView;
	    }
	    
	    /**
	     * Stored as the row's tag so that recycled rows skip findViewById.
	     */
	    class ViewHolder
	    {
	    	TextView tvDate;//日期
	    	
	    	LinearLayout llMorning;//上午
	    	TextView tvMorning;
	    	
	    	LinearLayout llAfternoon;//下午
	    	TextView tvAfternoon;
	    	
	    	LinearLayout llNight;//晚上
	    	TextView tvNight;
	    }
	}
}
