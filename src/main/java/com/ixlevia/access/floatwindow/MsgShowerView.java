/*
 * Shows a single overlay card with the minutes since the stored notice time, a mate count and a
 * message count, all read from preferences. The card is removed when the user closes it, when a
 * tap on it opens a fixed package, or three seconds later if asked. A lazily created singleton
 * owns the inflated card, its layout params and a main-looper Handler. showView fills the text on
 * the caller's thread, builds the params once, then posts the add and a grow-in animation to the
 * main thread. isFloat, guarded by the instance lock, records whether the card is believed
 * attached; removeView clears it and notifies the optional listener.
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
import android.widget.TextView;

import com.ixlevia.access.R;
import com.ixlevia.access.util.Global;
import com.ixlevia.access.util.LogHelper;
import com.ixlevia.access.util.SPHelperImpl;
import com.ixlevia.access.util.Utils;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class MsgShowerView {

    private static final String TAG = "MsgShowerView";
    /**
     * Created on the first getInstance call and never reset, so every caller shares the same card,
     * params and Handler.
     */
    private static MsgShowerView mInstance;

    private static final int MOVE_TO_EDGE = 10010;
    private static final int HIDE_TO_EDGE = 10011;
    private static final int DOWN_ALPHA = 10012;

    private static final int DEFAULT_MIN_LENGTH = 60;
    public static final int DEFAULT_MIN_WIDTH_HIDE = 20;
    private static int MIN_LENGTH = DEFAULT_MIN_LENGTH;

    private boolean isMovingToEdge = false;

    private Context mContext;
    private LinearLayout mFloatView;
    private TextView mMinNumberTv, mMateNumberTv, mMsgNumberTv;
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mDensity = 0;
    private int mRotation;

    private int mScaledTouchSlop;

    /**
     * Set just before addView is tried and cleared by a failed add or by removeView; showView adds
     * the card only while this is false.
     */
    private boolean isFloat = false;
    // The delayed removal of the last show that hides itself
    private Runnable mPendingRemove;

    /**
     * Volatile so a component written by setComponent on one thread is seen by getLastestActivity
     * on another.
     */
    private volatile String mLatestPackage = "";
    private volatile String mLatestActivity = "";

    /**
     * Bound to the main looper, so window changes, animations and the delayed removal run on the
     * UI thread whatever thread calls showView.
     */
    private Handler mHandler;

    private OnRemoveViewListener mRemoveViewListener;

    public void setComponent(String pkg, String act) {
        mLatestPackage = pkg;
        mLatestActivity = act;
    }

    /**
     * Uses the application-wide context from Global, so the card does not depend on any activity;
     * the touch slop is 20dp in pixels.
     */
    private MsgShowerView(OnRemoveViewListener listener) {
        this.mRemoveViewListener = listener;
        this.mContext = Global.getInstance();
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initView();
        mScaledTouchSlop = ViewUtil.dp2px(20);
    }

    public String getLastestActivity() {
        return mLatestActivity;
    }

    /**
     * Keeps whatever listener an earlier getInstance(listener) call set.
     */
    public static MsgShowerView getInstance() {
        if (mInstance == null) {
            mInstance = new MsgShowerView(null);
        }

        return mInstance;
    }

    /**
     * Replaces the listener on every call, even with null, so only the latest caller hears about
     * removals.
     */
    public static MsgShowerView getInstance(OnRemoveViewListener listener) {
        if (mInstance == null) {
            mInstance = new MsgShowerView(listener);
        }
        mInstance.mRemoveViewListener = listener;
        return mInstance;
    }

    private void initView() {
        initWelcomeView();
    }

    private void initWelcomeView() {
        // Inflated once with no parent; the same view is added to and removed from the window
        // manager on each show.
        mFloatView = (LinearLayout) View.inflate(mContext, R.layout.view_tip_shower_message_mention, null);
        mMinNumberTv = mFloatView.findViewById(R.id.mention_tips_tv);
        mMateNumberTv = mFloatView.findViewById(R.id.mention_mate_number);
        mMsgNumberTv = mFloatView.findViewById(R.id.mention_msg_number);
        mFloatView.findViewById(R.id.mention_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView();
            }
        });
        // The card is removed before the fixed package name is launched through Utils.openPackage.
        mFloatView.findViewById(R.id.mention_qywx_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView();

                Utils.openPackage(mContext, "com.tencent.wework");
            }
        });
    }


    public boolean isFloat() {
        return isFloat;
    }

    /**
     * With autoHide, removeView runs three seconds later; calling again before then restarts that
     * countdown.
     */
    public synchronized void showView(boolean autoHide) {
        LogHelper.e(TAG, "showView init");

        int num = SPHelperImpl.getInt("msg_mate_num", 0);
        int msgNum = SPHelperImpl.getInt("msg_data_count", 0);

        // Nothing is shown unless both stored counts are non-zero; a missing key reads as 0.
        if (num == 0 || msgNum == 0) {
            return;
        }

        long time = SPHelperImpl.getLong("msg_notify_time", 0L);
        long now = System.currentTimeMillis();
        long dif = now - time;

        // Whole minutes since the oldest message, e.g. 4,500,000 ms prints "75".
        String minute = dif / 60000 + "";
        mMinNumberTv.setText(String.format(mContext.getString(R.string.min_number), minute));
        mMateNumberTv.setText(num + "");
        mMsgNumberTv.setText(msgNum + "");
        // Params are built only on the first show; later shows reuse the same position and window
        // type.
        if (mParams == null) {
            reuseSavedWindowMangerPosition();
        }
        if (!isFloat) {
            // addView runs on the main thread; a failure is logged and clears isFloat, so the next
            // show tries again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (MsgShowerView.this) {
                        LogHelper.d(TAG, "floatImage");
                        try {
                            isFloat = true;
                            mWindowManager.addView(mFloatView, mParams);
                        } catch (Throwable e) {
                            LogHelper.e(TAG, "showFloatView e = " + e);
                            isFloat = false;
                        }
                    }
                }
            });
            // Posted after the add, so the main thread attaches the card first and then animates
            // its alpha and scale up from 0.
            floatViewAnim();
        }

        // A removal pending from an earlier show is cancelled, so it cannot close this one.
        mHandler.removeCallbacks(mPendingRemove);
        if (autoHide) {
            mPendingRemove = new Runnable() {
                @Override
                public void run() {
                    removeView();
                }
            };
            mHandler.postDelayed(mPendingRemove, 3000);
        }
    }

    private Runnable showFloatRunnable = new Runnable() {
        @Override
        public void run() {
            showFloatView(false);
        }
    };

    private synchronized void showFloatView(final boolean showAnim) {
    }

    private void reuseSavedWindowMangerPosition() {
        reuseSavedWindowMangerPosition(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * On the first call this reads density, rotation and screen size, picks the window type and
     * places the card at the top right; later calls only change width and height.
     */
    private void reuseSavedWindowMangerPosition(int w, int h) {
        if (mParams == null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
            mDensity = displayMetrics.density;
            // API 26 and up must use TYPE_APPLICATION_OVERLAY. Below that, TYPE_PHONE is used on
            // API 24–25, on 23 with overlay permission, or below 19; TYPE_TOAST covers 19–22 and
            // 23 without permission.
            int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext) || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_TOAST;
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
            // Portrait rotations (0 or 180) drop the card 84dp from the top, e.g. about 252 px at
            // density 3; landscape places it flush with the top.
            int top = UIUtil.dip2px(mContext, 84);
            int margin;
            if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
                margin = top;
            } else {
                margin = 0;
            }

            // Not focusable and not touch-modal, so key input and touches outside the card reach
            // the app underneath, while outside touches are still reported to the card.
            mParams = new WindowManager.LayoutParams(
                    w,
                    h,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // With RIGHT gravity, x is measured from the right edge, so x = 0 pins the card to the
            // right side.
            mParams.gravity = Gravity.RIGHT | Gravity.TOP;

            mParams.x = 0;
            mParams.y = margin;
        } else {
            LogHelper.d("reuseSavedWindowMangerPosition" + " w:" + w + " h: " + h);
            mParams.width = w;
            mParams.height = h;
        }
    }

    /**
     * 更新位置
     */
    private void updateFloatView() {

        // Posts updateViewLayout to the main thread; a failure, such as the card not being
        // attached, is logged instead of thrown.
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


    Runnable showHideViewRunnable = new Runnable() {
        @Override
        public void run() {
        }

    };

    /**
     * Fades and shrinks the card to nothing over one second and removes it when the animation
     * ends.
     */
    private Runnable removeViewToHideRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (MsgShowerView.this) {
                if (mFloatView == null) {
                    return;
                }

                mFloatView.animate().alpha(0).scaleX(0f).scaleY(0f).setDuration(1000)
                        .setInterpolator(new AnticipateOvershootInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                removeView();

                                mHandler.postDelayed(showHideViewRunnable, 600);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
            }
        }
    };

    /**
     * isFloat is cleared before the removal, so even if removeView throws, the next showView tries
     * to add the card again. The listener runs only after a successful removal, and exceptions are
     * swallowed.
     */
    public synchronized void removeView() {
        if (mWindowManager != null) {
            try {
                isFloat = false;
                mWindowManager.removeView(mFloatView);
                if (mRemoveViewListener != null) {
                    mRemoveViewListener.onRemove();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Notified each time removeView actually detaches the card.
     */
    public interface OnRemoveViewListener {
        void onRemove();
    }

    /**
     * Truncates to int, clamps negatives to 0 and switches gravity to LEFT|TOP so the coordinates
     * count from the top-left corner, e.g. (-15.7, 40.9) becomes (0, 40).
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
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        try {
            mWindowManager.updateViewLayout(mFloatView, mParams);
        } catch (Throwable e) {
            //至于崩溃下 避免闪退
        }
    }

    private View.OnClickListener floatIconClickLinstener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


        }
    };


    /**
     * On the main thread, makes the view visible and slides it vertically from currentPosition to
     * toPosition over animTime ms; a null view is ignored.
     */
    private void startHintAnim(final View view, final float currentPosition, final float toPosition, final int animTime) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MsgShowerView.this) {
                    if (view == null) {
                        return;
                    }
                    view.clearAnimation();
                    view.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(view, "translationY", currentPosition, toPosition).setDuration(animTime).start();
                }
            }
        });
    }


    /**
     * Resets alpha and scale to 0, then grows them to 1 over one second; the anticipate-overshoot
     * interpolator dips before the start and overshoots past full size before settling.
     */
    private void floatViewAnim() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MsgShowerView.this) {
                    if (mFloatView == null) {
                        return;
                    }
                    mFloatView.clearAnimation();
                    mFloatView.setAlpha(0f);
                    mFloatView.setScaleX(0f);
                    mFloatView.setScaleY(0f);
                    mFloatView.animate().alpha(1).scaleX(1f).scaleY(1f).setDuration(1000)
                            .setInterpolator(new AnticipateOvershootInterpolator()).start();
                }
            }
        });
    }
}
