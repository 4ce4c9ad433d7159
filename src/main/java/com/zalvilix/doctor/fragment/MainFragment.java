/*
 * Hosts five order-list pages behind a scrolling tab strip whose tabs show badge counts.
 * onCreateView binds the views and the header's sort icon, then getData posts the user name and,
 * on reply or on error, initView builds the pager with the counts. The counts live in one array
 * that the adapter reads directly, so upData on resume only rewrites it and notifies the adapter.
 * The sort icon opens a popup whose two rows call toSort on whichever page fragment is current.
 */
package com.zalvilix.doctor.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.OrderNumEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.IndicatorViewPager;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.ScrollIndicatorView;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.slidebar.ColorBar;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.transition.OnTransitionTextListener;
import com.zalvilix.doctor.view.headview.TopView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Tab host for five order lists. The badge counts are fetched first, and the pager is built once
 * they arrive or their request fails.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    private ScrollIndicatorView mTabFragmentMain;
    private ViewPager mVpFragmentMain;
    /**
     * Filled by getFragmentForPage, which appends the five page fragments on each call.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Holds the popup most recently opened by showPopupWindow; the row listeners and the dismiss
     * handlers close it through this field.
     */
    private PopupWindow mPopupWindow;
    /**
     * The popup is anchored below this view.
     */
    private View line;
    private IndicatorViewPager indicatorViewPager;
    private MyAdapter myAdapter;
    private TopView mTopView;
    //待确认预约
    MainFragment_Confirm confirm = new MainFragment_Confirm();
    //等待就诊
    MainFragment_Treatment treatment = new MainFragment_Treatment();
    //预约待支付方式
    MainFragment_PayTotal all = new MainFragment_PayTotal();
    //待付款
    MainFragment_Obligations obligations = new MainFragment_Obligations();
    //取消订单
    MainFragment_Cancel cancel = new MainFragment_Cancel();

    /**
     * Badge counts, one per tab in titles order. MyAdapter holds this same array, so writes here
     * show after notifyDataSetChanged.
     */
    private int[] badgeCounts = new int[5];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, null);
        // Must run before getData, because initView, reached from the reply, uses the tab strip
        // and pager found here.
        findViewsById(v);
        // initView runs on this request's reply or on its failure, so the tabs show either way.
        getData();
        return v;
    }

    /**
     * Indices 0 to 2 come from the reply, and 3 and 4 are forced to 0, which hides those two
     * badges. Each successful or failed reply calls initView, so every call creates a new
     * IndicatorViewPager and adapter.
     */
    private void getData() {
        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        NetWorkUtil.getInstance().getJsonFromPost(Urls.GetOrderNum, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                OrderNumEntity data = gson.fromJson(result.toString(), OrderNumEntity.class);
                badgeCounts[0] = data.getData().getGuahao_confirm_num();
                badgeCounts[1] = data.getData().getGuahao_yue_num();
                badgeCounts[2] = data.getData().getPay_method_num();
                badgeCounts[3] = 0;
                badgeCounts[4] = 0;
                initView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                initView();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void initView() {
        // A reply can arrive after the fragment has left its activity; returning here avoids
        // reading resources from a null activity.
        if (getActivity() == null) {
            return;
        }
        float unSelectSize = getActivity().getResources().getDimension(R.dimen.txt26);
        Log.e("unSelectSize", "initView: " + unSelectSize);
        // The selected tab's text is 10% larger; for an unselected size of 20px it would be 22px.
        float selectSize = unSelectSize * 1.1f;
        mTabFragmentMain.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF22CCC6, 0xFF888888).setSizeFromPx(selectSize, unSelectSize));

        // 下滚动条
        mTabFragmentMain.setScrollBar(new ColorBar(getActivity(), 0xFF22CCC6, 4));
        // 切割字符串比例
        mTabFragmentMain.setSplitAuto(true);
        // 设置ViewPager的滑动缓存页面数
        mVpFragmentMain.setOffscreenPageLimit(2);
        // 绑定
        indicatorViewPager = new IndicatorViewPager(mTabFragmentMain, mVpFragmentMain);
        // The adapter gets the badgeCounts array itself, not a copy, which is what lets upData
        // refresh badges by writing into it.
        myAdapter = new MyAdapter(badgeCounts);
        indicatorViewPager.setAdapter(myAdapter);

    }


    /**
     * The page count comes from titles, and counts is indexed by tab position, so counts needs at
     * least as many entries as titles.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] titles = {"预约待确认", "等待就诊", "约定付款方式", "患者待付款", "取消订单"};
        private int[] counts;

        public MyAdapter(int[] badgeCounts) {
            super(MainFragment.this.getChildFragmentManager());
            this.counts = badgeCounts;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled convertView already has its ViewHolder and its enlarged text. Only a new
            // one is inflated and set up.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.top_view, null, false);
                holder = new ViewHolder(convertView);
                // Enlarged once, when inflated; getTextSize is in pixels.
                holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.3f * holder.mTvName.getTextSize());
                final View finalConvertView = convertView;
                ViewTreeObserver vto = convertView.getViewTreeObserver();
                // The listener removes itself on the first layout pass and only logs the tab's
                // size, so it runs once per inflated view.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        finalConvertView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int height = finalConvertView.getHeight();
                        int width = finalConvertView.getWidth();
                        Log.e("tag", "getViewForTab: "+width+"height="+height);
                    }
                });

                // Makes each tab view fill the space the strip gives it.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                convertView.setLayoutParams(layoutParams);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTvName.setText(titles[position]);
            holder.mRlTabFlag.setVisibility(View.VISIBLE);
            holder.mTvNum.setVisibility(View.VISIBLE);
            // A zero count hides both the badge container and the number; for example counts[1] =
            // 3 shows "3" on the second tab.
            if (counts[position] == 0) {//当没有新订单的时候就不显示数字
                holder.mRlTabFlag.setVisibility(View.GONE);
                holder.mTvNum.setVisibility(View.GONE);
            } else {
                holder.mRlTabFlag.setVisibility(View.VISIBLE);
                holder.mTvNum.setVisibility(View.VISIBLE);
                holder.mTvNum.setText(counts[position] + "");
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // This order sets the page order and must match titles and the switch in initTop.
            fragmentList.add(confirm);
            fragmentList.add(treatment);
            fragmentList.add(all);
            fragmentList.add(obligations);
            fragmentList.add(cancel);
            return fragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }


    /**
     * Caches the title, badge container and badge number of an inflated top_view, stored as the
     * view's tag for reuse.
     */
    public static class ViewHolder {
        public TextView mTvName;
        public RelativeLayout mRlTabFlag;
        public TextView mTvNum;
        public View rootView;

        public ViewHolder(View view) {
            this.rootView = view;
            this.mTvName = (TextView) rootView.findViewById(R.id.tv_name);
            this.mTvNum = (TextView) rootView.findViewById(R.id.tv_num);
            this.mRlTabFlag = (RelativeLayout) rootView.findViewById(R.id.rl_tab_flag);
        }
    }

    /**
     * mTopView is bound to each new view, with the right icon's listener.
     */
    private void initTop(View v, String name) {
        mTopView = new TopView(v, name);
        mTopView.setIv_right(R.mipmap.icon_select, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current pager index picks the target fragment, in the same order as
                // getFragmentForPage. In every case the top row sends nowdate:desc and the bottom
                // row sends the second key.
                switch (mVpFragmentMain.getCurrentItem()) {
                    case 0:
                        showPopupWindow("预约时间", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirm.toSort("nowdate:desc");
                                mPopupWindow.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tabs 0 and 4 use the yue_noon key, and
                                // MainFragment_Cancel.toSort compares against that same string to
                                // flip it to ascending. Tabs 1 to 3 use yue_time.
                                confirm.toSort("yue_date:desc|yue_noon:desc");
                                mPopupWindow.dismiss();
                            }
                        });
                        break;
                    case 1:
                        showPopupWindow("预约时间", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                treatment.toSort("nowdate:desc");
                                mPopupWindow.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The fragment's toSort sends the new request; dismissing
                                // afterwards closes the popup that showPopupWindow just stored.
                                treatment.toSort("yue_date:desc|yue_time:desc");
                                mPopupWindow.dismiss();
                            }
                        });
                        break;
                    case 2:
                        showPopupWindow("预约时间", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                all.toSort("nowdate:desc");
                                mPopupWindow.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                all.toSort("yue_date:desc|yue_time:desc");
                                mPopupWindow.dismiss();
                            }
                        });
                        break;
                    case 3:
                        showPopupWindow("预约时间", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                obligations.toSort("nowdate:desc");
                                mPopupWindow.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                obligations.toSort("yue_date:desc|yue_time:desc");
                                mPopupWindow.dismiss();
                            }
                        });
                        break;
                    case 4:
                        showPopupWindow("预约时间", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancel.toSort("nowdate:desc");
                                mPopupWindow.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancel.toSort("yue_date:desc|yue_noon:desc");
                                mPopupWindow.dismiss();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Called from onCreateView, while the fragment is attached, so getResources is available for
     * the header title.
     */
    private void findViewsById(View v) {
        mTabFragmentMain = (ScrollIndicatorView) v.findViewById(R.id.tab_fragment_main);
        mVpFragmentMain = (ViewPager) v.findViewById(R.id.vp_fragment_main);
        line = v.findViewById(R.id.line_showPop);
        initTop(v, getResources().getString(R.string.main_management));
    }

    @Override
    public void onClick(View view) {

    }

    //获取文本的宽度
    public int getTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.left + bounds.width();
        return width;
    }

    /**
     * Creates a new popup on every call and stores it in mPopupWindow, which the option listeners
     * later dismiss.
     */
    private void showPopupWindow(String name, View.OnClickListener topListener, View.OnClickListener bottomListener) {
//返回一个根据xml创建view
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_sort, null);

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);

    /*使返回键可以将PopupWindow隐藏*/
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);

        // A touch outside the popup dismisses it and consumes the event.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
