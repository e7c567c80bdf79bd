/*
 * Single-method callback with no arguments and no return value.
 */
package com.obderix.chinesetranslate.inf;

public interface OnLongClickItem {
    void setOnLongClick();
}
