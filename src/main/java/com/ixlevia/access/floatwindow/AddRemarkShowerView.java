/*
 * Shows a single floating overlay window for adding a remark from a recognized contact card. The
 * window has four states: a prompt to open the chat, a recognizing prompt, a read-only card view
 * and an editable card form. Callers get the shared instance, pass card fields through setData and
 * switch states with showView. On first use showView builds the window layout parameters, then
 * posts the add and the pop-in animation to the main thread. Button clicks change the state,
 * launch the capture permission screen, or submit the remark and close. removeView detaches the
 * window, and resetData clears the type, flags and layout parameters so the next showView starts
 * from scratch.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.access.R;
import com.ixlevia.access.screencapture.CapturePermissionActivity;
import com.ixlevia.access.util.Global;
import com.ixlevia.access.util.LogHelper;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * 提示信息 Shower View
 */
public class AddRemarkShowerView {


    /**
     * Window states passed to showView. mType holds the current one; 0 means nothing is shown, and
     * resetData restores that value.
     */
    public static final int TYPE_PLEASE_OPEN_CHAT_WINDOW = 1;//请打开正在聊天的名片的聊天窗口
    public static final int TYPE_RECOGNIZING = 2;//识别中
    public static final int TYPE_SHOW_INFO = 3;//显示信息
    public static final int TYPE_EDIT_INFO = 4;//修改信息

    private WindowManager mWindowManager;

    /**
     * Lazily created shared instance; both getInstance overloads return it.
     */
    private static AddRemarkShowerView mInstance;
    private Context mContext;
    private float mDensity = 0.0F;
    private LinearLayout mFloatView;
    private ImageView mCloseTv;
    private TextView mSaveTv, mModifyInfoTv,mAddTv;

    private EditText mPhoneEt,mCardNameEt,mCardPositionEt,mCardCorpNameEt,mWxCodeEt,mAddressEt;
    private TextView mPhoneTv,mCardNameTv,mCardPositionTv,mCardCorpNameTv,mWxCodeTv,mAddressTv;
    private TextView mRecognizeTipsTv,mRecognizeBeginTv;
    private LinearLayout mRecognizeParentRl;
    private LinearLayout mInfoEditLl;
    private LinearLayout mInfoAllLl;
    private RelativeLayout mInfoParentRl;

    private WindowManager.LayoutParams mParams;
    private int mType = 0;
    private Handler mHandler;
    private int mRotation;
    private int mScreenWidth, mScreenHeight;
    /**
     * Set true inside the posted add, just before addView runs. It goes back to false when the add
     * throws or removeView runs. showView checks it so the window is added and animated in only
     * once per display.
     */
    private boolean isFloat = false;
    // The delayed removal of the last show that hides itself
    private Runnable mPendingRemove;
    private volatile String mLatestPackage = "";
    private volatile String mLatestActivity = "";
    private static final String TAG = "AddRemarkShowerView";

    /**
     * Contact name sent together with the edited card fields when the remark is submitted.
     */
    private String mReceiverName;
    private String mPhone,mCardName,mCardPostion,mCardCorpName,mWxCode,mAddress;
    private LoadSuccedListener mLoadSuccedListener;


