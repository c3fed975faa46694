/*
 * Shows one app-wide overlay window, inflated once from a welcome layout, that pops in with a
 * grow-and-fade animation near the top-right corner of the screen. The window parameters are built
 * on first show and then reused, so the position, screen size and rotation read then stay fixed
 * for later shows. Window adds and animations are posted to the main looper, while callers may use
 * any thread; the instance lock guards the shared isFloat flag and parameters. With auto-hide, a
 * removal is scheduled after 3000 ms, and the listener hears of each removal that succeeds.
 */
package com.ixlevia.access.floatwindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.ixlevia.access.R;
import com.ixlevia.access.util.Global;
import com.ixlevia.access.util.LogHelper;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class WelcomeShowerView {
    private static final int MOVE_TO_EDGE = 10010;
    private static final int HIDE_TO_EDGE = 10011;
    public static final int DEFAULT_MIN_WIDTH_HIDE = 20;

    private static final int DOWN_ALPHA = 10012;

    private Handler mHandler;

    private Context mContext;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScaledTouchSlop;

    private float mTouchStartX;
    private float mTouchStartY;
    private float mDensity = 0;
    private LinearLayout mFloatView;

    private boolean isMovingToEdge = false;
    private int mRotation;

    private boolean isFloat = false;
    // The delayed removal of the last show that hides itself
    private Runnable mPendingRemove;
    private static int MIN_LENGTH = 60;

    private OnRemoveViewListener mRemoveViewListener;

    /**
     * Volatile because setComponent may be called from a thread other than the one reading the
     * values.
     */
    private volatile String mLatestPackage = "";
    private volatile String mLatestActivity = "";
    private static final int DEFAULT_MIN_LENGTH = 60;

    private static final String TAG = "WelcomeShowerView";

    /**
     * Lazily created on the first getInstance call and then shared by every caller.
     */
    private static WelcomeShowerView mInstance;

    public void setComponent(final String packageStr, final String activityStr) {
        this.mLatestPackage = packageStr;
        this.mLatestActivity = activityStr;
    }

    public String getLastestActivity() {
        return mLatestActivity;
    }

    /**
     * Creates the instance with no listener on first use; later calls leave the current listener
     * as it is.
     */
    public static WelcomeShowerView getInstance() {

        if (mInstance == null) {
            mInstance = new WelcomeShowerView(null);
        }
        return mInstance;
    }

    /**
     * Unlike the no-argument form, this replaces the listener on every call, even with null, so
     * the last caller's listener is the one notified.
     */
    public static WelcomeShowerView getInstance(OnRemoveViewListener listener) {
        if (mInstance == null) {
            mInstance = new WelcomeShowerView(listener);
        }
        mInstance.mRemoveViewListener = listener;
        return mInstance;
    }

    public interface OnRemoveViewListener {
        void onRemove();
    }

    /**
     * Uses the application context from Global and a main-looper handler, so everything this class
     * posts runs on the UI thread whatever thread calls in.
     */
    private WelcomeShowerView(OnRemoveViewListener listener) {
        this.mRemoveViewListener = listener;
        this.mContext = Global.getInstance();
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initView();
        this.mScaledTouchSlop = ViewUtil.dp2px(DEFAULT_MIN_WIDTH_HIDE);
    }

    private void initView() {
        // 引导界面的view一直存在
        initWelcomeView();
    }

    private void initWelcomeView() {
        mFloatView = (LinearLayout) View.inflate(mContext, R.layout.view_tip_shower_welcome, null);

    }

    public boolean isFloat() {
        return isFloat;
    }

    /**
     * Synchronized on the instance, so parameter setup and the cancel-and-reschedule of the
     * pending removal happen as one step for concurrent callers.
     */
    public synchronized void showView(boolean autoHide) {
        showFloatView(autoHide);
    }

    private synchronized void showFloatView(final boolean autoHide) {
        LogHelper.e(TAG, "showFloatView init");
        // Parameters are built only once; later shows keep the size and position computed the
        // first time.
        if (mParams == null) {
            reuseSavedWindowMangerPosition();
        }

        if (!isFloat) {
            // The add is posted because WindowManager calls must run on the main thread; isFloat
            // is set inside the posted task, under the same lock as removeView.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (WelcomeShowerView.this) {
                        LogHelper.d(TAG, "floatImage");
                        try {
                            isFloat = true;

                            mWindowManager.addView(mFloatView, mParams);
                        } catch (Throwable e) {
                            LogHelper.e(TAG, "showFloatView e = " + e);
                            // A failed add, for example when overlay permission is missing, leaves
                            // the flag false so the next show tries again.
                            isFloat = false;
                        }
                    }
                }
            });
        }

        // Runs on every show, so showing an already visible window replays the pop-in animation.
        floatViewAnim();

        // A removal pending from an earlier show is cancelled, so it cannot close this one.
        mHandler.removeCallbacks(mPendingRemove);
        if (autoHide) {
            mPendingRemove = new Runnable() {
                @Override
                public void run() {
                    removeView();
                }
            };
            // With autoHide the window closes 3000 ms after the latest show, because each show
            // first clears the earlier timer.
            mHandler.postDelayed(mPendingRemove, 3000);
        }

    }

    private void reuseSavedWindowMangerPosition() {
        reuseSavedWindowMangerPosition(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * When parameters exist only width and height are updated; otherwise they are built from the
     * display's density, rotation and size.
     */
    private void reuseSavedWindowMangerPosition(int width, int height) {
        if (mParams != null) {
            LogHelper.d("reuseSavedWindowMangerPosition w:" + width + " h: " + height);
            mParams.width = width;
            mParams.height = height;
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mDensity = displayMetrics.density;

        int windowType;
        // Window type by API level: 26 and above use the overlay type; 23 to 25 use the phone type
        // when overlay permission is granted; below 19, and on 24 to 25, also the phone type;
        // otherwise toast, e.g. API 21, or API 23 without permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext))
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        }

        mRotation = mWindowManager.getDefaultDisplay().getRotation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            mWindowManager.getDefaultDisplay().getSize(point);
            mScreenWidth = point.x;
            mScreenHeight = point.y;
        } else {
            mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
            mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        }
        int currentY = 0;
        // Rotations 0 and 180 are portrait, giving a top offset of 84 dp; in landscape the window
        // sits at y = 0.
        if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
            // 竖屏下改变位置到里中心边界一点的位置
            currentY = UIUtil.dip2px(mContext, 84);
        }
        // Not focusable and not touch-modal, so key input stays with the app underneath and
        // touches outside the window reach the windows behind it.
        mParams = new WindowManager.LayoutParams(width, height, windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);

        // With right gravity, x = 0 places the window's right edge flush with the screen's right
        // edge.
        mParams.gravity = Gravity.RIGHT | Gravity.TOP;
        mParams.x = 0;
        mParams.y = currentY;
    }

    Runnable showHideViewRunnable = new Runnable() {
        @Override
        public void run() {


        }
    };

    /**
     * Posts a layout refresh with the current parameters; a failure, such as a view not yet
     * attached, is only logged.
     */
    private void updateFloatView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    mWindowManager.updateViewLayout(mFloatView, mParams);
                } catch (Throwable e) {
                    LogHelper.w(TAG, "updateFloatView e=" + e);
                }
            }
        });
    }

    /**
     * The flag is cleared before removal is attempted; if WindowManager throws, for example
     * because the view is not attached, the exception is swallowed and the listener is not called.
     */
    public synchronized void removeView() {
        if (mWindowManager != null) {
            try {
                isFloat = false;
                mWindowManager.removeView(mFloatView);

                if (mRemoveViewListener != null) {
                    mRemoveViewListener.onRemove();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs on the caller's thread, unlike the posted updates. Negative coordinates are clamped to
     * zero, e.g. (-15, 200) becomes (0, 200).
     */
    private synchronized void updateViewPosition(float x, float y) {
        LogHelper.d("updateViewPosition :" + x + " , " + y);
        mParams.x = (int) x;
        mParams.y = (int) y;
        if (mParams.x < 0) {
            mParams.x = 0;
        }
        if (mParams.y < 0) {
            mParams.y = 0;
        }
        // Switches to left/top gravity so x and y count from the top-left corner instead of the
        // right edge used at creation.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        try {
            mWindowManager.updateViewLayout(mFloatView, mParams);
        } catch (Throwable ignored) {
        }

    }

    /**
     * Makes the view visible, then slides it vertically from currentPosition to toPosition over
     * duration milliseconds on the main thread.
     */
    private void startHintAnim(final View view, final float currentPosition, final float toPosition, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (WelcomeShowerView.this) {
                    if (view == null) {
                        return;
                    }
                    view.clearAnimation();
                    view.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(view, "translationY", currentPosition, toPosition).setDuration(duration).start();
                }
            }
        });
    }

    private void floatViewAnim() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (WelcomeShowerView.this) {
                    if (mFloatView == null) {
                        return;
                    }

                    mFloatView.clearAnimation();

                    // Alpha and scale are reset to zero first, so each run starts from nothing
                    // even if an earlier animation left the view part way.
                    mFloatView.setAlpha(0.0f);
                    mFloatView.setScaleX(0.0f);
                    mFloatView.setScaleY(0.0f);
                    // The anticipate-overshoot interpolator dips back briefly at the start and
                    // passes full size before settling at 1 after 1000 ms.
                    mFloatView.animate().alpha(1)
                            .scaleX(1).scaleY(1)
                            .setDuration(1000)
                            .setInterpolator(new AnticipateOvershootInterpolator())
                            .start();
                }
            }
        });
    }

    private Runnable removeViewToHideRunnable = new Runnable() {

        @Override
        public void run() {

            synchronized (WelcomeShowerView.this) {
                if (mFloatView == null) {
                    return;
                }

                // Reverses the pop-in: it fades and shrinks to zero over 1000 ms, and the window
                // is removed only when the animation ends.
                mFloatView.animate().alpha(0)
                        .scaleX(0).scaleY(0)
                        .setDuration(1000)
                        .setInterpolator(new AnticipateOvershootInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                removeView();
                                // After removal, showHideViewRunnable is queued on the main
                                // handler 600 ms later.
                                mHandler.postDelayed(showHideViewRunnable, 600);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();

            }
        }
    };

    private View.OnClickListener floatIconClickLinstener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private Runnable showFloatRunnable = new Runnable() {

        @Override
        public void run() {
            // Shows without auto-hide, so the window stays until something removes it.
            showFloatView(false);
        }
    };
}
