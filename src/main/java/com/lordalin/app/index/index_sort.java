package com.lordalin.app.index;

import androidx.fragment.app.Fragment;

import com.lordalin.app.R;

/**
 * One page of the index pager. Every page shows layout index_sort; index makes the page's own
 * section visible and fills it.
 */
public class index_sort extends Fragment {
    /**
     * Fragment's default onCreateView inflates the layout id given to this constructor.
     */
    public index_sort() {
        super(R.layout.index_sort);
    }
}
