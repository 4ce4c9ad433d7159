/*
 * Fills item_confirm rows from a list of ConfirmEntity.DataBean records, one order per row, with
 * number, queue number, name, phone, condition fields, cycle, appointment time and creation time.
 * Four tappable areas per row report the tapped view and its position to the inherited listener,
 * which must tell them apart by view. Category and treat sections collapse when their value is
 * empty. A ViewHolder kept in the view tag lets a recycled row skip the id lookups.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.ConfirmEntity;
import com.zalvilix.doctor.utils.TimeStampUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfirmAdapter extends BaseListAdapter {
    /**
     * Typed view of the constructor's list. The assignment is unchecked, so every element must be
     * a ConfirmEntity.DataBean or getView throws ClassCastException.
     */
    private List<ConfirmEntity.DataBean> dataBeanList;

    public ConfirmAdapter(Context context, ArrayList list) {
        super(context, list);
        dataBeanList = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only a newly inflated view gets a ViewHolder; a recycled view reuses the one stored
            // in its tag.
            convertView = View.inflate(mContext, R.layout.item_confirm, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //监听
        holder.mBtnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are replaced on every bind, so a recycled row reports its current
                // position, not the one it was built for. All four forward the same call, so the
                // receiver identifies the action from the view.
                listener.OnCustomListener(view, position);
            }
        });
        holder.mBtnConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnCustomListener(view, position);
            }
        });
        holder.mBtnRowNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnCustomListener(view, position);
            }
        });
        holder.mTvChangeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnCustomListener(view, position);
            }
        });

        //基本数据
        if (dataBeanList.get(position).getSort() == 0) {
            // A sort of 0 shows the bare label. Any other value appends it, e.g. a sort of 5 gives
            // "排号:5".
            holder.mBtnRowNumber.setText("排号");
        } else {
            holder.mBtnRowNumber.setText("排号:" + dataBeanList.get(position).getSort());
        }

        holder.mLlOrderCategory.setVisibility(View.VISIBLE);
        // The category section shows text only when the value is non-null and non-empty. Otherwise
        // the whole section is GONE, so a recycled row never shows an earlier item's category.
        if (dataBeanList.get(position).getCategory() != null && !dataBeanList.get(position).getCategory().equals("")) {
            holder.mTvOrderCategory.setText(dataBeanList.get(position).getCategory());
            holder.mLlOrderCategory.setVisibility(View.VISIBLE);
        } else {
            holder.mLlOrderCategory.setVisibility(View.GONE);
        }

        holder.mLlOrderTreat.setVisibility(View.VISIBLE);
        // Same rule for the treat section: shown with text only when the value is non-null and
        // non-empty, GONE otherwise.
        if (dataBeanList.get(position).getTreat() != null && !dataBeanList.get(position).getTreat().equals("")) {
            holder.mTvOrderTreat.setText(dataBeanList.get(position).getTreat());
            holder.mLlOrderTreat.setVisibility(View.VISIBLE);
        } else {
            holder.mLlOrderTreat.setVisibility(View.GONE);
        }

        // These fields are set unconditionally, so a null getter value goes straight to setText.
        holder.mOrderNo.setText(dataBeanList.get(position).getDnumber());
        holder.mTvOrderCycle.setText(dataBeanList.get(position).getCycle());
        // The appointment date and the noon value are joined with one space.
        holder.mTvOrderDueTime.setText(dataBeanList.get(position).getYue_date() + " " + dataBeanList.get(position).getYue_noon());
        holder.mTvOrderIll.setText(dataBeanList.get(position).getIll());
        holder.mTvOrderName.setText(dataBeanList.get(position).getName());
        holder.mTvOrderPhone.setText(dataBeanList.get(position).getPhone());
        // Nowdate is formatted by TimeStampUtil.TimeStampToData2 before display.
        holder.mTvOrderTime.setText(TimeStampUtil.TimeStampToData2(dataBeanList.get(position).getNowdate()));


        return convertView;
    }

    /**
     * Caches the child views of one item_confirm row, found once by id when the row is inflated,
     * so getView can rebind without repeated findViewById calls.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView mOrderNo;
        public TextView mBtnRowNumber;
        public TextView mTvOrderName;
        public TextView mTvOrderPhone;
        public TextView mTvOrderIll;
        public TextView mTvOrderCategory;
        public LinearLayout mLlOrderCategory;
        public TextView mTvOrderTreat;
        public LinearLayout mLlOrderTreat;
        public TextView mTvOrderCycle;
        public TextView mTvOrderPrice;
        public TextView mTvOrderDueTime;
        public TextView mTvOrderTime;
        public TextView mTvChangeDate;
        /**
         * The cancel and confirm controls are LinearLayouts, so their ids must name LinearLayout
         * elements or the casts below throw ClassCastException.
         */
        public LinearLayout mBtnCancelOrder;
        public LinearLayout mBtnConfirmOrder;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mOrderNo = (TextView) rootView.findViewById(R.id.order_No);
            this.mBtnRowNumber = (TextView) rootView.findViewById(R.id.btn_row_number);
            this.mTvOrderName = (TextView) rootView.findViewById(R.id.tv_order_name);
            this.mTvOrderPhone = (TextView) rootView.findViewById(R.id.tv_order_phone);
            this.mTvOrderIll = (TextView) rootView.findViewById(R.id.tv_order_ill);
            this.mTvOrderCategory = (TextView) rootView.findViewById(R.id.tv_order_category);
            this.mLlOrderCategory = (LinearLayout) rootView.findViewById(R.id.ll_order_category);
            this.mTvOrderTreat = (TextView) rootView.findViewById(R.id.tv_order_treat);
            this.mLlOrderTreat = (LinearLayout) rootView.findViewById(R.id.ll_order_treat);
            this.mTvOrderCycle = (TextView) rootView.findViewById(R.id.tv_order_cycle);
            this.mTvOrderPrice = (TextView) rootView.findViewById(R.id.tv_order_price);
            this.mTvOrderDueTime = (TextView) rootView.findViewById(R.id.tv_order_due_time);
            this.mTvOrderTime = (TextView) rootView.findViewById(R.id.tv_order_time);
            this.mTvChangeDate = (TextView) rootView.findViewById(R.id.tv_change_date);
            this.mBtnCancelOrder = (LinearLayout) rootView.findViewById(R.id.btn_cancel_order);
            this.mBtnConfirmOrder = (LinearLayout) rootView.findViewById(R.id.btn_confirm_order);
        }
    }
}
