// Stand-in for the ad SDK's rewarded video: reports shown, watched and closed on the main looper.
package com.qq.e.ads.rewardvideo;

import android.os.Handler;
import android.os.Looper;

public class RewardVideoStandIn {

    public static final String SLOT_ID = "standin_slot";
    public static final String SOURCE = "standin";

    // A test sets this to make the next video report as unfinished.
    public static boolean nextUnfinished;

    public interface Listener {
        void onShown(String unitId, String slotId, String source);

        void onWatched(boolean completed, String unitId, String slotId, String source);

        void onClosed(String unitId, String slotId, String source);
    }

    private final String unitId;
    private final Listener listener;

    public RewardVideoStandIn(String unitId, Listener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public void show() {
        final boolean completed = !nextUnfinished;
        nextUnfinished = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShown(unitId, SLOT_ID, SOURCE);
                listener.onWatched(completed, unitId, SLOT_ID, SOURCE);
                listener.onClosed(unitId, SLOT_ID, SOURCE);
            }
        });
    }
}
