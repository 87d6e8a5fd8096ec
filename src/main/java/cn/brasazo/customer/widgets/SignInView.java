/*
 * Draws a row of day circles with a label under each, joined by line segments. setSignInData sets
 * how many days there are and their labels; setSignInEvent sets which days are filled and how far
 * the colored connector runs. Both copy their lists and redraw. Circle color comes from
 * signedPositions alone, while connector color depends on lastSignedIndex.
 */
package cn.brasazo.customer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 一周签到条：每天一个圆点，下面是星期名；已签到的日子填充主题色，
 * 到最后一个已签到日为止的连线也用主题色。
 */
public class SignInView extends View {

    private static final int COLOR_SIGNED = Color.parseColor("#1E88E5");
    private static final int COLOR_UNSIGNED = Color.parseColor("#DDDDDD");

    private List<String> dayLabels = new ArrayList<>();
    private List<Integer> signedPositions = new ArrayList<>();
    private int lastSignedIndex = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignInView(Context context) {
        super(context);
    }

    public SignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 每天的名称（一、二……） */
    public void setSignInData(List<String> dayLabels) {
        // A copy is stored, so later changes to the caller's list do not alter the view; null
        // becomes an empty list.
        this.dayLabels = dayLabels == null ? new ArrayList<String>() : new ArrayList<>(dayLabels);
        invalidate();
    }

    /**
     * @param lastSignedIndex 最后一个已签到日的下标
     * @param signedPositions 已签到日的下标
     */
    public void setSignInEvent(int lastSignedIndex, List<Integer> signedPositions) {
        this.lastSignedIndex = lastSignedIndex;
        this.signedPositions = signedPositions == null ? new ArrayList<Integer>() : new ArrayList<>(signedPositions);
        invalidate();
    }

    public boolean isSigned(int position) {
        return signedPositions.contains(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed preferred height of 60 dp, which resolveSize may shrink or override.
        int height = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = dayLabels.size();
        if (count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Width is split into equal cells and each circle sits at the center of its cell; width
        // 700 with 7 days gives cells of 100 and centers 50, 150, … 650.
        float cell = (float) getWidth() / count;
        float radius = 8 * density;
        float cy = getHeight() / 3f;
        paint.setStrokeWidth(2 * density);
        for (int i = 0; i < count - 1; i++) {
            // Segment i joins circles i and i+1. With lastSignedIndex 3, segments 0 to 2 are
            // colored, reaching circle 3; none are colored while no day is signed.
            paint.setColor(i < lastSignedIndex && !signedPositions.isEmpty() ? COLOR_SIGNED : COLOR_UNSIGNED);
            canvas.drawLine(cell * i + cell / 2, cy, cell * (i + 1) + cell / 2, cy, paint);
        }
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float cx = cell * i + cell / 2;
            paint.setColor(isSigned(i) ? COLOR_SIGNED : COLOR_UNSIGNED);
            canvas.drawCircle(cx, cy, radius, paint);
            // The color is reset after each circle because the same paint draws both the shapes
            // and the text.
            paint.setColor(Color.parseColor("#666666"));
            canvas.drawText(dayLabels.get(i) == null ? "" : dayLabels.get(i), cx, cy + radius + 16 * density, paint);
        }
    }
}
