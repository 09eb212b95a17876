/*
 * Draws a hue/saturation colour wheel bitmap with one circular selector per theme colour, and
 * keeps those selectors in step with the shared ColorPickerController. Data flows two ways.
 * Controller callbacks push HSV values and active/base indices into the selectors. Touch drags
 * move the active selector, turn its position into hue and saturation, and send the result back to
 * the controller with this view as the source, so the callbacks can skip changes this view caused.
 * Wheel angle and HSV hue are converted into each other by a pair of piecewise-linear maps.
 * onStart must run before touches or callbacks arrive, and onSizeChanged supplies the wheel radius
 * and centre that place every selector.
 */
package com.adobe.creativesdk.color.internal.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.creativesdk.color.AdobeColorPickerMode;
import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController;

/**
 * Acts both as a listener of the controller and as the source tag it passes back, so equality with
 * the source argument identifies its own updates.
 */
public class HSPicker extends View implements ColorPickerController.ColorUpdateListener, ColorPickerController.UpdateSource
{
	/**
	 * Set by onStart and cleared by onStop; touch handling and the position-to-colour step
	 * dereference it, so it has to be set while the view is interactive.
	 */
	private ColorPickerController colorPickerController;

	@Override
	public void onActiveIndexChange(ColorPickerController.UpdateSource source)
	{
		// A touch here already called setActive locally, so only changes from other sources need
		// to be applied.
		if (source != this)
		{
			setActive(this.colorPickerController.getActiveIndex());
		}
	}

	@Override
	public void onBaseIndexChange(ColorPickerController.UpdateSource source)
	{
		if (source != this)
		{
			setBase(this.colorPickerController.getBaseIndex());
		}
	}

	@Override
	public void onThemeChange(ColorPickerController.UpdateSource source)
	{
		// The active selector is refreshed only for outside changes, because a drag has already
		// placed it; every other selector is refreshed below regardless of source.
		if (source != this)
		{
			float[] hsv = this.colorPickerController.getActiveColor();
			setColor(this.m_ActiveColorIndex, hsv[0], hsv[1], hsv[2]);
		}
		// Indices 0 to 4 are read from the controller; setColor drops any index at or past the
		// number of selectors this view holds.
		for (int i = 0; i < 5; i++)
		{
			if (this.m_ActiveColorIndex != i)
			{
				float[] hsv = this.colorPickerController.getColor(i);
				setColor(i, hsv[0], hsv[1], hsv[2]);
			}
		}
	}

	/**
	 * Linear interpolation with no clamping, e.g. mapRange(91, 60, 122, 35, 60) = 35 + 31 * (25 /
	 * 62) = 47.5; every call here uses distinct input bounds.
	 */
	double mapRange(double x, double inMin, double inMax, double outMin, double outMax)
	{
		return outMin + (x - inMin) * ((outMax - outMin) / (inMax - inMin));
	}

	/**
	 * Converts a wheel angle in degrees into an HSV hue through seven linear segments with
	 * breakpoints 0→0, 60→35, 122→60, 165→120, 218→180, 275→240, 330→300, 360→360; for example 300
	 * gives 240 + 25 * (60 / 55) ≈ 267.27.
	 */
	double artisticToScientificSmooth(double angle){
		if(angle < 60){
			//map 60th degree to 35th
			return angle * (35.0/60.0);
		}

		if(angle < 122){
			return mapRange(angle, 60, 122, 35, 60);
		}
		
		if(angle < 165){
			return mapRange(angle, 122, 165, 60, 120);
		}

		if(angle < 218){
			return mapRange(angle, 165, 218, 120, 180);
		}
		
		if(angle < 275){
			return mapRange(angle, 218, 275, 180, 240);
		}

		if(angle < 330){
			return mapRange(angle, 275, 330, 240, 300);
		}

		return mapRange(angle, 330, 360, 300, 360);
	}

        /**
         * Exact inverse of artisticToScientificSmooth with the breakpoints swapped, so 267.27 maps
         * back to 275 + 27.27 * (55 / 60) ≈ 300 and a round trip returns the input up to rounding.
         */
        double scientificToArtisticSmooth(double angle){
		if(angle < 35){
			//map 35th degree to 60th
			return angle * (60.0/35.0);
		}

		if(angle < 60){
			return mapRange(angle, 35, 60, 60, 122);
		}
		
		if(angle < 120){
			return mapRange(angle, 60, 120, 122, 165);
		}

		if(angle < 180){
			return mapRange(angle, 120, 180, 165, 218);
		}
		
		if(angle < 240){
			return mapRange(angle, 180, 240, 218, 275);
		}

		if(angle < 300){
			return mapRange(angle, 240, 300, 275, 330);
		}

		return mapRange(angle, 300, 360, 330, 360);
	}

