/*
 * Draws the drawer arrow as its parent does and, while the new flag is set, adds a filled red
 * circle on top of it; setNew asks for a redraw only when the flag really changes.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

/**
 * The drawer toggle's arrow, with a red dot in its corner while something new waits in the
 * drawer.
 */
public class AudikoArrowDrawable extends DrawerArrowDrawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isNew;

    public AudikoArrowDrawable(Activity activity, Context themedContext) {
        super(themedContext);
        badgePaint.setColor(Color.RED);
    }

    public void setNew(boolean isNew) {
        if (this.isNew != isNew) {
            this.isNew = isNew;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isNew) {
            Rect bounds = getBounds();
            // The dot's radius is an eighth of the width, and its centre sits one radius in from
            // the right and top edges: for 64 px bounds, radius 8 at (right-8, top+8).
            float radius = bounds.width() / 8f;
            canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, badgePaint);
        }
    }
}
