/*
 * Static helpers that inflate layouts into Dialog instances styled with R.style.BaseDialog, wire
 * up their buttons, and usually show them at once; showPermissionDialogWithText and
 * showOpenInfoProtectedDialog instead return the dialog for the caller to show. Reward flows go
 * from a button, through AdVideoManager video callbacks, to a POST whose business_data is Gson
 * JSON, AES-encrypted when RemoteConfig.encryptEnabled is set. A reply code of 1 updates UserInfo
 * and posts EventBus messages that other screens act on. Several dialogs are kept in static fields
 * so that a second call while one is showing is skipped, and one static CountDownTimer is shared
 * by the gold video dialog. Toasts read the foreground Activity from ActivityHolder and do nothing
 * when it is missing, finishing or destroyed, and many buttons use a touch listener that shrinks
 * the view on press and runs the action 100 ms after release.
 */
package app.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.bytedance.novel.view.NovelReaderActivity;
import com.bytedance.sdk.dp.act.DPNewsDetailActivity;
import com.google.gson.Gson;
import com.drameria.kan.customview.RoundView;
import com.drameria.kan.customview.TitleView;
import com.drameria.kan.home.HomeActivity;
import com.drameria.kan.home.me.withdraw.WithdrawSuccessEntity;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.LottieRedMessageEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.box.x5Webview.WebViewActivity;
import com.qq.e.ads.RewardvideoPortraitADActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Every member is static, so nothing here is tied to an instance. The Dialog and timer fields are
 * the only shared state: the show methods read them, replace them, and their listeners later
 * dismiss whatever instance a field holds at that time.
 */
public class DialogHelper {
    /**
     * Last dialog built by showLuckUserDialog. It is checked there so that a new dialog is built
     * only when none is showing, and the close and unlock listeners dismiss it through this field.
     */
    private static Dialog luckDialog;
    /**
     * Shared by showRoundEndDialog and showRoundEndDialogNew. Each returns early while this dialog
     * is showing and otherwise replaces it. Their button and video listeners dismiss through the
     * field, so they act on whichever instance it holds when they run, not on the one they were
     * built with.
     */
    public static Dialog roundEndDialog;

    /**
     * Set by showNoticeDialog just before it shows, so dismissNoticeDialog can close the notice
     * from elsewhere. It is never cleared after a dismiss, so it keeps pointing at the last notice
     * built.
     */
    public static Dialog noticeDialog;
    /**
     * The gold video dialog's timer. It is kept static so the next showGoldVideoDialog call can
     * cancel a timer still running from an earlier dialog before it starts its own.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Last dialog built by showSuperRedDialog. It guards against building a second one while it is
     * visible, and the video callbacks dismiss through it.
     */
    private static Dialog superRedDialog;

    /**
     * Shows the same permission dialog with the layout's default message, because a null text
     * leaves the content view as inflated. Like the method it wraps, it returns the dialog without
     * showing it.
     */
    public static Dialog showPermissionDialog(Context context) {
        return DialogHelper.showPermissionDialogWithText(context, null);
    }

