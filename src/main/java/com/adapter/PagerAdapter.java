/*
 * Batches fragment add, attach, detach and remove calls into one transaction, which finishUpdate
 * commits at the end of each pager update. getItemPosition tells the pager which pages still exist
 * after setFragments.
 */
package com.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager adapter of the tabbed screens: one page per fragment of setFragments, titled by
 * setTitles. Pages stay attached while in the list; setFragments drops the pages it replaces, so a
 * new list never shows old pages. The current page gets setUserVisibleHint(true), the one it
 * replaces false.
 */
public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final FragmentManager fm;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Opened lazily by transaction() and cleared in finishUpdate, so each update makes at most one
     * commit.
     */
    private FragmentTransaction transaction;
    private Fragment primary;

    public PagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public PagerAdapter(FragmentManager fm, Fragment host) {
        this(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = new ArrayList<>(fragments);
        notifyDataSetChanged();
    }

    public void setTitles(List<String> titles) {
        this.titles = new ArrayList<>(titles);
    }

    public void bindViewPager(ViewPager viewPager) {
        viewPager.setAdapter(this);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position without a title, such as position 3 with two titles, gets null instead of an
        // index error.
        return position < titles.size() ? titles.get(position) : null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = fragments.indexOf(object);
        // POSITION_NONE makes the pager destroy a dropped page, and a kept fragment reports its
        // new index so the pager moves it.
        return index < 0 ? POSITION_NONE : index;
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        return transaction;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        // A detached fragment, such as one destroyItem detached, is reattached so it keeps its
        // state; only a fragment never added is added to the container.
        if (fragment.isDetached()) {
            transaction().attach(fragment);
        } else if (!fragment.isAdded()) {
            transaction().add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Listed fragments are only detached, so returning to them is cheap; fragments that
        // setFragments dropped are removed from the manager.
        if (fragments.contains(fragment)) {
            transaction().detach(fragment);
        } else {
            transaction().remove(fragment);
        }
        if (fragment == primary) {
            // Prevents setPrimaryItem from later hiding a fragment that is gone.
            primary = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setUserVisibleHint(false);
            }
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            // The changes run at once, so the views exist before isViewFromObject is asked, and
            // the commit does not throw after state is saved.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }
}
