/*
 * Supplies ViewPager2 pages straight from a list of index_sort fragments. Each position returns
 * the list's fragment at that index, and the page count is the list size, so the list must hold
 * one fragment per page in display order.
 */
package com.lordalin.app.index;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class index_sort_adapter extends FragmentStateAdapter {
    private List<index_sort> indexSortList;

    public index_sort_adapter(@NonNull  FragmentActivity fragmentActivity, List<index_sort> indexSortList) {
        super(fragmentActivity);
        this.indexSortList = indexSortList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return indexSortList.get(position);
    }
    @Override
    public int getItemCount() {
        return indexSortList.size();
    }
}
