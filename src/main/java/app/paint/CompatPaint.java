/*
 * Paint subclass whose constructors can preset a color and a Porter-Duff transfer mode, whose
 * setAlpha clamps its argument to 0..255, and whose setTextLocales does nothing.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import androidx.core.math.MathUtils;

public class CompatPaint extends Paint {

    public CompatPaint() {
        super();
    }

    public CompatPaint(int flags) {
        super(flags);
    }

    public CompatPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    public CompatPaint(int color, PorterDuff.Mode mode) {
        super();
        setColor(color);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int a) {
        // Before Android R the clamped alpha replaces the color's top byte directly: a = 300
        // becomes 255, and 0x80FF0000 with a = 64 becomes 0x40FF0000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int color = getColor();
            setColor((color & 0x00ffffff) | (MathUtils.clamp(a, 0, 255) << 24));
        } else {
            super.setAlpha(MathUtils.clamp(a, 0, 255));
        }
    }

    // Locale changes are deliberately ignored.
    @Override
    public void setTextLocales(@NonNull LocaleList locales) {
    }
}