    /**
     * Reports the show event with the cash amount only when entity is non-null, then fills a
     * full-screen, top-gravity dialog. The cash number inside the title and the next level inside
     * the content are enlarged through SpanTextBuilder highlight spans of 20 dp. The left view
     * only dismisses; the right one posts key_first_page through MessageEventPoster before
     * dismissing. The dialog is shown before it is returned.
     */
    public static Dialog showWithdrawSuccessDialog(Context context, WithdrawSuccessEntity entity) {
        if (entity != null) {
            // Converted to text because the analytics extras map holds string values only.
            String cash = entity.getCash_num() + "";
            HashMap<String, String> extra = new HashMap<String, String>();
            extra.put("money", cash);
            EventReporter.reportEvent("u_show_withdraw_success_dialog", extra);
        }
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        Window window = dialog.getWindow();
        // Width and height are set to MATCH_PARENT and written back with setAttributes, so the
        // dialog window spans the screen and gravity TOP pins it to the top edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP);
        View tvCashUnit = dialog.findViewById(R.id.tv_reward_cash_unit);
        // The unit label beside the amount is hidden in this variant of the shared reward layout.
        tvCashUnit.setVisibility(View.GONE);
        TextView right = dialog.findViewById(R.id.right);
        TextView contentView = dialog.findViewById(R.id.content);
        String title = entity.getTitle();
        // The span list pairs the cash text with a 20 dp size, a color and a flag passed as true;
        // SpanTextBuilder.build applies them inside the title string.
        ArrayList<SpanTextBuilder.HighlightSpan> titleSpan = new ArrayList<>();
        titleSpan.add(new SpanTextBuilder.HighlightSpan(entity.getCash_num() + "",
                DensityUtil.dp2px(context, 20f), Color.parseColor(""), true));
        contentView.setText(SpanTextBuilder.build(context, title, titleSpan));

        TextView content2 = dialog.findViewById(R.id.content_2);
        String content = entity.getContent();
        // contains is a plain substring test. With a next level of 3, a content reading "reach
        // level 3" gets the highlight, but so does one that only holds 13 or 30. Content without
        // the digits is set as plain text.
        if (content.contains(entity.getNext_level() + "")) {
            ArrayList<SpanTextBuilder.HighlightSpan> contentspan = new ArrayList<>();
            contentspan.add(new SpanTextBuilder.HighlightSpan(entity.getNext_level() + "",
                    DensityUtil.dp2px(context, 20f), Color.parseColor(""), true));
            content2.setText(SpanTextBuilder.build(context, content, contentspan));
        } else {
            content2.setText(content);
        }

        View left = dialog.findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The page message is posted before the dismiss; switching the page is left to
                // whatever receives key_first_page.
                MessageEventPoster.postMessage("key_first_page");
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Builds a non-cancelable dialog, so neither back nor an outside tap closes it and only its
     * two buttons do. A non-empty text replaces the layout's message, while null or empty keeps
     * it. OK opens the app settings through PermissionSettings and dismisses; close only
     * dismisses. The dialog is returned unshown, so the caller must call show().
     */
    public static Dialog showPermissionDialogWithText(final Context context, String text) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_permission_never_ask);
        dialog.setCancelable(false);
        TextView tv_permisstion_content = dialog.findViewById(R.id.tv_permisstion_content);
        TextView tv_close = dialog.findViewById(R.id.btn_close);
        TextView btn_ok = dialog.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(text)) {
            tv_permisstion_content.setText(text);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PermissionSettings.openAppSettings(context);
                dialog.dismiss();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Shows a full-screen notice that back cannot close. time is in seconds: when it is positive,
     * the exit icon is hidden and the dialog dismisses itself after time * 1000 ms, so 5 gives
     * 5000 ms. When it is zero or negative, the exit icon is shown and tapping it finishes the
     * Activity and ends the process. The dialog is stored in noticeDialog before it is shown.
     */
    public static void showNoticeDialog(final Context context, String content, long time) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_notice_content_dialog);
        Window window = dialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCancelable(false); //设置点击屏幕和物理按键均不能取消
        // Returning true reports every key event, back included, as handled, on top of
        // setCancelable(false). Keys therefore never reach the dialog's default handling while it
        // is up.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        ImageView exitView = dialog.findViewById(R.id.dialog_exist);
        TextView contentView = dialog.findViewById(R.id.tv_notice);
        contentView.setText(content);

        if (time > 0) {
            exitView.setVisibility(View.GONE);
            // The delayed dismiss runs on the exit view's queue. It only dismisses when context is
            // an Activity that is not yet destroyed, so a notice shown from a non-Activity context
            // stays up after the delay. Any exception inside is swallowed.
            exitView.postDelayed(new Runnable() {
                @Override public void run() {
                    try {
                        if (context != null) {
                            if (context instanceof Activity) {
                                if (!((Activity) context).isDestroyed()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }, time * 1000);
        } else {
            exitView.setVisibility(View.VISIBLE);
            // With no timeout, exiting finishes the Activity when it is still alive and then calls
            // System.exit(0) in every case, a non-Activity context included.
            exitView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    try {

                        if (context != null) {
                            if (context instanceof Activity) {
                                if (!((Activity) context).isDestroyed()) {
                                    ((Activity) context).finish();
                                }
                            }
                        }
                        System.exit(0);

                    } catch (Exception e) {

                    }
                }
            });
        }
        // Recorded before show() so that dismissNoticeDialog reaches this instance. A later call
        // overwrites the field without dismissing the notice it held.
        noticeDialog = dialog;
        dialog.show();
    }

    /**
     * Builds the information-protection consent dialog and returns it unshown. Its body is five
     * spannable parts appended in reading order: description, privacy link, connector, user
     * agreement link, closing text. OK reports b_click_enter and dismisses. Cancel reports
     * b_click_cancel and calls cancelListener but does not dismiss, so the caller decides what
     * happens to the dialog.
     */
    public static Dialog showOpenInfoProtectedDialog(final Context context,
            final CancelListener cancelListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_open_info_protected_layout);
        final TextView okView = dialog.findViewById(R.id.dialog_ok);
        // The listener handles the whole gesture and returns true, so an OnClickListener on this
        // view would never fire. The action runs on ACTION_UP wherever the finger is lifted, since
        // no bounds check is made.
        okView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        okView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        okView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        // Delayed by the same 100 ms as the scale-back animation, so the button is
                        // seen returning to full size before the dialog closes.
                        okView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventReporter.reportEvent("b_click_enter",
                                        StatsParams.build(null, null, null, null, null));
                                dialog.dismiss();
                            }
                        }, 100);
                        break;
                }
                return true;
            }
        });

        final TextView cancelView = dialog.findViewById(R.id.dialog_cancel);
        cancelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        cancelView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        cancelView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        // The dialog stays open here; closing it, or keeping it, is left to
                        // cancelListener.
                        cancelView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventReporter.reportEvent("b_click_cancel",
                                        StatsParams.build(null, null, null, null, null));
                                if (cancelListener != null) {
                                    cancelListener.onCancel();
                                }
                            }
                        }, 100);
                        break;
                }
                return true;
            }
        });

        TextView descriptionView = dialog.findViewById(R.id.dialog_description9);
        SpannableString descriptionString9 =
                new SpannableString(context.getResources().getString(R.string.info_protected_desc9));


        SpannableString middle = new SpannableString(context.getResources().getString(R.string.and_1));


        SpannableString agreementString =
                new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        SpannableString descriptionString10 =
                new SpannableString(context.getResources().getString(R.string.info_protected_desc10));
        // A click stores the privacy URL in RemoteConfig.pendingPrivacyUrl, reports u_watch_rule
        // with rule_type privacy, and then opens WebViewActivity with extras marking it as from
        // p_user with a black title.
        agreementString.setSpan(new ClickableSpan() {
            @Override public void onClick(View view) {
                RemoteConfig.pendingPrivacyUrl = AgreementUrls.privacyUrl();
                Map<String, String> extra = new HashMap<String, String>();
                extra.put("rule_type", "privacy");
                EventReporter.reportEvent("u_watch_rule", extra);
                LogUtils.debug("jdoe", "close openPop " + AgreementUrls.privacyUrl());

                WebViewActivity.startWebViewActivity(context, AgreementUrls.privacyUrl(),
                        new WebViewActivity.ExtrasProvider() {
                            @Override public void addExtras(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });
            }

            // super.updateDrawState applies ClickableSpan's default link look, link color plus
            // underline. The color and fake bold set after it override that look for this span
            // only.
            @Override public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor(""));
                textPaint.setFakeBoldText(true);
            }
        }, 0, agreementString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString userString =
                new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        // Same flow as the privacy link, but it writes RemoteConfig.pendingReportUrl, reports
        // rule_type agreement and opens the user agreement URL.
        userString.setSpan(new ClickableSpan() {
            @Override public void onClick(View view) {
                RemoteConfig.pendingReportUrl = AgreementUrls.userAgreementUrl();
                Map<String, String> extra = new HashMap<String, String>();
                extra.put("rule_type", "agreement");
                EventReporter.reportEvent("u_watch_rule", extra);
                LogUtils.debug("jdoe", "close openPop " + AgreementUrls.userAgreementUrl());
                WebViewActivity.startWebViewActivity(context, AgreementUrls.userAgreementUrl(),
                        new WebViewActivity.ExtrasProvider() {
                            @Override public void addExtras(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });
            }

            @Override public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor(""));
                textPaint.setFakeBoldText(true);
            }
        }, 0, userString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Appending keeps each SpannableString's own span, so each link covers only its own words,
        // and the append order is the order the sentence reads in.
        descriptionView.append(descriptionString9);
        descriptionView.append(agreementString);
        descriptionView.append(middle);
        descriptionView.append(userString);
        descriptionView.append(descriptionString10);

        // LinkMovementMethod routes taps on the TextView to the ClickableSpan onClick methods.
        // Without it the links would be drawn but would not respond.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        // Long presses are consumed here, so they never reach the TextView's own long-press
        // handling while the links stay tappable.
        descriptionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Only outside taps are blocked. The dialog keeps Dialog's default cancelable state, so
        // back can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows a two-button dialog whose big text, small text and icon are each hidden when empty or
     * unset. The left button starts Downloader.download into savePath, shows the progress row and
     * relabels the right button. On finish the download listener dismisses and, when type is 1,
     * sets RemoteConfig.launchCount to 1. The right button dismisses and calls
     * actionListener.onClick2, whether or not a download is running. dismissListener, when given,
     * runs on any dismiss.
     */
    public static Dialog showLeftRightDownloadDialog(final Context context, final String url,
            final String savePath, final int type, String big, String small, String left,
            String right, int icon, DialogInterface.OnDismissListener dismissListener,
            ActionListener actionListener) {
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_left_and_right_btn);
        final TextView contentTv = dialog.findViewById(R.id.content_text);
        final TextView leftBtn = dialog.findViewById(R.id.btn_left);
        final TextView rightBtn = dialog.findViewById(R.id.btn_right);
        final RelativeLayout rl_progress = dialog.findViewById(R.id.rl_progress);
        final ProgressBar progressBar = dialog.findViewById(R.id.progress);
        final TextView tv_progress = dialog.findViewById(R.id.tv_progress);

        if (TextUtils.isEmpty(big)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(big);
        }
        leftBtn.setText(left);
        rightBtn.setText(right);

        TextView smallTv = dialog.findViewById(R.id.desc);
        if (TextUtils.isEmpty(small)) {
            smallTv.setVisibility(View.GONE);
        } else {
            smallTv.setVisibility(View.VISIBLE);
            smallTv.setText(small);
        }
        ImageView icon_view = dialog.findViewById(R.id.icon);

        // Both -1 and 0 mean no icon. Any other value is passed to setImageResource as a drawable
        // id.
        if (icon != -1 && icon != 0) {
            icon_view.setVisibility(View.VISIBLE);
            icon_view.setImageResource(icon);
        } else {
            icon_view.setVisibility(View.GONE);
        }

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                rl_progress.setVisibility(View.VISIBLE);
                // Only the right button's label changes to the downloading text; its click still
                // dismisses and calls onClick2.
                rightBtn.setText(context.getResources().getString(R.string.downloading));
                Downloader.getInstance().download(url, savePath, new Downloader.DownloadListener() {
                    // setMax runs on every callback, so the bar follows whatever total the
                    // downloader reports. For the percentage, 37 of 200 is 0.185 * 100 = 18.5,
                    // which Math.round makes 19 and shows as 19%. A max of 0 with progress 0 gives
                    // NaN, which Math.round returns as 0.
                    @Override public void onProgress(int progress, int max) {
                        progressBar.setMax(max);
                        progressBar.setProgress(progress);
                        tv_progress.setText(Math.round((float) progress / max * 100f) + "%");
                    }

                    @Override public void onFinish() {
                        rightBtn.setText(context.getResources().getString(R.string.finish));
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Only type 1 touches the launch counter; other types just relabel and
                        // close.
                        if (type == 1) {
                            RemoteConfig.launchCount = 1;
                        }
                    }
                });
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
                if (actionListener != null) {
                    actionListener.onClick2();
                }
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Shows the login dialog with an agreement checkbox that starts unchecked. An outside touch
     * never cancels it, and back cancels it only when isCancelable is true. Releasing the login
     * button dismisses the dialog after 100 ms. With the box unchecked it opens
     * showWxLoginCheckDialog; with it checked it sets FileProviderConfig.providerPath and sends a
     * SendAuth request through WxApiProvider, with a toast when sendReq returns false.
     */
    public static Dialog showWxLoginDialog(final Context context, boolean isCancelable) {

        EventReporter.reportEvent("login_dialog_show", null);

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.wx_login_dialog);
        //是否关闭点击提示外部是否取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(isCancelable);
        // The tips view is hidden only while RemoteConfig.reviewing is 1; any other value keeps
        // the layout's visibility.
        if (RemoteConfig.reviewing == 1) {
            dialog.findViewById(R.id.wx_tips).setVisibility(View.GONE);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        // A one-element array gives the anonymous listeners a flag they can change, because
        // captured locals must be effectively final. The checkbox writes it and the login button
        // reads it.
        final boolean[] checkedRef = { false };

        ImageView checkBox = dialog.findViewById(R.id.check_box);
        checkBox.setVisibility(View.VISIBLE);
        checkedRef[0] = false;
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Each tap flips the flag and swaps the drawable to match, so the image stays in
                // step with checkedRef[0].
                checkedRef[0] = !checkedRef[0];
                if (checkedRef[0]) {
                    checkBox.setImageResource(R.drawable.login_check_select);
                } else {
                    checkBox.setImageResource(R.drawable.login_check_normal);
                }
            }
        });

        final Button wxLoginButton = dialog.findViewById(R.id.ib_wx_login_btn);
        wxLoginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        wxLoginButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        wxLoginButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        wxLoginButton.postDelayed(new Runnable() {
                            @Override public void run() {
                                dialog.dismiss();

                                // The login dialog is already dismissed at this point, so the
                                // check dialog takes its place instead of stacking on it. The
                                // check dialog's cancel path reopens a fresh, cancelable login
                                // dialog.
                                if (!checkedRef[0]) {
                                    showWxLoginCheckDialog(context);
                                    return;
                                }

                                EventReporter.reportEvent("login_dialog_wx_click", null);
                                LogUtils.debug("WXTest", "dialog show");
                                FileProviderConfig.providerPath = "login_weChat";
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                // state is "state" followed by the millisecond clock, so requests
                                // made in different milliseconds carry different values.
                                req.state = "state" + System.currentTimeMillis();
                                //决定是否被微信打开
                                if (!new WxApiProvider(context).getApi().sendReq(req)) {
                                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 100);
                        break;
                }
                return true;
            }
        });

        TextView tvUserRules = dialog.findViewById(R.id.tv_user_rules);
        // Fills the rules line under the login button with the same privacy and user agreement
        // links used by the other dialogs.
        appendLoginProtocolText(context, tvUserRules);
        LogUtils.debug("WXTest", dialog.isShowing() + "dialog AccountUtils.instance().isUserLogin() " + UserInfo.getInstance().isLoggedIn());
        if (!dialog.isShowing() || !UserInfo.getInstance().isLoggedIn()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Shown when login is tapped with the agreement unchecked. Its title holds the two agreement
     * links joined by the connector string, drawn without underline. Cancel reopens
     * showWxLoginDialog with isCancelable true. OK goes straight to the same SendAuth request as
     * the checked login path, so agreeing here counts as ticking the box.
     */
    private static void showWxLoginCheckDialog(Context context) {

        EventReporter.reportEvent("login_dialog_check_show", null);

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.wx_login_check_dialog);
        TextView tv_Title = dialog.findViewById(R.id.tv_title);

        SpannableString descriptionString =
                new SpannableString(context.getResources().getString(R.string.and));
        SpannableString agreementString =
                new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        agreementString.setSpan(new ClickableSpan() {
            @Override public void onClick(View view) {
                LogUtils.debug("jdoe", "close openPop");

                WebViewActivity.startWebViewActivity(
                        context, AgreementUrls.privacyUrl(), new WebViewActivity.ExtrasProvider() {
                            @Override public void addExtras(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });
            }

            // These links turn the underline off and keep normal weight, unlike the bold links of
            // the information-protection dialog.
            @Override public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor(""));
                textPaint.setUnderlineText(false);
            }
        }, 0, agreementString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString user =
                new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        user.setSpan(new ClickableSpan() {
            @Override public void onClick(View view) {
                LogUtils.debug("jdoe", "close openPop");
                WebViewActivity.startWebViewActivity(
                        context, AgreementUrls.userAgreementUrl(), new WebViewActivity.ExtrasProvider() {
                            @Override public void addExtras(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });
            }

            @Override public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor(""));
                textPaint.setUnderlineText(false);
            }
        }, 0, user.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_Title.append(agreementString);
        tv_Title.append(descriptionString);
        tv_Title.append(user);

        tv_Title.setMovementMethod(LinkMovementMethod.getInstance());
        tv_Title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        LinearLayout cancelTv = dialog.findViewById(R.id.lay_cancel);
        cancelTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        cancelTv.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        cancelTv.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        cancelTv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed first and then the login dialog is
                                // rebuilt; the rebuilt one is cancelable even when the first one
                                // was not.
                                dialog.dismiss();

                                showWxLoginDialog(context, true);
                            }
                        }, 100);
                        break;
                }
                return true;
            }
        });

        LinearLayout okTv = dialog.findViewById(R.id.lay_ok);
        okTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        okTv.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        okTv.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        okTv.postDelayed(new Runnable() {
                            @Override public void run() {
                                // No checkbox state is read here; pressing OK in this dialog is
                                // enough to send the auth request.
                                dialog.dismiss();

                                EventReporter.reportEvent("login_dialog_wx_click", null);
                                LogUtils.debug("WXTest", "dialog show");
                                FileProviderConfig.providerPath = "login_weChat";
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "state" + System.currentTimeMillis();
                                //决定是否被微信打开
                                if (!new WxApiProvider(context).getApi().sendReq(req)) {
                                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 100);
                        break;
                }
                return true;
            }
        });

        dialog.show();
    }

    /**
     * Appends description, privacy link, connector and user agreement link to tvUserRules, in that
     * order. Because it appends rather than replaces, calling it twice on the same view doubles
     * the text.
     */
    private static void appendLoginProtocolText(Context context, TextView tvUserRules) {
        SpannableString descriptionString =
                new SpannableString(context.getResources().getString(R.string.login_protected_desc));

        SpannableString descriptionStringand =
                new SpannableString(context.getResources().getString(R.string.and));

        SpannableString agreementString =
                new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        agreementString.setSpan(new ClickableSpan() {
            @Override public void onClick(View view) {
                LogUtils.debug("jdoe", "close openPop");

                WebViewActivity.startWebViewActivity(
                        context, AgreementUrls.privacyUrl(), new WebViewActivity.ExtrasProvider() {
                            @Override public void addExtras(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });
            }

            @Override public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor(""));
                textPaint.setUnderlineText(false);
            }
        }, 0, agreementString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString userString =
                new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        userString.setSpan(new ClickableSpan() {
            @Override public void onClick(View view) {
                LogUtils.debug("jdoe", "close openPop");
                WebViewActivity.startWebViewActivity(
                        context, AgreementUrls.userAgreementUrl(), new WebViewActivity.ExtrasProvider() {
                            @Override public void addExtras(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });
            }

            @Override public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor(""));
                textPaint.setUnderlineText(false);
            }
        }, 0, userString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvUserRules.append(descriptionString);
        tvUserRules.append(agreementString);
        tvUserRules.append(descriptionStringand);
        tvUserRules.append(userString);

        tvUserRules.setMovementMethod(LinkMovementMethod.getInstance());
        tvUserRules.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    //默认居中的toast
    public static void showCenterToast(String msg) {
        // msg is parsed as HTML, so font tags in it are rendered and a literal < must be escaped.
        // Nothing is shown when no Activity is current or when it is finishing or destroyed. The
        // view is inflated from that Activity while the Toast uses the application context, and
        // any exception is swallowed.
        try {
            if (ActivityHolder.getInstance().getCurrentActivity() != null) {
                if (ActivityHolder.getInstance().getCurrentActivity().isDestroyed() || ActivityHolder.getInstance().getCurrentActivity().isFinishing()) {
                    return;
                }
                Toast toast = new Toast(BaseApplication.getContext());
                View root = LayoutInflater.from(ActivityHolder.getInstance().getCurrentActivity()).inflate(R.layout.center_toast, null);
                TextView descView = root.findViewById(R.id.tv_desc);
                descView.setText(Html.fromHtml(msg));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(root);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
        }
    }

    //默认居中的image toast
    public static void showCenterImgToast(boolean hasCash) {
        // hasCash picks the image and text. True shows the second text line; false hides it and
        // uses the other drawable and caption. The foreground-Activity guard and the silent
        // exception handling are the same as in showCenterToast.
        try {
            if (ActivityHolder.getInstance().getCurrentActivity() != null) {
                if (ActivityHolder.getInstance().getCurrentActivity().isDestroyed() || ActivityHolder.getInstance().getCurrentActivity().isFinishing()) {
                    return;
                }
                Toast toast = new Toast(BaseApplication.getContext());
                View root = LayoutInflater.from(ActivityHolder.getInstance().getCurrentActivity()).inflate(R.layout.center_img_toast, null);
                ImageView imageView = root.findViewById(R.id.center_img);
                TextView tvDesc = root.findViewById(R.id.tv_desc);
                TextView tvDesc2 = root.findViewById(R.id.tv_desc2);
                if (hasCash) {
                    imageView.setBackgroundResource(R.drawable.toast_more_ignorts);
                    tvDesc2.setVisibility(View.VISIBLE);
                    tvDesc.setText("观看完整视频得");
                    tvDesc2.setText("");
                } else {
                    imageView.setBackgroundResource(R.drawable.toast_more_cash);
                    tvDesc.setText("观看完整视频领奖");
                    tvDesc2.setVisibility(View.GONE);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(root);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
        }
    }

    //默认居中的奖励toast
    public static void showRewardToast(double cash, long gold) {
        LogUtils.debug("RoundViewTAG", "showRewardToastDialog=cash " + cash + " gold " + gold);
        // Only one row is made visible. Both amounts non-zero shows the combined row; otherwise
        // the cash-only or gold-only row is shown, and with both zero no row is made visible by
        // this code. Cash is shown multiplied by 10000 and rounded, so 0.0123 becomes +123, while
        // gold is shown as given. Exceptions are logged, not rethrown.
        try {
            if (ActivityHolder.getInstance().getCurrentActivity() != null) {
                if (ActivityHolder.getInstance().getCurrentActivity().isDestroyed() || ActivityHolder.getInstance().getCurrentActivity().isFinishing()) {
                    return;
                }
                Toast toast = new Toast(BaseApplication.getContext());
                View root = LayoutInflater.from(ActivityHolder.getInstance().getCurrentActivity()).inflate(R.layout.reward_toast, null);
                RelativeLayout rewardToast = root.findViewById(R.id.reward_toast);
                RelativeLayout reward_gold_toast = root.findViewById(R.id.reward_gold_toast);
                RelativeLayout reward_cash_toast = root.findViewById(R.id.reward_cash_toast);

                TextView tv_toast_cash = root.findViewById(R.id.tv_toast_cash);
                TextView tv_toast_gold = root.findViewById(R.id.tv_toast_gold);
                TextView tv_toast_gold2 = root.findViewById(R.id.tv_toast_gold2);
                TextView tv_toast_cash2 = root.findViewById(R.id.tv_toast_cash2);

                if (cash != 0 && gold != 0) {
                    rewardToast.setVisibility(View.VISIBLE);
                    tv_toast_cash.setText("+" + Math.round((cash) * 10000) + " ");
                    tv_toast_gold.setText("+" + gold + " ");
                } else if (cash != 0) {
                    reward_cash_toast.setVisibility(View.VISIBLE);
                    tv_toast_cash2.setText("+" + Math.round((cash) * 10000) + " ");
                } else if (gold != 0) {
                    reward_gold_toast.setVisibility(View.VISIBLE);
                    tv_toast_gold2.setText("+" + gold + " ");
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(root);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            LogUtils.debug("RoundViewTAG", "showRewardToastDialog=Exception " + e);
        }
    }

    //默认居中的奖励toast
    public static void showRewardToastFormatted(double cash, long gold) {
        LogUtils.debug("RoundViewTAG", "showRewardToastDialog=cash " + cash + " gold " + gold);
        // Same layout, guard and row choice as showRewardToast, but cash is printed as a
        // two-decimal amount instead of being multiplied by 10000.
        try {
            if (ActivityHolder.getInstance().getCurrentActivity() != null) {
                if (ActivityHolder.getInstance().getCurrentActivity().isDestroyed() || ActivityHolder.getInstance().getCurrentActivity().isFinishing()) {
                    return;
                }

                Toast toast = new Toast(BaseApplication.getContext());
                View root = LayoutInflater.from(ActivityHolder.getInstance().getCurrentActivity()).inflate(R.layout.reward_toast, null);
                RelativeLayout rewardToast = root.findViewById(R.id.reward_toast);
                RelativeLayout reward_gold_toast = root.findViewById(R.id.reward_gold_toast);
                RelativeLayout reward_cash_toast = root.findViewById(R.id.reward_cash_toast);

                TextView tv_toast_cash = root.findViewById(R.id.tv_toast_cash);
                TextView tv_toast_gold = root.findViewById(R.id.tv_toast_gold);
                TextView tv_toast_gold2 = root.findViewById(R.id.tv_toast_gold2);
                TextView tv_toast_cash2 = root.findViewById(R.id.tv_toast_cash2);

                // Cash is cast to float before formatting with 0.00. So 1.5 prints +1.50, and
                // 0.125 prints +0.12 because DecimalFormat rounds half-even by default.
                DecimalFormat decimalFormat = new DecimalFormat("0.00");

                if (cash != 0 && gold != 0) {
                    rewardToast.setVisibility(View.VISIBLE);
                    tv_toast_cash.setText("+" + decimalFormat.format((float)cash) + "");
                    tv_toast_gold.setText("+" + gold);
                } else if (cash != 0) {
                    reward_cash_toast.setVisibility(View.VISIBLE);
                    tv_toast_cash2.setText("+" + decimalFormat.format((float)cash) + "");
                } else if (gold != 0) {
                    reward_gold_toast.setVisibility(View.VISIBLE);
                    tv_toast_gold2.setText("+" + gold);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(root);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            LogUtils.debug("RoundViewTAG", "showRewardToastDialog=Exception " + e);
        }
    }

    /**
     * Plays the open sound, reports the show event and opens a full-screen, non-cancelable dialog,
     * using the smaller layout in landscape. time is in milliseconds and drives the shared
     * countDownTimer, which rewrites the remaining seconds each second and dismisses the dialog
     * when it finishes. The button plays a rewarded video, and a completed view posts a claim to
     * the reward endpoint. On code 1 it lowers the gold video count, adds the returned gold, saves
     * UserInfo, posts events and calls dismissListener.
     */
    public static void showGoldVideoDialog(final Context context, long time,
            DismissListener dismissListener) {
        LogUtils.debug("DialogHelper", "showGoldVideoDialog=time " + time);
        MusicPlayer.getInstance().playRawResource(context, R.raw.open_round);
        EventReporter.reportEvent("u_show_gold_video_dialog", null);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.setContentView(R.layout.dialog_home_gold_video_small);
        } else {
            dialog.setContentView(R.layout.dialog_home_gold_video);
        }
        Window window = dialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final TextView timeView = dialog.findViewById(R.id.tv_time);
        final TextView countView = dialog.findViewById(R.id.tv_count);
        final TextView goldView = dialog.findViewById(R.id.tv_gold);

        // The count from UserInfo.getGoldVideoCount() is embedded in HTML, so Html.fromHtml
        // renders it in the color given by the font tag.
        countView.setText(Html.fromHtml(
                "仅剩<font color=#F15331>" + UserInfo.getInstance().getGoldVideoCount() + ""));
        // nextInt(20000) gives 0 to 19999, and % 10001 folds that into 0 to 10000, so the text
        // runs from +10000 to +20000. A draw of 15000, for example, gives 4999 and shows +14999.
        // This figure is only displayed; the gold added later comes from the server reply.
        goldView.setText("+" + (10000 + new Random().nextInt(20000) % 10001));

        cancelCountDownTimer(); // a timer left by a dialog closed early must not end this one
        // Ticks every 1000 ms. millisUntilFinished / 1000 truncates, so 4500 ms left is passed to
        // TimeFormatter as 4 seconds.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                timeView.setText(TimeFormatter.format(millisUntilFinished / 1000) + "");
            }

            @Override public void onFinish() {
                cancelCountDownTimer();
                dialog.dismiss();
            }
        }.start();
        final TextView confirmView = dialog.findViewById(R.id.tv_btn);
        dialog.findViewById(R.id.tv_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        confirmView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        confirmView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        confirmView.postDelayed(new Runnable() {
                            @Override public void run() {
                                // ClickGuard is checked after the 100 ms delay, so a rapid second
                                // release still animates but stops here, before the dialog is
                                // dismissed or a video is requested.
                                if (ClickGuard.isFastClick()) {
                                    return;
                                }
                                // The dialog closes before the video starts, so the reward result
                                // reaches the user through the toast or the EventBus post below,
                                // not through this dialog.
                                dialog.dismiss();
                                EventReporter.reportEvent("b_click_video_reward", null);
                                // The trailing arguments are the default ad type, null, the HTML
                                // prompt shown with the video, and the key
                                // app_main_ss_video_count; AdVideoManager decides how each is
                                // used.
                                AdVideoManager.getInstance().showVideo(new AdVideoManager.AdVideoCallback() {
                                    @Override public void onShow(String source) {
                                        HashMap<String, String> extra = new HashMap<String, String>();
                                        extra.put("dialogType", "gold");
                                        EventReporter.reportEvent("b_show_video", extra);
                                    }

                                    @Override public void onError(String source) {

                                    }

                                    @Override
                                    public void onComplete(String source, boolean completed, String adUnitId,
                                            String adSlotId, String adSource, boolean adClose, boolean isApp) {
                                        // A video not watched to the end shows an error toast and
                                        // skips the request entirely, so neither the count nor the
                                        // gold changes.
                                        if (!completed) {
                                            ErrorToaster.show(BaseApplication.getContext(),
                                                    "", 1);
                                            return;
                                        }
                                        Map<String, Object> param = new HashMap<String, Object>();
                                        param.put("is_video", true);
                                        param.put("type", "main_ss");
                                        param.put("", adUnitId);
                                        param.put("", adSlotId);
                                        param.put("ad_source", adSource);
                                        param.put("ad_close", adClose);
                                        param.put("is_app", isApp);

                                        String businessData;
                                        // RemoteConfig.encryptEnabled decides whether
                                        // business_data holds AES-encrypted JSON or the plain JSON
                                        // string. The receiving side has to expect the same form.
                                        if (RemoteConfig.encryptEnabled) {
                                            businessData = AesUtils.encrypt(new Gson().toJson(param));
                                        } else {
                                            businessData = new Gson().toJson(param);
                                        }
                                        PostRequest request =
                                                RetrofitHttpManager.post("https://rewards.example/game/public_reward")
                                                        .params("business_data", businessData);
                                        request.execute(new BaseHttpCallback<String>() {
                                            @Override public void onSuccess(String response) {
                                                super.onSuccess(response);
                                                LogUtils.debug("round", "getReward=" + response);
                                                try {

                                                    JSONObject jsonObject = new JSONObject(response);
                                                    int code = jsonObject.optInt("code");
                                                    // Only code 1 changes local state.
                                                    // RemoteConfig.lastTimestamp is set to now, the gold
                                                    // video count drops by one, the returned gold is
                                                    // added, and UserInfo is saved before the events go
                                                    // out. Other codes, and any parsing exception, are
                                                    // ignored silently.
                                                    if (code == 1) {

                                                        JSONObject data =
                                                                jsonObject.optJSONObject("data");
                                                        long gold = data.optLong("gold");
                                                        RemoteConfig.lastTimestamp = System.currentTimeMillis();
                                                        UserInfo userInfo = UserInfo.getInstance();
                                                        userInfo.setGoldVideoCount(userInfo.getGoldVideoCount() - 1);
                                                        userInfo.addGold(gold);
                                                        UserInfo.getInstance().save();
                                                        EventBusHelper.getInstance()
                                                                .post(new MessageEvent(17));
                                                        EventBusHelper.getInstance()
                                                                .post(new MessageEvent(20));

                                                        // Inside DPNewsDetailActivity or
                                                        // NovelReaderActivity, the gold is shown through
                                                        // showRewardToast with zero cash. Anywhere else, a
                                                        // LottieRedMessageEvent carries it to a listener
                                                        // instead.
                                                        if (ActivityHolder.getInstance().getCurrentActivity()
                                                                instanceof DPNewsDetailActivity
                                                                || ActivityHolder.getInstance()
                                                                .getCurrentActivity() instanceof NovelReaderActivity) {
                                                            showRewardToast(0.0, gold);
                                                        } else {
                                                            EventBusHelper.getInstance()
                                                                    .post(new LottieRedMessageEvent(
                                                                            1, 0.0, gold));
                                                        }
                                                        // dismissListener runs only after a code 1 reply. A
                                                        // failed request, another code or an unfinished
                                                        // video never calls it.
                                                        if (dismissListener != null) {
                                                            dismissListener.onDismiss();
                                                        }
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }

                                            @Override public void onError(ApiException e) {

                                            }
                                        });
                                    }

                                    @Override public void onAdClick(String source) {

                                    }
                                }, AdVideoManager.defaultAdType(), null, "看视频得元宝，立即提现",
                                        "app_main_ss_video_count");
                            }
                        }, 100);

                        break;
                }
                return true;
            }
        });


        // Closing does not cancel countDownTimer. The timer keeps running until its own finish or
        // until the next showGoldVideoDialog call cancels it.
        dialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Cancels the shared timer when one exists. The field keeps pointing at the cancelled timer,
     * and cancel may run twice on it because onFinish also calls this.
     */
    private static void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Shows the current gold balance in a full-screen, non-cancelable dialog, using the smaller
     * layout in landscape. Releasing the button opens the login dialog when the user is not logged
     * in. Otherwise it sets HomeActivity.isScroll, posts key_my_page and PersonRefreshMessageEvent
     * updates, and finishes the context when it is DPNewsDetailActivity or NovelReaderActivity.
     * For those it posts (3, 2), and for any other context (3, 1). The dialog is dismissed in
     * every case.
     */
    public static void showGoldWithdrawDialog(final Context context) {
        MusicPlayer.getInstance().playRawResource(context, R.raw.open_round);
        EventReporter.reportEvent("u_show_gold_video_dialog", null);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.setContentView(R.layout.dialog_gold_with_small);
        } else {
            dialog.setContentView(R.layout.dialog_gold_with);
        }
        Window window = dialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final TextView goldView = dialog.findViewById(R.id.tv_gold);
        final TextView cashView = dialog.findViewById(R.id.tv_cash);
        final TextView descView = dialog.findViewById(R.id.tv_desc);

        DecimalFormat df = new DecimalFormat("0.00");
        UserInfo userInfo = UserInfo.getInstance();
        //元宝数显示
        long goldNum = userInfo.getGold();
        // Above 10000, the gold is shown divided by 10000 with two decimals, so 25000 shows +2.50.
        // At exactly 10000 and below, it is shown raw, so 8000 shows +8000.
        if (goldNum > 10000) {
            String numStr = df.format(goldNum / 10000f);
            goldView.setText("+" + numStr + "");
        } else {
            goldView.setText("+" + goldNum);
        }

        // This figure always divides by 10000, so 8000 gold reads 0.80 here even though the first
        // figure shows 8000.
        cashView.setText("" + df.format((userInfo.getGold() / 10000f)) + "");

        descView.setText(Html.fromHtml(context.getResources().getString(R.string.gold_with_desc)));

        final TextView confirmView = dialog.findViewById(R.id.tv_btn);
        confirmView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        confirmView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        confirmView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        confirmView.postDelayed(new Runnable() {
                            @Override public void run() {
                                //登录
                                if (!UserInfo.getInstance().isLoggedIn()) {
                                    showWxLoginDialog(context, true);
                                } else {
                                    HomeActivity.isScroll = true;
                                    MessageEventPoster
                                            .postMessage("key_my_page");
                                    EventBusHelper.getInstance().post(new PersonRefreshMessageEvent(1, 2));
                                    if (context instanceof DPNewsDetailActivity) {
                                        ((DPNewsDetailActivity) context).finish();
                                        EventBusHelper.getInstance().post(new PersonRefreshMessageEvent(3, 2));
                                    } else if (context instanceof NovelReaderActivity) {
                                        ((NovelReaderActivity) context).finish();
                                        EventBusHelper.getInstance().post(new PersonRefreshMessageEvent(3, 2));
                                    } else {
                                        EventBusHelper.getInstance().post(new PersonRefreshMessageEvent(3, 1));
                                    }
                                }
                                dialog.dismiss();
                            }
                        }, 100);

                        break;
                }
                return true;
            }
        });


        dialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uses ActivityHolder's current Activity, not context, for everything it shows. It returns
     * without showing when HomeActivity, DPNewsDetailActivity or NovelReaderActivity lacks window
     * focus, when RewardvideoPortraitADActivity is current, or when roundEndDialog is already
     * showing. The video button plays a rewarded video, then calls onReward with adVideoFlag false
     * or onFail. The only-cash view either plays a forced video or calls onAction, and then
     * dismisses.
     */
    public static void showRoundEndDialog(final Context context, final boolean isFirstShow,
            final String rewardType, final boolean forcedVideo, final double cash, final long gold,
            final double onlyCash, final double progressMax, final double progressValue,
            final String subDesc, final RoundEndListener listener) {
        LogUtils.debug("DialogHelper", ">>>>cancelCountDownTimer showRoundEndDialog mContext "
                + context);
        // context is only logged. Every view, sound and resource below comes from this Activity,
        // so the dialog attaches to the foreground screen.
        final Context activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity instanceof HomeActivity) {
            if (!((HomeActivity) activity).hasWindowFocus()) {
                return;
            }
            // ROUND_TIP with gone is posted before the remaining checks, so it goes out even when
            // a later check or the showing guard stops the dialog.
            EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, "gone"));
        }

        if (activity instanceof DPNewsDetailActivity) {
            if (!((DPNewsDetailActivity) activity).hasWindowFocus()) {
                return;
            }
        }
        // Nothing is shown while the portrait reward video screen is in front.
        if (activity instanceof RewardvideoPortraitADActivity) {
            return;
        }
        if (activity instanceof NovelReaderActivity) {
            if (!((NovelReaderActivity) activity).hasWindowFocus()) {
                return;
            }
        }
        LogUtils.debug("DialogHelper",
                ">>>>cancelCountDownTimer showRoundEndDialog " + "context " + ">>>> ");
        // The sound plays before the already-showing check, so a repeated call while the dialog is
        // up still plays it.
        MusicPlayer.getInstance().playRawResource(activity, R.raw.open_round);
        // This guard works on the shared field, so a call from either round end variant returns
        // here while one of them is visible.
        if (roundEndDialog != null && roundEndDialog.isShowing()) return;
        roundEndDialog = new Dialog(activity, R.style.BaseDialog);
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            roundEndDialog.setContentView(R.layout.dialog_home_round_video_small);
        } else {
            roundEndDialog.setContentView(R.layout.dialog_home_round_video);
        }
        Window window = roundEndDialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        roundEndDialog.setCanceledOnTouchOutside(false);
        roundEndDialog.setCancelable(false);
        // The window behind the dialog is dimmed to 0.8, darker than the default.
        roundEndDialog.getWindow().setDimAmount(0.8f);
        ImageView iv_bg = roundEndDialog.findViewById(R.id.iv_bg);
        ImageView lightBg = roundEndDialog.findViewById(R.id.light_bg);
        // The LinearInterpolator makes the loaded animation run at a constant speed instead of
        // easing in and out.
        Animation rotate_anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim);
        rotate_anim.setInterpolator(new LinearInterpolator());
        if (rotate_anim != null) {
            lightBg.startAnimation(rotate_anim);        //开始动画
        } else {
            lightBg.setAnimation(rotate_anim);
            lightBg.startAnimation(rotate_anim);            //开始动画
        }

        TitleView titleView = roundEndDialog.findViewById(R.id.title);
        TextView progressTv = roundEndDialog.findViewById(R.id.progress_tv);
        TextView progressNum = roundEndDialog.findViewById(R.id.progress_num);
        RelativeLayout rProgress = roundEndDialog.findViewById(R.id.progress);
        View view = roundEndDialog.findViewById(R.id.progress_bg);

        // The progress block appears only while UserInfo cash is below 500; at 500 or more it is
        // hidden. progressValue and progressMax are truncated to int for the bar, so 12.9 becomes
        // 12.
        if (UserInfo.getInstance().getCash() >= 500) {
            rProgress.setVisibility(View.INVISIBLE);
            view.setVisibility(View.GONE);
        } else {
            rProgress.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            progressNum.setText(progressValue + "" + new DecimalFormat("0.00").format(
                    progressMax));
            progressTv.setText(Html.fromHtml(subDesc));
            ProgressBar progress = roundEndDialog.findViewById(R.id.money_progress);
            progress.setProgress((int) progressValue);
            progress.setMax((int) progressMax);
        }

        String videoCountKey;
        titleView.setVisibility(View.GONE);
        // rewardType must not be null, since equals is called on it. round selects the red video
        // count key, the round event and background, and shows the title bar when displayMode is
        // 2. Any other value uses the task key and background.
        if (rewardType.equals("round")) {
            videoCountKey = "app_red_video_count";
            EventReporter.reportEvent("u_show_round_reward_dialog", null);
            iv_bg.setBackgroundResource(R.drawable.dialog_round_title_bg);
            if (UserInfo.getInstance().displayMode == 2) {
                titleView.setGoldMode(true);
                titleView.refresh();
                titleView.setVisibility(View.VISIBLE);
                // The dialog is dismissed before the fast-click check, so a rejected rapid tap
                // still closes it but opens nothing.
                titleView.goldEntry.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        roundEndDialog.dismiss();
                        if (ClickGuard.isFastClick(view.getId())) {
                            return;
                        }
                        DialogHelper.showGoldWithdrawDialog(activity);
                    }
                });

                // Refreshes with PersonRefreshMessageEvent(1, 1), posts key_my_page, and finishes
                // the Activity when it is a DPNewsDetailActivity or NovelReaderActivity.
                titleView.withdrawEntry.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        roundEndDialog.dismiss();
                        EventBusHelper.getInstance().post(new PersonRefreshMessageEvent(1, 1));
                        MessageEventPoster
                                .postMessage("key_my_page");
                        if (activity instanceof DPNewsDetailActivity) {
                            ((DPNewsDetailActivity) activity).finish();
                        }
                        if (activity instanceof NovelReaderActivity) {
                            ((NovelReaderActivity) activity).finish();
                        }
                    }
                });
            }
        } else {
            videoCountKey = "app_task_video_count";
            EventReporter.reportEvent("u_show_task_reward_dialog", null);
            iv_bg.setBackgroundResource(R.drawable.dialog_task_title_bg);
        }

        TextView tvEndDesc = roundEndDialog.findViewById(R.id.tv_end_desc);
        tvEndDesc.setText(Html.fromHtml(
                "<font color=#E36D3A>元宝</font>可无门槛<font color=#E36D3A>提现</font>哦~"));
        final TextView cashView = roundEndDialog.findViewById(R.id.tv_cash);
        final TextView goldView = roundEndDialog.findViewById(R.id.tv_gold);
        final TextView onlyCashView = roundEndDialog.findViewById(R.id.tv_only_cash);


        final RelativeLayout videoBtn = roundEndDialog.findViewById(R.id.btn_video);
        // If either amount is above 1, both texts get size 25; otherwise they get 30.
        if (cash > 1 || onlyCash > 1) {
            cashView.setTextSize(25);
            goldView.setTextSize(25);
        } else {
            cashView.setTextSize(30);
            goldView.setTextSize(30);
        }

        // cash uses Java's default double text, so 0.3 prints as 0.3 and 0.0001 as 1.0E-4. gold is
        // divided by 10000 with two decimals, so 12345 prints +1.23.
        cashView.setText("+" + cash + "");
        goldView.setText(
                "+" + new DecimalFormat("0.00").format(gold / 10000f) + "");

        onlyCashView.setText("" + onlyCash + "");

        videoBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        videoBtn.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        videoBtn.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        // A fast click returns false from ACTION_UP. The event is left unconsumed
                        // and the delayed action is skipped, but the scale-back above has already
                        // started.
                        if (ClickGuard.isFastClick()) {
                            return false;
                        }
                        videoBtn.postDelayed(new Runnable() {
                            @Override public void run() {
                                if (rewardType.equals("round")) {
                                    EventReporter.reportEvent("b_click_round_reward_all", null);
                                } else {
                                    EventReporter.reportEvent("b_click_task_reward_all", null);
                                }
                                // The round end dialog is dismissed on show, on error and on
                                // completion, so it closes whichever way the video ends.
                                AdVideoManager.getInstance().showVideo(new AdVideoManager.AdVideoCallback() {
                                    @Override public void onShow(String source) {

                                        roundEndDialog.dismiss();

                                        HashMap<String, String> extra =
                                                new HashMap<String, String>();
                                        extra.put("dialogType", "gold");
                                        EventReporter.reportEvent("b_show_video", extra);
                                    }

                                    @Override public void onError(String source) {
                                        roundEndDialog.dismiss();
                                    }

                                    @Override
                                    public void onComplete(String source, boolean completed, String adUnitId,
                                            String adSlotId, String adSource, boolean adClose, boolean isApp) {
                                        roundEndDialog.dismiss();
                                        // An unfinished video shows the error toast and calls
                                        // onFail. A finished one calls onReward with adVideoFlag
                                        // false, unlike the forced path below.
                                        if (!completed) {
                                            ErrorToaster.show(BaseApplication.getContext(),
                                                    "", 1);
                                            if (listener != null) {
                                                listener.onFail();
                                            }
                                        } else if (listener != null) {
                                            listener.onReward(adUnitId, adSlotId, adSource, adClose, isApp, false);
                                        }
                                    }

                                    @Override public void onAdClick(String source) {

                                    }
                                }, AdVideoManager.defaultAdType(), null, "观看完整视频"
                                        + "<br>获得大额<font color=#E84A5E>奖励</font>", videoCountKey);
                            }
                        }, 100);
                        break;
                }
                return true;
            }
        });

        onlyCashView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // forcedVideo chooses between a forced video, whose completion calls onReward with
                // adVideoFlag true, and a direct call to listener.onAction. The dialog is
                // dismissed right after either one, without waiting for the video.
                if (forcedVideo) {
                    AdVideoManager
                            .getInstance()
                            .showForcedVideo(new AdVideoManager.AdVideoCallback() {
                                @Override public void onError(String source) {

                                }

                                @Override public void onAdClick(String source) {

                                }

                                @Override
                                public void onComplete(String source, boolean completed, String adUnitId,
                                        String adSlotId, String adSource, boolean adClose, boolean isApp) {
                                    if (!completed) {
                                        ErrorToaster.show(BaseApplication.getContext(),
                                                "", 1);
                                        // After an unfinished forced video, onFail runs only when
                                        // the channel name check also passes.
                                        if (listener != null
                                                && GlobalConfig.getInstance().getChannelName().equals("")) {
                                            listener.onFail();
                                        }
                                        return;
                                    }
                                    if (listener != null) {
                                        listener.onReward(adUnitId, adSlotId, adSource, adClose, isApp, true);
                                    }
                                }

                                @Override public void onShow(String source) {

                                    HashMap<String, String> extra =
                                            new HashMap<String, String>();
                                    extra.put("dialogType", "gold");
                                    EventReporter.reportEvent("b_show_video", extra);
                                }
                            }, AdVideoManager.forcedAdType(), null, "观看完整视频"
                                    + "<br>获得大额<font color=#E84A5E>奖励</font>",
                                    "app_red_forced_video_count");
                } else {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
                roundEndDialog.dismiss();
            }
        });
        roundEndDialog.show();
    }

    /**
     * Same flow as showRoundEndDialog, but with the _new layouts and these differences.
     * isFirstShow is an int reported as is_first_show on the round show event, and
     * NovelReaderActivity gets no focus check. A close icon appears when
     * RemoteConfig.reviewingSplashAd and a channel check both hold, and the only-cash view reports
     * b_click_round_reward_default. The forced path calls onReward with adVideoFlag true whether
     * or not the video completed.
     */
    public static void showRoundEndDialogNew(final Context context, final int isFirstShow,
            final String rewardType, final boolean forcedVideo, final double cash, final long gold,
            final double onlyCash, final double progressMax, final double progressValue,
            final String subDesc, final RoundEndListener listener) {
        LogUtils.debug("DialogHelper", ">>>>cancelCountDownTimer showRoundEndDialog mContext "
                + context);
        final Context activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity instanceof HomeActivity) {
            if (!((HomeActivity) activity).hasWindowFocus()) {
                return;
            }
            EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, "gone"));
        }

        if (activity instanceof DPNewsDetailActivity) {
            if (!((DPNewsDetailActivity) activity).hasWindowFocus()) {
                return;
            }
        }
        if (activity instanceof RewardvideoPortraitADActivity) {
            return;
        }
        LogUtils.debug("DialogHelper",
                ">>>>cancelCountDownTimer showRoundEndDialog context >>>> " + activity);
        MusicPlayer.getInstance().playRawResource(activity, R.raw.open_round);
        if (roundEndDialog != null && roundEndDialog.isShowing()) return;
        roundEndDialog = new Dialog(activity, R.style.BaseDialog);
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            roundEndDialog.setContentView(R.layout.dialog_home_round_video_small_new);
        } else {
            roundEndDialog.setContentView(R.layout.dialog_home_round_video_new);
        }
        Window window = roundEndDialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        roundEndDialog.setCanceledOnTouchOutside(false);
        roundEndDialog.setCancelable(false);
        roundEndDialog.getWindow().setDimAmount(0.8f);
        ImageView iv_bg = roundEndDialog.findViewById(R.id.iv_bg);
        ImageView lightBg = roundEndDialog.findViewById(R.id.light_bg);
        Animation rotate_anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim);
        rotate_anim.setInterpolator(new LinearInterpolator());
        if (rotate_anim != null) {
            lightBg.startAnimation(rotate_anim);        //开始动画
        } else {
            lightBg.setAnimation(rotate_anim);
            lightBg.startAnimation(rotate_anim);            //开始动画
        }


        TitleView titleView = roundEndDialog.findViewById(R.id.title);
        TextView progressTv = roundEndDialog.findViewById(R.id.progress_tv);
        TextView progressNum = roundEndDialog.findViewById(R.id.progress_num);
        RelativeLayout rProgress = roundEndDialog.findViewById(R.id.progress);
        View view = roundEndDialog.findViewById(R.id.progress_bg);
        ImageView imageView = roundEndDialog.findViewById(R.id.close);
        //关闭按钮
        if (RemoteConfig.reviewingSplashAd && GlobalConfig.getInstance().getChannelName().equals("")) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View closeView) {
                    roundEndDialog.dismiss();
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (UserInfo.getInstance().getCash() >= 500) {
            rProgress.setVisibility(View.INVISIBLE);
            view.setVisibility(View.GONE);
        } else {
            rProgress.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            progressNum.setText(progressValue + "" + new DecimalFormat("0.00").format(
                    progressMax));
            progressTv.setText(Html.fromHtml(subDesc));
            ProgressBar progress = roundEndDialog.findViewById(R.id.money_progress);
            progress.setProgress((int) progressValue);
            progress.setMax((int) progressMax);
        }

        String videoCountKey;
        titleView.setVisibility(View.GONE);
        if (rewardType.equals("round")) {
            videoCountKey = "app_red_video_count";
            HashMap<String, String> extra = new HashMap<>();
            // The int is sent as its decimal string, so 1 is reported as the text 1.
            extra.put("is_first_show", isFirstShow + "");
            EventReporter.reportEvent("u_show_round_reward_dialog", extra);
            iv_bg.setBackgroundResource(R.drawable.dialog_round_title_bg);
            if (UserInfo.getInstance().displayMode == 2) {
                titleView.setGoldMode(true);
                titleView.refresh();
                titleView.setVisibility(View.VISIBLE);
                titleView.goldEntry.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        roundEndDialog.dismiss();
                        if (ClickGuard.isFastClick(view.getId())) {
                            return;
                        }
                        DialogHelper.showGoldWithdrawDialog(activity);
                    }
                });

                titleView.withdrawEntry.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        roundEndDialog.dismiss();
                        EventBusHelper.getInstance().post(new PersonRefreshMessageEvent(1, 1));
                        MessageEventPoster
                                .postMessage("key_my_page");
                        if (activity instanceof DPNewsDetailActivity) {
                            ((DPNewsDetailActivity) activity).finish();
                        }
                        if (activity instanceof NovelReaderActivity) {
                            ((NovelReaderActivity) activity).finish();
                        }
                    }
                });
            }
        } else {
            videoCountKey = "app_task_video_count";
            EventReporter.reportEvent("u_show_task_reward_dialog", null);
            iv_bg.setBackgroundResource(R.drawable.dialog_task_title_bg);
        }

        TextView tvEndDesc = roundEndDialog.findViewById(R.id.tv_end_desc);
        tvEndDesc.setText(Html.fromHtml(
                "<font color=#E36D3A>元宝</font>可无门槛<font color=#E36D3A>提现</font>哦~"));
        final TextView cashView = roundEndDialog.findViewById(R.id.tv_cash);
        final TextView goldView = roundEndDialog.findViewById(R.id.tv_gold);
        final TextView onlyCashView = roundEndDialog.findViewById(R.id.tv_only_cash);


        final RelativeLayout videoBtn = roundEndDialog.findViewById(R.id.btn_video);
        if (cash > 1 || onlyCash > 1) {
            cashView.setTextSize(25);
            goldView.setTextSize(25);
        } else {
            cashView.setTextSize(30);
            goldView.setTextSize(30);
        }

        cashView.setText("+" + cash + "");
        goldView.setText(
                "+" + new DecimalFormat("0.00").format(gold / 10000f) + "");

        onlyCashView.setText("" + onlyCash + "");


        videoBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        videoBtn.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        videoBtn.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        if (ClickGuard.isFastClick()) {
                            return false;
                        }
                        videoBtn.postDelayed(new Runnable() {
                            @Override public void run() {
                                if (rewardType.equals("round")) {
                                    EventReporter.reportEvent("b_click_round_reward_all", null);
                                } else {
                                    EventReporter.reportEvent("b_click_task_reward_all", null);
                                }
                                AdVideoManager.getInstance().showVideo(new AdVideoManager.AdVideoCallback() {
                                    @Override public void onShow(String source) {

                                        roundEndDialog.dismiss();

                                        HashMap<String, String> extra =
                                                new HashMap<String, String>();
                                        extra.put("dialogType", "gold");
                                        EventReporter.reportEvent("b_show_video", extra);
                                    }

                                    @Override public void onError(String source) {
                                        roundEndDialog.dismiss();
                                    }

                                    @Override
                                    public void onComplete(String source, boolean completed, String adUnitId,
                                            String adSlotId, String adSource, boolean adClose, boolean isApp) {
                                        roundEndDialog.dismiss();
                                        if (!completed) {
                                            ErrorToaster.show(BaseApplication.getContext(),
                                                    "", 1);
                                            LogUtils.debug("DialogHelper",
                                                    "showRoundEndDialogNew GlobalConfig.instance().getChannelName() "
                                                            + GlobalConfig.getInstance().getChannelName());
                                            if (listener != null) {
                                                if (GlobalConfig.getInstance().getChannelName().equals("")) {
                                                    listener.onFail();
                                                }
                                            }
                                        } else if (listener != null) {
                                            listener.onReward(adUnitId, adSlotId, adSource, adClose, isApp, false);
                                        }
                                    }

                                    @Override public void onAdClick(String source) {

                                    }
                                }, AdVideoManager.defaultAdType(), null, "观看完整视频"
                                        + "<br>获得大额<font color=#E84A5E>奖励</font>", videoCountKey);
                            }
                        }, 100);
                        break;
                }
                return true;
            }
        });

        onlyCashView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                EventReporter.reportEvent("b_click_round_reward_default", null);
                if (forcedVideo) {
                    AdVideoManager
                            .getInstance()
                            .showForcedVideo(new AdVideoManager.AdVideoCallback() {
                                @Override public void onError(String source) {

                                }

                                @Override public void onAdClick(String source) {

                                }

                                @Override
                                public void onComplete(String source, boolean completed, String adUnitId,
                                        String adSlotId, String adSource, boolean adClose, boolean isApp) {
                                    // Both outcomes call onReward with adVideoFlag true; an
                                    // unfinished video only adds the error toast first.
                                    if (!completed) {
                                        ErrorToaster.show(BaseApplication.getContext(),
                                                "", 1);
                                        if (listener != null) {
                                            listener.onReward(adUnitId, adSlotId, adSource, adClose, isApp, true);
                                        }
                                        return;
                                    }
                                    if (listener != null) {
                                        listener.onReward(adUnitId, adSlotId, adSource, adClose, isApp, true);
                                    }
                                }

                                @Override public void onShow(String source) {

                                    HashMap<String, String> extra =
                                            new HashMap<String, String>();
                                    extra.put("dialogType", "gold");
                                    EventReporter.reportEvent("b_show_video", extra);
                                }
                            }, AdVideoManager.forcedAdType(), null, "观看完整视频"
                                    + "<br>获得大额<font color=#E84A5E>奖励</font>",
                                    "app_red_forced_video_count");
                } else {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
                roundEndDialog.dismiss();
            }
        });
        roundEndDialog.show();
    }

    /**
     * Dismisses the last notice recorded by showNoticeDialog, if there is one. The field stays
     * set, so a second call dismisses the same, already closed instance again.
     */
    public static void dismissNoticeDialog() {
        if (DialogHelper.noticeDialog != null) {
            DialogHelper.noticeDialog.dismiss();
        }
    }

    /**
     * Full-screen, non-cancelable rule dialog filled from R.string.clock_in_rule; only the close
     * view dismisses it.
     */
    public static void showClockInRuleDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_clock_in_rule);
        Window window = dialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tv_rule = dialog.findViewById(R.id.tv_rule);
        tv_rule.setText(context.getResources().getString(R.string.clock_in_rule));

        dialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Plays the sound and shows a full-screen, non-cancelable result dialog. type 1 uses the
     * first-withdrawal layout and reports show_guide with guide_id 11; other types use the normal
     * layout and choose the icon from withdrawType. The progress block reads progressValue,
     * progressMax and progressDesc from UserInfo and appears only below 500 cash. The button posts
     * key_first_page and, for type 1, may set firstWithdrawGuide and post the round hint before
     * dismissing.
     */
    public static Dialog showWithdrawResultDialog(Context context, int type, double cash,
            String withdrawType) {
        EventReporter.reportEvent("u_show_with_success_dialog", null);
        MusicPlayer.getInstance().playRawResource(context, R.raw.open_round);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        if (type == 1) {
            dialog.setContentView(R.layout.dialog_withdraw_success_first);
            Map<String, String> extraMap = new HashMap<String, String>();
            extraMap.put("guide_id", "11");
            EventReporter.reportEvent("show_guide", extraMap);
        } else {
            dialog.setContentView(R.layout.dialog_withdraw_success);
        }
        Window window = dialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final TextView tvReward = dialog.findViewById(R.id.tv_reward);
        final TextView confirmView = dialog.findViewById(R.id.tv_btn);
        ImageView redIcon = dialog.findViewById(R.id.red_icon);
        tvReward.setText(cash + "");
        if (type != 1) {
            // withdrawType is read only when type is not 1, and must then be non-null.
            // normal_extract picks the red icon, and any other value picks the gold icon.
            if (withdrawType.equals("normal_extract")) {
                redIcon.setBackgroundResource(R.drawable.task_red_icon);
            } else {
                redIcon.setBackgroundResource(R.drawable.task_gold_icon);
            }
        }

        TextView progressTv = dialog.findViewById(R.id.progress_tv);
        TextView progressNum = dialog.findViewById(R.id.progress_num);
        RelativeLayout rProgress = dialog.findViewById(R.id.progress);
        View view = dialog.findViewById(R.id.progress_bg);
        if (UserInfo.getInstance().getCash() >= 500) {
            rProgress.setVisibility(View.INVISIBLE);
            view.setVisibility(View.GONE);
        } else {
            rProgress.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("0.00");
            progressNum.setText(
                    UserInfo.getInstance().progressValue + "" + df.format(UserInfo.getInstance().progressMax) + "");
            progressTv.setText(Html.fromHtml(UserInfo.getInstance().progressDesc));
            ProgressBar progress = dialog.findViewById(R.id.money_progress);
            progress.setProgress((int) UserInfo.getInstance().progressValue);
            progress.setMax((int) UserInfo.getInstance().progressMax);
        }

        confirmView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        confirmView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        confirmView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        confirmView.postDelayed(new Runnable() {
                            @Override public void run() {
                                MessageEventPoster
                                        .postMessage("key_first_page");
                                if (type == 1) {
                                    // For the first withdrawal, both the guide flag and the
                                    // ROUND_TIP event carrying RoundView.roundHintHtml depend on
                                    // RemoteConfig.noviceGuide passing this check.
                                    if (RemoteConfig.noviceGuide.equals("")) {
                                        UserInfo.getInstance().firstWithdrawGuide = true;
                                        EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, RoundView.roundHintHtml));
                                    }
                                }
                                dialog.dismiss();
                            }
                        }, 100);
                        break;
                }
                return true;
            }
        });


        dialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Shows the new-user guide, with RemoteConfig.noviceReward as the reward text and tips chosen
     * by RemoteConfig.noviceGuide. It reports u_show_new_guide_word_dialog and show_guide with
     * guide_id 1 before display. The progress block follows the same 500-cash rule as the other
     * dialogs. Releasing the button posts a LottieRedMessageEvent with 4, the current cash and 0,
     * then dismisses.
     */
    public static Dialog showNewsGuideDialog(final Context context) {
        LogUtils.log(">>>>>showNewsGuideDialog ");
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.guide_new_user_dialog);
        Window window = dialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setDimAmount(0.8f);
        final ImageView confirmView = dialog.findViewById(R.id.iv_btn);

        TextView tv_reward = dialog.findViewById(R.id.tv_reward);
        TextView tipsTv = dialog.findViewById(R.id.tips);
        if (RemoteConfig.noviceGuide.equals("")) {
            tipsTv.setText("");
        } else {
            tipsTv.setText("好好看，好好赚，无门槛提现");
        }

        tv_reward.setText(RemoteConfig.noviceReward);
        EventReporter.reportEvent("u_show_new_guide_word_dialog", null);
        Map<String, String> extraMap = new HashMap<String, String>();
        extraMap.put("guide_id", "1");
        EventReporter.reportEvent("show_guide", extraMap);

        TextView progressTv = dialog.findViewById(R.id.progress_tv);
        TextView progressNum = dialog.findViewById(R.id.progress_num);
        RelativeLayout rProgress = dialog.findViewById(R.id.progress);
        View view = dialog.findViewById(R.id.progress_bg);
        if (UserInfo.getInstance().getCash() >= 500) {
            rProgress.setVisibility(View.INVISIBLE);
            view.setVisibility(View.GONE);
        } else {
            rProgress.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("0.00");
            progressNum.setText(
                    UserInfo.getInstance().progressValue + "" + df.format(UserInfo.getInstance().progressMax) + "");
            progressTv.setText(Html.fromHtml(UserInfo.getInstance().progressDesc));
            ProgressBar progress = dialog.findViewById(R.id.money_progress);
            progress.setProgress((int) UserInfo.getInstance().progressValue);
            progress.setMax((int) UserInfo.getInstance().progressMax);
        }

        confirmView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下时收缩
                        confirmView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        //抬起时恢复原大小
                        confirmView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        confirmView.postDelayed(new Runnable() {
                            @Override public void run() {
                                EventBusHelper.getInstance().post(new LottieRedMessageEvent(
                                        4, UserInfo.getInstance().getCash(), 0L));
                                dialog.dismiss();
                            }
                        }, 100);
                        break;
                }
                return true;
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Shows a dialog that neither back nor an outside tap can close, and no listener here
     * dismisses it.
     */
    public static void showRunningVirtualDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.running_virtual_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uses the same foreground-Activity guard as the other toasts, but plays get_reward through
     * the passed context before building the toast. Cash is shown multiplied by 10000 and rounded,
     * so 0.05 gives +500; a cash of 0 leaves the layout's own text. The toast uses LENGTH_LONG,
     * and exceptions are logged.
     */
    public static void showRewardRedToast(Context context, double cash) {
        if (ActivityHolder.getInstance().getCurrentActivity() != null) {
            if (ActivityHolder.getInstance().getCurrentActivity().isDestroyed() || ActivityHolder.getInstance().getCurrentActivity().isFinishing()) {
                return;
            }
            try {
                MusicPlayer.getInstance().playRawResource(context, R.raw.get_reward);
                Toast toast = new Toast(BaseApplication.getContext());
                View root = LayoutInflater.from(ActivityHolder.getInstance().getCurrentActivity())
                        .inflate(R.layout.red_toast_show, null);

                TextView tv_toast_cash = root.findViewById(R.id.tv_toast_cash);
                LogUtils.log("showRewardToast>>>>>>>> cash " + cash);
                if (cash != 0) {
                    tv_toast_cash.setText("+" + Math.round((cash) * 10000));
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(root);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            } catch (Exception e) {
                LogUtils.log("showRewardToast>>>>>>>>Exception e " + e);
            }
        }
    }

    /**
     * Shows a full-screen, non-cancelable countdown of time milliseconds as HH:MM:SS, updated
     * every second. The timer sits in a one-element array so the dismiss listener can cancel it
     * and clear the slot. Both the close view and the make-money button dismiss the dialog, the
     * latter after posting key_first_page. context must be an Activity, because every tick casts
     * it.
     */
    public static void showCountDownDialog(final Context context, final long time) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_count_down);
        Window window = dialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final TextView countDownTv = dialog.findViewById(R.id.count_down_tv);
        final CountDownTimer[] countDownTimerNews = {
                new CountDownTimer(time, 1000) {
                    @Override public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished < 1000) {
                            countDownTv.setText("");
                        }
                        // Ticks that arrive after the Activity has started finishing leave the
                        // text as it is.
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        //得到天数
                        long day = millisUntilFinished / (1000 * 60 * 60 * 24);
                        //因为time是总的毫秒数，所以得减去天数占的时间，得到剩下的时分秒的毫秒数
                        long millisUntilFinishedWithoutDays =
                                millisUntilFinished - (day * (86400000));
                        //得到剩下时分秒的毫秒数占有的小时，也就是小时
                        long hour = millisUntilFinishedWithoutDays / (1000 * 60 * 60);
                        //得到从天数和小时数占的毫秒时间，算得剩下的分钟数
                        long millisUntilFinishedWithoutHours =
                                millisUntilFinishedWithoutDays - (hour * (3600000));
                        // Days are split off first and never displayed. So 3,725,000 ms becomes 0
                        // days, 1 hour, 2 minutes and 5 seconds and shows 01:02:05, while
                        // 90,000,000 ms (25 hours) shows 01:00:00.
                        long minute = millisUntilFinishedWithoutHours / (1000 * 60);
                        //得到从天数，小时数，分钟数占的毫秒时间，算得剩下的毫秒时间占有的秒数。
                        long millisUntilFinishedWithoutMinutes =
                                millisUntilFinishedWithoutHours - (minute * (60000));
                        long second = millisUntilFinishedWithoutMinutes / 1000;

                        // Each part is padded to two digits. Hours stay below 24 after the day
                        // split, so two digits always suffice.
                        String minuteStr = minute < 10 ? "0" + minute : minute + "";
                        String secondStr = second < 10 ? "0" + second : second + "";
                        String hourStr = hour < 10 ? "0" + hour : hour + "";
                        countDownTv.setText(hourStr + ":" + minuteStr + ":" + secondStr);
                    }

                    @Override public void onFinish() {

                    }
                }
        };
        countDownTimerNews[0].start();

        // Cancelling on dismiss stops ticks from writing to the closed dialog's view. Setting the
        // slot to null makes a second dismiss skip the cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {

                if (countDownTimerNews[0] != null) {
                    countDownTimerNews[0].cancel();
                    countDownTimerNews[0] = null;
                }
            }
        });
        dialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.make_money_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MessageEventPoster
                        .postMessage("key_first_page");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds and shows the super red dialog only when none is showing; otherwise the call does
     * nothing. The lottery view reports super_red_click and plays a rewarded video, and the dialog
     * closes on show, on error and on completion. A completed video calls reportExtraReward with
     * isVideo true; an unfinished one shows the error toast and logs the channel name.
     */
    public static void showSuperRedDialog(final Context context) {
        if (superRedDialog == null || !superRedDialog.isShowing()) {
            superRedDialog = new Dialog(context, R.style.BaseDialog);
            superRedDialog.setContentView(R.layout.dialog_super_red);
            Window window = superRedDialog.getWindow();
            //获取对话框当前的参数值
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            superRedDialog.setCanceledOnTouchOutside(false);
            superRedDialog.setCancelable(false);
            EventReporter.reportEvent("super_red_show", null);
            TextView tips = superRedDialog.findViewById(R.id.tips);
            tips.setText(Html.fromHtml(
                    "开启获得大量<font color=#FFF28A>红包</font>和<font color=#FFF28A>元宝</font>"));
            superRedDialog.findViewById(R.id.lottery).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    EventReporter.reportEvent("super_red_click", null);
                    AdVideoManager.getInstance().showVideo(new AdVideoManager.AdVideoCallback() {
                        @Override public void onError(String source) {

                            superRedDialog.dismiss();
                        }

                        @Override public void onAdClick(String source) {

                        }

                        @Override
                        public void onComplete(String source, boolean completed, String adUnitId, String adSlotId,
                                String adSource, boolean adClose, boolean isApp) {
                            superRedDialog.dismiss();
                            if (!completed) {
                                ErrorToaster.show(BaseApplication.getContext(),
                                        "", 1);
                                LogUtils.debug("DialogHelper",
                                        "showRoundEndDialogNew GlobalConfig.instance().getChannelName() "
                                                + GlobalConfig.getInstance().getChannelName());
                            } else {
                                reportExtraReward(true, adUnitId, adSlotId, adSource, adClose, isApp, false);
                            }
                        }

                        @Override public void onShow(String source) {
                            superRedDialog.dismiss();
                            HashMap<String, String> extra = new HashMap<String, String>();
                            extra.put("dialogType", "gold");
                            EventReporter.reportEvent("b_show_video", extra);
                        }
                    }, AdVideoManager.defaultAdType(), null, "观看完整视频"
                            + "<br>获得大额<font color=#E84A5E>奖励</font>",
                            "app_super_red_video_count");
                }
            });
            if (!superRedDialog.isShowing()) {
                superRedDialog.show();
            }
        }
    }

    /**
     * Posts an extra_yb reward claim to the reward endpoint. The ad details go in only when
     * isVideo is true, and the activity fields come from ActivityDateStats. On code 1 it reports
     * u_get_super_reward with type 1 or 0, resets superRedState to 0, adds the returned cash and
     * gold, and asks UserInfo to update. The sound and the LottieRedMessageEvent follow in that
     * callback whatever its success flag. Any other code shows the server's message as a toast
     * when it is non-empty, and request and parsing errors are swallowed.
     */
    public static void reportExtraReward(boolean isVideo, String adUnitId, String adSlotId, String adSource,
            boolean adClose, boolean isApp, boolean adVideoFlag) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("is_video", isVideo);
        if (isVideo) {
            param.put("", adUnitId);
            param.put("", adSlotId);
            param.put("ad_source", adSource);
            param.put("ad_close", adClose);
            param.put("is_app", isApp);
        }
        param.put("type", "extra_yb");
        param.put("ad_video_flag", false);//广告
        param.put("bd_did", ActivityDateStats.getBdDid());
        param.put("activity_id", "ad_shum");
        param.put("activity_date", ActivityDateStats.getActivityDate());
        // activity_num is sent as the text of the count ActivityDateStats returns for the date
        // given by getActivityDate.
        param.put("activity_num", "" + ActivityDateStats.getActivityNum(ActivityDateStats.getActivityDate()));

        String businessData;
        if (RemoteConfig.encryptEnabled) {
            businessData = AesUtils.encrypt(new Gson().toJson(param));
        } else {
            businessData = new Gson().toJson(param);
        }
        PostRequest request =
                RetrofitHttpManager.post("https://rewards.example/game/public_reward").params("business_data", businessData);
        request.execute(new BaseHttpCallback<String>() {
            @Override public void onSuccess(String response) {
                super.onSuccess(response);
                LogUtils.debug("round", "getReward=" + response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        HashMap<String, String> extra = new HashMap<String, String>();

                        if (isVideo) {
                            extra.put("type", "1");
                        } else {
                            extra.put("type", "0");
                        }
                        EventReporter.reportEvent("u_get_super_reward", extra);

                        JSONObject data = jsonObject.optJSONObject("data");

                        // optLong returns 0 when gold is absent, and optDouble returns NaN when
                        // cash is absent. A missing data object makes these reads throw, and the
                        // catch below swallows the exception.
                        double cash = data.optDouble("cash");
                        long gold = data.optLong("gold");
                        UserInfo.getInstance().superRedState = 0;
                        UserInfo.getInstance().addCash(cash);
                        UserInfo.getInstance().addGold(gold);
                        // The callback reads cash and gold directly, which Java allows because
                        // both locals are effectively final.
                        UserInfo.getInstance().updateUserInfo(new UserInfo.UserUpdateListener() {
                            @Override public void onUserUpdated(boolean success) {
                                MusicPlayer.getInstance()
                                        .playRawResource(BaseApplication.getContext(),
                                                R.raw.get_reward);
                                EventBusHelper.getInstance().post(
                                        new LottieRedMessageEvent(1, cash,
                                                gold));
                            }
                        });
                    } else {
                        String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override public void onError(ApiException e) {

            }
        });
    }

    /**
     * Builds and shows the lucky-user dialog only when none is showing. Close dismisses and posts
     * from_tag pop_prompt to the extract_cash_dashboard endpoint, encoded the same way as the
     * reward calls, and ignores the reply. The main button dismisses, reports luck_red_click,
     * posts key_my_page and posts PersonRefreshMessageEvent(4, 0).
     */
    public static void showLuckUserDialog(final Context context) {
        LogUtils.debug("DialogHelper", "showLuckUser lusckDialog " + luckDialog);
        if (luckDialog == null || !luckDialog.isShowing()) {
            luckDialog = new Dialog(context, R.style.BaseDialog);
            luckDialog.setContentView(R.layout.dialog_luck_user);
            Window window = luckDialog.getWindow();
            //获取对话框当前的参数值
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            luckDialog.setCanceledOnTouchOutside(false);
            luckDialog.setCancelable(false);
            EventReporter.reportEvent("luck_red_show", null);
            TextView tips2 = luckDialog.findViewById(R.id.tips2);
            tips2.setText(
                    Html.fromHtml("解锁<font color=#ED2E2E>0.4元</font>提现机会!"));
            luckDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    luckDialog.dismiss();

                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("from_tag", "pop_prompt");
                    String businessData;
                    if (RemoteConfig.encryptEnabled) {
                        businessData = AesUtils.encrypt(new Gson().toJson(paramsMap));
                    } else {
                        businessData = new Gson().toJson(paramsMap);
                    }

                    PostRequest request = RetrofitHttpManager.post(
                            "https://rewards.example/behaviors/extract_cash_dashboard")
                            .params("business_data", businessData);
                    request.execute(new BaseHttpCallback<String>() {
                        @Override public void onSuccess(String response) {
                            super.onSuccess(response);
                        }

                        @Override public void onError(ApiException e) {

                        }
                    });
                }
            });
            luckDialog.findViewById(R.id.tv_btn).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    //解锁弹窗点立即解锁
                    luckDialog.dismiss();
                    EventReporter.reportEvent("luck_red_click", null);
                    MessageEventPoster
                            .postMessage("key_my_page");
                    EventBusHelper.getInstance().post(new PersonRefreshMessageEvent(4, 0));
                }
            });
            if (!luckDialog.isShowing()) {
                luckDialog.show();
            }
        }
    }

    /**
     * Callbacks from the round end dialogs. onAction runs when the only-cash view is used without
     * a forced video. onReward runs after a video, with adVideoFlag true from the forced path and
     * false from the video button. onFail runs after an unfinished video, subject to the channel
     * checks in some paths.
     */
    public interface RoundEndListener {
        void onAction();

        void onReward(String adUnitId, String adSlotId, String adSource, boolean adClose, boolean isApp,
                boolean adVideoFlag);
        void onFail();

    }

    /**
     * onClick2 runs when the right button of showLeftRightDownloadDialog is tapped, right after
     * that dialog is dismissed.
     */
    public interface ActionListener {
        void onClick2();
    }

    /**
     * Called by showGoldVideoDialog only after a code 1 reply, once local gold has been updated.
     * It is not tied to the dialog's own dismissal.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Called 100 ms after the cancel button of showOpenInfoProtectedDialog is released, while that
     * dialog is still open.
     */
    public interface CancelListener {
        void onCancel();
    }
}
