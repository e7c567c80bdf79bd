package com.obderix.chinesetranslate.awabeapp;

import java.util.ArrayList;

public class DefAwabeApp {
    /**
     * Other-apps list cached for the whole process; null until the first load answers.
     */
    public static ArrayList<AppEntry> appList;
}
