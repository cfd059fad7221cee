/*
 * Lists the signed-in doctor's pending new-patient orders and lets the doctor accept or refuse
 * each one, sending the decision to the server. onCreate builds the list, a reusable refuse dialog
 * and the adapter's accept/refuse callbacks, then loads the first page; pull-to-refresh reloads
 * from offset zero. getNewPatient fills the shared orderList page by page and keeps it sorted by
 * pay time for the adapter. examine posts a decision and, once the server answers with a valid
 * login status, drops that order from orderList and hands the remaining count back as the "size"
 * result extra.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.bean.NewOrder;
import com.jalbenia.guanxinbing.expert.hudong.utils.NewPatientsAdapter;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewPatientActivity extends BaseActivity {
    //请求订单的数量
    private String row = "10";
    private PullToRefreshListView patientList;
    /**
     * Same list instance the adapter renders, so every clear, add, remove or sort here must be
     * followed by adapter.notifyDataSetChanged(). Its size is also the start offset for
     * non-refresh page requests.
     */
    private List<NewOrder> orderList;
    private NewPatientsAdapter adapter;
    private ReceiveTimeComparator receiveTimeComparator;//下单按时间排序
    /**
     * Set by both callbacks before examine can run, because examine reads it to decide which order
     * to remove after a success.
     */
    private NewOrder orderNow;//当前点击订单
    /**
     * One dialog is built once and reused for every refusal; its buttons are rebound each time it
     * opens.
     */
    private CommonDialog dialog;//拒绝新患者对话框
    private Button button_cancle;
    private Button button_ensure;
    private EditText edit_input;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_patient);
        setTitle(R.string.new_patient);
        initTitleBackView();
        showLoadingLayout();

        dialog = new CommonDialog(this);
        dialog.setContentLayout(R.layout.dialog_refuse_new_patient);
        dialog.setTitleDismiss();

        // The buttons and the input live inside the dialog's content layout, so setContentLayout
        // must run before these lookups.
        button_cancle = (Button) dialog.findViewById(R.id.btn_cancel);
        button_ensure = (Button) dialog.findViewById(R.id.button_ensure);
        edit_input = (EditText) dialog.findViewById(R.id.edit_resean);

        patientList = (PullToRefreshListView) findViewById(R.id.list_patients);
        orderList = new ArrayList<>();
        adapter = new NewPatientsAdapter(getApplicationContext(), R.layout.list_new_patient_item, orderList);
        patientList.setAdapter(adapter);
        receiveTimeComparator = new ReceiveTimeComparator();

        /**
         * 点击接受订单，调用审核接口
         */
        adapter.setOnChooseAcceptListener(new NewPatientsAdapter.OnChooseAcceptListener() {
            @Override
            public void accept(NewOrder order) {

                // Confirming calls examine with flag 1 and an empty reason, so no refuse_reason
                // parameter is sent for an accept.
                orderNow = order;
                dialogShowRemind("提示", "你确定接受该私人专家服务？确定接受后不可取消",
                        "取消", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                examine(order.orderId, 1, "");
                            }
                        });
            }
        });


        /**
         * 点击拒绝，弹出窗口，填写理由后，调用审核接口
         */
        adapter.setOnChooseRefuseListener(new NewPatientsAdapter.OnChooseRefuseListener() {
            @Override
            public void refuse(NewOrder order) {
                orderNow = order;
                // Listeners are rebound on every refusal so that the ensure button captures this
                // order rather than one clicked earlier.
                dialog.show();

                button_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Clearing the text on cancel lets the next refusal start with an empty
                        // reason.
                        edit_input.setText("");
                    }
                });

                button_ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank or whitespace-only reason keeps the dialog open with a toast.
                        // Otherwise the untrimmed text is sent with flag 0.
                        if (edit_input.getText().toString().trim().equals("")) {
                            toastShort("请填写拒绝理由!");
                        } else {
                            String refuse = edit_input.getText().toString();
                            examine(order.orderId, 0, refuse);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        // First load with ref false; orderList is still empty, so the start offset is 0.
        getNewPatient(false);
        patientList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh asks for offset 0 and replaces the list contents only when the
                // response succeeds.
                getNewPatient(true);
            }
        });
    }

    /**
     * 接受或拒绝订单
     */
    private void examine(final int orderId, final int flag, final String refuse) {
        String url = "http://app.example:52106/public/index.php/api/private/private-examine";
        url = MessageFormat.format(url, orderId, flag);
        // 20-second timeout, and a cache expiry of 0 so each response comes from the server.
        HttpUtils http = new HttpUtils(20 * 1000);
        http.configDefaultHttpCacheExpiry(0);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("order_id", "" + orderId);
        params.addBodyParameter("examine_flag", "" + flag);//1为接受，0为拒绝
        params.addBodyParameter("doc_id", uid);
        // Snapshot of the clicked order, so the callback removes the order this request was for
        // even if another order is clicked before the response arrives.
        final NewOrder current = orderNow;
        params.addBodyParameter("user_id", "" + current.userId);

        /**如果是拒绝上传拒绝理由*/
        if (!refuse.equals("")) {
            params.addBodyParameter("refuse_reason", refuse);
        }
        // The shared common parameters are appended after the request-specific ones.
        CommonUtil.getInstance().addCommonBodyParameter(getApplicationContext(), params);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The toast, removal and result happen only when checkLoginStatus accepts the
                // response body.
                if (checkLoginStatus(NewPatientActivity.this, responseInfo.result)) {
                    if (flag == 1) {
                        toastShort("添加患者成功");
                    } else if (flag == 0) {
                        toastShort("拒绝患者成功");
                    }
                    // List.remove(Object) drops the first element equal to the snapshot; if it is
                    // no longer in the list, the list is unchanged.
                    orderList.remove(current);
                    Intent intent = new Intent();
                    // The remaining count goes back to the caller. For example, with 3 orders and
                    // one accepted, "size" is 2. Each later success overwrites the result with the
                    // newer count.
                    intent.putExtra("size", orderList.size());
                    setResult(RESULT_OK, intent);

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only a toast is shown; the order stays in the list so it can be tried
                // again.
                if (flag == 1) {
                    toastShort("添加患者失败");
                } else if (flag == 0) {
                    toastShort("拒绝患者失败");
                }
            }
        });
    }

    /**
     * 请求新的订单
     */
    private void getNewPatient(final boolean ref) {
        // Placeholders {0}, {1} and {2} take doc_id, the start offset and the page size row.
        String url = "http://app.example:52106/public/index.php/api/private/new-patient-list?doc_id={0}&start={1}&row={2}";
        String start;
        // A refresh starts at 0. Paging starts at the current count, so with 10 orders loaded it
        // asks for start=10 and row=10, which is the next ten.
        if (ref) {
            start = "" + 0;
        } else {
            start = "" + orderList.size();
        }
        try {
            // Each value is URL-encoded, and a null uid or row becomes an empty string. UTF-8 is a
            // charset Java must support, so the catch is not reached in practice.
            url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), start == "" ? "0" : URLEncoder.encode(start, "UTF-8"), row == null ? "" : URLEncoder.encode(row, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The version and session key are appended after formatting, so the placeholders are
        // already filled.
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);

        HttpUtils http = new HttpUtils(20 * 1000);
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (checkLoginStatus(NewPatientActivity.this, responseInfo.result)) {
                    dismissLoadingLayout();
                    patientList.onRefreshComplete();
                    // Clearing waits until a successful refresh response, so a failed refresh
                    // keeps the old items on screen.
                    if (ref)
                        orderList.clear();
                    List<NewOrder> tempList = AnalysisJsonUtil.getInstance().getNewPatientOrder(responseInfo.result);
                    // An empty or unparsable page shows the no-result layout, even when earlier
                    // pages are already in orderList.
                    if (tempList == null || tempList.size() == 0) {
                        showErrorLayout(R.drawable.icon_smile, getString(R.string.no_result), null);
                    } else {
                        orderList.addAll(tempList);
                    }
                    //按时间从近到远排序
                    Collections.sort(orderList, receiveTimeComparator);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves orderList untouched and stops the pull-to-refresh
                // indicator.
                dismissLoadingLayout();
                LogUtils.d(msg.toString());
                LogUtils.d(msg);
                toastShort("无网络连接");
                patientList.onRefreshComplete();
            }
        });
    }


    /**
     * 接受时间按从近到远排序
     */
    class ReceiveTimeComparator implements Comparator<NewOrder> {

        /**
         * The order with the larger payTime sorts first; for example, payTime 200 comes before
         * 100.
         */
        @Override
        public int compare(NewOrder lhs, NewOrder rhs) {
            return lhs.payTime > rhs.payTime ? -1 : 1;
        }
    }

}
