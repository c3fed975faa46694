/*
 * Shows a floating panel over other apps that lists account entries in a three-column RecyclerView
 * grid and has a close button. There is a single instance: getInstance builds it with the list
 * given on the first call. showView adds the panel to the WindowManager through a main-thread
 * Handler, plays a scale-and-fade pop-in, and can remove the panel again after 2000 ms. removeView
 * takes the window down and tells the OnRemoveViewListener. The window parameters are built on the
 * first show and reused, and the synchronized methods and posted runnables lock on the instance so
 * caller threads and the main thread take turns.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlevia.access.R;
import com.ixlevia.access.adapter.BaseRecyclerAdapter;
import com.ixlevia.access.adapter.ShortcutSwitchListItemAdapter;
import com.ixlevia.access.data.CorpWxRespond;
import com.ixlevia.access.util.Global;
import com.ixlevia.access.util.LogHelper;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class ChooseAccountShowerView {
    public static final int DEFAULT_MIN_WIDTH_HIDE = 20;
    private static final String TAG = "ChooseAccountShowerView";
    private static final int MOVE_TO_EDGE = 10010;
    private static final int HIDE_TO_EDGE = 10011;
    private static final int DOWN_ALPHA = 10012;
    private static int MIN_LENGTH = 60;
    private static final int DEFAULT_MIN_LENGTH = 60;
    /**
     * Created lazily by getInstance and kept for the process, so the inflated view and its adapter
     * are reused for every show.
     */
    private static ChooseAccountShowerView mInstance;
    /**
     * Stays null until the first show builds it; after that, width, height and position carry over
     * between shows.
     */
    private WindowManager.LayoutParams mParams;
    private boolean isMovingToEdge = false;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mDensity = 0;
    private OnRemoveViewListener mRemoveViewListener;
    /**
     * Set to true just before addView on the main thread, and back to false when the window is
     * removed or addView throws.
     */
    private boolean isFloat = false; // 是否显示在屏幕上
    // The delayed removal of the last show that hides itself
    private Runnable mPendingRemove;
    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mRotation;
    private WindowManager mWindowManager;

    private volatile String mLatestPackage = "";
    private volatile String mLatestActivity = "";
    private String mKeyword = "";
    /**
     * Bound to the main looper, so the posted add, update and animation work runs on the UI
     * thread, whichever thread calls showView.
     */
    private Handler mHandler;
    private ImageView mChooseCloseTv;
    private RecyclerView mChooseRv;
    private BaseRecyclerAdapter mListAdapter;
    private LoadSuccedListener mLoadSuccedListener;
    /**
     * This is the same list reference passed to the adapter, so changes to it show up only when
     * the adapter is refreshed.
     */
    List<CorpWxRespond.ContentModel> mData;

    public void setLoadSuccedListener(LoadSuccedListener loadSuccedListener) {
        mLoadSuccedListener = loadSuccedListener;
    }

    public interface LoadSuccedListener {
        void onSucceed();
    }

    /**
     * Only the close button's id is handled, and it dismisses the panel through removeView; clicks
     * from any other view do nothing.
     */
    private View.OnClickListener suggestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.choose_account_close) {
                removeView();
            }
        }
    };

    private Runnable showFloatRunnable = new Runnable() {
        @Override
        public void run() {
            showFloatView(false);
        }
    };

    Runnable showHideViewRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Shrinks and fades the panel to zero over 1000 ms with an anticipate-overshoot curve, then
     * removes the window in onAnimationEnd. The lock covers only starting the animation, not the
     * animation itself.
     */
    private Runnable removeViewToHideRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ChooseAccountShowerView.this) {
                if (mFloatView == null) {
                    return;
                }
                mFloatView.animate().alpha(0f).scaleX(0).scaleY(0).setDuration(1000).setInterpolator(new AnticipateOvershootInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        removeView();
                        mHandler.postDelayed(showHideViewRunnable, 600);//消失后延时执行 showHideViewRunnable
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        }
    };

    private int mScaledTouchSlop;

    private View.OnClickListener floatIconClickLinstener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Inflated once in initView; the same view object is added and removed again for each show.
     */
    private LinearLayout mFloatView;

    /**
     * 私有化构造函数
     */
    private ChooseAccountShowerView(List<CorpWxRespond.ContentModel> data, OnRemoveViewListener listener) {
        mRemoveViewListener = listener;
        mContext = Global.getInstance();
        mHandler = new Handler(Looper.getMainLooper());
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // initView inflates with mContext, so the context has to be assigned before this call.
        initView(data);
        mScaledTouchSlop = ViewUtil.dp2px(20.0F);
    }

    /**
     * The data argument is used only when the instance is first created. For example,
     * getInstance(listA) followed by getInstance(listB) still shows listA.
     */
    public static ChooseAccountShowerView getInstance(List<CorpWxRespond.ContentModel> data) {
        if (mInstance == null) {
            mInstance = new ChooseAccountShowerView(data, null);
        }
        return mInstance;
    }

    /**
     * Unlike the other overload, this always replaces the listener, even with null, so only the
     * most recent caller receives onRemove.
     */
    public static ChooseAccountShowerView getInstance(List<CorpWxRespond.ContentModel> data, OnRemoveViewListener listener) {
        if (mInstance == null) {
            mInstance = new ChooseAccountShowerView(data, listener);
        }
        mInstance.mRemoveViewListener = listener;
        return mInstance;
    }

    private void initView(List<CorpWxRespond.ContentModel> data) {
        mData = data;
        mFloatView = (LinearLayout) View.inflate(mContext, R.layout.view_tip_shower_choose_account, null);
        mChooseCloseTv = mFloatView.findViewById(R.id.choose_account_close);
        mChooseCloseTv.setOnClickListener(suggestListener);

        mChooseRv = mFloatView.findViewById(R.id.choose_account_recyclerview);
        // Items are laid out three per row, with 8 dp spacing applied by the item decoration.
        mChooseRv.setLayoutManager(new GridLayoutManager(mContext, 3));
        mChooseRv.addItemDecoration(new ShortcutActivity.GridSpacingItemDecoration(3, (int) UIUtil.dip2px(mContext, 8), false));
        mChooseRv.setItemAnimator(new DefaultItemAnimator());
        mListAdapter = new ShortcutSwitchListItemAdapter(data, R.layout.item_shortcut_switch_list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
            }
        });
        mListAdapter.setOpenAnimationEnable(false);
        mChooseRv.setAdapter(mListAdapter);

    }
    public boolean isFloat() {
        return isFloat;
    }

    /**
     * Public entry point; it re-enters the synchronized showFloatView on the same lock.
     */
    public synchronized void showView(boolean autoHide) {
        showFloatView(autoHide);
    }

    /**
     * 显示图标
     */
    private synchronized void showFloatView(final boolean autoHide) {
        LogHelper.e(TAG, "showFloatView init");
        // Parameters are built only on the first show, so later shows keep the last position set
        // by updateViewPosition.
        if (mParams == null) {
            reuseSavedWindowMangerPosition();
        }
        if (!isFloat) {
            // isFloat is checked here but set inside the posted runnable; an addView failure is
            // logged and clears it, so the next show tries again.
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Holding the lock makes the flag change and addView one step relative to
                    // removeView on other threads.
                    synchronized (ChooseAccountShowerView.this) {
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
        }
        // Posted on the same Handler after the addView runnable, so on a first show the view is
        // attached before the pop-in starts. When the panel is already showing, it simply replays
        // the pop-in.
        floatViewAnim();
        // A removal pending from an earlier show is cancelled, so it cannot close this one.
        mHandler.removeCallbacks(mPendingRemove);
        // With autoHide false the panel stays until closed, because any earlier pending removal
        // has just been cancelled.
        if (autoHide) {
            mPendingRemove = new Runnable() {
                @Override
                public void run() {
                    removeView();
                }
            };
            // The 2000 ms count starts at this call; the pop-in itself takes 1000 ms.
            mHandler.postDelayed(mPendingRemove, 2000);
        }

    }


    private void reuseSavedWindowMangerPosition() {
        reuseSavedWindowMangerPosition(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The first call computes the display size, window type and position. Later calls only change
     * width and height, keeping x, y and gravity.
     */
    private void reuseSavedWindowMangerPosition(int w, int h) {
        if (null == mParams) {
            DisplayMetrics dm = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            mDensity = dm.density;
            int windowType = 0;

            // The && binds tighter than ||. For example, API 25 gets TYPE_PHONE, API 23 with
            // overlay permission gets TYPE_PHONE, and API 21 or API 23 without permission gets
            // TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext) || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
            }
            // Rotation and screen size are read once, when the parameters are built, and are not
            // refreshed if the device rotates later.
            mRotation = mWindowManager.getDefaultDisplay().getRotation();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point screenSize = new Point();
                mWindowManager.getDefaultDisplay().getSize(screenSize);
                mScreenWidth = screenSize.x;
                mScreenHeight = screenSize.y;
            } else {
                mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
                mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
            }
            // 竖屏时向下偏移
            int screenTop = 0;
            // Only the portrait rotations push the panel down, by 84 dp (168 px at density 2.0);
            // landscape starts at the top edge.
            if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
                screenTop = (int) UIUtil.dip2px(mContext, 64 + 20);
            }

            // The flags work together: not focusable, so key input stays with the app underneath;
            // not touch-modal, so touches outside reach the windows behind; and watch-outside, so
            // the window is told of those touches. The translucent format lets the alpha animation
            // blend.
            mParams = new WindowManager.LayoutParams(
                    w,
                    h,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );
            // With right-top gravity, x = 0 places the panel flush against the right edge, and y
            // counts down from the top.
            mParams.gravity = Gravity.RIGHT | Gravity.TOP;
            mParams.x = 0;
            mParams.y = screenTop;
        } else {
            LogHelper.d("reuseSavedWindowMangerPosition w:" + w + " h: " + h);
            mParams.width = w;
            mParams.height = h;
        }
    }

    /**
     * The update runs on the main thread. If the view is not attached, updateViewLayout throws,
     * and the error is only logged.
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
     * 移除悬浮球的图标
     */
    public synchronized void removeView() {
        // Runs on the caller's thread, unlike addView. The flag is cleared first, and the listener
        // fires only if removeView succeeds. Removing a view that is not attached throws and is
        // swallowed, so a second call sends no second onRemove.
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
     * 更新view的位置
     */
    private synchronized void updateViewPosition(float x, float y) {
        //更新浮动窗位置参数
        LogHelper.d("updateViewPosition :" + x + " , " + y);
        // The cast truncates toward zero and negatives are clamped. For example, (-5.7, 120.9)
        // becomes (0, 120).
        mParams.x = (int) x;
        mParams.y = (int) y;
        if (mParams.x < 0)
            mParams.x = 0;
        if (mParams.y < 0)
            mParams.y = 0;
        // Switching to left-top makes x and y measure from the top-left corner. Because mParams is
        // reused, later shows keep this gravity instead of right-top.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;  //调整悬浮窗口至左上角
        try {
            mWindowManager.updateViewLayout(mFloatView, mParams);  //刷新显示
        } catch (Throwable e) {
        }
    }

    public interface OnRemoveViewListener {

        /**
         * Called only after the window has been removed from the WindowManager.
         */
        public void onRemove();
    }

    /**
     * Posts a translationY animation from currentPosition to targetPosition over duration ms. The
     * view is made visible first so the movement can be seen, and a null view is skipped.
     */
    private void startHintAnim(final View view, final float currentPosition, final float targetPosition, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                synchronized (ChooseAccountShowerView.this) {
                    if (view == null) {
                        return;
                    }
                    view.clearAnimation();
                    view.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY",
                            new float[]{currentPosition, targetPosition});
                    objectAnimator.setDuration(duration);
                    objectAnimator.start();
                }
            }
        });

    }

    private void floatViewAnim() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ChooseAccountShowerView.this) {
                    if (mFloatView == null) {
                        return;
                    }
                    // Alpha and scale are reset to zero first, so every replay grows from nothing
                    // to full size over 1000 ms, even if an earlier animation left the view partly
                    // scaled.
                    mFloatView.clearAnimation();
                    mFloatView.setAlpha(0f);
                    mFloatView.setScaleX(0);
                    mFloatView.setScaleY(0);
                    mFloatView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(1000).setInterpolator(new AnticipateOvershootInterpolator()).start();
                }
            }
        });

    }
}