/*设置popupwindow的OnKeyListener使其点击返回键的时候popupwindow隐藏*/
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The bottom row gets bottomListener and the top row gets topListener. Only the bottom
        // row's label is set from name.
        LinearLayout ll_bottom = (LinearLayout) view.findViewById(R.id.ll_sort_bottom);
        ll_bottom.setOnClickListener(bottomListener);
        LinearLayout ll_top = (LinearLayout) view.findViewById(R.id.ll_sort_top);
        ll_top.setOnClickListener(topListener);
        TextView tv_bottom = (TextView) view.findViewById(R.id.tv_sort_bottom);
        tv_bottom.setText(name);
        mPopupWindow.showAsDropDown(line);
    }

    /**
     * Re-runs getData, so the badges refresh by rebuilding the pager binding and adapter.
     */
    public void updataTips() {
        getData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // upData only refreshes a pager that getData has built.
        upData();
    }

    /**
     * Sends the same request as getData but only refreshes the existing adapter, if there is one.
     */
    private void upData() {
        // Posts the same parameters as getData, and the reply is mapped into badgeCounts in the
        // same index order; both mappings must change together.
        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        NetWorkUtil.getInstance().getJsonFromPost(Urls.GetOrderNum, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                OrderNumEntity data = gson.fromJson(result.toString(), OrderNumEntity.class);
                badgeCounts[0] = data.getData().getGuahao_confirm_num();
                badgeCounts[1] = data.getData().getGuahao_yue_num();
                badgeCounts[2] = data.getData().getPay_method_num();
                badgeCounts[3] = 0;
                badgeCounts[4] = 0;
                // Before getData's reply has built the pager, the counts wait for it in badgeCounts.
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
            }

            // On failure the current badges stay as they are and nothing is rebuilt.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
