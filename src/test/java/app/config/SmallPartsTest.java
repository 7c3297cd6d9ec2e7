/*
 * Three small checks. The first is how FragmentTabHelper maps a tab index or a tab list entry to a
 * fragment class name, depending on RemoteConfig.videoFlag and reviewing. The second is
 * NativeDataCache's two independent maps, keyed by the value each item returns. The third is that
 * LoadMoreConfig's default layouts inflate, and that LoadMoreScrollListener calls onLoadMore
 * whenever a scroll settles with the list at its end, for both a linear and a staggered layout.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bytedance.sdk.dp.IDPNativeData;
import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    /**
     * Builds "IndexName/KeyName " for positions 0 to 5, keeping only the simple class name after
     * the last dot.
     */
    private static String names(List<TabConfig.TabItem> tabs) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Looks up by position alone; positions 4 and 5 fall back to DPNewsFragment.
            String index = FragmentTabHelper.getFragmentName(i, null);
            // Looks up by the key of the tab at position i in the given list.
            String key = FragmentTabHelper.getTabFragmentName(tabs, i, null);
            names.append(index.substring(index.lastIndexOf('.') + 1)).append('/')
                    .append(key.substring(key.lastIndexOf('.') + 1)).append(' ');
        }
        return names.toString();
    }

    @Test
    public void tabFragmentsByIndexAndKey() {
        List<TabConfig.TabItem> tabs = TabConfig.getDefaultTabs();
        // The default tabs fill positions 0 to 3. key_novel_page at position 4 maps to
        // DPNovelFragment, and the unknown key at 5 falls back to DPNewsFragment.
        tabs.add(new TabConfig.TabItem("", "key_novel_page"));
        tabs.add(new TabConfig.TabItem("", "other"));
        RemoteConfig.videoFlag = false;
        RemoteConfig.reviewing = 0;
        assertEquals("DPNewsFragment/DPNewsFragment DPVideoFragment/DPVideoFragment TaskFragment/TaskFragment "
                + "PersonFragment/PersonFragment DPNewsFragment/DPNovelFragment DPNewsFragment/DPNewsFragment ",
                names(tabs));
        // With videoFlag true and reviewing 1, position 1 becomes FastPlayVideoFragment and
        // position 3 PersonFragment2 in both lookups.
        RemoteConfig.videoFlag = true;
        RemoteConfig.reviewing = 1;
        assertEquals("DPNewsFragment/DPNewsFragment FastPlayVideoFragment/FastPlayVideoFragment TaskFragment/TaskFragment "
                + "PersonFragment2/PersonFragment2 DPNewsFragment/DPNovelFragment DPNewsFragment/DPNewsFragment ",
                names(tabs));
        RemoteConfig.reviewing = 0;
        // With no tab list, position 3 gives the full DPNewsFragment name, not PersonFragment.
        assertEquals("com.drameria.kan.home.news.DPNewsFragment", FragmentTabHelper.getTabFragmentName(null, 3, null));
    }

    @Test
    public void nativeDataCacheKeepsTwoMapsByGroupId() {
        // Each lambda returns the key the cache files it under: first and later share 1, other has
        // 2.
        IDPNativeData first = () -> 1;
        IDPNativeData later = () -> 1;
        IDPNativeData other = () -> 2;
        // Built by reflection rather than through a public constructor.
        NativeDataCache cache = ReflectionHelpers.callConstructor(NativeDataCache.class);
        // later goes in under key 1 after first, and null is ignored.
        cache.cache(first);
        cache.cache(later);
        cache.cache(other);
        cache.cache(null);
        cache.cacheSecondary(other);
        cache.cacheSecondary(null);
        // Eviction goes by key: evicting first removes key 1 even though later is the entry stored
        // there. Null evictions change nothing.
        cache.evict(first);
        cache.evict(null);
        cache.evictSecondary(null);
        Map<Long, IDPNativeData> primary = ReflectionHelpers.getField(cache, "primaryData");
        Map<Long, IDPNativeData> secondary = ReflectionHelpers.getField(cache, "secondaryData");
        assertEquals(Map.of(2L, other), primary);
        assertEquals(Map.of(2L, other), secondary);
        // Caching later again brings back key 1 in the primary map alone; evicting from the
        // secondary map leaves the primary map as it was.
        cache.cache(later);
        cache.evictSecondary(other);
        assertEquals(Map.of(1L, later, 2L, other), primary);
        assertEquals(Map.of(), secondary);
    }

    @Test
    public void loadMoreLayoutsInflateAndLoadingWaitsForTheScrollToSettleAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadMoreConfig config = LoadMoreConfig.builder().build();
        assertEquals(R.layout.auto_loadmore_loading, config.loadingLayout);
        assertEquals(R.layout.auto_loadmore_load_failed, config.failedLayout);
        assertEquals(R.layout.auto_loadmore_load_finish, config.finishLayout);
        for (int layout : new int[] {config.loadingLayout, config.failedLayout, config.finishLayout}) {
            // Inflated with no parent, which shows each default layout resource exists and
            // inflates.
            assertNotNull(LayoutInflater.from(activity).inflate(layout, null));
        }

        ShadowLooper looper = shadowOf(activity.getMainLooper());
        for (RecyclerView.LayoutManager manager : new RecyclerView.LayoutManager[] {new LinearLayoutManager(activity),
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)}) {
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(manager);
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View item = new View(activity);
                    // Twenty items of 100 px each give 2000 px of content, far more than the
                    // screen.
                    item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                    return new RecyclerView.ViewHolder(item) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 20;
                }
            });
            // A one-element array, so the anonymous listener can change the count.
            int[] loads = {0};
            list.addOnScrollListener(new LoadMoreScrollListener() {
                @Override
                public void onLoadMore() {
                    loads[0]++;
                }
            });
            activity.setContentView(list);
            // Runs the first layout pass before any scrolling.
            looper.idle();
            list.smoothScrollBy(0, 300);
            looper.idleFor(Duration.ofSeconds(2));
            // A 300 px scroll stops well short of the last item, so nothing loads.
            assertEquals(0, loads[0]);
            list.smoothScrollToPosition(19);
            looper.idleFor(Duration.ofSeconds(2));
            // Scrolling to item 19, the last, brings exactly one load once the scroll settles.
            assertEquals(1, loads[0]);
            list.smoothScrollBy(0, -10);
            looper.idleFor(Duration.ofSeconds(2));
            // A 10 px scroll back up still settles with the end in view and loads again, so each
            // settled scroll at the end counts, not only the first.
            assertEquals(2, loads[0]);
        }
    }
}
