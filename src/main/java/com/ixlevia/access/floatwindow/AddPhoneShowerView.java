/*
 * Shows a small floating overlay that offers to add a phone number, and sends that number with a
 * stored receiver name when its add button is tapped. One shared instance is built on the first
 * getInstance call, which inflates the layout and wires the button; later calls only replace the
 * number, and the two-argument overload also replaces the listener. showView builds window
 * parameters once, anchored at the top right, then posts the add and a grow-in animation to the
 * main thread and can schedule an automatic removal. removeView takes the window down and notifies
 * the remove listener; the synchronized methods and the main-thread runnables share the isFloat
 * flag and mParams.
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

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class AddPhoneShowerView {
	
    private static final String TAG = "SuggestReplyShowerView";
    private static final int MOVE_TO_EDGE = 10010;
    private static final int HIDE_TO_EDGE = 10011;
    private static final int DOWN_ALPHA = 10012;
    public static final int DEFAULT_MIN_WIDTH_HIDE = 20;
    private static final int DEFAULT_MIN_LENGTH = 60;
    private static int MIN_LENGTH = DEFAULT_MIN_LENGTH;
    /**
     * Created by the first getInstance call and then returned by every later call of either
     * overload.
     */
    private static AddPhoneShowerView mInstance = null;

    private float mTouchStartX;
    private float mTouchStartY;

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;

    private LinearLayout mFloatView;
    
    private OnRemoveViewListener mRemoveViewListener;

    private Handler mHandler;

    private boolean isMovingToEdge = false;

    private int mScreenWidth, mScreenHeight;

    private float mDensity = 0;

    /**
     * Set just before addView on the main thread, and reset when adding fails or removeView runs;
     * showFloatView reads it so that a view already shown is not added a second time.
     */
    private boolean isFloat = false;
    // The delayed removal of the last show that hides itself
    private Runnable mPendingRemove;

    private volatile String mLatestPackage = "";
    private volatile String mLatestActivity = "";
    
    private int mRotation;
    /**
     * DEFAULT_MIN_WIDTH_HIDE (20) dp, converted to pixels by ViewUtil.dp2px.
     */
    private int mScaledTouchSlop;
    private TextView mPhoneTv;
    private TextView mAddTv;
    private String mPhoneNumber;
    private String mReceiverName;
    

    /**
     * Uses the context from Global rather than a caller's context. The handler is bound to the
     * main looper, so all window and view work posted through it runs on the UI thread. initView
     * must follow the mContext assignment because it inflates with that context.
     */
    private AddPhoneShowerView(String phone, OnRemoveViewListener listener) {
    	mRemoveViewListener = listener;
        mContext = Global.getInstance();
        mHandler = new Handler(Looper.getMainLooper());
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initView(phone);
        mScaledTouchSlop = ViewUtil.dp2px(DEFAULT_MIN_WIDTH_HIDE);
    }
    
    private LoadSuccedListener mLoadSuccedListener; 
    
    public void setLoadSuccedListener(LoadSuccedListener mLoadSuccedListener) {
		this.mLoadSuccedListener = mLoadSuccedListener;
	}
    
    /**
     * One shared instance; each call sets the number that is shown and sent when the add button
     * is tapped.
     */
    public static AddPhoneShowerView getInstance(String phone) {
        if (mInstance == null) {
            mInstance = new AddPhoneShowerView(phone, null);
        }
        mInstance.setPhone(phone);
        return mInstance;
    }
    
    /**
     * Unlike the one-argument overload, this overload always replaces the listener, even with
     * null.
     */
    public static AddPhoneShowerView getInstance(String phone, OnRemoveViewListener listener) {
        if (mInstance == null) {
            mInstance = new AddPhoneShowerView(phone, listener);
        }
        mInstance.setPhone(phone);
        mInstance.mRemoveViewListener = listener;
        return mInstance;
    }
    
    private void initView(String phone) {
        mFloatView = (LinearLayout) View.inflate(mContext, R.layout.view_tip_shower_add_phone, null);
        mPhoneTv = mFloatView.findViewById(R.id.phone_tv);
        // Runs only after mPhoneTv has been found, because setPhone writes into it.
        setPhone(phone);
        mAddTv = mFloatView.findViewById(R.id.add_phone_tv);
        mAddTv.setOnClickListener(suggestListener);
    }

    private void setPhone(String phone) {
        mPhoneNumber = phone;
        // The add_phone string resource is used as a format, and its single argument is the number
        // with a fixed label placed before it.
        mPhoneTv.setText(String.format(mContext.getString(R.string.add_phone),"手机号" + phone));
    }
    
    /**
     * Read by the add button's click handler on the main thread, so callers must set it before the
     * user taps.
     */
    public synchronized void setReceiverName(String receiverName) {
    	mReceiverName = receiverName;
    }
    
    public boolean isFloat() {
        return isFloat;
    }


    /**
     * Passing false keeps the view up until removeView is called; passing true removes it after
     * 4000 ms.
     */
    public synchronized void showView(boolean autoHide) {
        showFloatView(autoHide);
    }
    
    private synchronized void showFloatView(final boolean autoHide) {
        LogHelper.e( TAG, "showFloatView init");
        // The parameters are built only on the first show. Later shows reuse them, including any
        // position set by updateViewPosition.
        if (mParams == null) {
            reuseSavedWindowMangerPosition();
        }
        if (!isFloat) {
            // The add is posted to the main thread because showView may be called from any thread.
            // The lock is taken inside the runnable so that the add is serialized with removeView.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (AddPhoneShowerView.this) {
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
        // Runs on every show, even when the view is already floating, so a repeated show replays
        // the grow-in.
        floatViewAnim();
        
        // Each call with true posts its own removal 4000 ms later. A removal pending from an
        // earlier show is cancelled, so it cannot close this one.
        mHandler.removeCallbacks(mPendingRemove);
        if (autoHide) {
            mPendingRemove = new Runnable() {
                @Override
                public void run() {
                    removeView();
                }
            };
            mHandler.postDelayed(mPendingRemove, 4000);
        }
    }

    private void reuseSavedWindowMangerPosition() {
        reuseSavedWindowMangerPosition(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT );
    }

    /**
     * The w and h arguments are used for the new parameters on the first call; on later calls they
     * only resize the existing parameters.
     */
    private void reuseSavedWindowMangerPosition(int w, int h) {
        if (mParams == null) {
            DisplayMetrics dm = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            mDensity = dm.density;

            int windowType;
            // From API 26 only TYPE_APPLICATION_OVERLAY is allowed. Traced through the condition:
            // API 23 with overlay permission and API 24–25 get TYPE_PHONE, while API 19–22 and API
            // 23 without permission get TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext) || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
            }

            mRotation = mWindowManager.getDefaultDisplay().getRotation();
            
            // getSize exists from API 13; older devices use the deprecated getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            	Point point = new Point();
            	mWindowManager.getDefaultDisplay().getSize(point);
                mScreenWidth = point.x;
                mScreenHeight = point.y;
			}else{
				mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
	            mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
			}
            // The 84 dp drop from the top applies only at rotation 0 or 180; at the other
            // rotations the view sits at the very top.
            int top = 0;
            if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
            	top = UIUtil.dip2px(mContext, 84);
			}
            
            // FLAG_NOT_FOCUSABLE leaves key input with the window below, FLAG_NOT_TOUCH_MODAL lets
            // touches outside the view pass through, and FLAG_WATCH_OUTSIDE_TOUCH still reports
            // them as outside events.
            mParams = new WindowManager.LayoutParams(w, h, windowType,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT );
            // With right gravity, x = 0 puts the view flush against the right edge.
            mParams.gravity = Gravity.TOP | Gravity.RIGHT;
            mParams.x = 0;
            mParams.y = top;
        } else {
            LogHelper.d("reuseSavedWindowMangerPosition w:" + w + " h: " + h);
            mParams.width = w;
            mParams.height = h;
        }
    }

    /**
     * Posted to the main thread because a layout update must run where the view was added; if the
     * view is not attached, the error is only logged.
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
    
    public synchronized void removeView() {
        if (mWindowManager != null) {
            try {
                // Cleared before the removal, so a failed removal still leaves the view marked as
                // not shown. When removeView throws, the listener is skipped, so it fires only
                // after a successful removal.
                isFloat = false;
                mWindowManager.removeView(mFloatView);
                if (mRemoveViewListener != null) {
                	mRemoveViewListener.onRemove();
				}
            } catch (Exception e) {
                LogHelper.w(TAG, "removeView e=" + e);
            }
        }
    }

    /**
     * Runs updateViewLayout directly instead of posting it, so it must be called on the main
     * thread.
     */
    private synchronized void updateViewPosition(float x, float y) {
        LogHelper.d("updateViewPosition :" + x +" , " + y);
        mParams.x = (int) x;
        mParams.y = (int) y;
        // Negative coordinates are clamped: (-15, 300) becomes (0, 300).
        if (mParams.x < 0) {
            mParams.x = 0;
        }
        if (mParams.y < 0) {
            mParams.y = 0;
        }

        // Switches to top-left anchoring, so from now on x is measured from the left edge rather
        // than the right.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        try {
            mWindowManager.updateViewLayout(mFloatView, mParams);
        } catch (Throwable e) {
        }
    }

    /**
     * Makes the view visible, then moves its translationY from currentPosition to toPosition over
     * duration milliseconds, on the main thread.
     */
    private void startHintAnim(final View view, final float currentPosition, final float toPosition, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AddPhoneShowerView.this) {
                    if (view == null) {
                        return;
                    }
                    view.clearAnimation();
                    view.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", currentPosition, toPosition).setDuration(duration);
                    objectAnimator.start();

                }
            }
        });
    }
    
    private void floatViewAnim() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (AddPhoneShowerView.this) {
                    if (mFloatView == null) {
                        return;
                    }
                    mFloatView.clearAnimation();
                    // The view is reset to invisible and zero scale first, so the animation always
                    // starts from nothing. The anticipate-overshoot interpolator dips below the
                    // start, then passes full size before settling at 1.
                    mFloatView.setAlpha(0.0F);
                    mFloatView.setScaleX(0.0F);
                    mFloatView.setScaleY(0.0F);

                    mFloatView.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(1000).setInterpolator(new AnticipateOvershootInterpolator()).start();

                }
            }
        });
    }
    
    
    /**
     * Shows the view with no automatic removal.
     */
    private Runnable showFloatRunnable = new Runnable() {
		
		@Override
		public void run() {
			showFloatView(false);
		}
	};
    
    
    private View.OnClickListener suggestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.add_phone_tv ) {
            	// Sends whatever name and number were set last; the name stays null if
            	// setReceiverName was never called.
            	LoadDataUtil.addAccountPhone(mReceiverName, mPhoneNumber);
            	// Removing through removeView also notifies the remove listener.
            	removeView();
            } 
        }
    };
    
    
    Runnable showHideViewRunnable = new Runnable() {
		
		@Override
		public void run() {
		}
	};
    
    private Runnable removeViewToHideRunnable = new Runnable() {
		
		@Override
		public void run() {
			synchronized (AddPhoneShowerView.this) {
                if (mFloatView == null) {
                    return;
                }
                // The reverse of the grow-in: the view fades and shrinks over 1000 ms, and the
                // window is removed only when the animation ends.
                mFloatView.animate().alpha(0.0F).scaleX(0.0F).scaleY(0.0F).setDuration(1000).setInterpolator(new AnticipateOvershootInterpolator()).setListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						removeView();
						// Queued 600 ms after the removal.
						mHandler.postDelayed(showHideViewRunnable, 600);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				}).start();
            }
			
		}
	};
	
	private View.OnClickListener floatIconClickLinstener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

	
    /**
     * Stored through setLoadSuccedListener.
     */
    public interface LoadSuccedListener {
        void onSucceed();
    }
    

    /**
     * Called by removeView after the window has been removed.
     */
    public interface OnRemoveViewListener{
    	void onRemove();
    }
}
