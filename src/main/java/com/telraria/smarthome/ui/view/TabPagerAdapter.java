/*
 * Extra contract a pager adapter meets so TabPageIndicator can build tabs.
 */
package com.telraria.smarthome.ui.view;

/**
 * 该接口指定了与TabPageIndicator配合使用的TabPagerAdapter应该实现的成员。
 */

public interface TabPagerAdapter {
    int getCount();
    TabView getTabView(int position);
}
