/*
 * Gives BaseFragment the page name p_news for its enter and leave reports.
 */
package com.drameria.kan.home.news;

import com.liquid.box.fragment.BaseFragment;

/**
 * Tab page named by FragmentTabHelper; it has no content of its own.
 */
public class DPNewsFragment extends BaseFragment {

    @Override
    public String getPageName() {
        return "p_news";
    }
}
