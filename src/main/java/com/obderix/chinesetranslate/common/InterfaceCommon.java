package com.obderix.chinesetranslate.common;

/**
 * Interface chung cho các Function here
 *
 */

public interface InterfaceCommon {
    /**
     * Which main screen the toolbar title reflects.
     */
    enum MainTitleToolBarState{
        HOME,FAVORITE,HISTORY
    }
}