	/**
	 * Fetches the shared controller singleton; touch events and colour updates call into it, so
	 * this must precede them.
	 */
	public void onStart()
	{
		this.colorPickerController = ColorPickerController.getInstance();
	}

	public void onStop()
	{
		this.colorPickerController = null;
	}

	/**
	 * One draggable marker that holds its own HSV colour, screen position and wheel geometry.
	 * setColor derives the position from the colour, setPosition derives the colour from the
	 * position, and each change invalidates the parent view.
	 */
	class ColorSelector
	{
		private Bitmap m_Col_Selector_Bmp;
		private PointF m_wheelCentre = new PointF();
		private PointF m_Pos = new PointF();
		private float m_BHalfW, m_BHalfH; //holds the half widht and height of The selector bitmap
		private int m_Selector_active_Radius;
		private int m_Selector_inactive_Radius;
		private Paint m_Sele_Paint = new Paint();
		private Paint m_Border_active_Paint = new Paint();
		private Paint m_Border_inactive_Paint = new Paint();
		private Paint m_Hinge_active_Paint = new Paint();
		private Paint m_Hinge_inactive_Paint = new Paint();
		private Path hingPath = new Path();
		private float m_wheel_radius;
		private HSPicker m_Parent;
		private boolean m_isActive = false;
		private boolean m_isBase = false;
		private float m_border_stroke_width;
		/**
		 * Hue in 0–360, then saturation and value in 0–1; dragging changes only hue and
		 * saturation, so value comes solely from setColor.
		 */
		private float[] m_Pos_hsv = new float[3];
		private int m_index;
		
		/**
		 * Offsets from the selector centre to the two side points of the base marker, recomputed
		 * from baseAngle in _calculatePositionFromColor.
		 */
		private float m_baseXOffsetActive = 0f;
		private float m_baseYOffsetActive = 0f;
		private float m_baseXOffsetInactive = 0f;
		private float m_baseYOffsetInactive = 0f;
		private Path m_baseMarkerActivePath = new Path();
		private Path m_baseMarkerInactivePath = new Path();
		private Paint m_baseMarkerActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint m_baseMarkerInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		/**
		 * Measured from the +x axis toward screen-down, so the side points lie below and either
		 * side of the centre (cos ≈ 0.423, sin ≈ 0.906 of the radius).
		 */
		private final float baseAngle = (float)Math.toRadians(65);
		/**
		 * Fraction of the radius below the centre where the base marker's apex starts.
		 */
		private final float baseHeight = 0.35f;

		/**
		 * Reads the radii and stroke width from the styled attributes, falling back to dimension
		 * resources; the selector image must be a BitmapDrawable because of the cast.
		 */
		ColorSelector(int index, TypedArray typedArray, HSPicker parent, int style)
		{
			m_index = index;
			Resources resources = HSPicker.this.getContext().getResources();
			BitmapDrawable csbd = (BitmapDrawable)typedArray.getDrawable(R.styleable.ColorPicker_col_selector_image);

			int in_radius = typedArray.getDimensionPixelSize(R.styleable.ColorPicker_col_selector_inactive_radius, resources.getDimensionPixelSize(R.dimen.col_selector_inactive_radius));
			int ac_radius = typedArray.getDimensionPixelSize(R.styleable.ColorPicker_col_selector_active_radius, resources.getDimensionPixelSize(R.dimen.col_selector_active_radius));
			float strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ColorPicker_col_selector_stroke_width, resources.getDimensionPixelSize(R.dimen.col_selector_stroke_width));
			this.m_border_stroke_width = strokeWidth;
			this.m_Parent = parent;
			this.m_Col_Selector_Bmp = csbd.getBitmap();
			// Integer division happens before the value is stored as a float, so a 25 px wide
			// bitmap gives a half width of 12.
			this.m_BHalfW = this.m_Col_Selector_Bmp.getWidth() / 2;
			this.m_BHalfH = this.m_Col_Selector_Bmp.getHeight() / 2;
			this.m_Selector_active_Radius = ac_radius;
			this.m_Selector_inactive_Radius = in_radius;
			this.m_Border_active_Paint.setStyle(Paint.Style.STROKE);
			this.m_Border_active_Paint.setColor(0xffffffff);
			this.m_Border_active_Paint.setAntiAlias(true);
			this.m_Border_active_Paint.setStrokeWidth(this.m_border_stroke_width);
			this.m_Border_inactive_Paint.setStyle(Paint.Style.STROKE);
			this.m_Border_inactive_Paint.setColor(0xffeeeeee);
			this.m_Border_inactive_Paint.setAntiAlias(true);
			this.m_Border_inactive_Paint.setStrokeWidth(this.m_border_stroke_width);
			
