// Stand-in for top.defaults.colorpicker's ColorPickerView: a colour wheel (hue around, saturation
// outward, full value); a touch tells the observers the colour at the finger's angle and distance.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint hue = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturation = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selector = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float selectedX = -1, selectedY = -1;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selector.setStyle(Paint.Style.STROKE);
        selector.setStrokeWidth(3);
        selector.setColor(Color.BLACK);
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float r = radius();
        if (r <= 0) return;
        // SweepGradient starts at 3 o'clock and turns clockwise: the same angle onTouchEvent reads.
        hue.setShader(new SweepGradient(w / 2f, h / 2f, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        saturation.setShader(new RadialGradient(w / 2f, h / 2f, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, hue);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, saturation);
        if (selectedX >= 0) canvas.drawCircle(selectedX, selectedY, 12, selector);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        if (r <= 0) return false;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float distance = (float) Math.hypot(dx, dy);
        if (distance > r) { // held to the rim
            dx *= r / distance;
            dy *= r / distance;
            distance = r;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Brightness is always 1, so dark colours cannot be picked, while the library's view
        // offers a brightness slider.
        int color = Color.HSVToColor(new float[]{angle < 0 ? angle + 360 : angle, distance / r, 1f});
        selectedX = getWidth() / 2f + dx;
        selectedY = getHeight() / 2f + dy;
        invalidate();
        for (ColorObserver observer : observers) observer.onColor(color, true, true);
        return true;
    }
}
