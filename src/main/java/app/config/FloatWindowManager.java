/*
 * Places up to two panel windows above an activity's own window: a RoundView progress widget and a
 * view inflated from gold_box_layout. Both are added through the activity's WindowManager, with
 * layout params bound to the activity's decor view window token. show registers the singleton on
 * the event bus, then calls showWindow, which picks the params and adds either the round view
 * alone (red-pack mode, top right) or the round view at the left plus the gold view at the top
 * right. While registered, onMessageEvent shows, hides or rewires the gold view and refreshes the
 * round view. dismissWindow or removeViews detaches the views and unregisters, and the next show
 * builds new views.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.drameria.kan.customview.RoundView;
import com.drameria.kan.home.HomeActivity;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatWindowManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile FloatWindowManager instance;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetched from the first activity that reaches any of the lazy null checks below, then reused
     * by every later call, because nothing resets it.
     */
    private WindowManager windowManager = null;
    /**
     * Overwritten by each createFloatParams or createGoldParams call; the returned object is the
     * one passed straight to addView.
     */
    private WindowManager.LayoutParams layoutParams = null;
    private View goldView;
    /**
     * Set to the shown activity by showWindow. inflateGoldView, startProgress, stopProgress and
     * the gold click dialogs all read it, so it must be assigned before any view is built.
     */
    private Context context;

    private RoundView roundView;

    private FloatWindowManager() {

    }

    /**
     * Holds event.time from the latest code 14 event that arrived while the gold view was in use.
     */
    long remainTime;

    /**
     * The isRegistered check keeps repeated show calls from registering twice. A window token is
     * null until the decor view is attached, and a panel window needs that token. In that case
     * showWindow runs once after 300 ms, without checking the token again.
     */
    public void show(final Activity activity, final boolean isShowRedPack) {
        if (!EventBusHelper.getInstance().isRegistered(this)) {
            EventBusHelper.getInstance().register(this);
        }

        if (activity.getWindow().getDecorView().getWindowToken() == null) {
            // new Handler() binds to the calling thread's Looper, so show must be called on a
            // looper thread such as the main thread.
            new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        showWindow(activity, isShowRedPack); //run when the Window token is ready.
                    }
                }
                , 300);
        } else {

            showWindow(activity, isShowRedPack);
        }
    }

    private void showWindow(Activity activity, boolean isShowRedPack) {
        try {

            LogUtils.log("FloatWindowManager", "floatwindowmanager showWindow");
            // Keeps a second show from stacking another round view on top of one that is still
            // attached.
            if (roundView != null && roundView.isAttachedToWindow()) {
                return;
            }
            if (windowManager == null) {
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            }
            // Assigned before addRedView because startProgress(context) and inflateGoldView read
            // this field, not the activity argument.
            context = activity;

            // Red-pack mode clears isShowGold, so later 16/20 events refresh the round view
            // instead of hiding the gold box. The other mode uses createFloatParams twice: true
            // gives the round view left gravity at 15% of the screen height, false gives the gold
            // view top right at y 0.
            if (isShowRedPack) {
                isShowGold = false;
                addRedView(activity, windowManager, createGoldParams(activity));
            } else {

                addRedView(activity, windowManager, createFloatParams(activity, true));
                addGoldView(activity, windowManager, createFloatParams(activity, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("FloatWindowManager", "Exception showWindow " + e);
        }

    }

    /**
     * Chooses the branch in onMessageEvent. addGoldView sets it even when its addView is skipped
     * or fails.
     */
    private boolean isShowGold = false;

    /**
     * Clicking rl_gold opens the gold video dialog with HomeActivity.millisTime minus 1000 ms, and
     * the dismiss listener makes rl_gold visible again. A destroyed activity is skipped, and a
     * BadTokenException is only logged, so showWindow carries on.
     */
    private void addGoldView(Activity activity, WindowManager windowManager, ViewGroup.LayoutParams params) {
        isShowGold = true;
        LogUtils.log("FloatWindowManager", "floatwindowmanager addGoldView " + activity);

        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        goldView = inflateGoldView();
        goldView.findViewById(R.id.rl_gold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtils.log("FloatWindowManager", "lihua_float_window>>>>>rl_gold onClick");//直接显示
                DialogHelper.showGoldVideoDialog(context, HomeActivity.millisTime - 1000, new DialogHelper.DismissListener() {
                    @Override
                    public void onDismiss() {
                        goldView.findViewById(R.id.rl_gold).setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        try {

            LogUtils.log("FloatWindowManager", "floatwindowmanager roundView.isAttachedToWindow() " + (roundView != null && roundView.isAttachedToWindow()));
            if ((roundView == null || !roundView.isAttachedToWindow()) && windowManager != null && !activity.isDestroyed()) {
                //添加悬浮窗
                windowManager.addView(goldView, params);
            }
        } catch (WindowManager.BadTokenException e) {
            LogUtils.log("lihua_float_window", "floatwindowmanager addView BadTokenException " + e);
        }

    }

    private void addRedView(Activity activity, WindowManager windowManager, ViewGroup.LayoutParams params) {
        LogUtils.log("FloatWindowManager", "floatwindowmanager addRedView " + activity);

        // While reviewing is 1, no RoundView is created, so roundView keeps whatever value it had
        // before.
        if (RemoteConfig.reviewing == 1) {
            return;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        // showWindow reaches this point only when the previous round view is not attached, so
        // replacing the field drops no view that is still on screen.
        roundView = new RoundView(activity);
        roundView.setContext(activity);
        roundView.setTouchMove(false);
        roundView.refreshRoundState();
        roundView.startProgress(context);
        try {

            if (!roundView.isAttachedToWindow() && windowManager != null && !activity.isDestroyed()) {
                //添加悬浮窗
                windowManager.addView(roundView, params);
            }
        } catch (WindowManager.BadTokenException e) {
            LogUtils.log("lihua_float_window", "floatwindowmanager addView BadTokenException " + e);
        }
    }

    /**
     * Fractions of the screen size used as window offsets. For example, a screen height of 2000 px
     * gives the left-aligned window y = 300, while xRatio 0 always gives x = 0.
     */
    private static float yRatio = 0.15f; //默认距离屏幕顶部15%位置
    private static float xRatio = 0f; //默认为0，即在屏幕左上角显示

    /**
     * 创建浮动窗口布局参数
     */
    private ViewGroup.LayoutParams createFloatParams(Activity activity, boolean isFromBottom) {
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.packageName = activity.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = isFromBottom ? Gravity.LEFT : Gravity.TOP | Gravity.RIGHT;

        layoutParams.x = (int) (screenWidth * xRatio);
        layoutParams.y = isFromBottom ? (int) (screenHeight * yRatio) : 0;
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();

        return layoutParams;
    }


    /**
     * Same window type and flags as createFloatParams, but always top right with a fixed y offset
     * of 80 px, for the round view in red-pack mode.
     */
    private ViewGroup.LayoutParams createGoldParams(Activity activity) {
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.packageName = activity.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        layoutParams.x = (int) (screenWidth * xRatio);
        layoutParams.y = 80;
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();

        return layoutParams;
    }

    /**
     * 加载浮动窗口布局
     */
    private View inflateGoldView() {
        // Inflated without a parent because the view becomes the root of its own window, and its
        // params come from addView. Also stores the view in goldView, the field that the click and
        // event handlers read later.
        goldView = LayoutInflater.from(context).inflate(R.layout.gold_box_layout, null);
        return goldView;
    }

    /**
     * When reviewing is 1, matching addRedView, which creates no round view in that case, or while
     * no round view has been made yet, it only removes the windows and unregisters. Otherwise it
     * first stops the progress.
     */
    public void dismissWindow() {
        if (RemoteConfig.reviewing == 1 || roundView == null) {
            removeViews();
            return;
        }

        LogUtils.log("FloatWindowManager", "floatwindowmanager dismissWindow ");
        // Uses the context of the last activity shown, which may differ from the current one if
        // show was not called again.
        roundView.stopProgress(context);
        if (roundView.progressView != null) {
            roundView.progressView.current = null;
        }
        removeViews();
    }

    /**
     * Each view is removed only while attached, so a repeated call removes nothing twice.
     * removeViewImmediate detaches synchronously. The fields are left set, and showWindow's
     * isAttachedToWindow guard lets a later show add windows again. Unregistering stops
     * onMessageEvent until show registers again.
     */
    public void removeViews() {
        if (windowManager != null && roundView != null && roundView.isAttachedToWindow()) {//销毁
            windowManager.removeViewImmediate(roundView);
        }
        if (windowManager != null && goldView != null && goldView.isAttachedToWindow()) {//销毁
            windowManager.removeViewImmediate(goldView);
        }
        if (EventBusHelper.getInstance().isRegistered(this)) {
            EventBusHelper.getInstance().unregister(this);
        }


    }

    //Runs on the UI thread
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Event codes: 14 shows rl_gold and stores the event time; 15 shows it and re-binds the
        // same dialog click as addGoldView; 16 and 20 hide it after 500 ms in gold mode, otherwise
        // refresh the round view; 21 always refreshes the round view. Any other code is ignored.
        switch (event.messageCode) {
            case 14:
                if (isShowGold && goldView != null) {
                    goldView.findViewById(R.id.rl_gold).setVisibility(View.VISIBLE);
                    remainTime = event.time;
                }
                break;
            case 15:
                if (isShowGold && goldView != null) {
                    goldView.findViewById(R.id.rl_gold).setVisibility(View.VISIBLE);
                    goldView.findViewById(R.id.rl_gold).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.showGoldVideoDialog(context, HomeActivity.millisTime - 1000, new DialogHelper.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    goldView.findViewById(R.id.rl_gold).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                }
                break;

            case 16:
            case 20:
                if (isShowGold && goldView != null) {
                    // Runs on the main thread because of ThreadMode.MAIN. The runnable reads
                    // goldView when it fires, so if a new gold view was inflated within the 500
                    // ms, the new view is the one hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goldView.findViewById(R.id.rl_gold).setVisibility(View.GONE);
                        }
                    }, 500);
                } else if (roundView != null) {
                    roundView.refreshRoundState();
                }
                break;

            case 21:
                if (roundView != null) {
                    roundView.refreshRoundState();
                }
                break;
        }

    }
}
