/*
 * Lets the user pick a hospital from a paged server list and returns the chosen HospitalBean to
 * the caller as the activity result. If AppData holds a location, locationConvert first converts
 * it through the Baidu coordinate service and then starts the query with the converted point;
 * otherwise the list is queried directly. A province/city panel narrows the list by area_id. The
 * query methods share queryType, start and row: they decide whether a response replaces the list
 * or extends it, and which error view appears. Province data comes from the "area_all" cache
 * entry, or from the server when the cache is empty.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.util.EncryptUtils;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.AppData;
import com.jalbenia.guanxinbing.expert.bean.AreaBean;
import com.jalbenia.guanxinbing.expert.bean.HospitalAdapter;
import com.jalbenia.guanxinbing.expert.member.bean.HospitalBean;
import com.jalbenia.guanxinbing.expert.member.bean.HospitalResponse;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择医院
 */
public class SelectHospitalActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.remotesHos_llArea)
    private LinearLayout llArea;
    @ViewInject(R.id.lv_hos_Province)
    private ListView lvHosProvince;
    @ViewInject(R.id.lv_hos_City)
    private ListView lvHosCity;
    @ViewInject(R.id.remoteHos_llSelectArea)
    private LinearLayout llSelectArea;
    @ViewInject(R.id.tvHospitialArea)
    private TextView tvHospitialArea;
    /**
     * Pull-to-refresh list of hospitals; its adapter reads hospitalBeans, which the query
     * callbacks fill.
     */
    @ViewInject(R.id.remoteHos_listView)
    private PullToRefreshListView listView;

    /* 省份数据 */
    private ArrayList<AreaBean> provinceAreaBeans = new ArrayList<AreaBean>();
    /* 城市数据 */
    private ArrayList<AreaBean> cityAreaBeans = new ArrayList<AreaBean>();
    /* 省份名称 */
    private ArrayList<String> provinceAreaNames = new ArrayList<String>();
    /* 城市名称 */
    private ArrayList<String> cityAreaNames = new ArrayList<String>();

    /* 医院列表 */
    private ArrayList<HospitalBean> hospitalBeans = new ArrayList<HospitalBean>();
    /**
     * Assigned in setHospitalList after the first request is sent; the response callbacks call
     * notifyDataSetChanged on it.
     */
    private HospitalAdapter adapter;
    /* 访问数据方式 0第一次 1下拉刷新 2上拉刷新 */
    private int queryType = 0;
    private ProvinceAdapter provinceAdapter;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Index of the province the user last clicked; -1 until a click happens, so ProvinceAdapter
     * highlights no row by that rule.
     */
    private int selected = -1;
    /**
     * Stays true until the first province click, so the first province row is drawn highlighted to
     * match the city list that the panel fills from province 0.
     */
    private boolean showSelected = true;

    /**
     * Paging offset sent to the server; reset to 0 on a new or pull-down query and advanced by row
     * after each non-empty page.
     */
    private int start = 0;
    /**
     * Page size sent with each query; also the step by which start grows.
     */
    private int row = 10;


    /* 经纬度 */
    private String longitude;
    /**
     * Converted coordinates, set only by a successful locationConvert; while either is null, no
     * "pt" parameter is sent.
     */
    private String latitude;
    /* 查询条件 */
    private String hos_class;
    private String area_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_hospital_layout);
        setTitle("医院");
        ViewUtils.inject(this);
        initView();
    }

    /**
     * The title bar, area panel and hospital list must be set up before the area button gets its
     * listener, because selectAreaArea-style toggling relies on both adapters already existing.
     */
    private void initView() {
        initTitleBackView();
        init();
        setHospitalList();
        llSelectArea.setOnClickListener(this);
    }

    /**
     * Wires the province and city lists: a province click fills the city list, and a city click
     * hides the panel and reloads hospitals for that city.
     */
    private void init() {

        provinceAdapter = new ProvinceAdapter();
        lvHosProvince.setAdapter(provinceAdapter);
        lvHosProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After the first click, row 0 is no longer forced to the highlight colour; the
                // loop below recolours only the rows currently on screen, and
                // ProvinceAdapter.getView repeats the same colouring for rows that scroll in
                // later.
                showSelected = false;
                //设置点击颜色
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setBackgroundResource(R.color.gray);
                }
                view.setBackgroundResource(R.color.list_item_bg_normal);
                selected = position;

                AreaBean provinceAreaBean = provinceAreaBeans.get(position);
                // The city lists are emptied and refilled in place, because cityAdapter was built
                // over cityAreaNames and only redraws that same list.
                cityAreaBeans.clear();
                cityAreaNames.clear();
                for (AreaBean areaBean : provinceAreaBean.cityAreaBeans) {
                    cityAreaNames.add(areaBean.area_name);
                    cityAreaBeans.add(areaBean);
                }
                cityAdapter.notifyDataSetChanged();

            }
        });

        // Shows each city name with the hos_city_item layout; positions in this list match indices
        // in cityAreaBeans.
        cityAdapter = new ArrayAdapter<String>(this, R.layout.hos_city_item, cityAreaNames);
        lvHosCity.setAdapter(cityAdapter);
        lvHosCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a city closes the panel; queryHospitalList makes the hospital list
                // visible again.
                llArea.setVisibility(View.GONE);

                //查询数据
                area_id = cityAreaBeans.get(position).area_id;
                // A city choice counts as a first load: start goes back to 0, the response
                // replaces the list and the full-screen loading view is shown.
                queryType = 0;
                start = 0;

                queryHospitalList(hos_class, area_id);
            }
        });
    }

    /**
     * Sends the first request, sets the list adapter and registers the click and refresh handlers;
     * send returns before its response arrives, so the adapter is assigned before the callbacks
     * use it.
     */
    private void setHospitalList() {
        // With a stored location, the hospital query waits for the coordinate conversion; the
        // adapter gets an extra true argument only in this branch.
        if (AppData.latitude != null && AppData.longitude != null) {
            locationConvert(AppData.longitude, AppData.latitude);
            adapter = new HospitalAdapter(this, mInflater, hospitalBeans, true);
        } else {
            queryHospitalList(hos_class, area_id);
            adapter = new HospitalAdapter(this, mInflater, hospitalBeans);
        }


        listView.setAdapter(adapter);
        listView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Subtracts one because the refreshable list reports a leading row before the
                // data, so list position 1 maps to hospitalBeans index 0.
                intent.putExtra("hospital", (Serializable) hospitalBeans.get(position - 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // BOTH enables pull-down, which reloads from the first page, and pull-up, which loads the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // A transparent cache colour hint keeps rows from flashing a solid colour while scrolling.
        listView.getRefreshableView().setCacheColorHint(0);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryType = 1;
                start = 0;
                queryHospitalList(hos_class, area_id);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current start, so after two pages (start 20) it asks for rows
                // 20 to 29.
                queryType = 2;
                queryHospitalList(hos_class, area_id);
            }
        });


        initPullToRefreshListViewHeader(listView);
        initPullToRefreshListViewFooter(listView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remoteHos_llSelectArea:
                selectHosArea();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the area panel: it hides the panel if it is visible, or opens it and loads
     * provinces; the hospital list is hidden while the panel is shown.
     */
    private void selectHosArea() {
        // Resets the area button to its normal look first; the open branch then sets it to the
        // selected look.
        initTopBar();
        if (llArea.isShown()) {
            llArea.setVisibility(View.GONE);

            listView.setVisibility(View.VISIBLE);
        } else {
            llSelectArea.setBackgroundResource(R.drawable.bg_top_bar_selected);
            tvHospitialArea.setTextColor(getResources().getColor(R.color.top_bar_text_selected));
            llArea.setVisibility(View.VISIBLE);
            // The old province list is cleared before the field is replaced by the cached list or
            // by a new list.
            provinceAreaBeans.clear();
            provinceAreaNames.clear();

            //从本地获取省市列表
            provinceAreaBeans = (ArrayList) cacheManager.getObject("area_all");
            // On a cache hit, the panel shows every cached province and the cities of the first
            // province, with no network request.
            if (provinceAreaBeans != null && !provinceAreaBeans.isEmpty()) {
                for (AreaBean areaBean : provinceAreaBeans) {
                    provinceAreaNames.add(areaBean.area_name);
                }
                cityAreaNames.clear();
                cityAreaBeans.clear();
                AreaBean provinceAreaBean = provinceAreaBeans.get(0);
                for (AreaBean areaBean : provinceAreaBean.cityAreaBeans) {
                    cityAreaNames.add(areaBean.area_name);
                    cityAreaBeans.add(areaBean);
                }
                cityAdapter.notifyDataSetChanged();

            } else {
                // 省市
                provinceAreaBeans = new ArrayList<AreaBean>();
                // queryAreaList fills this new list in its callback and then writes the result to
                // the cache.
                queryAreaList();
            }
            provinceAdapter.notifyDataSetChanged();

            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the area button to its unselected background and text colour.
     */
    private void initTopBar() {
        llSelectArea.setBackgroundResource(R.drawable.bg_top_bar_normal);
        tvHospitialArea.setTextColor(getResources().getColor(R.color.top_bar_text_normal));
    }

    /**
     * 查询省份
     */
    private void queryAreaList() {
        String url = "http://app.hospital-service.example:52106/public/index.php/api/common/area-all-list";

        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        LogUtils.d("queryAreaList：" + url);

        // The response is parsed into province beans, each holding its own cityAreaBeans.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                ArrayList<AreaBean> areaBeanList = jsonUtils.parseAreaResponse(responseInfo.result);

                // An empty or unparsable response leaves the panel empty and writes nothing to the
                // cache, so the next open tries the network again.
                if (areaBeanList != null && !areaBeanList.isEmpty()) {
                    for (AreaBean areaBean : areaBeanList) {
                        provinceAreaNames.add(areaBean.area_name);
                        provinceAreaBeans.add(areaBean);
                    }
                    cityAreaNames.clear();
                    cityAreaBeans.clear();
                    AreaBean provinceAreaBean = provinceAreaBeans.get(0);
                    for (AreaBean areaBean : provinceAreaBean.cityAreaBeans) {
                        cityAreaNames.add(areaBean.area_name);
                        cityAreaBeans.add(areaBean);
                    }

                    cityAdapter.notifyDataSetChanged();
                    provinceAdapter.notifyDataSetChanged();
                    // The cached list is read back by selectHosArea, so later openings of the
                    // panel skip the request.
                    cacheManager.putObject("area_all", areaBeanList);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed area request is only logged; the panel stays empty.
                LogUtils.d("queryAreaList ：" + msg);
            }
        });
    }

    /**
     * 查询医院列表
     */
    private void queryHospitalList(final String hos_class, final String area_id) {
        // Shows the hospital list again in case the area panel had hidden it.
        listView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        // For example, a first query sends start=0 and row=10; "area_id" and "hos_class" are sent
        // only when they are non-null.
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("row", row + "");
        // The point is sent as "latitude,longitude".
        if (latitude != null && longitude != null) {
            params.addBodyParameter("pt", latitude + "," + longitude);
        }
        if (area_id != null) {
            params.addBodyParameter("area_id", area_id);
        }
        if (hos_class != null) {
            params.addBodyParameter("hos_class", hos_class);
        }
        String url = "http://app.hospital-service.example:52106/public/index.php/api/hospital/list";

        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        try {
            // The parameters are form-encoded into text and added to the URL after "&", so the GET
            // request carries them in its query string; if encoding fails, the request goes out
            // without them.
            url = url + "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtils.d("查询远程医院:" + url);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // Only a first load shows the full-screen loading view; pull refreshes rely on the
                // list's own indicator.
                if (queryType == 0) {
                    showLoadingLayout();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Ends the pull indicator and loading view before the response is parsed, so they
                // close whatever the outcome.
                listView.onRefreshComplete();
                dismissLoadingLayout();

                HospitalResponse hospitalResponse = jsonUtils.parseHospitalResponse(
                        responseInfo.result);

                // Code "0" marks a usable response; any other code shows a load-error view for
                // first and pull-down queries and is ignored for load-more.
                if (hospitalResponse.code.equals("0")) {
                    if (hospitalResponse.hospitalBeans != null && !hospitalResponse.hospitalBeans.isEmpty()) {
                        // A first or pull-down query replaces the list, while a pull-up query
                        // appends to it.
                        if (queryType == 0 || queryType == 1) {
                            hospitalBeans.clear();
                        }
                        // start advances only when a page has rows, so an empty load-more page
                        // does not move the offset.
                        start += row;
                        hospitalBeans.addAll(hospitalResponse.hospitalBeans);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first or pull-down result clears the list and shows a "no
                        // hospitals" view whose retry repeats the same query.
                        if (queryType == 0 || queryType == 1) {
                            hospitalBeans.clear();
                            adapter.notifyDataSetChanged();
                            showErrorLayout(R.drawable.icon_error3, "没有查询到医院", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissErrorLayout();
                                    queryHospitalList(hos_class, area_id);
                                }
                            });

                        } else {// 加载更多
                            // An empty load-more page only shows a short notice and keeps the
                            // current rows.
                            toastShort(R.string.loading_no_more);
                        }
                    }
                } else {
                    if (queryType == 0 || queryType == 1) {
                        String error = getString(R.string.common_loading_error);
                        showErrorLayout(R.drawable.icon_error4, error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissErrorLayout();
                                queryHospitalList(hos_class, area_id);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listView.onRefreshComplete();
                dismissLoadingLayout();
                // Network or system errors get a retry view only for first and pull-down queries;
                // a failed load-more just stops the indicator.
                if (queryType == 0 || queryType == 1) {
                    showNetOrSystemErrorLayout(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissErrorLayout();
                            queryHospitalList(hos_class, area_id);
                        }
                    });
                }
            }
        });

    }

    /**
     * 经纬度标准转换
     */
    private void locationConvert(String lng, String lat) {
        // from=0&to=4&x=116.380967&y=39.913285
        String url = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=" + lng + "&y=" + lat;

        LogUtils.d("经纬度纠偏：" + url);
        // The loading view appears when conversion starts, and the hospital query sent afterwards
        // reuses it.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The converted x and y come back base64-encoded and are decoded into longitude
                // and latitude; a null body leaves the loading view up and sends no hospital
                // query.
                if (responseInfo.result != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                        String x = jsonUtils.getJsonStringByKey(jsonObject, "x");
                        String y = jsonUtils.getJsonStringByKey(jsonObject, "y");
                        longitude = EncryptUtils.base64Decode(x, "UTF-8");
                        latitude = EncryptUtils.base64Decode(y, "UTF-8");
                        LogUtils.d("经度：" + longitude);
                        LogUtils.d("纬度：" + latitude);
                        // This query passes empty strings, not the area_id and hos_class fields,
                        // as its filters.
                        queryHospitalList("", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply falls back to a query without a point, because the
                        // coordinates are assigned only after both values are read.
                        queryHospitalList(hos_class, area_id);
                    }


                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingLayout();
                // On failure the coordinates stay null, so the hospital list loads without
                // distance data.
                queryHospitalList(hos_class, area_id);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingLayout();
            }
        });
    }

    /**
     * Shows province names and colours the rows: the clicked row uses the normal item colour and
     * the rest use gray.
     */
    private class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return provinceAreaNames.size();
        }

        @Override
        public Object getItem(int position) {
            return provinceAreaNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SelectHospitalActivity.this).inflate(R.layout.area_item, null);
                holder.areaProvince = (TextView) convertView.findViewById(R.id.area);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row colour is set on every call, because recycled views keep the colour of whatever
            // row they showed before.
            if (selected == position) {
                convertView.setBackgroundResource(R.color.list_item_bg_normal);
            } else {
                convertView.setBackgroundResource(R.color.gray);
            }
            // Before any click, row 0 is highlighted even though selected is -1.
            if (position == 0 && showSelected) {
                convertView.setBackgroundResource(R.color.list_item_bg_normal);
            }

            holder.areaProvince.setText(provinceAreaNames.get(position));

            return convertView;
        }

    }

    /**
     * Caches the province TextView in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView areaProvince;
    }
}
