package com.obderix.chinesetranslate.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the bookmark lists (favourites and history).
 */
public abstract class BaseFragment extends Fragment {
}
