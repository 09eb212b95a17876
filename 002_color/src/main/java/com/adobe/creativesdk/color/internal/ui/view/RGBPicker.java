/*
 * Shows the active color as three vertical red, green and blue bars, each filled with a gradient
 * from that channel at full strength at the top to zero at the bottom, with the other two channels
 * held at their current values, and a white handle marking each level. The three 0..1 channel
 * fields are the shared state: setColor fills them from an HSV color, and a drag fills them from a
 * handle's height. After either, handles and gradients are rebuilt from those fields and the view
 * redraws; drags also push the new color to the controller as HSV.
 */
package com.adobe.creativesdk.color.internal.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.creativesdk.color.internal.controller.ColorPickerController;

public class RGBPicker extends View implements ColorPickerController.ColorUpdateListener, ColorPickerController.UpdateSource {

    /**
     * Set in onStart and cleared in onStop; the controller callbacks and notifyListenersNewColor
     * dereference it, so they rely on onStart having run first.
     */
    private ColorPickerController colorPickerController;


    //BARS X positions
    private final float m_Bar_Width = 1f / 6f;
    /**
     * Left edges of the three bars as fractions of the view width; each bar is m_Bar_Width (a
     * sixth) wide, which leaves gaps between bars, so at most one bar contains a given touch
     * point.
     */
    private final float m_Red_Bar_Loc = 0.09953704f;
    private final float m_Green_Bar_Loc = 25f / 60f;
    private final float m_Blue_Bar_Loc = 0.7337963f;

    //Y locations
    private final float m_Bar_Y_Start = 0;
    /**
     * Fractions of the view height, so every bar runs the full height of the view.
     */
    private final float m_Bar_Y_End = 1;


    //selectors
    private final float m_Selector_Width = 31f / 216f;
    /**
     * Half the handle height in raw pixels, not scaled by view size; a handle is 10 pixels tall
     * and centred on its level, so at 0 or 1 it overhangs the bar by 5 pixels.
     */
    private final float m_Selector_height_half_px = 5f;

    /**
     * Corner radius in pixels for the rounded handle rectangles.
     */
    private final int m_select_corner = 4;

    //Drawing canvas stuff
    private Rect m_CanvasSize = new Rect();


    /**
     * Bar rectangles in view pixels, rebuilt by onSizeChanged; until the first layout they are
     * empty rectangles at the origin.
     */
    private RectF m_RedBarSize = new RectF();
    private RectF m_GreenBarSize = new RectF();
    private RectF m_BlueBarSize = new RectF();


    /**
     * One white paint shared by all three handles.
     */
    private Paint m_Selector_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Each bar paint gets a vertical LinearGradient in reset_Bar_Color, and that shader is what
     * fills the bar.
     */
    private Paint m_RedBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_GreenBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_BlueBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Handle rectangles; their horizontal extent comes from reCalculateSelectorPosFromColor, and
     * only top and bottom change while dragging.
     */
    private RectF m_RedSelectSize = new RectF();
    private RectF m_GreenSelectSize = new RectF();
    private RectF m_BlueSelectSize = new RectF();

    //our current color
    private float m_CurrentColorR;
    private float m_CurrentColorG;
    private float m_CurrentColorB;

    //Touch Events
    private int m_Active_Channel_Selector;

    /**
     * All three constructors end in start, so the paints are set up the same however the view is
     * created.
     */
    public RGBPicker(Context context) {
        super(context);
        start(context, null, 0);
    }

