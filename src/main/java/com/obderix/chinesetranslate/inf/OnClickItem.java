/*
 * Single-method callback handing a TranslateModel to its implementer.
 */
package com.obderix.chinesetranslate.inf;

import com.obderix.chinesetranslate.entities.TranslateModel;

public interface OnClickItem {
    void showTranslate(TranslateModel model);
}
