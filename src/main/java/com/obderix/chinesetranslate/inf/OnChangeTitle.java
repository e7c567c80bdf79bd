/*
 * Single-method callback interface taking no arguments and returning nothing.
 */
package com.obderix.chinesetranslate.inf;

public interface OnChangeTitle {
    void setTitleDoneEdit();
}
