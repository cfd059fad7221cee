/*
 * Adapts a list of hospital beans to list rows showing the name, a labelled grade and, if the
 * four-argument constructor enabled it, the distance. The list is held by reference and read on
 * each call. Each row stores its bean as its tag, the only route back to the bean because getItem
 * returns null.
 */
package com.jalbenia.guanxinbing.expert.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.view.MarqueeTextView;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.member.bean.HospitalBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HospitalAdapter extends BaseAdapter {

    private ArrayList<HospitalBean> hospitalBeans;

    private Context context;
    private LayoutInflater mInflater;

    private boolean isShowDistance;

    /**
     * Leaves isShowDistance false, so getView never changes the distance view's visibility or
     * text.
     */
    public HospitalAdapter(Context context, LayoutInflater mInflater, ArrayList<HospitalBean> hospitalBeans) {
        this.context = context;
        this.hospitalBeans = hospitalBeans;
        this.mInflater = mInflater;
    }

    public HospitalAdapter(Context context, LayoutInflater mInflater, ArrayList<HospitalBean> hospitalBeans, boolean isShowDistance) {
        this.context = context;
        this.hospitalBeans = hospitalBeans;
        this.mInflater = mInflater;
        this.isShowDistance = isShowDistance;
    }


    @Override
    public int getCount() {
        return hospitalBeans.size();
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
    public View getView(int i, View view, ViewGroup viewgroup) {
        HospitalBean hospitalBean = hospitalBeans.get(i);
        // Reuses a recycled row when one is given. Inflating with a null parent means the root
        // layout params from XML are not applied.
        if (view == null) {
            view = mInflater.inflate(R.layout.hospital_list_item_layout, null);
        }
        // Throws ClassCastException if the layout's view is not a MarqueeTextView.
        TextView tv_hospital_name = (MarqueeTextView) view.findViewById(R.id.tv_hospital_name);
        TextView tvHospitalClass = (TextView) view.findViewById(R.id.tvHospitalClass);
        TextView tvHospitalDistance = (TextView) view.findViewById(R.id.tvHospitalDistance);
        tv_hospital_name.setText(hospitalBean.hos_name);
        tvHospitalClass.setText("等级：" + hospitalBean.hos_class_name);
        if (isShowDistance) {
            tvHospitalDistance.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("#0.##");
            // The pattern #0.## keeps at least one integer digit and up to two decimals: "3.456"
            // shows as 距您3.46km and "2" as 距您2km. A null or non-numeric distance throws from
            // parseFloat.
            tvHospitalDistance.setText("距您" + df.format(Float.parseFloat(hospitalBean.distance)) + "km");
        }
        view.setTag(hospitalBean);
        return view;
    }

}
