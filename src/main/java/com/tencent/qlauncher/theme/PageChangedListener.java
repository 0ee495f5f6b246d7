/*
 * Is told when ThemeDetailPagedView switches pages, with the previous and the new page index.
 */
package com.tencent.qlauncher.theme;

import com.tencent.qlauncher.theme.ui.ThemeDetailPagedView;

public interface PageChangedListener {

    void onPageSelected(ThemeDetailPagedView pagedView, int originalPage, int newPage);
}
