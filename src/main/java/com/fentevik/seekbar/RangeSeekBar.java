package com.fentevik.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over a row of marks, the values given by the layout's android:entries. The left
 * cursor starts on the first mark and the right one on the last. A touch moves the nearer cursor
 * to the nearest mark; the left cursor never passes the right one.
 */
public class RangeSeekBar extends View {
    private final CharSequence[] marks;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int leftPos, rightPos;
    private boolean movingLeft;
    private OnCursorChangeListener listener;

    public interface OnCursorChangeListener {
        void onLeftCursorChanged(int newPos, String realValue);

        void onRightCursorChanged(int newPos, String realValue);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
        // The layout must give android:entries with at least two marks, since markX divides by
        // marks.length - 1.
        marks = a.getTextArray(0);
        a.recycle();
        rightPos = marks.length - 1;
        radius = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(1.4f * radius);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        this.listener = listener;
    }

    // The x of a mark; the ends keep room for the marks' texts
    private float markX(int pos) {
        // E.g. width 300, radius 10 and 5 marks: mark 0 at 30, mark 4 at 270, one step every 60.
        return 3 * radius + pos * (getWidth() - 6 * radius) / (marks.length - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 3f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(radius / 2);
        canvas.drawLine(markX(0), y, markX(marks.length - 1), y, paint);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < marks.length; i++) {
            canvas.drawText(marks[i].toString(), markX(i), y + 3 * radius, paint);
        }
        paint.setColor(0xff1565C0);
        canvas.drawCircle(markX(leftPos), y, radius, paint);
        paint.setColor(0xffDE690F);
        canvas.drawCircle(markX(rightPos), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // The cursor is chosen only on ACTION_DOWN; later moves and the release drive that same
        // cursor.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float toLeft = Math.abs(x - markX(leftPos)), toRight = Math.abs(x - markX(rightPos));
            // On a tie, as when both cursors sit on one mark, a touch left of it takes the left
            // cursor and any other the right.
            movingLeft = toLeft < toRight || (toLeft == toRight && x < markX(leftPos));
        }
        // Nearest mark by rounding, e.g. x 100 with the marks above: (100 - 30) * 4 / 240 = 1.17,
        // so mark 1.
        int pos = Math.round((x - markX(0)) * (marks.length - 1) / (markX(marks.length - 1) - markX(0)));
        pos = Math.max(0, Math.min(marks.length - 1, pos));
        // The left cursor stops at the right one and the right at the left
        pos = movingLeft ? Math.min(pos, rightPos) : Math.max(pos, leftPos);
        // The listener is called only when the position changes, and must be set before the first
        // touch.
        if (movingLeft && pos != leftPos) {
            leftPos = pos;
            listener.onLeftCursorChanged(pos, marks[pos].toString());
        } else if (!movingLeft && pos != rightPos) {
            rightPos = pos;
            listener.onRightCursorChanged(pos, marks[pos].toString());
        }
        invalidate();
        return true;
    }
}
