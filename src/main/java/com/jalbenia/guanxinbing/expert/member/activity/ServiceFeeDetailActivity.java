/*
 * Shows a doctor's paged list of service-fee records in one of three modes chosen by the "type"
 * extra: "0" settled, "1" unsettled, "2" history. init reads the extras, sets the title and total,
 * installs the matching adapter and pull-to-refresh listeners, then starts the first query. Each
 * query method sends a GET with start, row and doc_id to one endpoint, parses the reply with a
 * mode-specific parser, and fills serviceFeeBeans, which every adapter reads. The shared fields
 * queryType and start tell each reply whether to replace or append and where the next page begins,
 * so a gesture must set them before calling its query. Tapping a row opens a detail screen picked
 * by that record's server_type.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateCommonUtils;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenDetailActivity;
import com.jalbenia.guanxinbing.expert.member.bean.MyServiceFeeResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ServiceFeeBean;
import com.jalbenia.guanxinbing.expert.util.DoFormatTime;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenDetailActivity;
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

import org.apache.http.util.EntityUtils;

/**
 * The mode is fixed for the activity's lifetime by the type extra, and only the adapter for that
 * mode is created, so the other two adapter fields stay null.
 */
public class ServiceFeeDetailActivity extends BaseActivity {
    // 0: first load, 1: pull down to refresh, 2: pull up to load more
    private int queryType = 0;
    /**
     * Bound by ViewUtils.inject in onCreate, so it is null before that; its refreshable ListView
     * carries a header row, which shifts click positions by one.
     */
    @ViewInject(R.id.lv_listView)
    private PullToRefreshListView lv_listView;
    /**
     * Shows the total passed in by the caller, prefixed with ¥; its text colour is set per mode in
     * init.
     */
    @ViewInject(R.id.tv_total_fee)
    private TextView tv_total_fee;
    /**
     * Raw extras: type picks the mode, and only the matching total among settled, unsettled and
     * history is ever read, so the other two stay null.
     */
    private String type, settled, unsettled,history;
    /**
     * One list shared by all three adapters and all three query methods; first load and pull-down
     * clear it before refilling, and pull-up appends to it.
     */
    private ArrayList<ServiceFeeBean> serviceFeeBeans = new ArrayList<>();
    /**
     * Only the adapter matching type is created, and the query method for that mode notifies it
     * after each successful response.
     */
    private ServiceFeeAdapter serviceFeeAdapter;
    private UnsettledServiceFeeAdapter unsettledServiceFeeAdapter;
    private HistoryServiceFeeAdapter historyServiceFeeAdapter;
    /**
     * Offset of the next page to request. It starts at 0, grows by row after each non-empty page
     * and is reset to 0 by pull-down; e.g. the first page moves it 0 -> 10, then a pull-up asks
     * for start=10 and moves it to 20.
     */
    private int start = 0;
    /**
     * Page size sent to the server, and also the step by which start grows after a non-empty page.
     */
    private int row = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_fee_detail_layout);
        // Injection must run after setContentView so the annotated views exist, and before init,
        // which reads lv_listView and tv_total_fee at once.
        ViewUtils.inject(this);
        init();
    }

    /**
     * Sets up the screen for the mode in type. The three branches repeat the same steps with a
     * different title, total colour, adapter and query method; a type other than "0", "1" or "2"
     * leaves the list with no adapter, no listeners and no query.
     */
    public void init() {
        initTitleBackView();
        Intent gIntent = getIntent();
        type = (String) gIntent.getSerializableExtra("type");
        // Settled mode: the total keeps the layout's default text colour and rows use
        // ServiceFeeAdapter.
        if (type.equals("0")) {
            setTitle(R.string.settled_fee);
            settled = (String) gIntent.getSerializableExtra("settled");
            // The total arrives as a string extra and is formatted by DoFormatTime.doNumformat
            // before the ¥ sign is prepended.
            tv_total_fee.setText("¥"
                + DoFormatTime.doNumformat(settled));
            serviceFeeAdapter = new ServiceFeeAdapter();
            lv_listView.setAdapter(serviceFeeAdapter);
            // BOTH enables pull-down for refresh and pull-up for the next page, which reach the
            // OnRefreshListener2 callbacks set below.
            lv_listView.setMode(PullToRefreshBase.Mode.BOTH);
            lv_listView.getRefreshableView().setSelector(R.drawable.no);
            // A cache colour hint of 0 is transparent, so scrolling does not paint a solid colour
            // behind the rows; the selector is also replaced by a drawable resource.
            lv_listView.getRefreshableView().setCacheColorHint(0);
            // The pull header and footer loading views are prepared by inherited helpers before
            // the first query, so the indicators are ready when a gesture starts.
            initPullToRefreshListViewHeader(lv_listView);
            initPullToRefreshListViewFooter(lv_listView);
            // First load runs with queryType 0 and start 0, so the full-screen loading layout is
            // shown; the reply arrives asynchronously, after the listeners below are attached.
            querySettledFeeList();
            // Rows route by server_type: "1" and "2" pass the inherited uid together with
            // order_id, while "3" passes only order_id; any other value opens nothing. The tests
            // are separate ifs, but the values exclude each other, so at most one activity starts
            // per tap.
            lv_listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                       // position is shifted by one because of the pull-to-refresh header
                       if(serviceFeeBeans.get(position-1).server_type.equals("1")){
                           Intent intent = new Intent(ServiceFeeDetailActivity.this, HuizhenDetailActivity.class);
                           // uid goes under the key consult_doc_id for type "1" but under doc_id
                           // for type "2".
                           intent.putExtra("consult_doc_id", uid);
                           intent.putExtra("order_id", serviceFeeBeans.get(position - 1).order_id);
                           startActivity(intent);
                       }
                        if(serviceFeeBeans.get(position-1).server_type.equals("2")){
                            Intent intent = new Intent(ServiceFeeDetailActivity.this, ZhuanZhenDetailActivity.class);
                            intent.putExtra("doc_id", uid);
                            intent.putExtra("order_id",serviceFeeBeans.get(position-1).order_id);
                            startActivity(intent);
                        }
                        if(serviceFeeBeans.get(position-1).server_type.equals("3")){
                            Intent intent = new Intent(ServiceFeeDetailActivity.this,PersonalExpertDetailActivity.class);
                            intent.putExtra("order_id",serviceFeeBeans.get(position-1).order_id);
                            startActivity(intent);
                        }
                    }
                });
            lv_listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                        // Pull-down sets queryType 1 and rewinds start to 0 before querying, so
                        // the reply replaces the list instead of appending to it.
                        queryType = 1;
                        start = 0;
                        querySettledFeeList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                        // Pull-up keeps start, which already points past the last loaded page, and
                        // sets queryType 2 so the reply is appended and an empty page only shows a
                        // toast.
                        queryType = 2;
                        querySettledFeeList();
                    }
                });
        }
        // Unsettled mode: same setup as settled, but the total is drawn in red and rows use
        // UnsettledServiceFeeAdapter.
        if (type.equals("1")) {
            setTitle(R.string.unsettled_fee);
            unsettled = (String) gIntent.getSerializableExtra("unsettled");
            tv_total_fee.setText("¥"
                + DoFormatTime.doNumformat(unsettled));
            tv_total_fee.setTextColor(getResources().getColor(R.color.red));
            unsettledServiceFeeAdapter = new UnsettledServiceFeeAdapter();
            lv_listView.setAdapter(unsettledServiceFeeAdapter);
            lv_listView.setMode(PullToRefreshBase.Mode.BOTH);
            lv_listView.getRefreshableView().setSelector(R.drawable.no);
            lv_listView.getRefreshableView().setCacheColorHint(0);
            initPullToRefreshListViewHeader(lv_listView);
            initPullToRefreshListViewFooter(lv_listView);
            queryUnsettledFeeList();
            // Same routing as the settled list; position - 1 skips the pull-to-refresh header row.
            lv_listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (serviceFeeBeans.get(position - 1).server_type
                            .equals("1")) {
                            Intent intent = new Intent(
                                ServiceFeeDetailActivity.this,
                                HuizhenDetailActivity.class);
                            intent.putExtra("consult_doc_id", uid);
                            intent.putExtra("order_id",
                                serviceFeeBeans.get(position - 1).order_id);
                            startActivity(intent);
                        }
                        if (serviceFeeBeans.get(position - 1).server_type
                            .equals("2")) {
                            Intent intent = new Intent(
                                ServiceFeeDetailActivity.this,
                                ZhuanZhenDetailActivity.class);
                            intent.putExtra("doc_id", uid);
                            intent.putExtra("order_id",
                                serviceFeeBeans.get(position - 1).order_id);
                            startActivity(intent);
                        }
                        if (serviceFeeBeans.get(position - 1).server_type
                            .equals("3")) {
                            Intent intent = new Intent(
                                ServiceFeeDetailActivity.this,
                                PersonalExpertDetailActivity.class);
                            intent.putExtra("order_id",
                                serviceFeeBeans.get(position - 1).order_id);
                            startActivity(intent);
                        }
                    }
                });
            // Same paging contract as the settled branch, driving queryUnsettledFeeList instead.
            lv_listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                        queryType = 1;
                        start = 0;
                        queryUnsettledFeeList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                        queryType = 2;
                        queryUnsettledFeeList();
                    }
                });
        }
        // History mode: the total is drawn in black, rows use HistoryServiceFeeAdapter, and every
        // load goes through queryHistoryFeeList.
        if (type.equals("2")) {
            setTitle(R.string.service_fee);
            history = (String) gIntent.getSerializableExtra("history");
            tv_total_fee.setText("¥"
                + DoFormatTime.doNumformat(history));
            tv_total_fee.setTextColor(getResources().getColor(R.color.black));
            historyServiceFeeAdapter = new HistoryServiceFeeAdapter();
            lv_listView.setAdapter(historyServiceFeeAdapter);
            lv_listView.setMode(PullToRefreshBase.Mode.BOTH);
            lv_listView.getRefreshableView().setSelector(R.drawable.no);
            lv_listView.getRefreshableView().setCacheColorHint(0);
            initPullToRefreshListViewHeader(lv_listView);
            initPullToRefreshListViewFooter(lv_listView);
            queryHistoryFeeList();
            // Same routing as the other two modes, reading the same shared serviceFeeBeans list.
            lv_listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (serviceFeeBeans.get(position - 1).server_type
                            .equals("1")) {
                            Intent intent = new Intent(
                                ServiceFeeDetailActivity.this,
                                HuizhenDetailActivity.class);
                            intent.putExtra("consult_doc_id", uid);
                            intent.putExtra("order_id",
                                serviceFeeBeans.get(position - 1).order_id);
                            startActivity(intent);
                        }
                        if (serviceFeeBeans.get(position - 1).server_type
                            .equals("2")) {
                            Intent intent = new Intent(
                                ServiceFeeDetailActivity.this,
                                ZhuanZhenDetailActivity.class);
                            intent.putExtra("doc_id", uid);
                            intent.putExtra("order_id",
                                serviceFeeBeans.get(position - 1).order_id);
                            startActivity(intent);
                        }
                        if (serviceFeeBeans.get(position - 1).server_type
                            .equals("3")) {
                            Intent intent = new Intent(
                                ServiceFeeDetailActivity.this,
                                PersonalExpertDetailActivity.class);
                            intent.putExtra("order_id",
                                serviceFeeBeans.get(position - 1).order_id);
                            startActivity(intent);
                        }
                    }
                });
            // Same paging contract again: pull-down rewinds start, pull-up continues from it.
            lv_listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                        queryType = 1;
                        start = 0;
                        queryHistoryFeeList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                        queryType = 2;
                        queryHistoryFeeList();
                    }
                });
        }
    }

    /**
     * Fetches one page of settled fees. The effect depends on the shared queryType and start: 0 or
     * 1 replaces serviceFeeBeans, 2 appends, and start advances only when the page has entries.
     * Retry buttons call this again and reuse whatever queryType and start hold at that moment.
     */
    public void querySettledFeeList() {
        RequestParams params = new RequestParams();
        // The parameters are built as form body fields but sent in the query string of a GET; e.g.
        // the first page yields start=0, row=10 and doc_id set to uid.
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("row", row + "");
        params.addBodyParameter("doc_id", uid);
        // The paging fields are joined to the URL returned by CommonUtil with &, so they follow
        // the query part that URL already carries.
        String url =
            CommonUtil.getInstance().addUrlVersionSessionKey(
                ServiceFeeDetailActivity.this,
                "http://app.example:52106/public/index.php/api/doctor/server-fee-overview");
        try {
            // EntityUtils.toString reads the form-encoded body entity as text; if it throws
            // IOException, the request goes out without start, row and doc_id.
            url = url + "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // the query string carries the session key, so only the path is logged
        LogUtils.d("服务费用列表：" + url.split("\\?")[0]);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
            new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Only the first load shows the full-screen loading layout; pull gestures
                    // already show the header or footer indicator.
                    if (queryType == 0) {
                        showLoadingLayout();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Nothing below runs unless checkLoginStatus accepts the raw response body, so
                    // the indicators are closed and the list touched only in that case.
                    if (checkLoginStatus(ServiceFeeDetailActivity.this,
                        responseInfo.result)) {
                        // The pull indicator and loading layout are cleared before parsing, so
                        // they close even when the parse yields null or an error code.
                        lv_listView.onRefreshComplete();
                        dismissLoadingLayout();
                        MyServiceFeeResponse myServiceFeeResponse =
                            jsonUtils.parseSettledResponse(responseInfo.result);
                        // A null parse result changes nothing further: the list and start stay as
                        // they were.
                        if (myServiceFeeResponse != null) {
                            // Code "0" is the success case; any other code goes to the error
                            // branch below.
                            if (myServiceFeeResponse.code
                                .equals("0")) {
                                // Clearing happens before the empty check, so a refresh that
                                // returns no rows empties the list and then shows the empty
                                // layout.
                                if (queryType == 0 || queryType == 1) {
                                    serviceFeeBeans.clear();
                                }
                                if (myServiceFeeResponse.serviceFeeBeans == null
                                    || myServiceFeeResponse.serviceFeeBeans
                                    .isEmpty()) {
                                    // An empty first page or refresh gets the empty layout with no
                                    // retry listener; an empty pull-up page only toasts, leaving
                                    // existing rows and start untouched.
                                    if (queryType == 0 || queryType == 1) {
                                        showErrorLayout(R.drawable.icon_smile,
                                            "还没有相应信息哦!", null);
                                    } else {
                                        toastShort(R.string.loading_no_more);
                                    }
                                } else {
                                    // start advances by row, not by the number of rows received;
                                    // e.g. a 4-row page still moves start from 10 to 20.
                                    start += row;
                                    serviceFeeBeans
                                        .addAll(myServiceFeeResponse.serviceFeeBeans);
                                }
                                // Notified in both the empty and non-empty cases so a cleared list
                                // redraws too.
                                serviceFeeAdapter.notifyDataSetChanged();
                            } else {
                                // A non-zero code shows a retry layout only for first load or
                                // refresh; a failed pull-up only ends the indicator above.
                                if (queryType == 0 || queryType == 1) {
                                    showErrorLayout(R.drawable.icon_error4,
                                        getString(R.string.common_loading_error),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dismissErrorLayout();
                                                // Retry reruns with the current queryType and start,
                                                // so a failed refresh retries from offset 0.
                                                querySettledFeeList();
                                            }
                                        });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.d("查询评价列表：" + msg);
                    lv_listView.onRefreshComplete();
                    dismissLoadingLayout();
                    if (queryType == 0 || queryType == 1) {
                        showNetOrSystemErrorLayout(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissErrorLayout();
                                querySettledFeeList();
                            }
                        });
                    }
                }
            });
    }

    /**
     * Same flow as querySettledFeeList against the same endpoint and parameters, but parsed with
     * parseUnsettledResponse and notifying unsettledServiceFeeAdapter.
     */
    public void queryUnsettledFeeList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("row", row + "");
        params.addBodyParameter("doc_id", uid);
        String url =
            CommonUtil.getInstance().addUrlVersionSessionKey(
                ServiceFeeDetailActivity.this,
                "http://app.example:52106/public/index.php/api/doctor/server-fee-overview");
        try {
            url = url + "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.e("服务费用列表：" + url.split("\\?")[0]);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
            new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (queryType == 0) {
                        showLoadingLayout();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (checkLoginStatus(ServiceFeeDetailActivity.this,
                        responseInfo.result)) {
                        lv_listView.onRefreshComplete();
                        dismissLoadingLayout();
                        // The unsettled parser decides which records this reply yields; clearing,
                        // appending and start handling match the settled query.
                        MyServiceFeeResponse myServiceFeeResponse =
                            jsonUtils.parseUnsettledResponse(responseInfo.result);
                        if (myServiceFeeResponse != null) {
                            if (myServiceFeeResponse.code
                                .equals("0")) {
                                if (queryType == 0 || queryType == 1) {
                                    serviceFeeBeans.clear();
                                }
                                if (myServiceFeeResponse.serviceFeeBeans == null
                                    || myServiceFeeResponse.serviceFeeBeans
                                    .isEmpty()) {
                                    if (queryType == 0 || queryType == 1) {
                                        showErrorLayout(R.drawable.icon_smile,
                                            "还没有相应信息哦!", null);
                                    } else {
                                        toastShort(R.string.loading_no_more);
                                    }
                                } else {
                                    // Same page step: start grows by row whatever the page length.
                                    start += row;
                                    serviceFeeBeans
                                        .addAll(myServiceFeeResponse.serviceFeeBeans);
                                }
                                unsettledServiceFeeAdapter
                                    .notifyDataSetChanged();
                            } else {
                                if (queryType == 0 || queryType == 1) {
                                    showErrorLayout(R.drawable.icon_error4,
                                        getString(R.string.common_loading_error),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dismissErrorLayout();
                                                queryUnsettledFeeList();
                                            }
                                        });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.d("查询评价列表：" + msg);
                    lv_listView.onRefreshComplete();
                    dismissLoadingLayout();
                    if (queryType == 0 || queryType == 1) {
                        showNetOrSystemErrorLayout(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissErrorLayout();
                                queryUnsettledFeeList();
                            }
                        });
                    }
                }
            });
    }
    /**
     * Same flow again, parsed with parseHistoryResponse and notifying historyServiceFeeAdapter;
     * with start at 20, a pull-up requests records from offset 20.
     */
    public void queryHistoryFeeList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("row", row + "");
        params.addBodyParameter("doc_id", uid);
        String url =
            CommonUtil.getInstance().addUrlVersionSessionKey(
                ServiceFeeDetailActivity.this,
                "http://app.example:52106/public/index.php/api/doctor/server-fee-overview");
        try {
            url = url + "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.e("服务费用列表：" + url.split("\\?")[0]);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
            new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (queryType == 0) {
                        showLoadingLayout();
                    }
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (checkLoginStatus(ServiceFeeDetailActivity.this,
                        responseInfo.result)) {
                        lv_listView.onRefreshComplete();
                        dismissLoadingLayout();
                        MyServiceFeeResponse myServiceFeeResponse =
                            jsonUtils.parseHistoryResponse(responseInfo.result);
                        if (myServiceFeeResponse != null) {
                            if (myServiceFeeResponse.code
                                .equals("0")) {
                                if (queryType == 0 || queryType == 1) {
                                    serviceFeeBeans.clear();
                                }
                                if (myServiceFeeResponse.serviceFeeBeans == null
                                    || myServiceFeeResponse.serviceFeeBeans
                                    .isEmpty()) {
                                    if (queryType == 0 || queryType == 1) {
                                        showErrorLayout(R.drawable.icon_smile,
                                            "还没有相应信息哦!", null);
                                    } else {
                                        toastShort(R.string.loading_no_more);
                                    }
                                } else {
                                    // As in the other queries, start moves by a whole page even if
                                    // fewer than row records came back.
                                    start += row;
                                    serviceFeeBeans
                                        .addAll(myServiceFeeResponse.serviceFeeBeans);
                                }
                                historyServiceFeeAdapter
                                    .notifyDataSetChanged();
                            } else {
                                if (queryType == 0 || queryType == 1) {
                                    showErrorLayout(R.drawable.icon_error4,
                                        getString(R.string.common_loading_error),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dismissErrorLayout();
                                                queryHistoryFeeList();
                                            }
                                        });
                                }
                            }
                        }
                    }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.d("查询评价列表：" + msg);
                    lv_listView.onRefreshComplete();
                    dismissLoadingLayout();
                    if (queryType == 0 || queryType == 1) {
                        showNetOrSystemErrorLayout(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissErrorLayout();
                                queryHistoryFeeList();
                            }
                        });
                    }
                }
            });
    }

    /**
     * Settled-mode adapter. Its count follows the shared serviceFeeBeans list; getItem returns
     * null and getItemId 0, so callers index serviceFeeBeans themselves, as the click listeners
     * do.
     */
    class ServiceFeeAdapter extends BaseAdapter {
        /**
         * Holder of the row currently being bound; it is reassigned on every getView call, not
         * kept per row.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return serviceFeeBeans.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceFeeBean serviceFeeBean = serviceFeeBeans.get(position);
            // New rows inflate the item layout and cache their four TextViews in a ViewHolder
            // stored as the view's tag; recycled rows reuse that tag instead of calling
            // findViewById again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView =
                    mInflater
                        .inflate(R.layout.service_fee_item_layout, null);
                viewHolder.tv_server =
                    (TextView) convertView.findViewById(R.id.tv_server);
                viewHolder.tv_name =
                    (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_settled =
                    (TextView) convertView.findViewById(R.id.tv_settled);
                viewHolder.tv_date =
                    (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_name.setText(serviceFeeBean.true_name);
            // Label by server_type: "2" and "3" get their own labels, and every other value,
            // including "1", falls through to the last label.
            if (serviceFeeBean.server_type.equals("2")) {
                viewHolder.tv_server.setText("转诊：");
            } else if (serviceFeeBean.server_type.equals("3")) {
                viewHolder.tv_server.setText("一对一咨询：");
            } else {
                viewHolder.tv_server.setText("会诊：");
            }
            // The fee keeps the layout's default colour here; the unsettled and history adapters
            // set red and black on every bind.
            viewHolder.tv_settled.setText("¥"
                + DoFormatTime.doNumformat(serviceFeeBean.server_fee));
            // confirm_time is a numeric string passed to formatPhpTime as an int; a non-numeric or
            // out-of-range value throws NumberFormatException while the row is bound.
            viewHolder.tv_date.setText(DateCommonUtils.getInstance()
                .formatPhpTime("yyyy-MM-dd HH:mm",
                    Integer.parseInt(serviceFeeBean.confirm_time)));
            return convertView;
        }

        /**
         * Per-row cache of the four text views, kept as the row view's tag.
         */
        class ViewHolder {
            TextView tv_name;
            TextView tv_server;
            TextView tv_settled;
            TextView tv_date;

        }
    }
    /**
     * Unsettled-mode adapter: same binding as ServiceFeeAdapter, except the fee text is drawn in
     * red.
     */
    class UnsettledServiceFeeAdapter extends BaseAdapter {
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return serviceFeeBeans.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceFeeBean serviceFeeBean = serviceFeeBeans.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView =
                    mInflater
                        .inflate(R.layout.service_fee_item_layout, null);
                viewHolder.tv_server =
                    (TextView) convertView.findViewById(R.id.tv_server);
                viewHolder.tv_name =
                    (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_settled =
                    (TextView) convertView.findViewById(R.id.tv_settled);
                viewHolder.tv_date =
                    (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_name.setText(serviceFeeBean.true_name);
            if (serviceFeeBean.server_type.equals("2")) {
                viewHolder.tv_server.setText("转诊：");
            } else if (serviceFeeBean.server_type.equals("3")) {
                viewHolder.tv_server.setText("一对一咨询：");
            } else {
                viewHolder.tv_server.setText("会诊：");
            }
            viewHolder.tv_settled.setText("¥"
                + DoFormatTime.doNumformat(serviceFeeBean.server_fee));
            // Colour is set on each bind, so a recycled row always ends up red.
            viewHolder.tv_settled
                .setTextColor(getResources().getColor(R.color.red));
            // Same date rule as the settled adapter: confirm_time must parse as an int.
            viewHolder.tv_date.setText(DateCommonUtils.getInstance()
                .formatPhpTime("yyyy-MM-dd HH:mm",
                    Integer.parseInt(serviceFeeBean.confirm_time)));
            return convertView;
        }
        class ViewHolder {
            TextView tv_name;
            TextView tv_server;
            TextView tv_settled;
            TextView tv_date;

        }
    }
    /**
     * History-mode adapter: the fee is drawn in black, and the label is set only when server_type
     * is "1", "2" or "3".
     */
    class HistoryServiceFeeAdapter extends BaseAdapter {
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return serviceFeeBeans.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceFeeBean serviceFeeBean = serviceFeeBeans.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView =
                    mInflater
                        .inflate(R.layout.service_fee_item_layout, null);
                viewHolder.tv_server =
                    (TextView) convertView.findViewById(R.id.tv_server);
                viewHolder.tv_name =
                    (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_settled =
                    (TextView) convertView.findViewById(R.id.tv_settled);
                viewHolder.tv_date =
                    (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_name.setText(serviceFeeBean.true_name);
            if (serviceFeeBean.server_type.equals("2")) {
                viewHolder.tv_server.setText("转诊：");
            } else if (serviceFeeBean.server_type.equals("3")) {
                viewHolder.tv_server.setText("一对一咨询：");
            } else if (serviceFeeBean.server_type.equals("1")) {
                viewHolder.tv_server.setText("会诊：");
            }
            viewHolder.tv_settled.setText("¥"
                + DoFormatTime.doNumformat(serviceFeeBean.server_fee));
            // Set on each bind so recycled rows always show black.
            viewHolder.tv_settled
                .setTextColor(getResources().getColor(R.color.black));
            // Same date rule as the other adapters: confirm_time must parse as an int.
            viewHolder.tv_date.setText(DateCommonUtils.getInstance()
                .formatPhpTime("yyyy-MM-dd HH:mm",
                    Integer.parseInt(serviceFeeBean.confirm_time)));
            return convertView;
        }
        /**
         * Per-row cache of the four text views, kept as the row view's tag.
         */
        class ViewHolder {
            TextView tv_name;
            TextView tv_server;
            TextView tv_settled;
            TextView tv_date;

        }
    }

}
