package com.zenlanor.lib173.fragment.headerpage;

import android.support.v4.app.Fragment;

/**
 * A page's content fragment under a tab; the header pages hand it to their ViewPager.
 */
public abstract class TabContentFragment extends Fragment {
}
