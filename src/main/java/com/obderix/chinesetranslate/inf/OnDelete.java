/*
 * Single-method callback handing a String id to its implementer.
 */
package com.obderix.chinesetranslate.inf;

public interface OnDelete {
    void setOnDeleteWord(String id);
}
