/*
 * Binds each pay entry to a row inflated from item_fragment_pay, with the same patient,
 * appointment, number, price and optional category and treat fields as the obligations list.
 * Recycled rows keep their looked-up child views in a ViewHolder stored as the tag, and new rows
 * are inflated only when none is offered. The row has two buttons, next and confirm, and both
 * report to the one inherited listener with the same position. The listener can therefore tell the
 * two apart only by the view it receives.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.PayTotalEntity;
import com.zalvilix.doctor.utils.TimeStampUtil;

import java.util.ArrayList;
import java.util.List;

public class PayTotalAdapter extends BaseListAdapter {

    /**
     * Typed view of the base class's list object. The assignment is unchecked, so each element
     * must be a PayTotalEntity.DataBean or the bind fails with ClassCastException.
     */
    private List<PayTotalEntity.DataBean> dataBeanList;

    public PayTotalAdapter(Context mContext, ArrayList mList) {
        super(mContext, mList);
        dataBeanList = mList;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The layout is inflated only when there is no row to reuse, and the holder is kept as the
        // tag for later binds.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_fragment_pay, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTvMpName.setText(dataBeanList.get(position).getName());
        holder.mTvMpPhone.setText(dataBeanList.get(position).getPhone());
        holder.mTvMpIll.setText(dataBeanList.get(position).getIll());
        // The appointment date and time are shown together, separated by one space.
        holder.mTvMpDueTime.setText(dataBeanList.get(position).getYue_date() + " " + dataBeanList.get(position).getYue_time());
        holder.mTvMpNo.setText(dataBeanList.get(position).getDnumber());
        holder.mTvMpRowNumber.setText("排号: " + dataBeanList.get(position).getDsort());
        // The empty-string prefix converts the price to a String before it reaches setText.
        holder.mTvMpPrice.setText("" + dataBeanList.get(position).getPrice());
        holder.mTvMpTime.setText(TimeStampUtil.TimeStampToData2(dataBeanList.get(position).getNowdate()));
        holder.mLlMpCategory.setVisibility(View.VISIBLE);
        // A null or empty category hides its section. Every branch sets visibility so a reused row
        // does not keep the state of its previous entry.
        if (dataBeanList.get(position).getCategory() != null && !dataBeanList.get(position).getCategory().equals("")) {
            holder.mTvMpCategory.setText(dataBeanList.get(position).getCategory());
            holder.mLlMpCategory.setVisibility(View.VISIBLE);
        } else {
            holder.mLlMpCategory.setVisibility(View.GONE);
        }
        holder.mLlMpTreat.setVisibility(View.VISIBLE);
        // Treat uses the same rule: the section shows only when the value is non-null and
        // non-empty.
        if (dataBeanList.get(position).getTreat() != null && !dataBeanList.get(position).getTreat().equals("")) {
            holder.mTvMpTreat.setText(dataBeanList.get(position).getTreat());
            holder.mLlMpTreat.setVisibility(View.VISIBLE);
        } else {
            holder.mLlMpTreat.setVisibility(View.GONE);
        }

        // Next and confirm send the same arguments, so the listener must branch on the clicked
        // view, for example its id. Both listeners are replaced on each bind, so a recycled row
        // reports its current position.
        holder.mBtnMpNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });

        holder.mBtnMpConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });

        return convertView;
    }


    /**
     * Child views of one pay row, looked up once when the row is inflated.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView mTvMpNo;
        public TextView mTvMpRowNumber;
        public TextView mTvMpName;
        public TextView mTvMpPhone;
        public TextView mTvMpIll;
        public TextView mTvMpCategory;
        public LinearLayout mLlMpCategory;
        public TextView mTvMpTreat;
        public LinearLayout mLlMpTreat;
        public TextView mTvMpCycle;
        public TextView mTvMpPrice;
        public TextView mTvMpDueTime;
        public TextView mTvMpTime;
        public LinearLayout mBtnMpNext;
        public LinearLayout mBtnMpConfirm;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvMpNo = (TextView) rootView.findViewById(R.id.tv_mp_No);
            this.mTvMpRowNumber = (TextView) rootView.findViewById(R.id.tv_mp_row_number);
            this.mTvMpName = (TextView) rootView.findViewById(R.id.tv_mp_name);
            this.mTvMpPhone = (TextView) rootView.findViewById(R.id.tv_mp_phone);
            this.mTvMpIll = (TextView) rootView.findViewById(R.id.tv_mp_ill);
            this.mTvMpCategory = (TextView) rootView.findViewById(R.id.tv_mp_category);
            this.mLlMpCategory = (LinearLayout) rootView.findViewById(R.id.ll_mp_category);
            this.mTvMpTreat = (TextView) rootView.findViewById(R.id.tv_mp_treat);
            this.mLlMpTreat = (LinearLayout) rootView.findViewById(R.id.ll_mp_treat);
            this.mTvMpCycle = (TextView) rootView.findViewById(R.id.tv_mp_cycle);
            this.mTvMpPrice = (TextView) rootView.findViewById(R.id.tv_mp_price);
            this.mTvMpDueTime = (TextView) rootView.findViewById(R.id.tv_mp_due_time);
            this.mTvMpTime = (TextView) rootView.findViewById(R.id.tv_mp_time);
            this.mBtnMpNext = (LinearLayout) rootView.findViewById(R.id.btn_mp_next);
            this.mBtnMpConfirm = (LinearLayout) rootView.findViewById(R.id.btn_mp_confirm);
        }
    }


}