    public RGBPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        start(context, attrs, 0);
    }

    public RGBPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        start(context, attrs, defStyle);
    }

    /**
     * Reloads the handles from the controller's active color whatever the source, including
     * changes this view pushed itself.
     */
    @Override
    public void onActiveIndexChange(ColorPickerController.UpdateSource source) {
        setColor(colorPickerController.getActiveColor());
    }

    @Override
    public void onBaseIndexChange(ColorPickerController.UpdateSource source) {

    }

    @Override
    public void onThemeChange(ColorPickerController.UpdateSource source) {
        // Theme changes that name this view as their source are skipped, since its channel fields
        // already hold that color.
        if (source != this) {
            setColor(colorPickerController.getActiveColor());
        }
    }

    /**
     * Both paints start white; the handle paint keeps that color, while the red bar paint is later
     * given a shader.
     */
    private void start(Context ctx, AttributeSet attibs, int style) {
        m_RedBar_Paint.setColor(0xFFFFFFFF);
        m_Selector_Paint.setColor(0xFFFFFFFF);
    }

    /**
     * Converts HSV to an opaque int color and then to 0..1 channels; e.g. {120, 1, 1} is pure
     * green, so R=0, G=1, B=0 and the green handle sits at the top of its bar. Before the first
     * layout the bars are empty, so every handle lands at y=0 until onSizeChanged places them
     * again.
     */
    public void setColor(float hsv[]) {
        int currC;


        currC = Color.HSVToColor(hsv);
        float r = Color.red(currC);
        float g = Color.green(currC);
        float b = Color.blue(currC);


        r = r / 255f;
        g = g / 255f;
        b = b / 255f;

        m_CurrentColorR = Math.max(Math.min(r, 1), 0);
        m_CurrentColorG = Math.max(Math.min(g, 1), 0);
        m_CurrentColorB = Math.max(Math.min(b, 1), 0);


        reCalculateSelectorPosFromColor();
        reset_Bar_Color();

        invalidate();
    }

    /**
     * Rounds the stored fractions back to 0..255 and gives each bar a gradient from its own
     * channel at 255 (top) to 0 (bottom) with the other two held; with R, G, B = 0.5, 0, 1 the red
     * bar runs from (255, 0, 255) to (0, 0, 255). The gradient ends come from the bar rectangles,
     * so this must run after they are sized.
     */
    private void reset_Bar_Color() {
        int r = Math.round(m_CurrentColorR * 255);
        int g = Math.round(m_CurrentColorG * 255);
        int b = Math.round(m_CurrentColorB * 255);

        Shader rs = new LinearGradient(m_RedBarSize.left, m_RedBarSize.top, m_RedBarSize.left, m_RedBarSize.bottom, Color.rgb(255, g, b), Color.rgb(0, g, b), Shader.TileMode.CLAMP);
        m_RedBar_Paint.setShader(rs);

        Shader gs = new LinearGradient(m_GreenBarSize.left, m_GreenBarSize.top, m_GreenBarSize.left, m_GreenBarSize.bottom, Color.rgb(r, 255, b), Color.rgb(r, 0, b), Shader.TileMode.CLAMP);
        m_GreenBar_Paint.setShader(gs);

        Shader bs = new LinearGradient(m_BlueBarSize.left, m_BlueBarSize.top, m_BlueBarSize.left, m_BlueBarSize.bottom, Color.rgb(r, g, 255), Color.rgb(r, g, 0), Shader.TileMode.CLAMP);
        m_BlueBar_Paint.setShader(bs);

    }


    /**
     * Lays out the bars from the fractions above; e.g. a 432-pixel-wide view puts the red bar from
     * x≈43 to x≈115. Handles and gradients depend on the bar rectangles, so both are rebuilt here
     * from the stored color.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        m_CanvasSize.set(0, 0, w, h);

        float rPosX = m_CanvasSize.width() * (m_Red_Bar_Loc);
        float gPosX = m_CanvasSize.width() * (m_Green_Bar_Loc);
        float bPosX = m_CanvasSize.width() * (m_Blue_Bar_Loc);

        float posY1 = m_CanvasSize.height() * (m_Bar_Y_Start);
        float posY2 = m_CanvasSize.height() * (m_Bar_Y_End);

        m_RedBarSize.set(
                rPosX,
                posY1,
                rPosX + m_CanvasSize.width() * (m_Bar_Width),
                posY2
        );

        m_GreenBarSize.set(
                gPosX,
                posY1,
                gPosX + m_CanvasSize.width() * (m_Bar_Width),
                posY2
        );

        m_BlueBarSize.set(
                bPosX,
                posY1,
                bPosX + m_CanvasSize.width() * (m_Bar_Width),
                posY2
        );

        reCalculateSelectorPosFromColor();
        reset_Bar_Color();
    }

    /**
     * Places each handle a small fixed fraction of the width inside its bar's left edge, centred
     * at bar.bottom - value * bar.height; on a bar from 0 to 200, R=0.25 gives a centre of 150, so
     * the red handle spans y 145..155.
     */
    private void reCalculateSelectorPosFromColor() {
        float m_Selector_Offset_Within_Bar = 0.011574075f;

        float redSelectLeft = m_CanvasSize.width() * (m_Red_Bar_Loc + m_Selector_Offset_Within_Bar);
        float greenSelectLeft = m_CanvasSize.width() * (m_Green_Bar_Loc + m_Selector_Offset_Within_Bar);
        float blueSelectLeft = m_CanvasSize.width() * (m_Blue_Bar_Loc + m_Selector_Offset_Within_Bar);


        float redSelectMiddleY = m_RedBarSize.bottom - (m_CurrentColorR * m_RedBarSize.height());
        float greenSelectMiddleY = m_GreenBarSize.bottom - (m_CurrentColorG * m_GreenBarSize.height());
        float blueSelectMiddleY = m_BlueBarSize.bottom - (m_CurrentColorB * m_BlueBarSize.height());

        m_RedSelectSize.set(
                redSelectLeft,
                redSelectMiddleY - m_Selector_height_half_px,
                redSelectLeft + (m_CanvasSize.width() * m_Selector_Width),
                redSelectMiddleY + m_Selector_height_half_px
        );


        m_GreenSelectSize.set(
                greenSelectLeft,
                greenSelectMiddleY - m_Selector_height_half_px,
                greenSelectLeft + (m_CanvasSize.width() * m_Selector_Width),
                greenSelectMiddleY + m_Selector_height_half_px
        );

        m_BlueSelectSize.set(
                blueSelectLeft,
                blueSelectMiddleY - m_Selector_height_half_px,
                blueSelectLeft + (m_CanvasSize.width() * m_Selector_Width),
                blueSelectMiddleY + m_Selector_height_half_px
        );

    }

    /**
     * Inverse of reCalculateSelectorPosFromColor, reading each handle's centre: a centre of 150 on
     * a bar from 0 to 200 gives (200-150)/200 = 0.25. All three channels are re-read, not just the
     * one being dragged.
     */
    private void reCalculateColorFromSelector() {
        float r = (m_RedBarSize.bottom - m_RedSelectSize.centerY()) / (m_RedBarSize.height());
        float g = (m_GreenBarSize.bottom - m_GreenSelectSize.centerY()) / (m_GreenBarSize.height());
        float b = (m_BlueBarSize.bottom - m_BlueSelectSize.centerY()) / (m_BlueBarSize.height());

        m_CurrentColorR = Math.max(Math.min(r, 1), 0);
        m_CurrentColorG = Math.max(Math.min(g, 1), 0);
        m_CurrentColorB = Math.max(Math.min(b, 1), 0);

    }

    /**
     * Rounds to 8-bit channels before converting, so the HSV sent matches a 0..255 color, and tags
     * the update with this view as its source.
     */
    private void notifyListenersNewColor() {
        float hsv[] = new float[3];
        int r = Math.round(m_CurrentColorR * 255);
        int g = Math.round(m_CurrentColorG * 255);
        int b = Math.round(m_CurrentColorB * 255);
        Color.RGBToHSV(r, g, b, hsv);
        colorPickerController.setActiveColor(hsv, this);
    }

    /**
     * Takes the sizes the specs carry whatever their mode, so with wrap_content the view fills the
     * space it is offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Each handle is drawn after its bar so it stays on top of the gradient.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawRect(m_RedBarSize, m_RedBar_Paint);
        canvas.drawRoundRect(m_RedSelectSize, m_select_corner, m_select_corner, m_Selector_Paint);

        canvas.drawRect(m_GreenBarSize, m_GreenBar_Paint);
        canvas.drawRoundRect(m_GreenSelectSize, m_select_corner, m_select_corner, m_Selector_Paint);

        canvas.drawRect(m_BlueBarSize, m_BlueBar_Paint);
        canvas.drawRoundRect(m_BlueSelectSize, m_select_corner, m_select_corner, m_Selector_Paint);
    }


    /**
     * Moves only the vertical position of the given channel's handle, clamping y to the bar, so
     * y=-30 on a bar from 0 to 200 puts the centre at 0 and yields a value of 1; x is not used. It
     * then re-derives all channels, repaints the gradients, redraws and pushes the color to the
     * controller. Channels other than 1..3 return before any of that.
     */
    private void setSelectorPos(int channel, float x, float y) {

        switch (channel) {
            case 1://red

                float centerY = Math.min(y, m_RedBarSize.bottom);
                centerY = Math.max(centerY, m_RedBarSize.top);


                m_RedSelectSize.top = centerY - m_Selector_height_half_px;
                m_RedSelectSize.bottom = centerY + m_Selector_height_half_px;


                break;

            case 2://green

                centerY = Math.min(y, m_GreenBarSize.bottom);
                centerY = Math.max(centerY, m_GreenBarSize.top);


                m_GreenSelectSize.top = centerY - m_Selector_height_half_px;
                m_GreenSelectSize.bottom = centerY + m_Selector_height_half_px;
                break;

            case 3://blue
                centerY = Math.min(y, m_BlueBarSize.bottom);
                centerY = Math.max(centerY, m_BlueBarSize.top);


                m_BlueSelectSize.top = centerY - m_Selector_height_half_px;
                m_BlueSelectSize.bottom = centerY + m_Selector_height_half_px;
                break;
            default:
                return;
        }

        reCalculateColorFromSelector();
        reset_Bar_Color();
        invalidate();
        notifyListenersNewColor();
    }

    /**
     * Returns 1, 2 or 3 for the red, green or blue bar under the point, and -1 otherwise;
     * RectF.contains excludes the right and bottom edges.
     */
    private int isHit(float x, float y) {
        int result = -1;

        if (m_RedBarSize.contains(x, y)) {
            result = 1;
        } else if (m_GreenBarSize.contains(x, y)) {
            result = 2;
        } else if (m_BlueBarSize.contains(x, y)) {
            result = 3;
        }

        return result;
    }

    /**
     * Only a DOWN that lands on a bar picks a channel. MOVE then drives that channel even after
     * the finger leaves the bar, since setSelectorPos clamps y, and UP ends the drag. Returning
     * true for every event keeps the rest of the gesture coming to this view; other actions leave
     * the active channel as it is.
     */
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_Active_Channel_Selector = isHit(x, y);

                if (m_Active_Channel_Selector > 0) {
                    setSelectorPos(m_Active_Channel_Selector, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                m_Active_Channel_Selector = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (m_Active_Channel_Selector > 0) {
                    setSelectorPos(m_Active_Channel_Selector, x, y);
                }
                break;
            default:
                break;
        }

        return true;


    }

    /**
     * Takes the shared controller that callbacks and drags read.
     */
    public void onStart() {
        colorPickerController = ColorPickerController.getInstance();
    }

    /**
     * Clears the reference taken in onStart; setColor still works without it, but drags and the
     * controller callbacks read it.
     */
    public void onStop() {
        colorPickerController = null;
    }
}
