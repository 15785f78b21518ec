/*
 * Keeps a draggable logo floating over one Activity in its own application window, plus a second
 * "hide area" window that is added at the bottom of the screen during a drag or long press.
 * Touches reach onInterceptTouchEvent first. A move past the touch slop attaches the hide area and
 * claims the gesture for onTouchEvent, which moves the window and swaps the hint text as the logo
 * enters or leaves the hide area. On release it snaps to the nearer side, or calls destroy if the
 * logo is over the hide area. Four seconds after the last release, a pair of runnables collapse
 * the logo into an idle state that a click, drag or rotation undoes.
 */
package com.telvirio.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvirio.baselib.network.download.DownloadManager;
import com.telvirio.common.utils.ImageLoader;
import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.common.utils.ScreenUtils;
import com.telvirio.config.GlobalConfig;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.ui.dialog.BKPaltformWebDialog;

import java.io.File;

public class BKFloatView extends FrameLayout {
    /**
     * Holds one instance until destroy(), bound to the Activity passed on the first call. Later
     * arguments to getInstance are ignored.
     */
    private static volatile BKFloatView instance;
    /**
     * Taken from the first getInstance call; supplies the window manager, resources and display
     * metrics.
     */
    private Activity activity = null;
    private Handler handler;
    /**
     * Status bar height, used as the smallest y the window takes while the finger is above it.
     */
    private int topBound = 0;
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Size of the hide-area box; 95 dp by 130 dp, set once in init and not recomputed on rotation.
     */
    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * True while any corner of the logo lies inside touchBounds; it drives the hint text and
     * whether release destroys the view.
     */
    private boolean nearEdge = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams hideParams;
    private WindowManager.LayoutParams floatParams;
    private FrameLayout hideView;
    private ImageView logoView;
    /**
     * Tracks whether hideView is currently in the window manager, so it is never added twice and
     * only removed when present.
     */
    private boolean hideViewDetached = true;
    /**
     * Position of ACTION_DOWN inside the view; it is subtracted from raw screen coordinates so the
     * logo keeps its grab point while dragged.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;
    /**
     * Set when a collapse or expand animation ends; nothing here reads it.
     */
    private boolean animationEnded;
    /**
     * Which side the logo last snapped to; it picks the rotation angles and the shift direction in
     * setAnimation.
     */
    private boolean onRightEdge = false;
    /**
     * Zero until the first layout pass measures the logo.
     */
    private int logoHalfWidth = 0;
    private BKPaltformWebDialog webDialog;
    /**
     * 认为触发为 Touch 或 Move 事件的最小距离.
     */
    private int touchSlop = 0;
    private Rect touchBounds; // 隐藏窗口的触发范围
    /**
     * True after the delayed collapse; a click, a drag or a configuration change first expands the
     * logo and clears it.
     */
    private boolean idle = false;

    /**
     * Time of the last accepted click, used to ignore clicks that come within 3 seconds of it.
     */
    private long lastClickTime = 0L;

    public BKFloatView(Context context) {
        super(context);
        init(context);
    }

