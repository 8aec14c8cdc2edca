/*
 * Static helpers that build overlay dialogs through DialogBuilder. Each public show method creates
 * the builder for a layout, sets whether it is cancelable, and passes a bind callback; the
 * matching private bind method then fills the views and attaches click handlers once the view
 * exists. Click handlers typically run a caller-supplied BackHandler and dismiss the dialog
 * through dismissOverlay. Some dialogs save a "don't remind again" choice or a timestamp to Pref.
 * The first-open dialog switches between the agreement text and a refusal notice by toggling which
 * buttons are visible.
 */
package com.yc.klct.views.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.base.common.BackHandler;
import com.android.base.util.StringUtils;
import com.android.base.glide.GlideApp;
import com.android.base.helper.Pref;
import com.android.base.view.ColorfulButton;
import com.android.base.view.DialogBuilder;
import com.yc.klct.R;
import com.yc.klct.application.App;
import com.yc.klct.common.BridgeCallbacks;
import com.yc.klct.common.share.stats.Analytics;

public class OverlayDialogs {

  /**
   * Null builders and dialogs not currently added are skipped, so a second call, or a call after
   * the dialog has gone, does nothing.
   */
  public static void dismissOverlay(DialogBuilder dialogBuilder) {
    if (dialogBuilder != null && dialogBuilder.isAdded()) {
      dialogBuilder.dismiss();
    }
  }

  /**
   * 首次启动
   */
  public static void showFirstOpen(final Activity activity, final AgreementListener listener, final BackHandler handler) {
    // Both bracketed titles must appear in this text exactly as buildAgreementLinks spells them,
    // because the clickable spans are located by indexOf.
    final String agreementString = "为了向您提供安全、便捷的服务，我们需要在必要范围内申请设备状态等手机权限，您可阅读《用户协议》和《隐私协议》了解详细信息，如您同意，请点击“好的”开始正常使用。";
    final String disagreeClickString = "我们非常重视对您个人信息的保护，承诺严格按照隐私权政策保护及处理您的信息，如不同意该政策，很遗憾我们将无法提供服务";
    DialogBuilder dialogBuilder = DialogBuilder.create(R.layout.fragment_first_open);
    dialogBuilder.cancelable(false).onBind((dialog, view) ->
        bindFirstOpen(activity, agreementString, listener, handler, disagreeClickString, dialog, view)
    ).show(activity);
  }

  /**
   * Starts in the agreement state, where OK and disagree are shown and exit and retry are hidden.
   * Disagree swaps to the refusal state, and retry swaps back.
   */
  private static void bindFirstOpen(final Activity activity, String agreementString, final AgreementListener listener, final BackHandler handler, final String disagreeClickString, final DialogBuilder dialog, View view) {
    ImageView iv_close = view.findViewById(R.id.iv_close);
    final TextView tv_content = view.findViewById(R.id.tv_content);
    final View tv_ok = view.findViewById(R.id.tv_ok);
    final View tv_out_app = view.findViewById(R.id.tv_out_app);
    final View tv_again = view.findViewById(R.id.tv_again);
    final View tv_no_agree = view.findViewById(R.id.tv_no_agree);
    tv_ok.setVisibility(View.VISIBLE);
    tv_no_agree.setVisibility(View.VISIBLE);
    tv_out_app.setVisibility(View.GONE);
    tv_again.setVisibility(View.GONE);
    tv_content.setClickable(true);
    // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it the
    // agreement links would not respond.
    tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    // The spannable is kept in sp so that retry can restore the linked text after the refusal
    // notice has replaced it.
    final SpannableString sp = buildAgreementLinks(dialog, activity, agreementString, listener);
    tv_content.setText(sp);
    tv_ok.setOnClickListener(v -> {
        // OK and the close icon behave the same: dismiss first, then call handler.back.
        dialog.dismiss();
        handler.back();
    });
    tv_no_agree.setOnClickListener(v -> {
        tv_ok.setVisibility(View.GONE);
        tv_out_app.setVisibility(View.VISIBLE);
        tv_again.setVisibility(View.VISIBLE);
        // The plain refusal text carries no spans, so the links are inactive until retry puts sp
        // back.
        tv_content.setText(disagreeClickString);
        tv_no_agree.setVisibility(View.GONE);
    });
    iv_close.setOnClickListener(v -> {
        dialog.dismiss();
        handler.back();
    });
    // Exit finishes the activity directly, without dismissing the dialog or calling the handler.
    tv_out_app.setOnClickListener(v -> activity.finish());
    tv_again.setOnClickListener(v -> {
        tv_ok.setVisibility(View.VISIBLE);
        tv_out_app.setVisibility(View.GONE);
        tv_again.setVisibility(View.GONE);
        tv_content.setText(sp);
        iv_close.setVisibility(View.VISIBLE);
        tv_no_agree.setVisibility(View.VISIBLE);
    });
  }

