/*
 * Gives BaseFragment the page name p_me for its enter and leave reports.
 */
package com.drameria.kan.home.me;

import com.liquid.box.fragment.BaseFragment;

/**
 * Tab page named by FragmentTabHelper; it has no content of its own.
 */
public class PersonFragment extends BaseFragment {

    @Override
    public String getPageName() {
        return "p_me";
    }
}
