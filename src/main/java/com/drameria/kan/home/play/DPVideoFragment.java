/*
 * Gives BaseFragment the page name p_video for its enter and leave reports.
 */
package com.drameria.kan.home.play;

import com.liquid.box.fragment.BaseFragment;

/**
 * Tab page named by FragmentTabHelper; it has no content of its own.
 */
public class DPVideoFragment extends BaseFragment {

    @Override
    public String getPageName() {
        return "p_video";
    }
}
