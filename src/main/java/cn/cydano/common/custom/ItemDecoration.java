/*
 * Divider decoration that reserves mWidth pixels to the right of and mHeight pixels below every
 * item, and paints those gaps in one colour unless drawing is turned off. Sizes are given in dp
 * and converted to pixels once in the constructor.
 */
package cn.cydano.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线：每个item右边留 dividerWidth、下边留 dividerHeight (dp)，可只留间距不绘制
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mWidth;
    private final int mHeight;
    private boolean mOnlySetItemOffsetsButNoDraw;

    public ItemDecoration(Context context, int color, float dividerWidth, float dividerHeight) {
        float density = context.getResources().getDisplayMetrics().density;
        // dp to px with rounding: 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, which casts to 3
        // px.
        mWidth = (int) (dividerWidth * density + 0.5f);
        mHeight = (int) (dividerHeight * density + 0.5f);
        mPaint.setColor(color);
    }

    public void setOnlySetItemOffsetsButNoDraw(boolean onlySetItemOffsetsButNoDraw) {
        mOnlySetItemOffsetsButNoDraw = onlySetItemOffsetsButNoDraw;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mWidth, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // When set, only the spacing from getItemOffsets remains and the gaps stay transparent.
        if (mOnlySetItemOffsetsButNoDraw) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            // The first rect covers the right gap and extends down by mHeight to fill the corner;
            // the second covers the bottom gap across the item's own width.
            c.drawRect(r, t, r + mWidth, b + mHeight, mPaint);
            c.drawRect(l, b, r, b + mHeight, mPaint);
        }
    }
}
