/*
 * Draws an editable instalment plan. Each InstalmentEntity becomes an item_instalment row with its
 * period number, date, amount, a yes/no radio pair, a prepaid amount, and add and delete controls.
 * Every tappable part forwards the view and position to the inherited listener; this adapter
 * changes no data itself. Visibility is first reset to VISIBLE on each bind and then narrowed, so
 * recycled rows never keep a previous row's hidden sections. A value read from SharedUtil is
 * checked last and can hide the YB sections on every row.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.InstalmentEntity;
import com.zalvilix.doctor.utils.SharedUtil;

import java.util.ArrayList;

public class InstalmentAdapter extends BaseListAdapter {

    public InstalmentAdapter(Context context, ArrayList list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_instalment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast requires each element to be an InstalmentEntity. The period label uses position
        // + 1, so the third row (position 2) reads "第3期".
        final InstalmentEntity entity = (InstalmentEntity) mList.get(position);

        //基本数据
        holder.mTvCycle.setText("第" + (position + 1) + "期");
        holder.mTvIiDate.setText(entity.getDate());
        holder.mTvIiMoney.setText("￥" + entity.getMoney());

        //点击监听
        holder.mLlIiDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every listener is replaced on each bind, so a recycled row reports its current
                // position. All of them call the same OnCustomListener, so the receiver tells the
                // actions apart by view.
                listener.OnCustomListener(v, position);
            }
        });

        holder.mLlIiYb.setVisibility(View.VISIBLE);
        holder.mLlIiYbMoney.setVisibility(View.VISIBLE);
        holder.mLLIiFlag.setVisibility(View.VISIBLE);
        // The radio pair mirrors getYb. True checks mCbTrue and shows the flag section; false
        // checks mCbFalse and hides it. Both buttons are set explicitly because a recycled row may
        // carry the opposite state.
        if (entity.getYb()) {
            holder.mCbTrue.setChecked(true);
            holder.mCbFalse.setChecked(false);
            holder.mLLIiFlag.setVisibility(View.VISIBLE);
        } else {
            holder.mCbTrue.setChecked(false);
            holder.mCbFalse.setChecked(true);
            holder.mLLIiFlag.setVisibility(View.GONE);
        }
        holder.mTvIiYbMoney.setText("￥" + entity.getPrepaid());
        holder.mCbTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });
        holder.mCbFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });
        holder.mLlIiMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });

        //新增按钮处理
        holder.mBtnIiAdd.setVisibility(View.VISIBLE);
        // Only the last row shows the add control. With three rows, rows 0 and 1 hide it and row 2
        // shows it; with a single row, that row shows it.
        if (position != mList.size() - 1) {
            holder.mBtnIiAdd.setVisibility(View.GONE);
        }
        holder.mIvIiAdd.setImageResource(R.mipmap.icon_add_new);
        holder.mBtnIiAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });
        //删除按钮处理
        holder.mBtnDel.setVisibility(View.VISIBLE);
        // Only row 0 hides the delete control. With a single row, add is shown and delete is
        // hidden.
        if (position == 0) {
            holder.mBtnDel.setVisibility(View.GONE);
        }
        holder.mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });

        //YB编辑处理
        holder.mLlIiYbMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v, position);
            }
        });

        //设置页面显示
        if (SharedUtil.getInstance().getYb(mContext).equals("无")){
            holder.mLlIiYb.setVisibility(View.GONE);
            holder.mLLIiFlag.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Caches the row's child views, found once by id when the row is inflated; the casts require
     * matching widget types in item_instalment.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView mTvCycle;
        public TextView mTvIiMoney;
        public LinearLayout mLlIiMoney;
        public TextView mTvIiDate;
        public LinearLayout mLlIiDate;
        public RadioButton mCbTrue;
        public RadioButton mCbFalse;
        public TextView mTvIiYbMoney;
        public LinearLayout mLlIiYbMoney;
        public ImageView mIvIiAdd;
        public LinearLayout mBtnIiAdd;
        public LinearLayout mLlIiYb;
        public LinearLayout mLLIiFlag;
        public Button mBtnDel;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvCycle = (TextView) rootView.findViewById(R.id.tv_cycle);
            this.mTvIiMoney = (TextView) rootView.findViewById(R.id.tv_ii_money);
            this.mLlIiMoney = (LinearLayout) rootView.findViewById(R.id.ll_ii_money);
            this.mTvIiDate = (TextView) rootView.findViewById(R.id.tv_ii_date);
            this.mLlIiDate = (LinearLayout) rootView.findViewById(R.id.ll_ii_date);
            this.mCbTrue = (RadioButton) rootView.findViewById(R.id.cb_true);
            this.mCbFalse = (RadioButton) rootView.findViewById(R.id.cb_false);
            this.mTvIiYbMoney = (TextView) rootView.findViewById(R.id.tv_ii_ybMoney);
            this.mLlIiYbMoney = (LinearLayout) rootView.findViewById(R.id.ll_ii_ybMoney);
            this.mIvIiAdd = (ImageView) rootView.findViewById(R.id.iv_ii_add);
            this.mBtnIiAdd = (LinearLayout) rootView.findViewById(R.id.btn_ii_add);
            this.mLlIiYb = (LinearLayout) rootView.findViewById(R.id.ll_ii_yb);
            this.mLLIiFlag = (LinearLayout) rootView.findViewById(R.id.ll_ii_flag);
            this.mBtnDel = (Button) rootView.findViewById(R.id.btn_delete);
        }

    }
}