    /**
     * Shared click handler for the close, save, modify, add-remark and begin-recognition buttons
     * that initView wires up. Each branch either changes state through showView or ends the window
     * through removeView.
     */
    private View.OnClickListener suggestListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remark_close:
                    removeView();
                    break;
                case R.id.remark_edit_save_tv:
                    // Save returns to the read-only view, so the modify button, which was hidden
                    // while editing, is shown again.
                    mModifyInfoTv.setVisibility(View.VISIBLE);
                    //修改或者点击保存后都保存名片信息。
                    setData(mCardNameEt.getText().toString(),
                            mCardPositionEt.getText().toString(),
                            mCardCorpNameEt.getText().toString(),
                            mPhoneEt.getText().toString(),
                            mWxCodeEt.getText().toString(),
                            mAddressEt.getText().toString());
                    // setData has just copied the edited text into the read-only TextViews, so
                    // TYPE_SHOW_INFO displays the saved values.
                    showView(TYPE_SHOW_INFO,false);
                    break;
                case R.id.remark_modify_info_tv:
                    // Hidden during editing; the save branch shows it again.
                    mModifyInfoTv.setVisibility(View.GONE);
                    showView(TYPE_EDIT_INFO,false);
                    break;
                case R.id.add_remark_tv:
                    // The remark is sent only from the two card states. In the prompt states the
                    // same button reads as stop recognition and only closes the window. The
                    // EditText contents are sent; in SHOW_INFO they match the TextViews because
                    // setData fills both.
                    if(mType == TYPE_SHOW_INFO || mType == TYPE_EDIT_INFO){
                        LoadDataUtil.addAccountRemark(mReceiverName,mCardNameEt.getText().toString(),mCardPositionEt.getText().toString(),mCardCorpNameEt.getText().toString(),mPhoneEt.getText().toString(),mWxCodeEt.getText().toString(),mAddressEt.getText().toString());
                    }
                    removeView();
                    break;
                case R.id.add_remark_recognize_begin:
                    // Hides the begin button and centres the tip before capture starts; resetData
                    // restores the left alignment on removal.
                    mRecognizeBeginTv.setVisibility(View.GONE);
                    mRecognizeTipsTv.setGravity(Gravity.CENTER);
                    mRecognizeTipsTv.setText("识别中...");
                    CapturePermissionActivity.start(mContext);
                    break;
                default:
                    break;
            }
        }
    };
    Runnable showHideViewRunnable = new Runnable() {

        @Override
        public void run() {
        }
    };

    private boolean isMovingToEdge = false;
    private float mTouchStartX;
    private float mTouchStartY;

    private static final int DEFAULT_MIN_LENGTH = 60;
    private static int MIN_LENGTH = 60;

    /**
     * FloatView 的宽度 收起后
     */
    public static final int DEFAULT_MIN_WIDTH_HIDE = 20;

    private int mScaledTouchSlop;
    /**
     * 移到屏幕边缘
     */
    private static final int MOVE_TO_EDGE = 10010;
    /**
     * 隐藏到屏幕边缘
     */
    private static final int HIDE_TO_EDGE = 10011;
    private static final int DOWN_ALPHA = 10012;
    /**
     * Starting window flags: touches outside the window pass to the windows below, the overlay is
     * told of outside touches, and it takes no key focus. Only the TYPE_EDIT_INFO branch of
     * showView clears FLAG_NOT_FOCUSABLE.
     */
    private int mFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    /**
     * Fades and shrinks the window to nothing over 1000 ms, then removes it and posts
     * showHideViewRunnable 600 ms later.
     */
    private Runnable removeViewToHideRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (AddRemarkShowerView.this) {
                if (mFloatView == null) {
                    return;
                }
                mFloatView.animate()
                        .alpha(0.0f)
                        .scaleX(0.0f)
                        .scaleY(0.0f)
                        .setDuration(1000)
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


    private OnRemoveViewListener mRemoveViewListener;

    /**
     * Runs once, from getInstance. It takes the context from Global and binds the handler to the
     * main looper, so every posted window operation runs on the UI thread. All views are inflated
     * here, before any show.
     */
    private AddRemarkShowerView(OnRemoveViewListener listener) {
        mRemoveViewListener = listener;
        mContext = Global.getInstance();
        mHandler = new Handler(Looper.getMainLooper());
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initView();
        mScaledTouchSlop = ViewUtil.dp2px(20);
    }

    public void setLoadSuccedListener(LoadSuccedListener loadSuccedListener){
        mLoadSuccedListener = loadSuccedListener;
    }
    /**
     * Creates the instance with no remove listener on the first call; later calls leave whatever
     * listener is already set.
     */
    public static AddRemarkShowerView getInstance() {
        if (mInstance == null) {
            mInstance = new AddRemarkShowerView(null);
        }
        return mInstance;
    }

    /**
     * Replaces the remove listener on every call, even when the instance already exists, so
     * passing null drops an earlier listener.
     */
    public static AddRemarkShowerView getInstance(OnRemoveViewListener listener) {
        if (mInstance == null) {
            mInstance = new AddRemarkShowerView(listener);
        }
        mInstance.mRemoveViewListener = listener;
        return mInstance;
    }

    /**
     * Inflates the layout once and caches every view. All five buttons share suggestListener, so
     * their ids must match the cases handled there.
     */
    private void initView() {
        mFloatView = (LinearLayout) View.inflate(mContext, R.layout.view_tip_shower_add_remark, null);
        mInfoParentRl = mFloatView.findViewById(R.id.add_remark_info_parent);
        mInfoAllLl = mFloatView.findViewById(R.id.remark_card_info_all_ll);
        mInfoEditLl = mFloatView.findViewById(R.id.remark_card_edit_ll);
        mRecognizeParentRl = mFloatView.findViewById(R.id.add_remark_recognize_parent);
        mCloseTv = mFloatView.findViewById(R.id.remark_close);
        mPhoneTv = mFloatView.findViewById(R.id.remark_card_phone);
        mCardNameTv = mFloatView.findViewById(R.id.remark_card_name);
        mCardPositionTv = mFloatView.findViewById(R.id.remark_card_position);
        mCardCorpNameTv = mFloatView.findViewById(R.id.remark_card_corp_name);
        mWxCodeTv = mFloatView.findViewById(R.id.remark_card_wxcode);
        mAddressTv = mFloatView.findViewById(R.id.remark_card_address);
        mModifyInfoTv = mFloatView.findViewById(R.id.remark_modify_info_tv);
        mCloseTv.setOnClickListener(suggestListener);
        mModifyInfoTv.setOnClickListener(suggestListener);

        mPhoneEt = mFloatView.findViewById(R.id.remark_card_edit_phone);
        mCardNameEt = mFloatView.findViewById(R.id.remark_card_edit_name);
        mCardPositionEt = mFloatView.findViewById(R.id.remark_card_edit_position);
        mCardCorpNameEt = mFloatView.findViewById(R.id.remark_card_edit_corp_name);
        mWxCodeEt = mFloatView.findViewById(R.id.remark_card_edit_wxcode);
        mAddressEt = mFloatView.findViewById(R.id.remark_card_edit_address);
        mSaveTv = mFloatView.findViewById(R.id.remark_edit_save_tv);
        mSaveTv.setOnClickListener(suggestListener);

        mRecognizeTipsTv = mFloatView.findViewById(R.id.add_remark_recognize_tips);
        mRecognizeBeginTv = mFloatView.findViewById(R.id.add_remark_recognize_begin);
        mRecognizeBeginTv.setOnClickListener(suggestListener);
        mAddTv = mFloatView.findViewById(R.id.add_remark_tv);
        mAddTv.setOnClickListener(suggestListener);
    }

    public synchronized void setReceiverName(String receiverName){
        mReceiverName = receiverName;
    }
    public boolean isFloat() {
        return isFloat;
    }

    /**
     * Stores the card fields and writes each one to both its read-only TextView and its EditText,
     * so the show and edit states start from the same values. It touches views, so it belongs on
     * the main thread.
     */
    public synchronized void setData(String name, String position, String corpName, String phone, String wxcode, String address){
        mCardName = name;
        mCardPostion = position;
        mCardCorpName = corpName;
        mPhone = phone;
        mWxCode = wxcode;
        mAddress = address;
        mPhoneTv.setText(phone);
        mCardNameTv.setText(name);
        mCardPositionTv.setText(position);
        mCardCorpNameTv.setText(corpName);
        mWxCodeTv.setText(wxcode);
        mAddressTv.setText(address);

        mPhoneEt.setText(phone);
        mCardNameEt.setText(name);
        mCardPositionEt.setText(position);
        mCardCorpNameEt.setText(corpName);
        mWxCodeEt.setText(wxcode);
        mAddressEt.setText(address);
    }
    /**
     * Switches the window to a state and, if the window is not on screen, adds it with the entry
     * animation. It returns early when the state is already current, so a repeated call neither
     * redraws nor resets the auto-hide timer. A recognizing request during editing is ignored, so
     * it cannot discard the form. For example, going from SHOW_INFO to EDIT_INFO clears
     * FLAG_NOT_FOCUSABLE and pushes the new flags through updateFloatView.
     */
    public synchronized void showView(int type,boolean autoHide) {
        LogHelper.e(TAG, "showFloatView init");
        // Set before the early returns, so it is true after any call; resetData sets it back to
        // false.
        Global.remarkShowerRunning = true;
        if (mType == type) {
            return;
        }
        if(mType == TYPE_EDIT_INFO && type == TYPE_RECOGNIZING){
            return;
        }
        mType = type;
        // Restores the not-focusable flag on every switch, so leaving edit mode gives up key focus
        // again; only the edit branch below removes it.
        mFlags = mFlags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //请打开发名片的客户的聊天窗口
        if (TYPE_PLEASE_OPEN_CHAT_WINDOW == type) {
            mInfoParentRl.setVisibility(View.GONE);
            mRecognizeParentRl.setVisibility(View.VISIBLE);
            mRecognizeTipsTv.setText("请打开发来名片的客户的聊天窗口");
            mRecognizeBeginTv.setVisibility(View.GONE);
            mAddTv.setText("停止\n识别");

        } else if (TYPE_RECOGNIZING == type) {//开启识别
            mInfoParentRl.setVisibility(View.GONE);
            mRecognizeParentRl.setVisibility(View.VISIBLE);
            mRecognizeBeginTv.setVisibility(View.VISIBLE);
            mRecognizeTipsTv.setText("请点击客户发来的名片，图片名片或小程序名片均可开始识别");
            mAddTv.setText("停止\n识别");
        } else if (TYPE_SHOW_INFO == type) {
            mInfoParentRl.setVisibility(View.VISIBLE);
            mInfoAllLl.setVisibility(View.VISIBLE);
            mInfoEditLl.setVisibility(View.GONE);
            mRecognizeParentRl.setVisibility(View.GONE);
            mAddTv.setText("添加\n备注");
        } else if (TYPE_EDIT_INFO == type) {
            // Edit mode needs focus so the EditTexts can take keyboard input. This branch leaves
            // mInfoParentRl and mRecognizeParentRl untouched, so it relies on an earlier SHOW_INFO
            // to have made the card area visible.
            mFlags = mFlags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //去除窗口的不可获取焦点标志。
            mInfoAllLl.setVisibility(View.GONE);
            mInfoEditLl.setVisibility(View.VISIBLE);

        }

        // Builds the layout parameters on the first show after a removal; otherwise it applies the
        // new flags to the attached window.
        reuseSavedWindowMangerPosition();
        if (!isFloat) {
            // addView is posted to the main thread. floatViewAnim posts next on the same handler,
            // so the animation runs after the add.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (AddRemarkShowerView.this) {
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
            floatViewAnim();
        }
        // The auto-hide removes the window 4000 ms later, whatever state it is in by then. A
        // removal pending from an earlier show is cancelled, so it cannot close this one.
        mHandler.removeCallbacks(mPendingRemove);
        // A show without autoHide still cancels the earlier timer above, so its window stays until
        // it is closed.
        if(autoHide){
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
        reuseSavedWindowMangerPosition(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * When mParams is null, measures the display and creates parameters anchored to the top right.
     * Otherwise only the size and flags change, and the attached window is laid out again.
     */
    private void reuseSavedWindowMangerPosition(int width, int height) {
        if (mParams == null) {
            DisplayMetrics dm = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            mDensity = dm.density;
            //初始化窗口的属性

            // 窗口类型：26 及以上用 TYPE_APPLICATION_OVERLAY，否则按悬浮窗权限和版本在 TYPE_PHONE 与 TYPE_TOAST 之间选择
            int windowType = WindowManager.LayoutParams.TYPE_TOAST;
            // For example, API 23 with overlay permission, or API 24 and 25, get TYPE_PHONE. API
            // 19 to 22, and API 23 without the permission, stay on TYPE_TOAST. Below API 19 the
            // window is TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // TYPE_APPLICATION_OVERLAY is the overlay window type apps must use from API 26.
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext))
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Rotation and screen size are read only here, so they reflect the display as of the
            // first show after each removal.
            mRotation = mWindowManager.getDefaultDisplay().getRotation();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                mWindowManager.getDefaultDisplay().getSize(size);
                mScreenWidth = size.x;
                mScreenHeight = size.y;
            } else {
                mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
                mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
            }

            int y = 0;
            // In portrait the window sits 84 dp below the top, about 252 px at density 3.0; in
            // landscape it touches the top edge.
            if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
                y = UIUtil.dip2px(mContext, 84);
            } else if (mRotation == Surface.ROTATION_270 || mRotation == Surface.ROTATION_90) {
                y = 0;
            }
            mParams = new WindowManager.LayoutParams(width, height, windowType, mFlags, PixelFormat.TRANSLUCENT);
            // With RIGHT gravity, x = 0 places the window flush against the right edge.
            mParams.gravity = Gravity.TOP | Gravity.RIGHT;
            mParams.x = 0;
            mParams.y = y;
            LogHelper.d("flag : " + mFlags);

        } else {
            LogHelper.d("reuseSavedWindowMangerPosition w:" + width + " h: " + height);
            mParams.width = width;
            mParams.height = height;
            // Needed because mFlags may have changed since the window was added with this same
            // parameters object.
            mParams.flags = mFlags;
            LogHelper.d("flag : " + mFlags);

            updateFloatView();
        }

    }

    /**
     * Posted so the relayout runs on the main thread; any failure is only logged.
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
     * Sets isFloat to false first, then detaches the window. The listener and resetData run only
     * if the removal succeeds, so when the window was not attached, mType and mParams keep their
     * values.
     */
    public synchronized void removeView() {
        if (mWindowManager != null) {
            try {
                isFloat = false;
                mWindowManager.removeView(mFloatView);
                if (null != mRemoveViewListener) {
                    mRemoveViewListener.onRemove();
                }
                resetData();

            } catch (Exception e) {
                LogHelper.w(TAG, "removeView e=" + e);
            }
        }
    }

    /**
     * Returns the instance to its initial state. A null mParams forces a rebuild on the next show,
     * type 0 lets any state show, and the tip text goes back to the left alignment that the
     * begin-recognition click had centred.
     */
    private void resetData() {
        mParams = null;
        LinearLayout.LayoutParams tipTextParams = (LinearLayout.LayoutParams) mRecognizeTipsTv.getLayoutParams();
        tipTextParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tipTextParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipTextParams.gravity = Gravity.LEFT;

        mRecognizeTipsTv.setLayoutParams(tipTextParams);
        mRecognizeTipsTv.setGravity(Gravity.LEFT);//不居中
        mModifyInfoTv.setVisibility(View.VISIBLE);
        mType = 0;
        mAddTv.setText("停止\n识别");
        Global.remarkShowerRunning = false;
        mFlags = mFlags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * Moves the window to absolute coordinates from the top left, switching gravity to match and
     * clamping negatives to 0. For example, (-15.7, 40.2) truncates to (-15, 40) and ends at (0,
     * 40). It calls the window manager directly, so the caller must be on the main thread.
     */
    private synchronized void updateViewPosition(float x, float y) {
        LogHelper.d("updateViewPosition :" + x + " , " + y);
        mParams.x = (int) x;
        mParams.y = (int) y;
        if (mParams.x < 0)
            mParams.x = 0;
        if (mParams.y < 0)
            mParams.y = 0;
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        try {
            mWindowManager.updateViewLayout(mFloatView, mParams);

        } catch (Throwable e) {

        }
    }


    /**
     * Notified after the window has been detached successfully.
     */
    public interface OnRemoveViewListener {
        public void onRemove();
    }

    /**
     * Posts a translationY animation from currentPosition to toPosition on the main thread. The
     * view is made visible first so the motion can be seen.
     */
    private void startHintAnim(final View view, final float currentPosition, final float toPosition, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AddRemarkShowerView.this) {
                    if (view == null) {
                        return;
                    }
                    view.clearAnimation();
                    view.setVisibility(View.VISIBLE);

                    ObjectAnimator.ofFloat(view, "translationY", currentPosition, toPosition)
                            .setDuration(duration)
                            .start();
                }
            }
        });
    }

    /**
     * Resets the window to transparent and zero scale, then grows it to full size over 1000 ms.
     * The anticipate-overshoot curve first pulls back, then passes beyond full size before
     * settling.
     */
    private void floatViewAnim() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AddRemarkShowerView.this) {
                    if (mFloatView == null) {
                        return;
                    }
                    mFloatView.clearAnimation();
                    mFloatView.setAlpha(0.0f);
                    mFloatView.setScaleX(0.0f);
                    mFloatView.setScaleY(0.0f);
                    mFloatView.animate()
                            .alpha(1.0f)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(1000)
                            .setInterpolator(new AnticipateOvershootInterpolator())
                            .start();

                }
            }
        });
    }


    /**
     * Stored through setLoadSuccedListener.
     */
    public interface LoadSuccedListener {
        public void onSucceed();
    }
}