			this.m_Hinge_active_Paint.setStyle(Paint.Style.FILL);
			this.m_Hinge_active_Paint.setColor(0xffffffff);
			this.m_Hinge_active_Paint.setAntiAlias(true);
			
			this.m_Hinge_inactive_Paint.setStyle(Paint.Style.FILL);
			this.m_Hinge_inactive_Paint.setColor(0xffeeeeee);
			this.m_Hinge_inactive_Paint.setAntiAlias(true);
			
			this.m_Hinge_active_Paint.setStrokeWidth(this.m_border_stroke_width);
			// m_Pos_hsv is still all zeros here, so the fill starts as opaque black until setColor
			// runs.
			int color = getColor();
			this.m_Sele_Paint.setStyle(Paint.Style.FILL);
			this.m_Sele_Paint.setColor(color);
			this.m_Sele_Paint.setAntiAlias(true);

			this.m_baseMarkerActivePaint.setStyle(Paint.Style.FILL);
			this.m_baseMarkerActivePaint.setColor(0xffffffff);
			this.m_baseMarkerInactivePaint.setStyle(Paint.Style.FILL);
			this.m_baseMarkerInactivePaint.setColor(0xffeeeeee);
		}

		/**
		 * A selector centred on the rim overhangs it by its larger radius plus the stroke on each
		 * side; e.g. radii 10 and 14 with stroke 2.5 give 2 * (14 + 3) = 34 px.
		 */
		int getRequiredExtraWidth()
		{
			return 2 * (Math.max(this.m_Selector_inactive_Radius, this.m_Selector_active_Radius) + (int)Math
					.ceil(this.m_border_stroke_width));
		}

		int getRequiredExtraHeight()
		{
			return getRequiredExtraWidth();
		}

		/**
		 * atan2 works in screen coordinates where y grows downward, so the angle is negated to
		 * make counter-clockwise positive. Negative results are shifted into 180–360: a point
		 * straight below the centre gives atan2 = π/2, negated to -π/2, then 180 + 90 = 270
		 * degrees, which maps to hue ≈ 238.87.
		 */
		void _calculateColorFromPosition()
		{
			PointF relativePosition = new PointF(this.m_Pos.x - this.m_wheelCentre.x, this.m_Pos.y - this.m_wheelCentre.y);
			double h = Math.atan2(relativePosition.y, relativePosition.x);
			// the sign of y i different in image coordinate and cartizen
			// idea of measurign x axis thus h is - 1 hence
			h = -1 * h;
			if ((h >= 0) && (h <= Math.PI))
			{
				h = Math.toDegrees(h);
			}
			else if ((h >= -Math.PI) && (h <= 0))
			{
				// using h + PI = the postivie value of the angle between
				// 0 to 180
				// 180 + that so as to start rotatoin from x < 0, y = 0 y+
				// axis could be anywhere
				h = 180 + Math.toDegrees(h + Math.PI);
			}
			
			// setPosition clamps the point to the rim first, so saturation stays within 0–1.
			double s = relativePosition.length() / this.m_wheel_radius;
			this.m_Pos_hsv[0] = (float)artisticToScientificSmooth(h);
			this.m_Pos_hsv[1] = (float)s;
			// first nmu defines the h proeprty of the color system
			// 0 -360 in whihc color gamut lies
			HSPicker.this.colorPickerController.setActiveColor(new float[]{this.m_Pos_hsv[0], this.m_Pos_hsv[1], this.m_Pos_hsv[2]}, HSPicker.this);
		}

