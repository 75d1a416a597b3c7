/*
 * Styles a TabLayout's tab text by selection state, and optionally binds the tabs to a ViewPager2
 * with given titles. The Builder gathers sizes, colors, typeface styles, gravity and the
 * auto-refresh flag, and fills in default colors in build. The private constructor copies these
 * values and runs setupTabLayout once. Setup attaches the mediator, then adds listeners that
 * restyle a tab on select or unselect and, with auto refresh on, every tab after each layout pass.
 * Each restyle goes through updateTabText, which finds the tab's first TextView and applies the
 * selected or unselected values.
 */
package com.lordalin.app.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class TabLayoutHelper {
    private Context context;
    private TabLayout tabLayout;
    private ViewPager2 viewPager2;
    /**
     * Holds the Builder's list itself rather than a copy; entry i titles tab i.
     */
    private List<String> tabTitles;

    // 样式参数
    private float selectedTextSizeSp;
    /**
     * Both sizes are applied with COMPLEX_UNIT_SP, so they follow the system font scale.
     */
    private float unselectedTextSizeSp;
    private int selectedTextColor;
    private int unselectedTextColor;
    /**
     * Typeface style constants such as Typeface.BOLD, applied to the default font family.
     */
    private int selectedTypefaceStyle;
    private int unselectedTypefaceStyle;
    /**
     * These initializers are overwritten by the constructor with the Builder's values.
     */
    private boolean isAutoRefresh = true; // 默认自动刷新
    private int tabGravity = Gravity.CENTER; // 默认居中

    private TabLayoutHelper(Builder builder) {
        this.context = builder.context;
        this.tabLayout = builder.tabLayout;
        this.viewPager2 = builder.viewPager2;
        this.tabTitles = builder.tabTitles;
        this.selectedTextSizeSp = builder.selectedTextSizeSp;
        this.unselectedTextSizeSp = builder.unselectedTextSizeSp;
        this.selectedTextColor = builder.selectedTextColor;
        this.unselectedTextColor = builder.unselectedTextColor;
        this.selectedTypefaceStyle = builder.selectedTypefaceStyle;
        this.unselectedTypefaceStyle = builder.unselectedTypefaceStyle;
        this.isAutoRefresh = builder.isAutoRefresh;
        this.tabGravity = builder.tabGravity;
        // Runs last, after every style field is set, because setup styles tabs immediately.
        setupTabLayout();
    }

    private void setupTabLayout() {
        // 绑定到ViewPager2
        if (viewPager2 != null && tabTitles != null && !tabTitles.isEmpty()) {
            // Binding is skipped without a pager or without titles, and the helper then only
            // styles tabs already in the layout. attach() needs the pager's adapter set
            // beforehand, and the titles must cover every page or get(position) throws.
            new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    tab.setText(tabTitles.get(position));
                    // 初始更新一次
                    updateTabText(tab, tab.isSelected());
                }
            }).attach();
        }

        // 监听选中状态变化
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A selection change arrives as an unselect of the old tab and a select of the new
                // one, and each is restyled on its own.
                updateTabText(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabText(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // 监听TabLayout布局变化
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 布局变化时自动刷新样式（如果启用了自动刷新）
                if (isAutoRefresh) {
                    // Restyling after every layout keeps the styles when tabs are rebuilt or
                    // re-measured; with auto refresh off, that is left to explicit refreshAllTabs
                    // calls.
                    refreshAllTabs();
                }
            }
        });

        // 初始刷新: the mediator configures each tab before adding it, so this gives the first style.
        refreshAllTabs();
    }

    /**
     * 更新Tab文本样式
     * @param tab 要更新的Tab
     * @param isSelected 是否选中状态
     */
    private void updateTabText(TabLayout.Tab tab, boolean isSelected) {
        // 获取Tab的自定义视图或默认视图
        View customView = tab.getCustomView();
        if (customView == null) {
            // Without a custom view, the TabLayout's first child is taken as the strip holding one
            // tab view per position, and the view at this tab's index is used.
            customView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
        }

        // 查找内部的TextView并更新样式
        if (customView != null) {
            // The depth-first search returns the first TextView found, which for a default tab
            // view is its label.
            TextView textView = findTextViewInView(customView);
            if (textView != null) {
                // 应用当前样式
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 
                    isSelected ? selectedTextSizeSp : unselectedTextSizeSp);
                textView.setTextColor(isSelected ? selectedTextColor : unselectedTextColor);
                // A null typeface with a style selects the default family in that style.
                textView.setTypeface(null, 
                    isSelected ? selectedTypefaceStyle : unselectedTypefaceStyle);
                // This aligns the text inside the label; it does not change how the tabs
                // themselves are laid out.
                textView.setGravity(tabGravity); // 应用文本对齐方式
            }
        }
    }

    /**
     * 在View中递归查找TextView
     * @param view 要查找的View
     * @return 找到的TextView，没有则返回null
     */
    private TextView findTextViewInView(View view) {
        // Any TextView subclass, e.g. a Button, also matches.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                TextView textView = findTextViewInView(viewGroup.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        
        return null;
    }

    /**
     * 刷新所有Tab的样式
     */
    public void refreshAllTabs() {
        // Re-reads each tab's selection state, so it can be called after changes made outside the
        // listeners.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                updateTabText(tab, tab.isSelected());
            }
        }
    }

    // 构建器类
    public static class Builder {
        private Context context;
        private TabLayout tabLayout;
        private ViewPager2 viewPager2;
        /**
         * Defaults to an empty list, which skips the pager binding.
         */
        private List<String> tabTitles = new ArrayList<>();
        /**
         * Both sizes default to 14 sp, so the states differ only in color until setTextSize is
         * called.
         */
        private float selectedTextSizeSp = 14;
        private float unselectedTextSizeSp = 14;
        /**
         * Left at 0 until set; build treats 0 as unset.
         */
        private int selectedTextColor;
        private int unselectedTextColor;
        private int selectedTypefaceStyle = Typeface.NORMAL;
        private int unselectedTypefaceStyle = Typeface.NORMAL;
        private boolean isAutoRefresh = true; // 默认自动刷新
        private int tabGravity = Gravity.CENTER; // 默认居中

        /**
         * The context is used only to resolve color resources, in setTextColorRes and for the
         * defaults in build.
         */
        public Builder(Context context, TabLayout tabLayout) {
            this.context = context;
            this.tabLayout = tabLayout;
        }

        public Builder setViewPager2(ViewPager2 viewPager2) {
            this.viewPager2 = viewPager2;
            return this;
        }

        public Builder setTabTitles(List<String> tabTitles) {
            this.tabTitles = tabTitles;
            return this;
        }

        public Builder setTextSize(float selectedSp, float unselectedSp) {
            this.selectedTextSizeSp = selectedSp;
            this.unselectedTextSizeSp = unselectedSp;
            return this;
        }

        public Builder setTextColor(int selectedColor, int unselectedColor) {
            this.selectedTextColor = selectedColor;
            this.unselectedTextColor = unselectedColor;
            return this;
        }

        /**
         * Resources are resolved at call time, so a later theme change does not affect colors
         * already stored.
         */
        public Builder setTextColorRes(int selectedColorRes, int unselectedColorRes) {
            this.selectedTextColor = ContextCompat.getColor(context, selectedColorRes);
            this.unselectedTextColor = ContextCompat.getColor(context, unselectedColorRes);
            return this;
        }

        public Builder setTypefaceStyle(int selectedStyle, int unselectedStyle) {
            this.selectedTypefaceStyle = selectedStyle;
            this.unselectedTypefaceStyle = unselectedStyle;
            return this;
        }

        /**
         * 设置是否自动刷新样式
         * @param autoRefresh true表示布局变化时自动刷新，false表示不自动刷新
         */
        public Builder setAutoRefresh(boolean autoRefresh) {
            this.isAutoRefresh = autoRefresh;
            return this;
        }

        /**
         * 设置Tab内容的对齐方式
         * @param gravity 对齐方式，可选值：Gravity.START, Gravity.CENTER, Gravity.END 等
         */
        public Builder setTabGravity(int gravity) {
            this.tabGravity = gravity;
            return this;
        }

        public TabLayoutHelper build() {
            // Only the TabLayout is required; the pager and the titles are optional.
            if (tabLayout == null) {
                throw new IllegalArgumentException("TabLayout cannot be null");
            }
            // 确保颜色被正确初始化
            if (selectedTextColor == 0) {
                // A color of 0, which is fully transparent black, counts as unset and is replaced,
                // so it cannot be chosen for either state.
                selectedTextColor = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
            }
            if (unselectedTextColor == 0) {
                unselectedTextColor = ContextCompat.getColor(context, android.R.color.darker_gray);
            }
            // Constructing the helper already wires all listeners; there is no separate attach
            // step.
            return new TabLayoutHelper(this);
        }
    }

    // 用于外部获取当前选中的tab
    public int getSelectedTabPosition() {
        // Returns -1 when no tab is selected.
        return tabLayout.getSelectedTabPosition();
    }
}
