/*
 * Shows the doctor's orders in three swipeable tabs (未付款, 托管中, 已完成) backed by three child
 * fragments held as fields. initView styles the scrolling tab strip, links it with the ViewPager
 * through IndicatorViewPager and installs MyAdapter, which supplies tab views and page fragments
 * by position. The right icon in the top bar opens a two-row sort popup anchored under
 * mLineShowPop; each row calls toSort on the fragment of the page currently shown, so sort choices
 * are kept per tab. findViewsById has to run before initView and before any icon tap, because both
 * use the views it looks up.
 */
package com.zalvilix.doctor.fragment;

import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.IndicatorViewPager;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.ScrollIndicatorView;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.slidebar.ColorBar;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.transition.OnTransitionTextListener;
import com.zalvilix.doctor.view.headview.TopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Index
 */
public class IndexFragment extends Fragment {

    private ScrollIndicatorView mTabFragmentIndex;
    private ViewPager mVpFragmentIndex;
    private MyAdapter myAdapter;

    private TopView mTopView;
    /**
     * The popup currently shown; showPopupWindow replaces it and the row listeners dismiss it
     * through this field.
     */
    private PopupWindow mPopupWindow;
    /**
     * Anchor view the sort popup drops down from.
     */
    private View mLineShowPop;

    /**
     * Filled by getFragmentForPage, which adds all three fragments on each call; the first three
     * entries are always nonPay, paying and payed, so positions 0 to 2 keep mapping to them.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Created with this fragment so the sort popup can reach the same instances the pager shows
     * and call toSort on them.
     */
    IndexFragment_NonPay nonPay = new IndexFragment_NonPay();
    IndexFragment_Paying paying = new IndexFragment_Paying();
    IndexFragment_Payed payed = new IndexFragment_Payed();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_index, null);

        findViewsById(v);
        initView();

        return v;
    }

    private IndicatorViewPager indicatorViewPager;

    private void initView() {
        // Tab text size in pixels from a dimension resource; the selected tab is 1.1 times it,
        // e.g. 26px unselected becomes 28.6px selected.
        float unSelectSize = getActivity().getResources().getDimension(R.dimen.txt26);
        Log.e("unSelectSize", "initView: " + unSelectSize);
        float selectSize = unSelectSize * 1.1f;
        // Full-alpha ARGB color used both for the selected tab text and the slide bar.
        int selectColor = 0xff22ccc6;
        int unSelectColor = Color.GRAY;
        mTabFragmentIndex.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSizeFromPx(selectSize, unSelectSize));
        mTabFragmentIndex.setScrollBar(new ColorBar(getActivity(), selectColor, 4));
        mTabFragmentIndex.setSplitAuto(true);
        // With three pages, a limit of two keeps all of them alive from any position, so each
        // keeps its loaded list and sort state while swiping.
        mVpFragmentIndex.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(mTabFragmentIndex, mVpFragmentIndex);
        myAdapter = new MyAdapter();
        // The adapter supplies both tab views and page fragments, so it is set only once the tab
        // strip and pager are linked.
        indicatorViewPager.setAdapter(myAdapter);

    }

    private void findViewsById(View v) {
        mTabFragmentIndex = (ScrollIndicatorView) v.findViewById(R.id.tab_fragment_index);
        mVpFragmentIndex = (ViewPager) v.findViewById(R.id.vp_fragment_index);
        mLineShowPop = v.findViewById(R.id.line_showPop);
        // Called after the lookups because the top bar's click handler reads mVpFragmentIndex and
        // the popup anchors on mLineShowPop.
        initTop(v, getResources().getString(R.string.main_home));
    }

    /**
     * 初始化top
     */
    private void initTop(View v, String title) {
        mTopView = new TopView(v, title);
        mTopView.setIv_right(R.mipmap.icon_select, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page index picks which fragment gets sorted; an index outside 0 to 2
                // opens nothing.
                switch (mVpFragmentIndex.getCurrentItem()) {
                    case 0:
                        // The top row asks for "nowdate:desc" and the bottom row, titled by name,
                        // for the appointment date and time key; repeating a choice lets toSort
                        // flip the direction.
                        showPopupWindow("预约时间", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                nonPay.toSort("nowdate:desc");
                                mPopupWindow.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                nonPay.toSort("yue_date:desc|yue_time:desc");
                                mPopupWindow.dismiss();
                            }
                        });
                        break;
                    case 1:
                        showPopupWindow("预约时间", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                paying.toSort("nowdate:desc");
                                mPopupWindow.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                paying.toSort("yue_date:desc|yue_time:desc");
                                mPopupWindow.dismiss();
                            }
                        });
                        break;
                    case 2:
                        showPopupWindow("预约时间", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                payed.toSort("nowdate:desc");
                                mPopupWindow.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                payed.toSort("yue_date:desc|yue_time:desc");
                                mPopupWindow.dismiss();
                            }
                        });
                        break;
                }

            }
        });
    }

    /**
     * Returns the right edge of the text's measured bounds, bounds.left plus bounds.width; for a
     * null view it returns 0 without measuring.
     */
    public int getTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        return bounds.left + width;
    }

    @SuppressWarnings("deprecation")
    private void showPopupWindow(String name, View.OnClickListener topListener, View.OnClickListener bottomListener) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_sort,
                null);
        // A new popup is built on every tap and stored in mPopupWindow, so the row listeners
        // always dismiss the one currently shown.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // A transparent background is set along with outside-touchable so a touch outside the
        // popup can close it.
        ColorDrawable dw = new ColorDrawable(0x0);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the popup dismiss it and are consumed; any other touch passes on
                // to the rows.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key closes the popup and is consumed; the popup is focusable so key
                // events reach its content view.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        LinearLayout ll_bottom = (LinearLayout) view
                .findViewById(R.id.ll_sort_bottom);
        ll_bottom.setOnClickListener(bottomListener);
        LinearLayout ll_top = (LinearLayout) view.findViewById(R.id.ll_sort_top);
        ll_top.setOnClickListener(topListener);
        TextView tv_bottom = (TextView) view.findViewById(R.id.tv_sort_bottom);
        // The title goes on the bottom row, the one wired to bottomListener.
        tv_bottom.setText(name);
        // Shown as a drop-down under the line view, not under the icon that opened it.
        mPopupWindow.showAsDropDown(mLineShowPop);
    }

    /**
     * Feeds IndicatorViewPager: titles give the tab count and labels, and getFragmentForPage
     * returns the fragment for each position.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] titles;

        {
            titles = new String[]{"未付款", "托管中", "已完成"};
        }

        public MyAdapter() {
            // Pages are added through this fragment's child manager, so they go and come back with
            // its view.
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            // Tab count comes from titles, so titles must stay in step with the three fragments
            // getFragmentForPage can return.
            return titles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            MainFragment.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.top_view, null, false);
                holder = new MainFragment.ViewHolder(convertView);
                // The title is enlarged once, when inflated, to 1.3 times its size in pixels, so
                // 20px becomes 26px.
                holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.mTvName.getTextSize() * 1.3f);
                // The tab view fills the space the strip gives it.
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.setTag(holder);
            } else {
                holder = (MainFragment.ViewHolder) convertView.getTag();
            }
            // The holder reuses MainFragment's ViewHolder for the top_view layout.
            holder.mTvName.setText(titles[position]);
            // The badge and count views of the shared tab layout are hidden, leaving only the
            // title.
            holder.mRlTabFlag.setVisibility(View.GONE);
            holder.mTvNum.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            fragmentList.add(nonPay);
            fragmentList.add(paying);
            fragmentList.add(payed);
            return fragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as unchanged means a data-set change never makes the pager drop
            // or re-create its fragments.
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }
}
