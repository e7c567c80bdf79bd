/*
 * Single-method callback passing two boolean flags to its implementer.
 */
package com.obderix.chinesetranslate.inf;

public interface OnCheckedItem {
    void setCheckedClick(boolean isSelectAll, boolean isHideTextDelete);
}
