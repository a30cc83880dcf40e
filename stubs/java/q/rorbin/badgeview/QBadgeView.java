// Stand-in for BadgeView (q.rorbin.badgeview), written for this project's callers.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the bubble over its target: bindTarget adds this view to the target's overlay (the target
 * is a ViewGroup) and keeps it the target's size.
 */
public class QBadgeView extends View implements Badge {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeNumber;
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private boolean hidden;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Unlike the library, which wraps any target view in a container inside its parent, this stub
     * casts the target itself to ViewGroup, so a plain View target throws ClassCastException.
     */
    public Badge bindTarget(final View target) {
        ((ViewGroup) target).getOverlay().add(this);
        layout(0, 0, target.getWidth(), target.getHeight());
        target.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                layout(0, 0, right - left, bottom - top));
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        hidden = false;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1;
        this.offsetX = offsetX * scale;
        this.offsetY = offsetY * scale;
        invalidate();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored: the bubble just stops drawing, with no dismiss animation as
        // in the library.
        hidden = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hidden || badgeNumber <= 0) {
            return;
        }
        String text = String.valueOf(badgeNumber);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) (metrics.descent - metrics.ascent + textPaint.getTextSize() / 2);
        int width = Math.max(height, (int) (textPaint.measureText(text) + height / 2));
        Rect bubble = new Rect();
        Gravity.apply(badgeGravity, width, height, new Rect(0, 0, getWidth(), getHeight()),
                (int) offsetX, (int) offsetY, bubble, getLayoutDirection());
        canvas.drawRoundRect(new RectF(bubble), height / 2f, height / 2f, backgroundPaint);
        canvas.drawText(text, bubble.exactCenterX(), bubble.exactCenterY() - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
