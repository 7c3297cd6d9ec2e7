/*
 * Holds the layout resource ids for the loading, failed and finished footers of an auto load-more
 * list. builder() pre-fills the three R.layout defaults. build() copies each id, falling back to
 * the default wherever an id is 0.
 */
package app.config;

import com.liquid.box.R;

public class LoadMoreConfig {

    public int loadingLayout;
    public int failedLayout;
    public int finishLayout;

    /**
     * Zero marks an id as unset, since Android resource ids are never 0.
     */
    private LoadMoreConfig(Builder builder) {
        if (builder.loadingLayoutId != 0) {
            this.loadingLayout = builder.loadingLayoutId;
        } else {
            this.loadingLayout = loadingLayoutRes;
        }

        if (builder.failedLayoutId != 0) {
            this.failedLayout = builder.failedLayoutId;
        } else {
            this.failedLayout = failedLayoutRes;
        }

        if (builder.finishLayoutId != 0) {
            this.finishLayout = builder.finishLayoutId;
        } else {
            this.finishLayout = finishLayoutRes;
        }
    }

    private static int loadingLayoutRes = R.layout.auto_loadmore_loading;
    private static int failedLayoutRes = R.layout.auto_loadmore_load_failed;
    private static int finishLayoutRes = R.layout.auto_loadmore_load_finish;

    public static Builder builder() {
        Builder builder = new Builder();
        builder.finishLayoutId = finishLayoutRes;
        builder.loadingLayoutId = loadingLayoutRes;
        builder.failedLayoutId = failedLayoutRes;
        return builder;
    }

    /**
     * Within this class its ids are only set by builder(), so build() yields the three default
     * layouts.
     */
    public static class Builder {
        private int loadingLayoutId, failedLayoutId, finishLayoutId;

        public LoadMoreConfig build() {
            return new LoadMoreConfig(this);
        }
    }
}
