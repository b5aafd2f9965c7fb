/*
 * Draws a filled circle with a centred label whose colour and text come from the recording flag;
 * setRecording updates the flag and the accessibility text, then requests a redraw.
 */
package net.obrarix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.obrarix.R;

/**
 * The record button of sound detect: a round button that shows whether it is listening.
 */
public class RecordView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean recording;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 16 scaled pixels turned into real pixels, so a scaledDensity of 2.0 gives 32 px text.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        // The spoken description matches the label drawn in onDraw.
        setContentDescription(getContext().getString(recording ? R.string.stop : R.string.record));
        invalidate();
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        paint.setColor(recording ? Color.rgb(0xD3, 0x2F, 0x2F) : getResources().getColor(R.color.primary));
        // The radius is the smaller half-side, so the circle fits: a 200 × 100 view gets radius
        // 50.
        canvas.drawCircle(x, y, Math.min(x, y), paint);
        paint.setColor(Color.WHITE);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text sits centred on y.
        canvas.drawText(getContext().getString(recording ? R.string.stop : R.string.record), x,
                y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
