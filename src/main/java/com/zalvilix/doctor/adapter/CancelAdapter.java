/*
 * Adapter for cancelled appointments. Each row shows the patient's name, phone, illness, booking
 * number, appointment date and half-day, and the record time formatted by
 * TimeStampUtil.TimeStampToData2. The category and treatment sections are hidden when their values
 * are null or empty. The cancellation reason is prefixed with who cancelled it: "患者" (patient) or
 * "医生" (doctor).
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.CancelEntity;
import com.zalvilix.doctor.utils.TimeStampUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消约诊
 */

public class CancelAdapter  extends BaseListAdapter{
    /**
     * The same list object given to the base adapter, typed so getView can read the fields without
     * casts.
     */
    private List<CancelEntity.DataBean> dataBeanList;

    public CancelAdapter(Context context, ArrayList list) {
        super(context, list);
        dataBeanList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_fragment_canel,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTvMcName.setText(dataBeanList.get(position).getName());
        holder.mTvMcPhone.setText(dataBeanList.get(position).getPhone());
        holder.mTvMcIll.setText(dataBeanList.get(position).getIll());
        // The half-day value is appended directly after the date with no separator: a date "D" and
        // a noon value "N" display as "DN".
        holder.mTvMcDueTime.setText(dataBeanList.get(position).getYue_date()+dataBeanList.get(position).getYue_noon());
        holder.mTvMcNo.setText(dataBeanList.get(position).getDnumber());
        holder.mTvMcTime.setText(TimeStampUtil.TimeStampToData2(dataBeanList.get(position).getNowdate()));

        holder.mLlMcCategory.setVisibility(View.VISIBLE);


        // Both branches set the visibility explicitly, so a recycled row whose category was hidden
        // is shown again when this entry has one.
        if((dataBeanList.get(position).getCategory() == null||
                dataBeanList.get(position).getCategory().equals(""))){
            holder.mLlMcCategory.setVisibility(View.GONE);
        }else{
            holder.mTvMcCategory.setText(dataBeanList.get(position).getCategory());
            holder.mLlMcCategory.setVisibility(View.VISIBLE);
        }



        holder.mLlMcTreat.setVisibility(View.VISIBLE);
        // The treatment section follows the same show-or-hide rule as the category section.
        if((dataBeanList.get(position).getTreat() == null ||
                dataBeanList.get(position).getTreat().equals(""))){
            holder.mLlMcTreat.setVisibility(View.GONE);
        }else{
            holder.mTvMcTreat.setText(dataBeanList.get(position).getTreat());
            holder.mLlMcTreat.setVisibility(View.VISIBLE);
        }

        // Only the exact value "patient" gives the patient prefix; any other delete_table value
        // gives the doctor prefix.
        if(dataBeanList.get(position).getDelete_table().equals("patient")){
            holder.mTvMcReason.setText("患者"+dataBeanList.get(position).getDelete_reason());
        }else{
            holder.mTvMcReason.setText("医生"+dataBeanList.get(position).getDelete_reason());
        }

        return convertView;
    }

    /**
     * Holds every view of an item_fragment_canel row looked up once, including row number, cycle
     * and price views that getView does not fill.
     */
    public static class ViewHolder{

        public View rootView;
        public TextView mTvMcNo;
        public TextView mTvMcRowNumber;
        public TextView mTvMcName;
        public TextView mTvMcPhone;
        public TextView mTvMcIll;
        public TextView mTvMcCategory;
        public LinearLayout mLlMcCategory;
        public TextView mTvMcTreat;
        public LinearLayout mLlMcTreat;
        public TextView mTvMcReason;
        public TextView mTvMcCycle;
        public TextView mTvMcPrice;
        public TextView mTvMcDueTime;
        public TextView mTvMcTime;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvMcNo = (TextView) rootView.findViewById(R.id.tv_mc_No);
            this.mTvMcRowNumber = (TextView) rootView.findViewById(R.id.tv_mc_row_number);
            this.mTvMcName = (TextView) rootView.findViewById(R.id.tv_mc_name);
            this.mTvMcPhone = (TextView) rootView.findViewById(R.id.tv_mc_phone);
            this.mTvMcIll = (TextView) rootView.findViewById(R.id.tv_mc_ill);
            this.mTvMcCategory = (TextView) rootView.findViewById(R.id.tv_mc_category);
            this.mLlMcCategory = (LinearLayout) rootView.findViewById(R.id.ll_mc_category);
            this.mTvMcTreat = (TextView) rootView.findViewById(R.id.tv_mc_treat);
            this.mLlMcTreat = (LinearLayout) rootView.findViewById(R.id.ll_mc_treat);
            this.mTvMcReason = (TextView) rootView.findViewById(R.id.tv_mc_reason);
            this.mTvMcCycle = (TextView) rootView.findViewById(R.id.tv_mc_cycle);
            this.mTvMcPrice = (TextView) rootView.findViewById(R.id.tv_mc_price);
            this.mTvMcDueTime = (TextView) rootView.findViewById(R.id.tv_mc_due_time);
            this.mTvMcTime = (TextView) rootView.findViewById(R.id.tv_mc_time);
        }
    }
}
