/*
 * Hosts a three-tab screen in which a RadioGroup picks which of three fragments is visible inside
 * one FrameLayout container. onCreate binds the views, then initView builds the fragments, adds
 * them all through loadFragment, registers the radio listener and clicks the starting button, so
 * onCheckedChanged runs switchFragment. The fragments stay attached the whole time, and switching
 * only hides and shows them. The list order fixes the tab numbers: 0 is IndexFragment, 1 is
 * MainFragment and 2 is CenterFragment.
 */
package com.zalvilix.doctor.docapplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.fragment.CenterFragment;
import com.zalvilix.doctor.fragment.IndexFragment;
import com.zalvilix.doctor.fragment.MainFragment;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener{

    private ViewPager mVpMain;
    private RadioGroup mRgMain;
    private FrameLayout mFlMain;
    private FragmentManager mManager;
    public MainFragment mMainFragment;
    public CenterFragment mCenterFragment;
    public IndexFragment mIndexFragment;
    /**
     * A fragment's position in this list is the tab number that FRAGMENT_TAB and switchFragment
     * use, so the order must match the button mapping in onCheckedChanged.
     */
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private FragmentTransaction mTransaction;
    private int FRAGMENT_TAB = 0;
    private int KEY = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mNeedFinishApp = true;
        findViewsById();
        initView();
    }



    private void findViewsById(){
        mVpMain = (ViewPager) findViewById(R.id.vp_main);
        mRgMain = (RadioGroup) findViewById(R.id.rg_main);
        mFlMain = (FrameLayout) findViewById(R.id.main_fragment);
    }

    private void initView() {
        // With no extra, KEY is 1, so the second child of the group is clicked. KEY is used as a
        // child index, and getChildAt returns null for an index outside the group.
        KEY = getIntent().getIntExtra("KEY",1);
        mMainFragment = new MainFragment();
        mIndexFragment = new IndexFragment();
        mCenterFragment = new CenterFragment();
        fragmentArrayList.add(mIndexFragment);
        fragmentArrayList.add(mMainFragment);
        fragmentArrayList.add(mCenterFragment);
        loadFragment();
        // mManager must be set before the listener is registered below, because performClick fires
        // onCheckedChanged, which begins a transaction on it.
        mManager = getSupportFragmentManager();
        mRgMain.setOnCheckedChangeListener(this);
        RadioButton rb = (RadioButton) mRgMain.getChildAt(KEY);
        // Clicking checks the button, which triggers onCheckedChanged and then switchFragment. The
        // fragment at index 0, shown by loadFragment, is then replaced by the one for KEY.
        rb.performClick();
    }

    /**
     * 加载Fragment
     */
    private void loadFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Fragments brought back after a recreate give way to the new set.
        for (Fragment restored : fm.getFragments()) {
            transaction.remove(restored);
        }
        for (int i = 0; i < fragmentArrayList.size(); i++) {
            Fragment fragment = fragmentArrayList.get(i);
            transaction.add(R.id.main_fragment, fragment, "tag").hide(fragment);
        }
        // Within one transaction the later show wins over the hide above, so only the first
        // fragment is visible once the commit runs.
        transaction.show(fragmentArrayList.get(0));
        transaction.commit();
    }

    /**
     * 切換fragment
     */
    private void switchFragment(int fragment_tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragmentArrayList.size(); i++) {
            Fragment fragment = fragmentArrayList.get(i);
            if(i != fragment_tab) {
                transaction.hide(fragment);
            } else {
                transaction.show(fragment);
            }
        }
        transaction.commit();

    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mTransaction = mManager.beginTransaction();
        switch (checkedId) {
            case R.id.rb_main_index:
                FRAGMENT_TAB = 0;
                break;
            case R.id.rb_main_other:
                FRAGMENT_TAB = 1;

                break;
            case R.id.rb_main_center:
                FRAGMENT_TAB = 2;

                break;
        }
        // A checkedId outside the switch leaves FRAGMENT_TAB at its previous value, so the current
        // tab is simply shown again.
        switchFragment(FRAGMENT_TAB);
    }
}
