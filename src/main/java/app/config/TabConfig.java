/*
 * Builds the default tab list as title/key pairs, a new list on each call, in the order
 * key_first_page, key_video_page, key_task_page, key_my_page. BottomNavigationView lays the titles
 * out in list order, so index 0 is the leftmost tab.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

public class TabConfig {

    public static class TabItem {
        public String title;
        public String key;

        public TabItem(String title, String key) {
            this.title = title;
            this.key = key;
        }
    }

    public static List<TabItem> getDefaultTabs() {
        List<TabItem> tabs = new ArrayList<>();
        tabs.add(new TabItem("首页", "key_first_page"));
        tabs.add(new TabItem("视频", "key_video_page"));
        tabs.add(new TabItem("任务", "key_task_page"));
        tabs.add(new TabItem("我的", "key_my_page"));
        return tabs;
    }
}