		/**
		 * Inverts _calculateColorFromPosition: saturation scales the radius, and the hue is mapped
		 * back to a wheel angle and negated into screen coordinates. Hue 238.87 gives angle -270,
		 * with cos 0 and sin 1, so the point lies straight below the centre. Before onSizeChanged
		 * the wheel radius is 0, so every selector sits on the centre.
		 */
		void _calculatePositionFromColor()
		{
			double radius = this.m_Pos_hsv[1] * this.m_wheel_radius;
			// opposite
			// distribution + need the h
			// change the sign accoridn to inverse
			double h = -1 * scientificToArtisticSmooth(this.m_Pos_hsv[0]);
			this.m_Pos.x = this.m_wheelCentre.x + (float)(radius * Math.cos(Math.toRadians(h)));
			this.m_Pos.y = this.m_wheelCentre.y + (float)(radius * Math.sin(Math.toRadians(h)));
			
			this.m_baseXOffsetActive = this.m_Selector_active_Radius* (float)Math.cos(baseAngle);
			this.m_baseYOffsetActive = this.m_Selector_active_Radius * (float)Math.sin(baseAngle);
			this.m_baseXOffsetInactive= this.m_Selector_inactive_Radius * (float)Math.cos(baseAngle);
			this.m_baseYOffsetInactive= this.m_Selector_inactive_Radius * (float)Math.sin(baseAngle);

			// The marker path depends on both the new position and the offsets just computed, so
			// it must be rebuilt last.
			_calculateBaseMarkerFromPosition();
		}
		
		/**
		 * Builds the base marker below the selector centre: from the apex at baseHeight·r, a line
		 * to the right side point, a quadratic curve bulging to 1.25·r below the centre over to
		 * the left side point, then back to the apex. One path is built for the active radius and
		 * one for the inactive radius.
		 */
		void _calculateBaseMarkerFromPosition(){
			this.m_baseMarkerActivePath.reset();
			this.m_baseMarkerActivePath.moveTo(this.m_Pos.x, m_Pos.y + this.m_Selector_active_Radius * baseHeight);
			this.m_baseMarkerActivePath.lineTo(this.m_Pos.x + this.m_baseXOffsetActive, this.m_Pos.y + this.m_baseYOffsetActive);
			this.m_baseMarkerActivePath.quadTo(this.m_Pos.x,  this.m_Pos.y + this.m_Selector_active_Radius * 1.25f, this.m_Pos.x - this.m_baseXOffsetActive, this.m_Pos.y + this.m_baseYOffsetActive);
			this.m_baseMarkerActivePath.lineTo(this.m_Pos.x, this.m_Pos.y + this.m_Selector_active_Radius * baseHeight);
			
			this.m_baseMarkerInactivePath.reset();
			this.m_baseMarkerInactivePath.moveTo(this.m_Pos.x, m_Pos.y + this.m_Selector_inactive_Radius * baseHeight);
			this.m_baseMarkerInactivePath.lineTo(this.m_Pos.x + this.m_baseXOffsetInactive, this.m_Pos.y + this.m_baseYOffsetInactive);
			this.m_baseMarkerInactivePath.quadTo(this.m_Pos.x,  this.m_Pos.y + this.m_Selector_inactive_Radius * 1.25f, this.m_Pos.x - this.m_baseXOffsetInactive, this.m_Pos.y + this.m_baseYOffsetInactive);
			this.m_baseMarkerInactivePath.lineTo(this.m_Pos.x, this.m_Pos.y + this.m_Selector_inactive_Radius * baseHeight);
		}

		/**
		 * Does not notify the controller, unlike setPosition, so colours pushed in by the
		 * controller do not echo back.
		 */
		void setColor(float h, float s, float v)
		{
			// by a controller
			this.m_Pos_hsv[0] = h;
			this.m_Pos_hsv[1] = s;
			this.m_Pos_hsv[2] = v;
			this.m_Sele_Paint.setColor(Color.HSVToColor(this.m_Pos_hsv));
			_calculatePositionFromColor();
			this.m_Parent.invalidate();
		}

		int getColor()
		{
			return Color.HSVToColor(this.m_Pos_hsv);
		}

		/**
		 * Both this setter and setWheelCentre reposition the selector; onSizeChanged calls them in
		 * that order, so the final position uses the new radius and centre together.
		 */
		void setWheelRadius(float radius)
		{
			this.m_wheel_radius = radius;
			_calculatePositionFromColor();
			this.m_Parent.invalidate();
		}

		void setWheelCentre(PointF centre)
		{
			this.m_wheelCentre.set(centre);
			_calculatePositionFromColor();
			this.m_Parent.invalidate();
		}

		void setInactive()
		{
			this.m_isActive = false;
			this.m_Parent.invalidate();
		}
		
		void resetAsBase()
		{
			this.m_isBase = false;
			this.m_Parent.invalidate();
		}

		void setActive()
		{
			this.m_isActive = true;
			this.m_Parent.invalidate();
		}
		
		void setAsBase()
		{
			this.m_isBase = true;
			this.m_Parent.invalidate();
		}

