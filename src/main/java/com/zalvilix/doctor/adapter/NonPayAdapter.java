/*
 * Shows OrderEntity.DataBean orders in item_index_list rows with number, queue number, name,
 * phone, optional condition fields, appointment time, creation time and a price line. A non-zero
 * step marks an instalment order, whose suffix shows progress unless the type marks it finished.
 * For other orders, the type fixed at construction picks the status suffix on the price. Rows are
 * recycled through a ViewHolder in the view tag and carry no click listeners.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.OrderEntity;
import com.zalvilix.doctor.utils.TimeStampUtil;

import java.util.ArrayList;

public class NonPayAdapter extends BaseListAdapter {


    /**
     * Stays 0 when the two-argument constructor is used. Values 1, 2 and 3 select specific price
     * suffixes below; other values get the default suffix of each branch.
     */
    private int type;

    public NonPayAdapter(Context context, ArrayList list) {
        super(context, list);
    }

    public NonPayAdapter(Context context, ArrayList list, int type) {
        super(context, list);
        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_index_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast requires each list element to be an OrderEntity.DataBean.
        final OrderEntity.DataBean dataBean = (OrderEntity.DataBean) mList.get(position);

        /**
         * 基本数据
         */
        if (dataBean.getIll() != null && !dataBean.getIll().equals("")) {
            // Set when non-null and non-empty, else cleared so a recycled row keeps no old text;
            // the "" + turns the value into text.
            holder.mTvMpIll.setText("" + dataBean.getIll());
        } else {
            holder.mTvMpIll.setText("");
        }
        if (dataBean.getCategory() != null && !dataBean.getCategory().equals("")) {
            holder.mTvMpCategory.setText("" + dataBean.getCategory());
        } else {
            holder.mTvMpCategory.setText("");
        }
        if (dataBean.getTreat() != null && !dataBean.getTreat().equals("")) {
            holder.mTvMpTreat.setText("" + dataBean.getTreat());
        } else {
            holder.mTvMpTreat.setText("");
        }

        holder.mTvMpNo.setText(dataBean.getDnumber());
        // The step block below always overwrites this text, so the price line shown never carries
        // this prefix.
        holder.mTvMpPrice.setText("￥" + dataBean.getPrice());
        holder.mTvMpName.setText(dataBean.getName());
        // The label is followed by getDsort, e.g. a dsort of 7 shows "排号: 7".
        holder.mTvMpRowNumber.setText("排号: " + dataBean.getDsort());
        holder.mTvMpPhone.setText(dataBean.getPhone());
        // The appointment date and time are separated by a tab character.
        holder.mTvMpTime.setText(dataBean.getYue_date() + "\t" + dataBean.getYue_time());
        // Nowdate is formatted by TimeStampUtil.TimeStampToData2 before display.
        holder.mTvMpDueTime.setText(TimeStampUtil.TimeStampToData2(dataBean.getNowdate()));

        /**
         * 区分缴费类型
         */
        if (dataBean.getStep() != 0) {//分期付款
            // A non-zero step is an instalment order. Type 3 gets the finished suffix; otherwise
            // progress is shown as step over sum_step, e.g. price 3000, step 2 and sum_step 6 give
            // "3000  (2/6期)".
            if (type == 3) {
                holder.mTvMpPrice.setText(dataBean.getPrice() + "  (已完成)");
            } else {
                holder.mTvMpPrice.setText(dataBean.getPrice() + "  (" + dataBean.getStep() + "/" + dataBean.getSum_step() + "期)");
            }
        } else {
            // A step of 0 with type 1 or 2 gets that type's own status suffix. Any other type, 0
            // included, gets the finished suffix.
            if (type == 1) {
                holder.mTvMpPrice.setText(dataBean.getPrice() + "  (一次性支付)");
            } else if (type == 2) {
                holder.mTvMpPrice.setText(dataBean.getPrice() + "  (患者已支付待确认)");
            } else {
                holder.mTvMpPrice.setText(dataBean.getPrice() + "  (已完成)");
            }
        }


        return convertView;
    }


    /**
     * Caches the row's child views, found once by id when the row is inflated; the casts require
     * matching widget types in item_index_list.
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
        public TextView mTvMpPrice;
        public TextView mTvMpDueTime;
        public TextView mTvMpTime;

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
            this.mTvMpPrice = (TextView) rootView.findViewById(R.id.tv_mp_price);
            this.mTvMpDueTime = (TextView) rootView.findViewById(R.id.tv_mp_due_time);
            this.mTvMpTime = (TextView) rootView.findViewById(R.id.tv_mp_time);
        }
    }
}
