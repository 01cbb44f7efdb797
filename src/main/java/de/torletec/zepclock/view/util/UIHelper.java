package de.torletec.zepclock.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.torletec.zepbase.util.TimeHelper;

public class UIHelper {

    public static Bitmap drawTextToBitmap(Context context,int resId, String text) {
        // decodeResource returns null for a resource it cannot decode, which then fails at
        // getConfig().
        return drawTextToBitmap(context, BitmapFactory.decodeResource(context.getResources(), resId), text);
    }

    public static Bitmap drawTextToBitmap(Context context,Bitmap background, String text) {
        return drawTextToBitmap(context, background, text, Color.WHITE);
    }

    public static Bitmap drawTextToBitmap(Context context,Bitmap background, String text, int color) {
        // Sizes are given in dp and scaled to pixels, e.g. text size 40 at density 2.0 gives 80
        // px.
        final float scale = context.getResources().getDisplayMetrics().density;

        Bitmap.Config  bitmapConfig = background.getConfig();

        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        background = background.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(background);

        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color
        paint.setColor(color);
        // text size in pixels
        paint.setTextSize((int) (40 * scale));

        // bounds rect
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // draw text to the Canvas center
        int x = (background.getWidth() - bounds.width())/2;
        // drawText places the baseline at y, so adding half the text height centres the text. E.g.
        // a 200x200 bitmap with 120x60 text bounds gives x=40 and y=130.
        int y = (background.getHeight() + bounds.height())/2;

        canvas.drawText(text, x, y, paint);

        return background;
    }

    public static Bitmap drawBitmapOnBitmap(Bitmap bmp1, Bitmap bmp2) {
        // The result takes bmp1's size and config; a bmp2 larger than bmp1 is cropped at the
        // edges.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);

        float width = bmp1.getWidth();
        float height = bmp1.getHeight();

        float width2 = bmp2.getWidth();
        float height2 = bmp2.getHeight();

        Matrix m = new Matrix();
        // Centres bmp2, e.g. 100x100 over 40x40 gives an offset of (30, 30).
        m.setTranslate((width-width2)/2, (height-height2)/2);

        // The background is drawn first so that bmp2 lands on top of it.
        canvas.drawBitmap(bmp1, new Matrix(), null);

        Paint p = new Paint();
        p.setColor(Color.WHITE);

        canvas.drawBitmap(bmp2, m, p);

        return bmOverlay;
    }

    public static Bitmap drawClockToBitmap(Context context,Bitmap background, int minutes, int millis) {
        final float scale = context.getResources().getDisplayMetrics().density;

        Bitmap.Config  bitmapConfig = background.getConfig();

        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        background = background.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(background);

        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2*scale);
        paint.setColor(Color.WHITE);
        // text size in pixels
        paint.setTextSize((int) (40 * scale));

        // draw text to the Canvas center
        float centerX = background.getWidth()/2;
        float centerY = background.getHeight()/2;
        // The minute hand is 36 dp long and the hour hand 25 dp.
        float len = 36*scale;

        float min = TimeHelper.getMinutes(minutes);
        TimeHelper.getHours(minutes);
        // hour hand angle: one full turn per 12 hours
        float minutesRad = (float)((minutes % 720) / 720.0 * 2.0 * Math.PI);

        float lenH = 25 * scale;
        float xH = (float)(centerX + lenH * Math.sin(minutesRad));
        // Screen y grows downward, so cos is subtracted: angle 0 points to 12 and the hand turns
        // clockwise. E.g. 270 minutes is 270/720 of a turn, 135°, between 4 and 5.
        float yH = (float)(centerY - lenH * Math.cos(minutesRad));

        // minute hand angle: one full turn per hour
        float minRad = (float)(min * 2.0 * Math.PI / 60.0);
        // E.g. min=15 gives π/2, so the hand points straight right.
        float x = (float)(centerX + len * Math.sin(minRad));
        float y = (float)(centerY - len * Math.cos(minRad));
        canvas.drawLine(centerX, centerY, x, y, paint);

        // The wider stroke is set only after the minute hand is drawn, so it applies to the hour
        // hand and the centre dot.
        paint.setStrokeWidth(4*scale);
        canvas.drawLine(centerX, centerY, xH, yH, paint);

        // The dot is drawn last so that it covers the point where the hands meet.
        canvas.drawCircle(centerX, centerY, 2*scale, paint);

        return background;
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token, and nothing is hidden.
        if(activity.getCurrentFocus()!=null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // showSoftInput acts only on the focused view, so focus is requested first.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        // color is a color resource id, not a color value.
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));

        item.setIcon(wrapDrawable);
    }

    /**
     * Given an attribute like {@link android.R.attr#textColorPrimary android:textColorPrimary},
     * the integer color is returned. This method is useful for
     * retrieving the correct text color based on the selected theme.
     *
     * @param attr The attribute ID to resolve
     * @return The color defined in the theme
     */
    public static int resolveColorAttr(Context context, int attr) {
        TypedValue typedValue = resolveThemeAttr(context, attr);

        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }

    public static TypedValue resolveThemeAttr(Context context, int attr) {
        Resources.Theme theme  = context.getTheme();

        TypedValue typedValue = new TypedValue();
        // resolveRefs=true follows references, so resourceId names the final resource; an unknown
        // attribute leaves resourceId at 0.
        theme.resolveAttribute(attr, typedValue, true);

        return typedValue;
    }

    /**
     * Return the color for @android:attr/textColorPrimary for the current theme
     */
    public static int textColorPrimary(Context context) {
        return resolveColorAttr(context, android.R.attr.textColorPrimary);
    }

    /**
     * Return the color for @android:attr/textColorSecondary for the current theme
     */
    public static int textColorSecondary(Context context) {
        return resolveColorAttr(context, android.R.attr.textColorSecondary);
    }
}
