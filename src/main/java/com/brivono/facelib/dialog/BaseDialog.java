/*
 * Provides a base dialog that builds its own view tree in code: a white root RelativeLayout
 * holding a vertical column with a one-pixel top divider, a scrolling message area and a hidden
 * two-button bar. onCreate makes the dialog non-cancelable and registers it as its own dismiss
 * listener. Key-down events are swallowed, and Back is routed to the overridable onBackPressed.
 * The message and button setters act only after buildLayout has created the views, and most of
 * them post their work through FaceUtil.HandlerHelper.runOnMainThread.
 */
package com.brivono.facelib.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivono.facelib.util.FaceUtil;
import com.brivono.facelib.util.ResourceLoader;

public abstract class BaseDialog extends Dialog implements DialogInterface.OnDismissListener {
    protected Context context;
    boolean enabled;
    protected TextView messageView;
    protected LinearLayout buttonBar;
    protected Button okButton;
    protected Button cancelButton;

    /**
     * Null until buildLayout runs. setGravity2 and setRootLayoutVisibility check for that, so
     * before then they only record the gravity or drop the visibility change.
     */
    private RelativeLayout rootLayout;

    /**
     * Uses the platform dialog theme; pass a theme explicitly to override it.
     */
    public BaseDialog(Context context) {
        this(context, android.R.style.Theme_Dialog);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering itself means onDismiss below receives this dialog's own dismissals. A later
        // setOnDismissListener call would replace it.
        this.setOnDismissListener(this);
        // While non-cancelable, Back and outside touches do not close the dialog on their own.
        // Closing has to go through closeDialog, dismiss or dismissSafely.
        this.setCancelable(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The hooks run before the superclass handles the focus change.
        if (hasFocus)
            onFocusGained();
        else
            onFocusLost();
        super.onWindowFocusChanged(hasFocus);
    }

    protected void onFocusLost() {

    }

    protected void onFocusGained() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also reports focus loss, so a subclass's onFocusLost must tolerate running more
        // than once in a row.
        onFocusLost();
    }

    public void onDismiss(DialogInterface dialog) {// 销毁
    }

    /**
     * Returns true for every key, so no key-down reaches the superclass handler. Back goes only to
     * onBackPressed, which does nothing by default, so Back never closes the dialog unless a
     * subclass overrides that hook.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            this.onBackPressed();
        return true;
    }

    /**
     * 用户按了回退按键的时候的事件；这是一个钩子函数，需要时由子类重写即可。
     */
    public void onBackPressed() {

    }

    protected void closeDialog() {
        dismiss();
    }

    /**
     * Returns false only for Back, which lets its key-up go on to default handling; every other
     * key-up is reported as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        else
            return true;
    }

    public void dismissSafely() {
        // Hands the dismiss to FaceUtil.HandlerHelper.runOnMainThread with the dialog's context,
        // whereas closeDialog calls dismiss directly on the caller's thread.
        FaceUtil.HandlerHelper.runOnMainThread(context, new Runnable() {
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Skips the call when the dialog is already showing. Any exception from super.show is
        // swallowed, so callers get no signal that the dialog failed to appear.
        if (!isShowing()) {
            try {
                super.show();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Gravity for rootLayout. It defaults to centered and is read when buildLayout creates the
     * root, so a setGravity2 call made before buildLayout still takes effect.
     */
    private int gravity = Gravity.CENTER;

