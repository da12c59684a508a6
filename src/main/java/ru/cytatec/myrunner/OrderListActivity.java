/*
 * Shows two swipeable order-list tabs in a ViewPager, with a SlidingTabLayout above it taking its
 * labels from the adapter's page titles. The adapter creates the all-orders fragment for the first
 * tab and the active-orders fragment for the second. It also keeps a position-to-fragment map of
 * the pages that currently exist.
 */
package ru.cytatec.myrunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.ViewGroup;

import ru.cytatec.myrunner.fragments.ActiveOrdersFragment;
import ru.cytatec.myrunner.fragments.AllOrdersFragment;
import ru.cytatec.myrunner.view.SlidingTabLayout;

/**
 * Implements the active-orders fragment's listener so that fragment can call back into this
 * activity; the callback here does nothing.
 */
public class OrderListActivity extends AppCompatActivity implements ActiveOrdersFragment.OnFragmentInteractionListener {
    public static String TAG = "OrderListActivity";
    ViewPager mViewPager;

    private SlidingTabLayout mSlidingTabLayout;

    SamplePagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mViewPagerAdapter = new SamplePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
        // setViewPager must follow setAdapter, because the tab strip reads its titles and count
        // from the pager's adapter.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void onFragmentInteraction(String id) {

    }

    class SamplePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Only pages that currently exist are tracked: instantiateItem adds the fragment and
         * destroyItem removes it, so getRegisteredFragment returns null for a page the pager has
         * dropped.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();
        int count = 0;

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
            // The page count is fixed at two.
            count = 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment ret = null;

            switch (position){
                case 0:
                    ret = AllOrdersFragment.newInstance("", "");
                    break;
                case 1:
                    ret = ActiveOrdersFragment.newInstance("", "");
                    break;
                default:
                    // Only reachable for positions past 1, which getCount never allows.
                    ret = AllOrdersFragment.newInstance("", "");
                    break;
            }

            return ret;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions without a case get an empty tab title.
            String ret = "";

            switch (position){
                case 0:
                    ret = getString(R.string.activity_order_list_tab1);
                    break;
                case 1:
                    ret = getString(R.string.activity_order_list_tab2);
                    break;
            }

            return  ret;
        }
    }

}
