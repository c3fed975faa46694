/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no package
 * registry serves: tab titles over a ViewPager, with only the members this app calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * A line under the selected title, as wide as the title or, in wrap mode, as its text; it slides
 * with the pager.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private List<View> mTitleViews;
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = UIUtil.dip2px(context, 3);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Only the first colour is used, so the line keeps one colour. The library keeps every colour
     * given and blends between them by page while the pager moves.
     */
    public void setColors(Integer... colors) {
        mPaint.setColor(colors[0]);
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    @Override
    public void onPositionChanged(List<View> titleViews, int position, float positionOffset) {
        mTitleViews = titleViews;
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitleViews == null || mPosition >= mTitleViews.size()) {
            return;
        }
        float[] current = edges(mTitleViews.get(mPosition));
        float[] next = mPosition + 1 < mTitleViews.size() ? edges(mTitleViews.get(mPosition + 1)) : current;
        float left = current[0] + (next[0] - current[0]) * mPositionOffset;
        float right = current[1] + (next[1] - current[1]) * mPositionOffset;
        canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mPaint);
    }

    private float[] edges(View title) {
        if (mMode == MODE_WRAP_CONTENT && title instanceof TextView) {
            TextView text = (TextView) title;
            float width = text.getPaint().measureText(text.getText().toString());
            float center = title.getLeft() + title.getWidth() / 2f;
            return new float[]{center - width / 2, center + width / 2};
        }
        return new float[]{title.getLeft(), title.getRight()};
    }
}
