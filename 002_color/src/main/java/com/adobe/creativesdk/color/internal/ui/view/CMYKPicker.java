package com.adobe.creativesdk.color.internal.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.color.internal.utils.ColorConversionUtil;

//
// CMYK Picker
//
public class CMYKPicker extends View implements ColorPickerController.ColorUpdateListener,
        ColorPickerController.UpdateSource {

    /**
     * All pickers share this one controller instance, which carries the active color between them.
     */
    private ColorPickerController colorPickerController = ColorPickerController.getInstance();

    @Override
    public void onActiveIndexChange(ColorPickerController.UpdateSource src) {
        // When the selected index changes in a controller, sync up our color with
        // the newly selected color.
        setColor();
    }

    @Override
    public void onBaseIndexChange(ColorPickerController.UpdateSource src) {
        // intentionally not implemented
    }

    @Override
    public void onThemeChange(ColorPickerController.UpdateSource src) {
        // When the theme is changed in our controller, sync up our color with
        // the newly selected color.
        if (src != this) {
            // Updates this view sent itself are skipped, since it already shows that color.
            setColor();
        }
    }

    // the size of the canvas.
    private Rect m_CanvasSize = new Rect();
    // the size of cyan bar
    private RectF m_CyanBarSize = new RectF();
    // the size of Magneta bar
    private RectF m_MagnetaBarSize = new RectF();
    // the size of Yellow bar
    private RectF m_YellowBarSize = new RectF();
    // the size of Key bar
    private RectF m_KeyBarSize = new RectF();


    // the paint for selectors.
    private Paint m_Selector_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the paint for cyan bar
    private Paint m_CyanBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the paint for Magneta bar
    private Paint m_MagnetaBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the paint for Yellow bar
    private Paint m_YellowBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the paint for Key bar
    private Paint m_KeyBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // the half width of cyan bar as percentage of width of the canvas
    private final float m_Bar_haf_Width_percent = 0.02f;
    // the Cyan bar's X location in percentage of the canvas
    private final float m_Cyan_Bar_Loc   = 0.2f;
    private final float m_Magneta_Bar_Loc = 0.4f;
    private final float m_Yellow_Bar_Loc  = 0.6f;
    private final float m_Key_Bar_Loc     = 0.8f;
    // the top location for cyan bar Y in percentage of the canvas (appr. margin size)
    private final float m_Bar_Y_Start = 0.04f;
    // the bottom location for cyan bar Y in percentage of the canvas (appr. margin size)
    private final float m_Bar_Y_End = 0.96f;

    // cyan bar selector position
    private PointF m_Cyan_select_pos = new PointF();
    // magneta bar selector position
    private PointF m_Magneta_select_pos = new PointF();
    // Yellow bar selector position
    private PointF m_Yellow_select_pos = new PointF();
    // Key bar selector position
    private PointF m_Key_select_pos = new PointF();


    // the current selected CMKY color for the view
    private float m_CurrentColorC;
    private float m_CurrentColorM;
    private float m_CurrentColorY;
    private float m_CurrentColorK;

    // the radius of the bars.
    private float m_curved_radius;

    // the radius of the selector
    private float m_Selector_radius;

    // the active color channel selector. -1 indicates no active selector
    private int m_Active_Channel_Selector;

    public CMYKPicker(Context context) {
        super(context);
        start(context, null, 0);
    }

    public CMYKPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        start(context, attrs, 0);
    }

    public CMYKPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        start(context, attrs, defStyle);
    }

    /**
     * The knob radius comes from a layout attribute, falling back to the Selector_radius
     * dimension.
     */
    private void start(Context ctx, AttributeSet attibs, int style){
        TypedArray a = ctx.getTheme().obtainStyledAttributes(attibs, R.styleable.CMYKPicker,style, 0);
        Resources b = getContext().getResources();
        // set the selector's size
        m_Selector_radius = a.getDimensionPixelSize(R.styleable.CMYKPicker_Knob_radius_cmyk,
                b.getDimensionPixelSize(R.dimen.Selector_radius));
        a.recycle();
        m_Selector_Paint.setColor(Color.WHITE);
    }

    // User should call set active color, not call this function directly.
    private void setColor() {
        // convert HSV to CMYK
        float[] HSV = colorPickerController.getActiveColor();
        // HSVToCMYK fills this four-slot array in C, M, Y, K order.
        float[] CMYK = new float[4];
        ColorConversionUtil.HSVToCMYK(HSV[0], HSV[1], HSV[2], CMYK);
        // This does not notify the controller, so taking a color from it never echoes back as a
        // new update.
        setColor(CMYK);
    }

    public void setColor(final float[] color) {
        // Incoming values are clamped to 0..1, the range the knob mapping and gradients assume.
        m_CurrentColorC = Math.max(Math.min(color[0], 1.0f), 0.0f);
        m_CurrentColorM = Math.max(Math.min(color[1], 1.0f), 0.0f);
        m_CurrentColorY = Math.max(Math.min(color[2], 1.0f), 0.0f);
        m_CurrentColorK = Math.max(Math.min(color[3], 1.0f), 0.0f);
        // make the corresponding change for the CMYK values
        reCalculateSelectorPosFromColor();
        // Knob positions and shaders both read the bar rectangles. Before the first layout those
        // are empty, and onSizeChanged runs both steps again once real sizes exist.
        reset_Bar_Color();
        invalidate();
    }

    // reset the color of the bars
    private void reset_Bar_Color() {
        // set the cyan bar's color. The left value should be 1 and should always be 1. same as the right value
        int left;
        int right;
        // The gradient runs from the bar's top (this channel at 1) to its bottom (at 0), matching
        // the knob mapping. The other three channels keep their current values, so the bar
        // previews the result of moving only this knob.
        left = ColorConversionUtil.CMYKToColor(1.0f, m_CurrentColorM, m_CurrentColorY, m_CurrentColorK);
        right = ColorConversionUtil.CMYKToColor(0.0f, m_CurrentColorM, m_CurrentColorY, m_CurrentColorK);
        Shader C_s = new LinearGradient(m_CyanBarSize.left, m_CyanBarSize.top, m_CyanBarSize.left, m_CyanBarSize.bottom,
                left, right, Shader.TileMode.REPEAT);
        // set the Paint of the shader
        m_CyanBar_Paint.setShader(C_s);

        left = ColorConversionUtil.CMYKToColor(m_CurrentColorC, 1.0f, m_CurrentColorY, m_CurrentColorK);
        right = ColorConversionUtil.CMYKToColor(m_CurrentColorC, 0.0f, m_CurrentColorY, m_CurrentColorK);
        Shader M_s = new LinearGradient(m_MagnetaBarSize.left, m_MagnetaBarSize.top, m_MagnetaBarSize.left,
                m_MagnetaBarSize.bottom, left, right, Shader.TileMode.REPEAT);
        // set the Paint of the shader
        m_MagnetaBar_Paint.setShader(M_s);

        left = ColorConversionUtil.CMYKToColor(m_CurrentColorC, m_CurrentColorM, 1.0f, m_CurrentColorK);
        right = ColorConversionUtil.CMYKToColor(m_CurrentColorC, m_CurrentColorM, 0.0f, m_CurrentColorK);
        Shader Y_s = new LinearGradient(m_YellowBarSize.left, m_YellowBarSize.top, m_YellowBarSize.left,
                m_YellowBarSize.bottom, left, right, Shader.TileMode.REPEAT);
        // set the Paint of the shader
        m_YellowBar_Paint.setShader(Y_s);

        left = ColorConversionUtil.CMYKToColor(m_CurrentColorC, m_CurrentColorM, m_CurrentColorY, 1.0f);
        right = ColorConversionUtil.CMYKToColor(m_CurrentColorC, m_CurrentColorM, m_CurrentColorY, 0.0f);
        Shader K_s = new LinearGradient(m_KeyBarSize.left, m_KeyBarSize.top, m_KeyBarSize.left,
                m_KeyBarSize.bottom, left, right, Shader.TileMode.REPEAT);
        // set the Paint of the shader
        m_KeyBar_Paint.setShader(K_s);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        m_CanvasSize.set(0,0, w, h);

        float cPosX = m_CanvasSize.width() * m_Cyan_Bar_Loc;
        float mPosX = m_CanvasSize.width() * m_Magneta_Bar_Loc;
        float yPosX = m_CanvasSize.width() * m_Yellow_Bar_Loc;
        float kPosX = m_CanvasSize.width() * m_Key_Bar_Loc;
        // Bars span 4%..96% of the height, which leaves a margin for the knob at each end.
        float posY1 = m_CanvasSize.height() * m_Bar_Y_Start;
        float posY2 = m_CanvasSize.height() * m_Bar_Y_End;

        // Each bar is 4% of the width wide, centered on its location. For example, with w = 500
        // the cyan bar runs from x 90 to 110.
        m_CyanBarSize.set(cPosX - m_CanvasSize.width() * m_Bar_haf_Width_percent,
                posY1,
                cPosX + m_CanvasSize.width() * m_Bar_haf_Width_percent,
                posY2);
        m_MagnetaBarSize.set(mPosX - m_CanvasSize.width() * m_Bar_haf_Width_percent,
                posY1,
                mPosX + m_CanvasSize.width() * m_Bar_haf_Width_percent,
                posY2);
        m_YellowBarSize.set(yPosX - m_CanvasSize.width() * m_Bar_haf_Width_percent,
                posY1,
                yPosX + m_CanvasSize.width() * m_Bar_haf_Width_percent,
                posY2);
        m_KeyBarSize.set(kPosX - m_CanvasSize.width() * m_Bar_haf_Width_percent,
                posY1,
                kPosX + m_CanvasSize.width() * m_Bar_haf_Width_percent,
                posY2);

        // This must follow the rectangle setup above, because both calls read the new bar bounds.
        reCalculateSelectorPosFromColor();
        reset_Bar_Color();
    }

    // recalculate the the selector position from the current color given
    private void reCalculateSelectorPosFromColor() {
        // cyan selector pos calculation
        m_Cyan_select_pos.x = m_CanvasSize.width() * m_Cyan_Bar_Loc;
        // Value 1 sits at the top of the bar and 0 at the bottom. For example, with h = 1000 the
        // bar spans y 40..960 (height 920), so C = 0.25 gives y = 960 - 230 = 730.
        m_Cyan_select_pos.y = m_CyanBarSize.bottom - m_CurrentColorC * (m_CyanBarSize.height());

        // magneta selector pos calculation
        m_Magneta_select_pos.x = m_CanvasSize.width() * m_Magneta_Bar_Loc;
        m_Magneta_select_pos.y = m_MagnetaBarSize.bottom - m_CurrentColorM * (m_MagnetaBarSize.height());

        // yellow selector pos calculation
        m_Yellow_select_pos.x = m_CanvasSize.width() * m_Yellow_Bar_Loc;
        m_Yellow_select_pos.y = m_YellowBarSize.bottom - m_CurrentColorY * (m_YellowBarSize.height());

        // Key selector pos calculation
        m_Key_select_pos.x = m_CanvasSize.width() * m_Key_Bar_Loc;
        m_Key_select_pos.y = m_KeyBarSize.bottom - m_CurrentColorK * (m_KeyBarSize.height());
    }

    // recalculate the color from the the selector position
    private void reCalculateColorFromSelector() {
        // cyan selector pos calculation
        float cColor = (m_CyanBarSize.bottom - m_Cyan_select_pos.y) / (m_CyanBarSize.height());
        // magneta selector pos calculation
        float mColor = (m_MagnetaBarSize.bottom - m_Magneta_select_pos.y) / (m_MagnetaBarSize.height());
        // Yellow selector pos calculation
        float yColor = (m_YellowBarSize.bottom - m_Yellow_select_pos.y) / (m_YellowBarSize.height());
        // Key selector pos calculation
        float kColor = (m_KeyBarSize.bottom - m_Key_select_pos.y) / (m_KeyBarSize.height());

        // Every channel is re-derived from its own knob, not only the dragged one. The clamp keeps
        // float rounding from leaving the 0..1 range.
        m_CurrentColorC = Math.max(Math.min(cColor, 1.0f), 0.0f);
        m_CurrentColorM = Math.max(Math.min(mColor, 1.0f), 0.0f);
        m_CurrentColorY = Math.max(Math.min(yColor, 1.0f), 0.0f);
        m_CurrentColorK = Math.max(Math.min(kColor, 1.0f), 0.0f);
    }

    // Notify the observers that the color has changed.
    private void notifyListenersNewColor() {
        // Notify our observers when the color is changed.
        // Convert CMYK back to HSV before sending out of the view.
        float[] CMYK = new float[4];
        CMYK[0] = m_CurrentColorC;
        CMYK[1] = m_CurrentColorM;
        CMYK[2] = m_CurrentColorY;
        CMYK[3] = m_CurrentColorK;

        float[] HSV = new float[3];
        // The controller holds HSV, so the CMYK state is converted before it leaves the view.
        ColorConversionUtil.CMYKToHSV(CMYK[0],CMYK[1],CMYK[2],CMYK[3], HSV);
        // Passing this lets listeners tell that the change came from this view; onThemeChange
        // skips events whose source is this view.
        colorPickerController.setActiveColor(HSV, this);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;

        } else {
            //Can't be  bigger than...
            width = widthSize;
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else
            // take the whole available height
            height = heightSize;
        // Every mode takes the offered size, so the view fills whatever space its parent gives it.
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas c) {
        // draw the cyan bar
        c.drawRect(m_CyanBarSize, m_CyanBar_Paint);
        // Each bar is drawn before its knob so the knob stays on top.
        c.drawCircle(m_Cyan_select_pos.x, m_Cyan_select_pos.y, m_Selector_radius, m_Selector_Paint);

        // draw the magenta bar
        c.drawRect(m_MagnetaBarSize, m_MagnetaBar_Paint);
        c.drawCircle(m_Magneta_select_pos.x, m_Magneta_select_pos.y, m_Selector_radius, m_Selector_Paint);

        // draw the yellow bar
        c.drawRect(m_YellowBarSize, m_YellowBar_Paint);
        c.drawCircle(m_Yellow_select_pos.x, m_Yellow_select_pos.y, m_Selector_radius, m_Selector_Paint);

        // draw Key bar
        c.drawRect(m_KeyBarSize, m_KeyBar_Paint);
        c.drawCircle(m_Key_select_pos.x, m_Key_select_pos.y, m_Selector_radius, m_Selector_Paint);
    }

    // based on the channel only adjust this channel's selector.
    private void setSelectorPos(int channel, float x, float y) {
        if (channel == 1) {
            // The knob is clamped to the bar's vertical span so the derived value stays within
            // 0..1. Touch x is ignored, and the knob stays on the bar's center line.
            m_Cyan_select_pos.y = Math.min(y, m_CyanBarSize.bottom);
            m_Cyan_select_pos.y = Math.max(m_Cyan_select_pos.y, m_CyanBarSize.top);

            reCalculateColorFromSelector();
            reset_Bar_Color();
            invalidate();
            // Every step of a drag sends a new color to the controller, not just the final one.
            notifyListenersNewColor();
        } else if (channel == 2) {
            m_Magneta_select_pos.y = Math.min(y, m_MagnetaBarSize.bottom);
            m_Magneta_select_pos.y = Math.max(m_Magneta_select_pos.y, m_MagnetaBarSize.top);

            reCalculateColorFromSelector();
            reset_Bar_Color();
            invalidate();
            notifyListenersNewColor();
        } else if (channel == 3) {
            m_Yellow_select_pos.y = Math.min(y, m_YellowBarSize.bottom);
            m_Yellow_select_pos.y = Math.max(m_Yellow_select_pos.y, m_YellowBarSize.top);

            reCalculateColorFromSelector();
            reset_Bar_Color();
            invalidate();
            notifyListenersNewColor();
        } else if (channel == 4) {
            m_Key_select_pos.y = Math.min(y, m_KeyBarSize.bottom);
            m_Key_select_pos.y = Math.max(m_Key_select_pos.y, m_KeyBarSize.top);

            reCalculateColorFromSelector();
            reset_Bar_Color();
            invalidate();
            notifyListenersNewColor();
        }
    }

    // check whether the result is inside the selector; the first match wins
    // 1 --> Cyan Selector
    // 2 --> Magneta Selector
    // 3 --> Yellow Selector
    // 4 --> Key(Black)
    // -1 --> no hit
    private int isHit(float x, float y) {
        int result = -1;
        PointF distance;
        float disFromCyan;
        float disFromMagneta;
        float disFromYellow;
        float disFromKey;

        // Check Cyan selector
        distance = new PointF(x - m_Cyan_select_pos.x, y - m_Cyan_select_pos.y);
        disFromCyan = distance.length();

        // Check Magneta selector
        distance = new PointF(x - m_Magneta_select_pos.x, y - m_Magneta_select_pos.y);
        disFromMagneta = distance.length();

        // Check Yellow selector
        distance = new PointF(x - m_Yellow_select_pos.x, y - m_Yellow_select_pos.y);
        disFromYellow = distance.length();

        // Check Key selector
        distance = new PointF(x - m_Key_select_pos.x, y - m_Key_select_pos.y);
        disFromKey = distance.length();


        // clicked inside the cyan bar or on the selector
        if (m_CyanBarSize.contains(x, y)
                || disFromCyan <= m_Selector_radius) {
            result = 1;
        }

        // clicked inside the Magneta bar or on the selector
        else if (m_MagnetaBarSize.contains(x, y)
                || disFromMagneta <= m_Selector_radius) {
            result = 2;
        }

        // clicked inside the Yellow bar or on the selector
        else if (m_YellowBarSize.contains(x, y)
                || disFromYellow <= m_Selector_radius) {
            result = 3;
        }

        // clicked inside the Key bar or on the selector
        else if (m_KeyBarSize.contains(x, y)
                || disFromKey <= m_Selector_radius) {
            result = 4;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                //only handle it when touched in the color range
                m_Active_Channel_Selector = isHit(x, y);
                // A touch that misses every bar and knob leaves the value at -1, so moves are
                // ignored until the next down event.
                if (m_Active_Channel_Selector > 0) {
                    setSelectorPos(m_Active_Channel_Selector, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a drag that began on a bar or knob moves a selector. The field starts at 0,
                // which also fails this test.
                if (m_Active_Channel_Selector > 0) {
                    setSelectorPos(m_Active_Channel_Selector, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // reset the channel selector to be -1
                m_Active_Channel_Selector = -1;
                break;
        }
        // All events are consumed, including misses, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