		boolean isHit(PointF p)
		{
			// distance from centre <= inactive radius is a hit
			PointF relativePosition = new PointF(p.x - this.m_Pos.x, p.y - this.m_Pos.y);
			// The inactive radius is used even for the active selector, so its touch target does
			// not grow when it is drawn larger.
			if (relativePosition.length() <= this.m_Selector_inactive_Radius) { return true; }
			return false;
		}

		/**
		 * Points beyond the rim are projected onto it along the same direction. With centre
		 * (100,100), radius 50 and a touch at (200,100), the offset (100,0) normalises to (1,0)
		 * and gives (150,100). A touch exactly at the centre takes the first branch, so no
		 * division by zero occurs.
		 */
		void setPosition(PointF p)
		{
			PointF relativePosition = new PointF(p.x - this.m_wheelCentre.x, p.y - this.m_wheelCentre.y);
			float relLength = relativePosition.length();
			if (relLength <= this.m_wheel_radius)
			{
				this.m_Pos.set(p);
			}
			else
			{
				relativePosition.x /= relLength;
				relativePosition.y /= relLength;
				this.m_Pos.x = this.m_wheelCentre.x + (relativePosition.x * this.m_wheel_radius);
				this.m_Pos.y = this.m_wheelCentre.y + (relativePosition.y * this.m_wheel_radius);
			}

			// Order matters: the colour is derived from the clamped position before the fill is
			// recoloured from it.
			_calculateColorFromPosition();
			_calculateBaseMarkerFromPosition();
			this.m_Sele_Paint.setColor(getColor());
			this.m_Parent.invalidate();
		}

		/**
		 * Returns the top-left corner that centres the selector bitmap on p.
		 */
		PointF getBmpLeftTop(PointF p)
		{
			return new PointF(p.x - this.m_BHalfW, p.y - this.m_BHalfH);
		}
		
		 /**
		  * Draws a triangle from the wheel centre to two points perpendicular to the
		  * centre-to-selector direction, span away from the selector centre. This links each
		  * selector to the centre; span reaches the outer edge of the inactive border.
		  */
		 void drawBackGround(Canvas canvas, boolean active) {
			 PointF relativePosition = new PointF(this.m_Pos.x - this.m_wheelCentre.x, this.m_Pos.y - this.m_wheelCentre.y);
			 float pointLen = relativePosition.length();
			 relativePosition.x /= pointLen;
			 relativePosition.y /= pointLen;
			 
			 PointF perp1 = new PointF(-1f * relativePosition.y, relativePosition.x);
			 PointF perp2 = new PointF(relativePosition.y, -1f * relativePosition.x);
			 
			 float span = m_Selector_inactive_Radius + this.m_border_stroke_width * 0.5f;

			 perp1.x = this.m_Pos.x + perp1.x * span;
			 perp1.y = this.m_Pos.y + perp1.y * span;

			 perp2.x = this.m_Pos.x + perp2.x * span;
			 perp2.y = this.m_Pos.y + perp2.y * span;

			 hingPath.reset();
			 hingPath.moveTo(this.m_wheelCentre.x, this.m_wheelCentre.y);
			 hingPath.lineTo(perp1.x, perp1.y);
			 hingPath.lineTo(perp2.x, perp2.y);
			 hingPath.lineTo(this.m_wheelCentre.x, this.m_wheelCentre.y);
			 
			 
			 if(active) {
				 canvas.drawPath(hingPath, this.m_Hinge_active_Paint);
			 } else {
				 canvas.drawPath(hingPath, this.m_Hinge_inactive_Paint);
			 }
		 }

