/*
 * Gives BaseFragment the page name p_novel for its enter and leave reports.
 */
package com.drameria.kan.home.novel;

import com.liquid.box.fragment.BaseFragment;

/**
 * Tab page named by FragmentTabHelper; it has no content of its own.
 */
public class DPNovelFragment extends BaseFragment {

    @Override
    public String getPageName() {
        return "p_novel";
    }
}
