/*
 * Base DialogFragment that sets up the dialog window in onCreateView before inflating the subclass
 * layout: no title, size fitted to content, transparent background, a subclass-chosen
 * touch-outside rule, back-key swallowing and immersion bar styling. Unless shouldSkipFocus
 * returns true, the window starts not focusable and copies the host activity's system UI flags.
 * The show listener then restores focus, and a visibility listener reapplies immersive flags
 * whenever they change. onStart can stretch the dialog to full screen. dismiss also notifies an
 * optional DismissListener, and show drops RuntimeExceptions instead of throwing them.
 */
package com.yc.klct.about_cocos.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.gyf.immersionbar.ImmersionBar;

import java.util.Objects;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Called on every dismiss call, even when no dialog is showing.
     */
    protected DismissListener dismissListener;
    private View contentView;
    protected final String tag = getClass().getSimpleName();
    public Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes attaching to a non-Activity context fail with ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the fragment's view is placed in the dialog, which a window feature request
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        // requireNonNull makes a dialog without a window fail here; the later getWindow calls in
        // this method rely on that check.
        Objects.requireNonNull(getDialog().getWindow()).setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bindBackKey(isBackKeyEnabled());
        if (useImmersionBar()) {
            initImmersionBar();
        }

        if (!shouldSkipFocus()) {
            // Passing FLAG_NOT_FOCUSABLE as both value and mask sets that one flag and leaves the
            // others unchanged.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Copies the activity's current bar-hiding flags so the dialog window starts with the
            // same system UI state while it cannot take focus.
            getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
            // The show listener clears the not-focusable flag again once the dialog is on screen.
            getDialog().setOnShowListener(this::onDialogShown);
        }
        // With a null container the inflated root is returned unattached; a non-null container
        // would be returned in its place.
        contentView = inflater.inflate(getLayoutId(), container);
        // Reapplies the immersive flags whenever the content view's system UI visibility changes,
        // unless shouldSkipFocus is true.
        contentView.setOnSystemUiVisibilityChangeListener(this::onSystemUiChanged);
        initViews();
        return contentView;
    }

    /**
     * Clears the not-focusable flag, then pushes the window's attributes through
     * WindowManager.updateViewLayout so the already attached window picks up the change. Each step
     * has its own try, so a failure in the first step does not skip the second.
     */
    private void onDialogShown(DialogInterface dialogInterface) {
        try {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowManager winMan = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        try {
            assert winMan != null;
            winMan.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSystemUiChanged(int visibility) {
        if (!shouldSkipFocus())
            hideSystemUi(contentView);
    }


    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Hides the dialog only if it is showing, but notifies the listener on every call, so repeated
     * calls notify repeatedly.
     */
    @Override
    public void dismiss() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void bindBackKey(boolean bindBackKey) {
        if (!bindBackKey) return;
        // The listener is installed only when isBackKeyEnabled returns true; otherwise the
        // dialog's default back handling stays in place.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
    }

    /**
     * Returns true for the back key on both down and up events, which consumes it so back does not
     * cancel the dialog. Every other key returns false and keeps its normal handling.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * The default true means the back key is swallowed.
     */
    protected boolean isBackKeyEnabled() {
        return true;
    }

    protected void initViews() {
    }

    protected abstract boolean isCanceledOnTouchOutside();

    /**
     * The default false leaves the wrap-content size set in onCreateView.
     */
    protected boolean isFullScreenDialog() {
        return false;
    }

    protected boolean useImmersionBar() {
        return true;
    }

    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    /**
     * 获取弹出框布局文件
     */
    protected abstract int getLayoutId();

    /**
     * The default false turns on the not-focusable start and the system UI listener.
     */
    protected boolean shouldSkipFocus() {
        return false;
    }

    /**
     * SYSTEM_UI_FLAG_IMMERSIVE lets a swipe reveal the bars and clears these flags, and
     * onSystemUiChanged then sets them again.
     */
    private void hideSystemUi(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public void onStart() {
        // set the width and height of the dialog
        super.onStart();
        // Applies only to full-screen dialogs; others keep the wrap-content layout.
        if (isFullScreenDialog()) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                // On API 19 and lower, ProgressDialog and DatePickerDialog get a transparent
                // background again here.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if (dialog instanceof ProgressDialog || dialog instanceof DatePickerDialog) {
                        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                Window window = getDialog().getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                WindowManager.LayoutParams params = window.getAttributes();
                // Defaults to 0, so nothing behind a full-screen dialog is dimmed unless a
                // subclass overrides getDimAmount.
                params.dimAmount = getDimAmount();
                window.setAttributes(params);
            }
        }
    }

    protected float getDimAmount() {
        return 0f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Swallows RuntimeException from showing, such as the IllegalStateException raised after state
     * is saved; the dialog then does not appear and the caller gets no error.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (RuntimeException ignored) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