    private int getResId(String name, String type) {
        // Looks the name up in the Activity's own package; Resources.getIdentifier returns 0 when
        // no such resource exists.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * 获取实例
     */
    public static BKFloatView getInstance(Activity activity) {
        // Double-checked locking on the volatile field, so concurrent first calls create only one
        // view.
        if (instance == null) {
            synchronized (BKFloatView.class) {
                if (instance == null) {
                    instance = new BKFloatView(activity);
                }
            }
        }
        return instance;
    }

    private synchronized void attachHideView() {
        if (hideViewDetached) {
            windowManager.addView(hideView, hideParams);
            hideViewDetached = false; // attach 后立刻将 hideViewDetached 设置为 false
        }
    }

    private boolean destroyed = false;

    /**
     * 初始化
     */
    private void init(Context context) {
        // destroyed is still false for a new object here, so this check never stops the setup from
        // a constructor call.
        if (destroyed)
            return;
        handler = new Handler();
        activity = (Activity) context;
        windowManager = activity.getWindowManager();
        // 获取屏幕大小及控件大小等数据
        topBound = ScreenUtils.getStatusBarHeight(activity);
        viewHeight = ScreenUtils.dp2px(activity, 95);
        viewWidth = ScreenUtils.dp2px(activity, 130);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        // 初始化隐藏窗口的 Layout Params
        hideParams = new WindowManager.LayoutParams();
        hideParams.width = LayoutParams.WRAP_CONTENT;
        hideParams.height = LayoutParams.WRAP_CONTENT;
        hideParams.gravity = Gravity.START | Gravity.TOP;

        hideParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        hideParams.format = PixelFormat.RGBA_8888;
        // Centers the hide area horizontally, e.g. a 1080 px screen and a 390 px box give x = 345.
        int hideLeft = (screenWidth - viewWidth) / 2;
        int hideTop = screenHeight - ScreenUtils.dp2px(activity, 100);
        hideParams.x = hideLeft;
        hideParams.y = screenHeight - ScreenUtils.dp2px(activity, 100);
        // The trigger rectangle is the hide box inset by 10 dp on the left and right, spanning
        // viewHeight downward from hideTop.
        touchBounds = new Rect(hideLeft + ScreenUtils.dp2px(activity, 10), hideTop, hideLeft + viewWidth - ScreenUtils.dp2px(activity, 10), hideTop + viewHeight);

        // 初始化浮动窗口 Layout Params
        floatParams = new WindowManager.LayoutParams();
        floatParams.width = LayoutParams.WRAP_CONTENT;
        floatParams.height = LayoutParams.WRAP_CONTENT;
        floatParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        floatParams.format = PixelFormat.RGBA_8888;
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatParams.gravity = Gravity.START | Gravity.TOP;
        floatParams.x = 0;
        floatParams.y = screenHeight / 2;

        // 将 float window 添加到 window manager 中
        try {
            // The flag is set before addView, so it stays true even if adding the window throws.
            GlobalConfig.floatViewCreated = true;
            windowManager.addView(createView(), floatParams);
            // The window starts hidden; show makes it visible when the init config allows it.
            setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the first idle countdown even if the view is still hidden.
        handler.postDelayed(delayHideRunnable, 4000L);
    }

    private View createView() {
        /** 初始化 view 对象 */
        final FrameLayout root = (FrameLayout) LayoutInflater.from(activity).inflate(getResId("bk_float_view", "layout"), this);
        // Inflated without a parent because it goes into its own window through attachHideView.
        hideView = (FrameLayout) LayoutInflater.from(activity).inflate(getResId("bk_float_hide", "layout"), null);

        logoView = root.findViewById(getResId("float_iv_logo", "id"));

        // 注册事件
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so the half width is measured once and is not
                // updated on later layouts.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                logoHalfWidth = logoView.getWidth() / 2;
            }
        });
        logoView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                attachHideView();
                return true;
            }
        });

        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: after a click accepted at t = 10000 ms, any click up to t = 13000 ms is
                // ignored.
                if (System.currentTimeMillis() - lastClickTime > 3000) {
                    lastClickTime = System.currentTimeMillis();
                    if (idle) {
                        setAnimation(true);
                        idle = false;
                    }
                    // The dialog is kept in webDialog so permission and activity results can be
                    // forwarded to it.
                    if (!GlobalConfig.webUrl.isEmpty()) {
                        webDialog = new BKPaltformWebDialog(activity, GlobalConfig.webUrl);
                        webDialog.show();
                    }
                }
            }
        });
        loadLogo();
        return this;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 将权限请求结果转发给网页对话框
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (webDialog != null) {
            webDialog.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    // The image picked for the web dialog's file chooser comes back the same way.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webDialog != null) {
            webDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Removes the float window once. After this, show() does nothing; the next getInstance makes a new one.
     */
    public void destroy() {
        if (destroyed)
            return;
        destroyed = true;
        // Clearing the singleton makes the next getInstance build a new view, possibly for another
        // Activity.
        instance = null;
        GlobalConfig.floatViewCreated = false;
        Log.e("hidehide", "hidehidehide");

        // Only the float window is removed here; onTouchEvent removes the hide area itself before
        // calling destroy.
        windowManager.removeView(this);
    }

    /**
     * 屏幕方向切换时调用
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (idle) {
            setAnimation(true);
            idle = false;
        }
        // 屏幕发生改变后，重置参数
        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        // A rotation always puts the logo back at the left edge, halfway down the new screen
        // height.
        floatParams.x = 0;
        floatParams.y = screenHeight / 2;
        windowManager.updateViewLayout(this, floatParams);
        onRightEdge = false;

        int hideLeft = (screenWidth - viewWidth) / 2;
        int hideTop = screenHeight - ScreenUtils.dp2px(activity, 100);

        // 重置隐藏区域
        hideParams.x = hideLeft;
        hideParams.y = screenHeight - ScreenUtils.dp2px(activity, 100);
        touchBounds = new Rect(hideLeft + ScreenUtils.dp2px(activity, 10),
                hideTop,
                hideLeft + viewWidth - ScreenUtils.dp2px(activity, 10),
                hideTop + viewHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                // Stops a pending idle collapse while the finger is down.
                handler.removeCallbacks(delayHideRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // 当滚动大于 touchSlop 时，移动显示 Window
                if (Math.abs(moveX - touchDownX) >= touchSlop || Math.abs(moveY - touchDownY) >= touchSlop) {
                    attachHideView(); // 此处有可能是第一次添加，也可能早已被添加，如果早已被添加则继续使用.
                    // Returning true sends the rest of this gesture to onTouchEvent and cancels it
                    // for the logo, so a drag does not count as a click.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reached when no drag was claimed, e.g. after a long press that attached the hide
                // area.
                if (!hideViewDetached) {
                    windowManager.removeView(hideView);
                }
                hideViewDetached = true;
                // Each release that ends here restarts the 4-second idle countdown.
                handler.postDelayed(delayHideRunnable, 4000L);
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取 event 的触点与 Window 坐标，两者不一样，前者相对自身 Activity 左上角，后者为相对于屏幕左上角有差别是由 View 的高度面积等决定
        int touchX = (int) event.getRawX();
        int touchY = (int) event.getRawY();
        // 处理拖动事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (idle) {
                    setAnimation(true);
                    idle = false;
                }
                // 判断是否接近隐藏区域
                if (touchBounds.contains(floatParams.x, floatParams.y)
                        || touchBounds.contains(floatParams.x + logoView.getWidth(), floatParams.y)
                        || touchBounds.contains(floatParams.x, floatParams.y + logoView.getHeight())
                        || touchBounds.contains(floatParams.x + logoView.getWidth(), floatParams.y + logoView.getHeight())) {
                    // The text only changes on entering or leaving, not on every move.
                    if (!nearEdge) {
                        ((TextView) hideView.getChildAt(0)).setText(ResourceUtils.getString(activity, "bk_float_hide_tip"));
                        nearEdge = true;
                    }
                } else {
                    if (nearEdge) {
                        nearEdge = false;
                        ((TextView) hideView.getChildAt(0)).setText(ResourceUtils.getString(activity, "bk_float_show_tip"));
                    }
                }

                // 更新浮动窗口位置参数
                floatParams.x = touchX - touchDownX;
                if (touchY < topBound) {
                    floatParams.y = topBound;
                } else {
                    floatParams.y = touchY - touchDownY;
                }
                windowManager.updateViewLayout(this, floatParams); // 刷新 Window 显示
                break;
            case MotionEvent.ACTION_UP:
                // There is no break here, so a release also runs the snapping code below.
                performClick();
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer side; on a 1080 px screen, releasing at x = 600 puts the
                // window at x = 1080.
                if (touchX > screenWidth / 2) {
                    floatParams.x = screenWidth;
                    onRightEdge = true;
                } else {
                    floatParams.x = 0;
                    onRightEdge = false;
                }
                if (nearEdge) {
                    if (!hideViewDetached) {
                        windowManager.removeView(hideView);
                    }
                    hideViewDetached = true;
                    // Dropping the logo on the hide area removes the float window until the next login.
                    destroy();
                } else {
                    if (!hideViewDetached) {
                        windowManager.removeView(hideView);
                    }
                    hideViewDetached = true;
                    // Only y follows the finger; x keeps the snapped edge.
                    floatParams.y = touchY - touchDownY;
                    windowManager.updateViewLayout(this, floatParams);

                    /** 松手后开始计时自动隐藏 */
                    handler.postDelayed(delayHideRunnable, 4000L);
                }
                break;
        }
        return true;
    }


    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setAnimation(false);
            idle = true;
        }
    };

    private final Runnable delayHideRunnable = new Runnable() {
        @Override
        public void run() {
            /**
             *  恢复到悬浮球的状态
             */
            handler.postDelayed(hideRunnable, 0);
        }
    };

    public void loadLogo() {
        // With no configured icon URL, the bundled drawable is used.
        if (TextUtils.isEmpty(GlobalConfig.floatIconUrl)) {
            ImageLoader.loadResource(logoView, ResourceUtils.getDrawableId(activity, "bk_ic_float"));
        } else {
            DownloadManager.getInstance().hasDownlFile(activity, GlobalConfig.floatIconUrl, new DownloadManager.HasFileListener() {
                @Override
                public void exist(String filePath) {
                    Log.e("ddddddddd", "==exist=" + filePath);
                    // A copy of the icon that was already downloaded is loaded from disk.
                    ImageLoader.loadFile(logoView, new File(filePath));
                }

                @Override
                public void unExist() {
                    Log.e("ddddddddd", "==unExist=");
                    // Shows the image from the URL now and starts a download of it with no
                    // listener.
                    ImageLoader.loadUrl(logoView, GlobalConfig.floatIconUrl);
                    DownloadManager.getInstance().DefaultDownl(activity, GlobalConfig.floatIconUrl, null);
                }
            });
        }
    }

    /**
     * 显示悬浮窗口
     */
    public void show() {
        if (destroyed)
            return;
        // The view only becomes visible when the init config's user_float is 1; the logo is
        // reloaded on every call.
        if (getVisibility() == View.GONE && SDKManager.getInstance().getInitBean().getUser_float() == 1) {
            setVisibility(View.VISIBLE);
        }
        loadLogo();
    }

    public void setAnimation(boolean expand) {
        RotateAnimation rotate;
        TranslateAnimation translate;
        if (expand) {
            // Expanding rotates from 90° (270° on the right edge) back to upright and keeps the
            // horizontal position.
            rotate = new RotateAnimation(onRightEdge ? 270 : 90, onRightEdge ? 360 : 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            translate = new TranslateAnimation(logoView.getLeft(), logoView.getLeft(), 0, 0);
        } else {
            rotate = new RotateAnimation(360, onRightEdge ? 270 : 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            // Collapsing rotates away from upright and shifts by half the logo width, toward the
            // right on the right edge and toward the left otherwise; e.g. a 120 px logo at left 0
            // moves to -60.
            translate = new TranslateAnimation(logoView.getLeft(), onRightEdge ? logoView.getLeft() + logoHalfWidth : logoView.getLeft() - logoHalfWidth, 0, 0);
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(rotate);
        set.setDuration(200);
        // Both animations share one 200 ms duration and keep their final frame, so the collapsed
        // pose stays until the next expand.
        set.setFillAfter(true);
        set.addAnimation(translate);
        set.setFillAfter(true);
        set.setDuration(200);
        logoView.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnded = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