  /**
   * Each title is found by indexOf, and its end is the start plus its length; "《用户协议》" is six
   * characters, so a start of 39 gives an end of 45. A title missing from the text gives a start
   * of -1, and setSpan throws for that range.
   */
  private static SpannableString buildAgreementLinks(final DialogBuilder dialog, final Activity activity, String agreementString, final AgreementListener listener) {
    int start;
    int end;
    final String userAgreementText = "《用户协议》";
    final String privacyPolicyText = "《隐私协议》";
    start = agreementString.indexOf(userAgreementText);
    end = start + userAgreementText.length();
    ClickableSpan userAgreementSpan = new ClickableSpan() {
      @Override public void onClick(@NonNull View widget) {
        listener.onUserAgreementClick();
      }

      // Overrides the default link look: the text is bold and colored, and the underline is
      // removed.
      @Override public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(Color.parseColor("#45CDFF"));
        ds.setFakeBoldText(true);
        ds.setUnderlineText(false);
      }
    };
    SpannableString sp = new SpannableString(agreementString);
    // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span but text inserted at
    // the end stay outside it; the string is not edited here, so this does not matter in practice.
    sp.setSpan(userAgreementSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    start = agreementString.indexOf(privacyPolicyText);
    end = start + privacyPolicyText.length();
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
      @Override public void onClick(@NonNull View widget) {
        listener.onPrivacyPolicyClick();
      }

      @Override public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(Color.parseColor("#45CDFF"));
        ds.setFakeBoldText(true);
        ds.setUnderlineText(false);
      }
    };
    sp.setSpan(privacyPolicySpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    return sp;
  }

  /**
   * 引导开启通知权限
   * 任务大厅
   */
  public static DialogBuilder showNotificationTask(final Activity activity, final BackHandler backHandler, final int type) {
    DialogBuilder dialogBuilder = DialogBuilder.create(R.layout.overlay_notification_task);
    // The shown builder is returned so the caller can dismiss it later, for example with
    // dismissOverlay.
    return dialogBuilder.cancelable(false).onBind((dialog, view) ->
        bindNotificationTask(type, activity, backHandler, dialog, view)
    ).show(activity);
  }

  /**
   * Type 0 is the general notification prompt and type 1 is the task-hall variant. Any other value
   * tracks no events and leaves the remind-again checkbox visible.
   */
  private static void bindNotificationTask(int type, Activity activity, final BackHandler backHandler, final DialogBuilder dialog, View view) {
    if (type == 0) {
      //记录当前时间
      Pref.edit().putLong("is_open_noti_dialog", System.currentTimeMillis()).commit();
      Analytics.track("通知权限引导弹窗");
    } else if (type == 1) {
      Analytics.track("任务大厅通知权限引导弹窗");
    }

    ImageView headerImage = view.findViewById(R.id.headerImage);
    GlideApp.with(activity).asBitmap().load(R.mipmap.notification_task_intro).into(headerImage);
    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        OverlayDialogs.dismissOverlay(dialog);
        if (type == 0) {
          Analytics.track("通知权限引导弹窗", "关闭");
        } else if (type == 1) {
          Analytics.track("任务大厅通知权限引导弹窗", "关闭");
        }
      }
    });
    final TextView dontTip = view.findViewById(R.id.dontTip);
    // Hiding the checkbox for type 1 also prevents saving the remind-again flag, because the
    // confirm handler checks isShown.
    if (type == 1) {
      dontTip.setVisibility(View.GONE);
    }
    dontTip.setOnClickListener(v -> {
        // Selection state doubles as the checked state, and the left icon is swapped to match it.
        dontTip.setSelected(!dontTip.isSelected());
        dontTip.setCompoundDrawablesWithIntrinsicBounds(dontTip.isSelected() ? R.mipmap.task_tip_yes : R.mipmap.task_tip_no, 0, 0, 0);
    });
    ColorfulButton gotoReceive = view.findViewById(R.id.gotoReceive);
    gotoReceive.setNormalColor(App.instance().getResources().getColor(BridgeCallbacks.getInstance().getColorRes()));
    gotoReceive.setPressedColor(App.instance().getResources().getColor(BridgeCallbacks.getInstance().getColorRes()));
    gotoReceive.setOnClickListener(v -> {
        // The flag is saved only when the checkbox is both visible and selected.
        if (dontTip.isShown() && dontTip.isSelected()) {
          Pref.edit().putBoolean("notification_dont_tip", true).commit();
          Analytics.track("通知权限引导弹窗", "不再提示");
        }
        // backHandler.back runs before the dismiss, and it is not null-checked here, so callers
        // must pass a handler.
        backHandler.back();
        dismissOverlay(dialog);

        if (type == 0) {
          Analytics.track("通知权限引导弹窗", "去开启");
        } else if (type == 1) {
          Analytics.track("任务大厅通知权限引导弹窗", "去开启");
        }
    });
  }



  /**
   * 阅读引导弹窗
   */
  public static void showReadGuide(final Activity activity, final BackHandler backHandler, final String text, final int readGuideNumber) {
    // A null or finishing activity returns silently and shows nothing.
    if (activity == null || activity.isFinishing()) {
      return;
    }

    DialogBuilder dialogBuilder = DialogBuilder.create(R.layout.overlay_read_guide);
    dialogBuilder.cancelable(false).onBind((dialog, view) ->
        bindReadGuide(text, readGuideNumber, backHandler, dialog, view)
    ).show(activity);


  }

  private static void bindReadGuide(String text, final int readGuideNumber, final BackHandler backHandler, final DialogBuilder dialog, View view) {
    TextView title = view.findViewById(R.id.title);
    title.setText("温馨提示");
    TextView descText = view.findViewById(R.id.descText);
    // The text is inserted as the seconds count, so a value of "30" reads as 30 seconds.
    descText.setText("跳转浏览器，认真阅读" + text + "秒即可获得奖励!");

    final TextView dontTip = view.findViewById(R.id.dontTip);
    dontTip.setOnClickListener(v -> {
        dontTip.setSelected(!dontTip.isSelected());
        dontTip.setCompoundDrawablesWithIntrinsicBounds(dontTip.isSelected() ? R.mipmap.task_tip_yes : R.mipmap.task_tip_no, 0, 0, 0);
    });
    ColorfulButton gotoReceive = view.findViewById(R.id.gotoReceive);
    gotoReceive.setNormalColor(App.instance().getResources().getColor(BridgeCallbacks.getInstance().getColorRes()));
    gotoReceive.setPressedColor(App.instance().getResources().getColor(BridgeCallbacks.getInstance().getColorRes()));
    gotoReceive.setOnClickListener(v -> {
        if (dontTip.isShown() && dontTip.isSelected()) {
          // The key is suffixed with readGuideNumber, so each guide keeps its own flag; guide 3
          // writes "read_guide_dont_tip3".
          Pref.edit().putBoolean("read_guide_dont_tip" + readGuideNumber, true).commit();
        }
        dismissOverlay(dialog);
        // Here the dialog is dismissed before the handler runs, and the handler may be null; the
        // close button only dismisses.
        if (backHandler != null) backHandler.back();
    });
    view.findViewById(R.id.close).setOnClickListener(v -> dismissOverlay(dialog));
  }


  public static void showAlert(@NonNull Activity activity, final String title, final String desc, final String btn, boolean cancelable, final BackHandler handler) {
    DialogBuilder dialogBuilder = DialogBuilder.create(R.layout.overlay_alert);
    dialogBuilder.cancelable(cancelable).onBind((dialog, view) ->
        bindAlert(title, desc, btn, handler, dialog, view)
    ).show(activity);

  }

  private static void bindAlert(String title, String desc, String btn, final BackHandler handler, final DialogBuilder dialog, View view) {
    TextView titleview = view.findViewById(R.id.title);
    // An empty or null title leaves the title view as the layout defines it.
    if (StringUtils.isNotEmpty(title)) {
      titleview.setText(title);
      titleview.setVisibility(View.VISIBLE);
    }
    ((TextView) view.findViewById(R.id.desc)).setText(Html.fromHtml(desc.replace("\n", "<br>")));
    TextView button = view.findViewById(R.id.btn);
    button.setText(btn);
    View.OnClickListener listener = v -> {
        if (v.getId() == R.id.btn) {

          if (handler != null) {
            handler.back();
          }
          dismissOverlay(dialog);
        }
    };
    // The root view shares the listener, but the id check means only the button acts on a click.
    view.setOnClickListener(listener);
    button.setOnClickListener(listener);
  }


  /**
   * 查看应用使用的弹窗
   */
  public static DialogBuilder showCheckAppTask(final Activity activity, final BackHandler backHandler) {
    if (activity == null || activity.isFinishing()) {
      // Callers must handle a null return when the activity is missing or finishing.
      return null;
    }
    DialogBuilder dialogBuilder = DialogBuilder.create(R.layout.overlay_check_app_task);
    return dialogBuilder.cancelable(false).onBind((dialog, view) ->
        bindCheckAppTask(backHandler, dialog, view)
    ).show(activity);
  }

  private static void bindCheckAppTask(final BackHandler backHandler, final DialogBuilder dialog, View view) {
    Analytics.track("查看应用使用任务弹窗");
    view.findViewById(R.id.close).setOnClickListener(v -> {
        dismissOverlay(dialog);
        Analytics.track("查看应用使用任务弹窗", "关闭");
    });

    ColorfulButton gotoReceive = view.findViewById(R.id.gotoReceive);
    gotoReceive.setNormalColor(App.instance().getResources().getColor(BridgeCallbacks.getInstance().getColorRes()));
    gotoReceive.setPressedColor(App.instance().getResources().getColor(BridgeCallbacks.getInstance().getColorRes()));
    gotoReceive.setOnClickListener(v -> {
        // Unlike the alert dialog, backHandler is called without a null check.
        backHandler.back();
        dismissOverlay(dialog);
        Analytics.track("查看应用使用任务弹窗", "去开启");
    });
  }


  public static void showTwoButton(@NonNull Activity activity, final String title, final String desc, final String btnLeft, final String btnRight, boolean cancelable, final BackHandler leftBackHandler, final BackHandler rightBackHandler) {
    DialogBuilder dialogBuilder = DialogBuilder.create(R.layout.overlay_two_button);
    dialogBuilder.cancelable(cancelable).onBind((dialog, view) ->
        bindTwoButton(title, desc, btnLeft, btnRight, leftBackHandler, rightBackHandler, dialog, view)
    ).show(activity);
  }

  private static void bindTwoButton(String title, String desc, String btnLeft, String btnRight, final BackHandler leftBackHandler, final BackHandler rightBackHandler, final DialogBuilder dialog, View view) {
    TextView titleview = view.findViewById(R.id.title);
    if (StringUtils.isNotEmpty(title)) {
      titleview.setText(title);
      titleview.setVisibility(View.VISIBLE);
    }
    ((TextView) view.findViewById(R.id.desc)).setText(Html.fromHtml(desc));
    TextView btn_left = view.findViewById(R.id.btn_left);
    TextView btn_right = view.findViewById(R.id.btn_right);
    // Empty or null labels keep the layout's own button text.
    if (StringUtils.isNotEmpty(btnLeft)) {
      btn_left.setText(btnLeft);
    }
    if (StringUtils.isNotEmpty(btnRight)) {
      btn_right.setText(btnRight);
    }
    View.OnClickListener listener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The root view and the close icon share this listener. A click that matches no case, such
        // as on the root view unless its id is one of these, does nothing.
        switch (v.getId()) {
          case R.id.btn_left:
            if (leftBackHandler != null) {
              leftBackHandler.back();
            }
            dismissOverlay(dialog);
            break;
          case R.id.btn_right:
            if (rightBackHandler != null) {
              rightBackHandler.back();
            }
            dismissOverlay(dialog);
            break;
          case R.id.close:
            dismissOverlay(dialog);
            break;
        }
      }
    };

    view.setOnClickListener(listener);
    btn_left.setOnClickListener(listener);
    btn_right.setOnClickListener(listener);
    view.findViewById(R.id.close).setOnClickListener(listener);
  }

  /**
   * 确定注销弹窗
   */
  public static void showCancelAccount(final Activity activity, final BackHandler handler) {
    // The dialog is non-cancelable, so it can only be closed with its own buttons.
    DialogBuilder dialogBuilder = DialogBuilder.create(R.layout.__overlay_close_amount);
    dialogBuilder.cancelable(false).onBind((dialog, view) ->
        bindCancelAccount(handler, dialog, view)
    ).show(activity);
  }

  private static void bindCancelAccount(final BackHandler handler, final DialogBuilder dialog, View view) {
    TextView desc = view.findViewById(R.id.desc);
    TextView title = view.findViewById(R.id.title);
    title.setText("确定注销吗?");
    desc.setText("注销后您的账户内的所有信息，包含账户余额将会被永久清零，且无法恢复，请您谨慎选择");

    // 确定按钮
    view.findViewById(R.id.btn).setOnClickListener(v -> {
        // Confirm dismisses before running the handler. The close and cancel buttons only dismiss,
        // calling dismiss directly instead of going through dismissOverlay.
        dialog.dismiss();
        if (handler != null) {
          handler.back();
        }

    });

    view.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
    view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
  }


  /**
   * Called from the two agreement links each time they are tapped; the first-open dialog stays
   * open while the listener runs.
   */
  public interface AgreementListener {

    void onUserAgreementClick();

    void onPrivacyPolicyClick();
  }
}