    protected void addMessageView(LinearLayout baseContent) {
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);// 内容水平居中
        messageView.setPadding(15, 15, 15, 15);// 内容加内边距
        messageView.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        baseContent.addView(messageView);
    }

    /**
     * Wires the ok and cancel buttons to the onOkClick and onCancelClick hooks and labels them
     * through ResourceLoader.StringRes.getString, which returns the key itself when no string is
     * loaded. The bar is left GONE until setButtonsVisible or setButtonBarVisible shows it.
     */
    protected void addButtonBar(LinearLayout controlBar) {
        // 按钮
        WindowManager.LayoutParams controlBarParams = new WindowManager.LayoutParams();
        controlBarParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        controlBarParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        controlBar.setBackgroundResource(android.R.drawable.bottom_bar);// 确认和取消按钮区背景
        controlBar.setLayoutParams(controlBarParams);
        controlBar.setOrientation(LinearLayout.HORIZONTAL);

        okButton = new Button(context);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseDialog.this.onOkClick();
            }
        });
        okButton.setText(ResourceLoader.StringRes.getString("icbc_ok"));

        cancelButton = new Button(context);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseDialog.this.onCancelClick();
            }
        });
        cancelButton.setText(ResourceLoader.StringRes.getString("cancel"));

        // Both buttons share one params object with weight 1, so they split the bar's width
        // equally when both are visible. Hiding one with GONE lets the other take the full width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 8;
        layoutParams.weight = 1;
        okButton.setLayoutParams(layoutParams);
        cancelButton.setLayoutParams(layoutParams);

        controlBar.addView(okButton);
        controlBar.addView(cancelButton);

        // 默认隐藏
        controlBar.setVisibility(View.GONE);
    }

    /**
     * Stores the gravity for a later buildLayout and applies it at once if the root already
     * exists.
     */
    public void setGravity2(int gravity) {
        this.gravity = gravity;
        if (rootLayout != null) {
            rootLayout.setGravity(this.gravity);
        }
    }

    public void setRootLayoutVisibility(int visibility) {
        if (rootLayout != null) {
            rootLayout.setVisibility(visibility);
        }
    }

    @SuppressLint("RtlHardcoded")
    @SuppressWarnings("deprecation")
    protected void buildLayout() {

        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundResource(android.R.color.white);// 整个弹窗背景
        rootLayout.setGravity(gravity);

        WindowManager.LayoutParams rootParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        rootLayout.setLayoutParams(rootParams);
        LinearLayout contentLayout = new LinearLayout(context);

        WindowManager.LayoutParams baseParams = new WindowManager.LayoutParams();
        baseParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        baseParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(baseParams);


        // 整个弹窗顶部的边框
        View topDivider = new View(context);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A one-pixel-high view spanning the width. It has no background set here, so it only adds
        // a 1px gap at the top.
        dividerParams.height = 1;
        topDivider.setLayoutParams(dividerParams);
        contentLayout.addView(topDivider);

        // 从上到下文字
        ScrollView scrollView = new ScrollView(context);// 滚动视图
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the scroll area any spare height in the column; the divider and button
        // bar carry no weight.
        scrollParams.weight = 1;
        scrollView.setLayoutParams(scrollParams);
        LinearLayout scrollContent = new LinearLayout(context);
        scrollContent.setBackgroundColor(Color.GREEN); //文字背景，绿色
        WindowManager.LayoutParams scrollContentParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        scrollContent.setLayoutParams(scrollContentParams);// 设置大小
        scrollContent.setOrientation(LinearLayout.VERTICAL);// 内容垂直排列
        scrollView.addView(scrollContent);// 集中在ScrollView的内容区
        // messageView is created here, so setMessage and setMessageVisible do nothing until
        // buildLayout has run.
        addMessageView(scrollContent);// messageView加入滚动内容
        contentLayout.addView(scrollView);

        // 最下面的两按钮
        buttonBar = new LinearLayout(context);//按钮跟第一个scrollView同级
        RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // addButtonBar fills the bar and sets its own layout params first. The addView on the next
        // line then replaces those params with buttonBarParams.
        addButtonBar(buttonBar);
        contentLayout.addView(buttonBar, buttonBarParams);

        rootLayout.addView(contentLayout);
        // Calling buildLayout a second time would build a fresh tree and repoint every view field
        // at the new views.
        setContentView(rootLayout);
    }

    protected void onOkClick() {

    }

    protected void onCancelClick() {

    }

    /**
     * Each view is null-checked because this may be called before buildLayout. The bar shows when
     * at least one button is visible: (true, false) shows the bar with only ok, and (false, false)
     * hides the whole bar.
     */
    protected void setButtonsVisible(final boolean isOkVisible, final boolean isCancelVisible) {
        FaceUtil.HandlerHelper.runOnMainThread(context, new Runnable() {
            public void run() {
                if (buttonBar != null) {
                    buttonBar.setVisibility((isOkVisible || isCancelVisible) ? View.VISIBLE : View.GONE);
                }
                if (okButton != null) {
                    okButton.setVisibility(isOkVisible ? View.VISIBLE : View.GONE);//控制左按钮显示隐藏
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(isCancelVisible ? View.VISIBLE : View.GONE);//控制右按钮显示隐藏
                }
            }
        });
    }

    /**
     * Call this only after buildLayout and on the views' thread. Unlike setButtonsVisible, it
     * neither null-checks buttonBar nor posts to the main thread.
     */
    protected void setButtonBarVisible(boolean isVisible) {
        buttonBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected void setMessage(final String msg) {
        // The null check runs on the caller's thread before posting, so a call made before
        // buildLayout is dropped rather than queued. A null msg hides the view and keeps its old
        // text. A later non-null msg sets the text but does not make the view visible again; call
        // setMessageVisible(true) for that.
        if (messageView != null) {
            FaceUtil.HandlerHelper.runOnMainThread(context, new Runnable() {
                public void run() {
                    if (msg == null) {
                        messageView.setVisibility(View.GONE);
                    } else {
                        messageView.setText(msg);//文案
                    }
                }
            });
        }
    }

    protected void setMessageVisible(final boolean isVisible) {
        if (messageView != null) {
            FaceUtil.HandlerHelper.runOnMainThread(context, new Runnable() {
                public void run() {
                    messageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
