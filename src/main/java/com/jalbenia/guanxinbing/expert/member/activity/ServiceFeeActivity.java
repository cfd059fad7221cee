/*
 * Shows the doctor's bill summary: settled, unsettled and historical service fees, plus a current
 * total. onCreate binds the views, and init wires the three rows and labels last month's date
 * range before getInfo fetches the overview with a GET request. A successful response fills the
 * labels and keeps the raw fee strings in fields. onClick later passes those strings, with a type
 * code, to ServiceFeeDetailActivity. Each failure path offers a retry that calls getInfo again.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.member.bean.ServiceFeeResponse;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.DoFormatTime;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.util.EntityUtils;

/**
 * 账单详情
 */
public class ServiceFeeActivity extends BaseActivity implements View.OnClickListener {
	
    @ViewInject(R.id.rl_settled_fee)
	private RelativeLayout rl_settled_fee;
    @ViewInject(R.id.rl_unsettled_fee)
	private RelativeLayout rl_unsettled_fee;
    @ViewInject(R.id.rl_serviced_fee)
	private RelativeLayout rl_serviced_fee;
    @ViewInject(R.id.tv_settled)
	private TextView tv_settled;
    @ViewInject(R.id.tv_unsettled)
	private TextView tv_unsettled;
    @ViewInject(R.id.tv_history)
	private TextView tv_history;
    @ViewInject(R.id.tv_settled_date)
    private TextView tv_settled_date;
    @ViewInject(R.id.current_money)
	private TextView currentMoney;
    /**
     * These hold the raw fee strings from the last successful response. They stay null until
     * getInfo succeeds, so a row tapped earlier passes a null extra.
     */
    private String settled;
    private String unsettled;
    private String history;
    private String type;
    private String mDate;
    private int uMonth;
    private int mMonth;
    final Calendar c = Calendar.getInstance();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_fee_layoout);
        ViewUtils.inject(ServiceFeeActivity.this);
        init();
        getInfo();
	}

	public void init() {
		initTitleBackView();
		setTitle("账单详情");
		rl_settled_fee.setOnClickListener(this);
		rl_unsettled_fee.setOnClickListener(this);
		rl_serviced_fee.setOnClickListener(this);
		//初始化本月展示信息
        //Calendar.MONTH 从0开始，所以这里得到的是上个月的月份
        mMonth = c.get(Calendar.MONTH);
        // uMonth is computed before the January correction below, so it is always the 1-based
        // current month. In May, MONTH is 4, so uMonth is 5 and the label is "(4.1-5.1)".
        uMonth =mMonth+1;
        if(mMonth==0)
        {
        	// In January MONTH is 0, so the previous month becomes 12 and the label reads
        	// "(12.1-1.1)".
        	mMonth=12;
        }
        mDate = mMonth+".1-" +uMonth+".1";
        tv_settled_date.setText("("+mDate+")");
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ServiceFeeActivity.this, ServiceFeeDetailActivity.class);	
		// Each row sends a type code ("0" settled, "1" unsettled, "2" history) and its own fee
		// string under a key named after that row.
		switch (v.getId()) {
		case R.id.rl_settled_fee://已结算
			type = "0";
			intent.putExtra("type", type);
			intent.putExtra("settled", settled);
			startActivity(intent);	
			break;
		case R.id.rl_unsettled_fee://未结算
			type = "1";
			intent.putExtra("type", type);
			intent.putExtra("unsettled", unsettled);
			startActivity(intent);	
			break;
		case R.id.rl_serviced_fee://历史
			type = "2";
			intent.putExtra("type", type);
			intent.putExtra("history", history);
			startActivity(intent);	
			break;
		default:
			break;
		}
	}
	
	/**
	 * An empty string counts as zero. Any other text must parse as a double, or Double.parseDouble
	 * throws NumberFormatException.
	 */
	private double parseFee(String fee) {
		return fee.isEmpty() ? 0 : Double.parseDouble(fee);
	}

	public void getInfo() {
		RequestParams params = new RequestParams();//定义参数存储形式
		params.addBodyParameter("doc_id", uid);//http请求参数
		String aUrl = CommonUtil.getInstance().addUrlVersionSessionKey(this,
				"http://app.service.example:52106/public/index.php/api/doctor/server-fee-overview");
		try {
			// GET carries no body, so the URL-encoded form parameters are appended to the query
			// string after the version and session parameters.
			aUrl = aUrl +"&"+EntityUtils.toString(params.getEntity());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		LogUtils.d("查询服务费用：" + aUrl);
		httpUtils.send(HttpRequest.HttpMethod.GET, aUrl, new RequestCallBack<String>() {	
		    @Override
            public void onStart() {
                super.onStart();
                showLoadingLayout();
            }
		    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
		    @Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
            	if(checkLoginStatus(ServiceFeeActivity.this,responseInfo.result)){
	                // The loading layout is dismissed only when checkLoginStatus accepts the
	                // result.
	                dismissLoadingLayout();
											
					if (responseInfo.result != null) 
					{
						ServiceFeeResponse mServiceFeeResponse = AnalysisJsonUtil.getInstance().parseServiceFeeResponse(responseInfo.result);
						if (mServiceFeeResponse.code.equals("0")) 
						{
							tv_settled.setText("¥"+DoFormatTime.doNumOneformat(""+parseFee(mServiceFeeResponse.settled)));
							tv_unsettled.setText("¥"+DoFormatTime.doNumOneformat(""+parseFee(mServiceFeeResponse.unsettled)));
							tv_history.setText("¥"+DoFormatTime.doNumOneformat(""+parseFee(mServiceFeeResponse.history)));
							// The current amount is settled plus unsettled, shown without the
							// currency sign. For example, "12.5" and "" give 12.5 + 0 = 12.5
							// before formatting.
							currentMoney.setText(DoFormatTime.doNumOneformat(""+(parseFee(mServiceFeeResponse.settled)+parseFee(mServiceFeeResponse.unsettled))));
							settled = mServiceFeeResponse.settled;
							unsettled = mServiceFeeResponse.unsettled;
							history = mServiceFeeResponse.history;
		            		// This compares strings, so only empty or exactly "0" counts as no
		            		// data, and "0.00" does not. The labels are already filled before the
		            		// empty-state layout is shown.
		            		if((settled.isEmpty()||settled.equals("")||settled.equals("0"))&&(unsettled.isEmpty()||unsettled.equals("")||unsettled.equals("0"))&&(history.isEmpty()||history.equals("")||history.equals("0")))
		            		{
		            			showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!",null);
		            			
		            		}
						}
						else{
	                        // A non-"0" code shows a generic error layout. Tapping it clears the
	                        // layout and repeats the whole request.
	                        showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), new View.OnClickListener() {
	                            @Override
	                            public void onClick(View v) {
	                            	dismissErrorLayout();
	                            	getInfo();
	                            }
	                        });
	
						}

					}else{
						toastShort("没有数据");
					}

            	}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
                dismissLoadingLayout();
                // A network or HTTP failure dismisses the loader first, then offers the same retry
                // through getInfo.
                showNetOrSystemErrorLayout(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dismissErrorLayout();
						getInfo();
						
					}});
			}
		});
	}
	
}