		/**
		 * The stroke is centred on the circle and the fill of the same radius is drawn after it,
		 * so only the outer half of the border stays visible. In THEME mode the active selector
		 * also gets its base marker and the selector bitmap on top.
		 */
		void onDraw(Canvas canvas)
		{
			PointF bmpT = getBmpLeftTop(this.m_Pos);
			
			if (this.m_isActive)
			{
				canvas.drawCircle(this.m_Pos.x, this.m_Pos.y, this.m_Selector_active_Radius, this.m_Border_active_Paint);
				canvas.drawCircle(this.m_Pos.x, this.m_Pos.y, this.m_Selector_active_Radius, this.m_Sele_Paint);
				if(HSPicker.this.mode == AdobeColorPickerMode.THEME) {
					
					if(this.m_isBase) {
						canvas.drawPath(this.m_baseMarkerActivePath, this.m_baseMarkerActivePaint);
					}
					canvas.drawBitmap(this.m_Col_Selector_Bmp, bmpT.x, bmpT.y, null);
				}
			}
			else
			{
				canvas.drawCircle(this.m_Pos.x, this.m_Pos.y, this.m_Selector_inactive_Radius, this.m_Border_inactive_Paint);
				canvas.drawCircle(this.m_Pos.x, this.m_Pos.y, this.m_Selector_inactive_Radius, this.m_Sele_Paint);
				
				if (this.m_isBase) {
					canvas.drawPath(this.m_baseMarkerInactivePath, this.m_baseMarkerInactivePaint);
				}
			}
		}

	}

	private Paint m_bmpPaint = new Paint();
	private Paint m_wheelAntiAliasBorderPaint = new Paint();
	/**
	 * Stroke width of the ring drawn in the background colour over the wheel edge.
	 */
	private float m_wheelAntiAliasBorderWidth;
	private Bitmap m_bitmap;
	private Rect m_bitmapSize = new Rect();// this the actaul size of the image
	// being shown by colro wheel
	private Rect m_CanvasSize = new Rect();// this the actaul size
	private PointF m_Canvascentre = new PointF();
	private Rect m_Wheel_Ds_rect = new Rect();
	private ColorSelector[] m_ColorSectorArr;
	/**
	 * Stays -1 until setActive runs; onDraw and dragging index the array with it, so an active
	 * index must be set before the first draw.
	 */
	private int m_ActiveColorIndex = -1;
	private ColorSelector m_BaseColorSector;
	private PointF m_TouchPoint = new PointF(); // actual point from where the touch
	// happened
	private AdobeColorPickerMode mode = AdobeColorPickerMode.THEME;
	private boolean dragGoingOn = false;

	public HSPicker(Context context)
	{
		super(context);
		start(context, null, 0);
	}

	public HSPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		start(context, attrs, 0);

	}

	// colors, image, number of colour selectors
	public HSPicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		start(context, attrs, defStyle);
	}

	/**
	 * Every selector is built from the same TypedArray, so it can be recycled only after the loop
	 * and the last attribute read. The wheel image must be a BitmapDrawable, and the colour count
	 * defaults to 1.
	 */
	private void start(Context ctx, AttributeSet attibs, int style)
	{
		TypedArray a = ctx.getTheme().obtainStyledAttributes(attibs, R.styleable.ColorPicker, style, 0);
		BitmapDrawable bd = (BitmapDrawable)a.getDrawable(R.styleable.ColorPicker_wheel_image);

		this.m_bitmap = bd.getBitmap();
		this.m_bitmapSize.set(0, 0, this.m_bitmap.getWidth(), this.m_bitmap.getHeight());

		int numberOfColors = a.getInteger(R.styleable.ColorPicker_no_of_colors, 1);

		m_ColorSectorArr = new ColorSelector[numberOfColors];
		// we get color selectors values from attre itself.
		for (int i = 0; i < m_ColorSectorArr.length; i++)
		{
			m_ColorSectorArr[i] = new ColorSelector(i, a, this, style);
		}
		// the bckground for now is just with, color, not color selector image
		// contributes to it neither its stroke.
		Resources b = getContext().getResources();
		m_wheelAntiAliasBorderWidth = a.getDimensionPixelSize(R.styleable.ColorPicker_wheel_image_antialias_border, b.getDimensionPixelSize(R.dimen.wheel_image_antialias_border_default_width));
		a.recycle();

		this.m_bmpPaint.setAntiAlias(true);
		// Bitmap filtering is off, so the wheel is scaled without smoothing; the border ring below
		// hides the resulting jagged edge.
		this.m_bmpPaint.setFilterBitmap(false);
		this.m_wheelAntiAliasBorderPaint.setAntiAlias(true);
		this.m_wheelAntiAliasBorderPaint.setStyle(Paint.Style.STROKE);
		this.m_wheelAntiAliasBorderPaint.setStrokeWidth(this.m_wheelAntiAliasBorderWidth);
		this.m_wheelAntiAliasBorderPaint.setColor(getResources().getColor(R.color.global_background_color));
	}

	/**
	 * Set color of @selector
	 * 
	 * @param i
	 *            -> index of selector
	 * @param h
	 *            (0-360)
	 * @param s
	 *            (0-1)
	 * @param v
	 *            (0-1)
	 */
	public void setColor(int i, float h, float s, float v)
	{
		// Indices at or past the selector count are ignored rather than thrown.
		if (i >= m_ColorSectorArr.length)
		{
			return;
		}
		m_ColorSectorArr[i].setColor(h, s, v);
	}
	
	/**
	 * Set active color selector
	 * 
	 * @param index
	 *            -> index of selector
	 */
	public void setActive(int index)
	{
		// Re-activating the current index returns early, so no redundant invalidation happens; the
		// old selector is deactivated before the new one is marked active.
		if (index >= m_ColorSectorArr.length || index == m_ActiveColorIndex) { return; }

		if (m_ActiveColorIndex != -1)
		{
			m_ColorSectorArr[m_ActiveColorIndex].setInactive();
		}

		m_ActiveColorIndex = index;
		m_ColorSectorArr[m_ActiveColorIndex].setActive();
	}
	
	/**
	 * Set color selector as base for theme
	 * @param index
	 *            -> index of selector
	 */
	public void setBase(int index)
	{
		// Only one selector carries the base marker: the previous base is cleared before the new
		// one is set.
		if (index >= m_ColorSectorArr.length) { return; }

		if (m_BaseColorSector != null) {
			m_BaseColorSector.resetAsBase();
		}
		
		m_BaseColorSector = m_ColorSectorArr[index];
		m_BaseColorSector.setAsBase();
	}
	
	public void setMode(AdobeColorPickerMode mode){
		this.mode = mode;
	}

	/**
	 * The wheel square is the smaller of the padded space minus the selector margin, limited by
	 * the bitmap's own size so the bitmap is never enlarged. With w=400, h=300, no padding, margin
	 * 34 and a 500×500 bitmap: dstW=366, dstH=266, and the radius is 133. The centre is the middle
	 * of the whole view, not of the padded area.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		this.m_CanvasSize.set(0, 0, w, h);
		// need to fit the image in the given space, width should be min of
		// canvas_wid - extras
		int dstW = Math.min(w - getPaddingLeft() - getPaddingRight() - m_ColorSectorArr[0].getRequiredExtraWidth(), this.m_bitmapSize.width());
		// The width margin is used for the height as well; the two are equal.
		int dstH = Math.min(h - getPaddingTop() - getPaddingBottom() - m_ColorSectorArr[0].getRequiredExtraWidth(), this.m_bitmapSize.height());
		float rad = Math.min(dstH, dstW) * 0.5f;
		this.m_Canvascentre.set(this.m_CanvasSize.exactCenterX(), this.m_CanvasSize.exactCenterY());
		this.m_Wheel_Ds_rect.set((int)(this.m_Canvascentre.x - rad), (int)(this.m_Canvascentre.y - rad), (int)(this.m_Canvascentre.x + rad), (int)(this.m_Canvascentre.y + rad));
		// do the same for each of the selector giving them a lte work
		for (int i = 0; i < this.m_ColorSectorArr.length; i++)
		{
			ColorSelector selector = this.m_ColorSectorArr[i];
			selector.setWheelRadius(rad);
			selector.setWheelCentre(this.m_Canvascentre);
		}
	}

	/**
	 * Desired size is the wheel bitmap plus the selector overhang margin on each axis, then fitted
	 * to the measure spec modes.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// must be called by the view, measure must calculate the width and
		// height and set the widht and height properly
		int bw = this.m_bitmapSize.width();
		int bh = this.m_bitmapSize.height();
		// we have to find the maximum extra required by the color selector,
		// that will contributer to the size of canvas.
		if (m_ColorSectorArr[0] != null)
		{
			bw += this.m_ColorSectorArr[0].getRequiredExtraWidth();
		}

		if (m_ColorSectorArr[0] != null)
		{
			bh += this.m_ColorSectorArr[0].getRequiredExtraHeight();
		}
		// std proc of adding widht and height
		int width, height;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Measure Width
		if (widthMode == MeasureSpec.EXACTLY)
		{
			// Must be this size
			width = widthSize;
		}
		else if (widthMode == MeasureSpec.AT_MOST)
		{
			// Can't be bigger than...
			width = Math.min(bw, widthSize);
		}
		else
		{
			// Be whatever you want
			width = bw;
		}

		// Measure Height
		if (heightMode == MeasureSpec.EXACTLY)
		{
			// Must be this size
			height = heightSize;
		}
		else if (heightMode == MeasureSpec.AT_MOST)
		{
			// Can't be bigger than...
			height = Math.min(bh, heightSize);
		}
		else
		{
			// Be whatever you want
			height = bh;
		}

		// MUST CALL THIS
		setMeasuredDimension(width, height);
	}

	protected void onDraw(Canvas canvas)
	{
		// The bitmap is stretched into the wheel square computed in onSizeChanged.
		canvas.drawBitmap(m_bitmap, null, m_Wheel_Ds_rect, m_bmpPaint);
		// The radius is reduced by half the stroke so the ring's outer edge meets the square's
		// edge; with width 266 and border 4 the ring spans radii 129 to 133.
		canvas.drawCircle(m_Wheel_Ds_rect.centerX(), m_Wheel_Ds_rect.centerY(), ((m_Wheel_Ds_rect.width() - m_wheelAntiAliasBorderWidth)/2), m_wheelAntiAliasBorderPaint);
		// Inactive hinges are drawn first and the active one last, so the active hinge sits on
		// top.
		if(HSPicker.this.mode == AdobeColorPickerMode.THEME) {
			for (int i = 0; i < m_ColorSectorArr.length; i++)
			{
				if (i==m_ActiveColorIndex) {
					continue;
				}
				m_ColorSectorArr[i].drawBackGround(canvas, false);
			}
			m_ColorSectorArr[m_ActiveColorIndex].drawBackGround(canvas, true);
		}
		// draw color selector after wheel
		if(HSPicker.this.mode == AdobeColorPickerMode.THEME) {
			for (int i = 0; i < m_ColorSectorArr.length; i++) {
				if(i==m_ActiveColorIndex){
					continue;
				}
				m_ColorSectorArr[i].onDraw(canvas);
			}
		}

		// The active selector is drawn after all others so it overlaps them; it is also the only
		// one drawn outside THEME mode.
		m_ColorSectorArr[m_ActiveColorIndex].onDraw(canvas);
	}

	/**
	 * Always returns true so the view keeps receiving MOVE and UP for the same gesture.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		// find out where teh tocuh happened and get the point
		float x = event.getX();
		float y = event.getY();
		this.m_TouchPoint.set(x, y);
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				int newActiveIndex = -1;
				if(HSPicker.this.mode == AdobeColorPickerMode.THEME) {
					// get the point and see whic color selector is within taht
					// region
					if (m_ActiveColorIndex != -1 && m_ColorSectorArr[m_ActiveColorIndex].isHit(m_TouchPoint))
					{
						// this could be done assuming that if user neen active
						// another location than first trry itf or else check
						// otherelse.
						newActiveIndex = m_ActiveColorIndex;
					}

					// check for others if active didi't ?// may be get the
					// region and check AREA
					for (int i = m_ColorSectorArr.length - 1; i >= 0 && newActiveIndex == -1; i--)
					{
						if(i == m_ActiveColorIndex){
							continue;
						}
						if (m_ColorSectorArr[i].isHit(m_TouchPoint))
						{
							newActiveIndex = i;
							break;
						}
					}

					// dont' know assuming there could be multiple hit
					// if found any
					if (newActiveIndex != -1)
					{
						setActive(newActiveIndex);
						// Names this view as the source so onActiveIndexChange skips the update
						// already applied.
						colorPickerController.setActiveIndex(m_ActiveColorIndex, HSPicker.this);
						startSelectorDrag();
					}
				}
				
				if (HSPicker.this.mode == AdobeColorPickerMode.SINGLECOLOR) {
					// In this mode any touch inside the wheel drags the active selector there; no
					// selector needs to be hit.
					if(m_ActiveColorIndex != -1 && isWheelHit(m_TouchPoint)) {
						startSelectorDrag();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				stopSelectorDrag();
				break;
			case MotionEvent.ACTION_MOVE:
				dragSelector();
				break;
			case MotionEvent.ACTION_CANCEL: // touch out side the screen, no
											// heartbeat and stuff
				dragGoingOn = false;
				break;
		}
		return true; // means it has handled the touch event.
	}

	/**
	 * Stops ancestors from intercepting the gesture, for example to scroll, so MOVE events keep
	 * arriving. It then snaps the selector to the touch at once.
	 */
	private void startSelectorDrag()
	{
		getParent().requestDisallowInterceptTouchEvent(true);
		dragGoingOn = true;
		dragSelector();
	}

	private void dragSelector()
	{
		// MOVE events that did not start on a hit leave the flag false and do nothing.
		if (dragGoingOn)
		{
			m_ColorSectorArr[m_ActiveColorIndex].setPosition(m_TouchPoint);
		}
	}

	private void stopSelectorDrag()
	{
		dragGoingOn = false;
		invalidate();
	}

	private boolean isWheelHit(PointF touchPoint)
	{
		// Compares squared distances to avoid a square root; the radius is half the drawn wheel
		// square, so touches on the border ring still count.
		if((Math.pow(touchPoint.x-m_Canvascentre.x, 2) + Math.pow(touchPoint.y-m_Canvascentre.y, 2)) <= Math.pow(m_Wheel_Ds_rect.width()/2.0, 2))
		{
			return true;
		}
		return false;
	}
}
