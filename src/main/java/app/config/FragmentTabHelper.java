/*
 * Maps a tab, given either by position or by a tab config entry's key, to the fully qualified name
 * of the fragment class that backs it. The video tab and the personal tab each pick one of two
 * fragments from RemoteConfig.videoFlag and RemoteConfig.reviewing. Any unmatched position or key
 * falls back to DPNewsFragment.
 */
package app.config;

import android.os.Bundle;

import com.drameria.kan.home.me.PersonFragment;
import com.drameria.kan.home.me.PersonFragment2;
import com.drameria.kan.home.news.DPNewsFragment;
import com.drameria.kan.home.novel.DPNovelFragment;
import com.drameria.kan.home.play.DPVideoFragment;
import com.drameria.kan.home.play.FastPlayVideoFragment;
import com.drameria.kan.home.task.TaskFragment;

import java.util.List;

public class FragmentTabHelper {
    /**
     * Only positions 0 to 3 are mapped; for example, position 7 or -1 returns the news fragment's
     * name.
     */
    public static String getFragmentName(int pos, Bundle args) {
        String clz = DPNewsFragment.class.getName();

        switch (pos) {
            case 0:
                clz = DPNewsFragment.class.getName();
                break;
            case 1:
                clz = RemoteConfig.videoFlag ? FastPlayVideoFragment.class.getName() : DPVideoFragment.class.getName();
                break;
            case 2:
                clz = TaskFragment.class.getName();
                break;
            case 3:
                clz = RemoteConfig.reviewing == 1 ? PersonFragment2.class.getName() : PersonFragment.class.getName();
                break;
        }

        return clz;
    }

    public static String getTabFragmentName(List<TabConfig.TabItem> tabList, int pos, Bundle args) {
        String clz = DPNewsFragment.class.getName();

        // A null or empty list returns the default. Otherwise pos must be a valid index, or
        // tabList.get throws IndexOutOfBoundsException.
        if (tabList == null || tabList.size() == 0) {
            return clz;
        }

        LogUtils.log("TabIndexHelperTag", "position--" + pos + "--getTabName " + tabList.get(pos).title);
        // A switch on a String throws NullPointerException when the key is null; an unknown key
        // keeps the default news fragment.
        switch (tabList.get(pos).key) {
            case "key_first_page":
                clz = DPNewsFragment.class.getName();
                break;
            case "key_video_page":
                clz = RemoteConfig.videoFlag ? FastPlayVideoFragment.class.getName() : DPVideoFragment.class.getName();
                break;
            case "key_task_page":
                clz = TaskFragment.class.getName();
                break;
            case "key_novel_page":
                clz = DPNovelFragment.class.getName();
                break;
            case "key_my_page":
                clz = RemoteConfig.reviewing == 1 ? PersonFragment2.class.getName() : PersonFragment.class.getName();
                break;
        }
        return clz;
    }
}
