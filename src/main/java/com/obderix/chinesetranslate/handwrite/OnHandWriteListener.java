/*
 * Callbacks through which HandWriteView reports a chosen candidate or button code.
 */
package com.obderix.chinesetranslate.handwrite;

public interface OnHandWriteListener {

    void onClickResults(String text);

    void onButtonClicked(int buttonType);
}
