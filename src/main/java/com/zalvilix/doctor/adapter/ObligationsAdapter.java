/*
 * Binds each obligations entry to a row inflated from item_fragment_obligations, showing the
 * patient's details, the appointment time, the number, the price and the optional category and
 * treat sections. getView reuses a recycled row when the list offers one; otherwise it inflates a
 * new row and stores a ViewHolder of its child views as the row's tag. Entries are read through a
 * typed reference to the same list the base class holds. A click on the confirm button is passed,
 * with the row's position, to the listener inherited from BaseListAdapter.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.ObligationsEntity;
import com.zalvilix.doctor.utils.TimeStampUtil;

import java.util.ArrayList;
import java.util.List;

public class ObligationsAdapter extends BaseListAdapter {


    /**
     * Same object as the base class's mList, so changes to that list are seen through both
     * references. The raw list is assigned unchecked, so every element must be an
     * ObligationsEntity.DataBean, or get() throws ClassCastException when a row is bound.
     */
    private List<ObligationsEntity.DataBean> dataBeanList;

    public ObligationsAdapter(Context mContext, ArrayList mList) {
        super(mContext, mList);
        dataBeanList = mList;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and
        // findViewById runs once. A recycled row gets its existing holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_fragment_obligations, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTvMoName.setText(dataBeanList.get(position).getName());
        holder.mTvMoPhone.setText(dataBeanList.get(position).getPhone());
        holder.mTvMoIll.setText(dataBeanList.get(position).getIll());
        // The appointment date and time are joined by one space.
        holder.mTvMoDueTime.setText(dataBeanList.get(position).getYue_date() + " " + dataBeanList.get(position).getYue_time());
        holder.mTvMoNo.setText(dataBeanList.get(position).getDnumber());
        holder.mTvMoRowNumber.setText("排号: " + dataBeanList.get(position).getDsort());
        // Concatenating with "" turns the price into a String, so setText receives text whatever
        // type getPrice returns.
        holder.mTvMoPrice.setText("" + dataBeanList.get(position).getPrice());
        holder.mTvMoTime.setText(TimeStampUtil.TimeStampToData2(dataBeanList.get(position).getNowdate()));
        holder.mLlMoCategory.setVisibility(View.VISIBLE);
        // A null or empty category hides the whole category section. Both branches set visibility
        // because a recycled row may still be hidden from the entry it showed before.
        if (dataBeanList.get(position).getCategory() != null && !dataBeanList.get(position).getCategory().equals("")) {
            holder.mTvMoCategory.setText(dataBeanList.get(position).getCategory());
            holder.mLlMoCategory.setVisibility(View.VISIBLE);
        } else {
            holder.mLlMoCategory.setVisibility(View.GONE);
        }
        holder.mLlMoTreat.setVisibility(View.VISIBLE);
        // Treat follows the same null-or-empty rule as category.
        if (dataBeanList.get(position).getTreat() != null && !dataBeanList.get(position).getTreat().equals("")) {
            holder.mTvMoTreat.setText(dataBeanList.get(position).getTreat());
            holder.mLlMoTreat.setVisibility(View.VISIBLE);
        } else {
            holder.mLlMoTreat.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind and replaces the one left by the row's previous
        // entry, so a recycled button reports the current position. The position parameter is
        // final so the anonymous class can capture it.
        holder.mBtnMoConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });

        return convertView;
    }


    /**
     * Holds the row's child views so that findViewById runs only when a row is inflated, not each
     * time the row is bound.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView mTvMoNo;
        public TextView mTvMoRowNumber;
        public TextView mTvMoName;
        public TextView mTvMoPhone;
        public TextView mTvMoIll;
        public TextView mTvMoCategory;
        public LinearLayout mLlMoCategory;
        public TextView mTvMoTreat;
        public LinearLayout mLlMoTreat;
        public TextView mTvMoCycle;
        public TextView mTvMoPrice;
        public TextView mTvMoDueTime;
        public TextView mTvMoTime;
        public LinearLayout mBtnMoConfirm;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvMoNo = (TextView) rootView.findViewById(R.id.tv_mo_No);
            this.mTvMoRowNumber = (TextView) rootView.findViewById(R.id.tv_mo_row_number);
            this.mTvMoName = (TextView) rootView.findViewById(R.id.tv_mo_name);
            this.mTvMoPhone = (TextView) rootView.findViewById(R.id.tv_mo_phone);
            this.mTvMoIll = (TextView) rootView.findViewById(R.id.tv_mo_ill);
            this.mTvMoCategory = (TextView) rootView.findViewById(R.id.tv_mo_category);
            this.mLlMoCategory = (LinearLayout) rootView.findViewById(R.id.ll_mo_category);
            this.mTvMoTreat = (TextView) rootView.findViewById(R.id.tv_mo_treat);
            this.mLlMoTreat = (LinearLayout) rootView.findViewById(R.id.ll_mo_treat);
            this.mTvMoCycle = (TextView) rootView.findViewById(R.id.tv_mo_cycle);
            this.mTvMoPrice = (TextView) rootView.findViewById(R.id.tv_mo_price);
            this.mTvMoDueTime = (TextView) rootView.findViewById(R.id.tv_mo_due_time);
            this.mTvMoTime = (TextView) rootView.findViewById(R.id.tv_mo_time);
            this.mBtnMoConfirm = (LinearLayout) rootView.findViewById(R.id.btn_mo_confirm);
        }
    }


}
