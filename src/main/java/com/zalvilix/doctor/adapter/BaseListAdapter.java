/*
 * Base for list adapters built over an ArrayList handed in by the caller. Count, item and id come
 * straight from that list, and subclasses build the rows. The list is kept by reference, so
 * changes the caller makes to it show once the adapter is notified.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.zalvilix.doctor.Interface.AdapterCustomListener;
import com.zalvilix.doctor.Interface.MyAdapterListener;

import java.util.ArrayList;

/**
 * 列表适配器的基类
 */

public abstract class BaseListAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList mList;
    protected MyAdapterListener listener;
    protected AdapterCustomListener customListener;

    public BaseListAdapter(Context context, ArrayList list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    public void setOnCustomListener(MyAdapterListener listener) {
        this.listener = listener;
    }

    public void setOnCustomListener(AdapterCustomListener customListener) {
        this.customListener = customListener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }
}
