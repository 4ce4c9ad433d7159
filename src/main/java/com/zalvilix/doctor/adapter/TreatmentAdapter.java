/*
 * Binds each treatment entry to a row inflated from item_mf_treatment, showing patient and
 * appointment details, the number, the creation time and the optional category and treat sections.
 * Rows are recycled through a ViewHolder kept in the view's tag, so only new rows run the
 * findViewById lookups. Next and confirm both pass the row position to the listener inherited from
 * BaseListAdapter. The next button is shown or hidden for each entry from two flags on the entry.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.TreatmentEntity;
import com.zalvilix.doctor.utils.TimeStampUtil;

import java.util.ArrayList;
import java.util.List;

public class TreatmentAdapter extends BaseListAdapter {
    /**
     * Points to the list object held by the base class. Because the cast is unchecked, its
     * elements must be TreatmentEntity.DataBean instances.
     */
    private List<TreatmentEntity.DataBean> dataBeanList;

    public TreatmentAdapter(Context mContext, ArrayList mList) {
        super(mContext, mList);
        dataBeanList = mList;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A missing convertView means a fresh row: the layout is inflated and the holder is
        // attached as the tag, which later binds read back.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_mf_treatment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTvMtName.setText(dataBeanList.get(position).getName());
        holder.mTvMtPhone.setText(dataBeanList.get(position).getPhone());
        holder.mTvMtIll.setText(dataBeanList.get(position).getIll());
        // The appointment date and its time are shown on one line, separated by a space.
        holder.mTvMtDueTime.setText(dataBeanList.get(position).getYue_date() + " " + dataBeanList.get(position).getYue_time());
        holder.mTvMtNo.setText(dataBeanList.get(position).getDnumber());
        holder.mTvMtRowNumber.setText("排号: " + dataBeanList.get(position).getDsort());
        holder.mTvMtTime.setText(TimeStampUtil.TimeStampToData2(dataBeanList.get(position).getNowdate()));
        holder.mLlMtCategory.setVisibility(View.VISIBLE);
        // A category that is null or empty hides its section. Because both branches set
        // visibility, a recycled row cannot inherit a hidden state.
        if (dataBeanList.get(position).getCategory() != null && !dataBeanList.get(position).getCategory().equals("")) {
            holder.mTvMtCategory.setText(dataBeanList.get(position).getCategory());
            holder.mLlMtCategory.setVisibility(View.VISIBLE);
        } else {
            holder.mLlMtCategory.setVisibility(View.GONE);
        }
        holder.mLlMtTreat.setVisibility(View.VISIBLE);
        // Treat is shown under the same non-null, non-empty rule.
        if (dataBeanList.get(position).getTreat() != null && !dataBeanList.get(position).getTreat().equals("")) {
            holder.mTvMtTreat.setText(dataBeanList.get(position).getTreat());
            holder.mLlMtTreat.setVisibility(View.VISIBLE);
        } else {
            holder.mLlMtTreat.setVisibility(View.GONE);
        }

        // The "next" button is hidden for checked entries and activity entries
        holder.mBtnMtNext.setVisibility(View.VISIBLE);
        // The VISIBLE reset above is needed because a recycled row may have hidden the button for
        // its previous entry. is_check is compared as the string "1" and must be non-null.
        // is_activity is compared as the number 1. Either condition alone hides the button, for
        // example is_check "0" with is_activity 1. Only when neither matches does the button stay
        // visible.
        if (dataBeanList.get(position).getIs_check().equals("1")) {
            holder.mBtnMtNext.setVisibility(View.GONE);
        }

        if (dataBeanList.get(position).getIs_activity() == 1) {
            holder.mBtnMtNext.setVisibility(View.GONE);
        }

        // Even while hidden, the next button gets a fresh listener on each bind, so it always
        // carries the current position when shown again.
        holder.mBtnMtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });

        // Confirm reports the same position to the same listener, so the listener must use the
        // clicked view to separate confirm from next.
        holder.mBtnMtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });

        return convertView;
    }


    /**
     * Child views of one treatment row, found once at inflation and reused on every later bind.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView mTvMtNo;
        public TextView mTvMtRowNumber;
        public TextView mTvMtName;
        public TextView mTvMtPhone;
        public TextView mTvMtIll;
        public TextView mTvMtCategory;
        public LinearLayout mLlMtCategory;
        public TextView mTvMtTreat;
        public LinearLayout mLlMtTreat;
        public TextView mTvMtCycle;
        public TextView mTvMtPrice;
        public TextView mTvMtDueTime;
        public TextView mTvMtTime;
        public LinearLayout mBtnMtNext;
        public LinearLayout mBtnMtConfirm;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvMtNo = (TextView) rootView.findViewById(R.id.tv_mt_No);
            this.mTvMtRowNumber = (TextView) rootView.findViewById(R.id.tv_mt_row_number);
            this.mTvMtName = (TextView) rootView.findViewById(R.id.tv_mt_name);
            this.mTvMtPhone = (TextView) rootView.findViewById(R.id.tv_mt_phone);
            this.mTvMtIll = (TextView) rootView.findViewById(R.id.tv_mt_ill);
            this.mTvMtCategory = (TextView) rootView.findViewById(R.id.tv_mt_category);
            this.mLlMtCategory = (LinearLayout) rootView.findViewById(R.id.ll_mt_category);
            this.mTvMtTreat = (TextView) rootView.findViewById(R.id.tv_mt_treat);
            this.mLlMtTreat = (LinearLayout) rootView.findViewById(R.id.ll_mt_treat);
            this.mTvMtCycle = (TextView) rootView.findViewById(R.id.tv_mt_cycle);
            this.mTvMtPrice = (TextView) rootView.findViewById(R.id.tv_mt_price);
            this.mTvMtDueTime = (TextView) rootView.findViewById(R.id.tv_mt_due_time);
            this.mTvMtTime = (TextView) rootView.findViewById(R.id.tv_mt_time);
            this.mBtnMtNext = (LinearLayout) rootView.findViewById(R.id.btn_mt_next);
            this.mBtnMtConfirm = (LinearLayout) rootView.findViewById(R.id.btn_mt_confirm);
        }
    }


}
