/*
 * Draws a row of five color swatches that stay in sync with the shared ColorPickerController. A
 * tap makes a block the active color and a long press makes it the base color. Each change is
 * pushed to the controller with this fragment as the source. Updates from the controller are
 * applied only when another source made them, which prevents handling its own change twice. The
 * controller is fetched in onStart and cleared in onStop, so block clicks rely on the fragment
 * being started.
 */
package com.adobe.creativesdk.color.internal.ui.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adobe.creativesdk.color.R;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController;

public class ColorBlocksFragment extends Fragment implements ColorPickerController.ColorUpdateListener, ColorPickerController.UpdateSource {
    /**
     * Both indices start at -1, meaning no block is marked yet. The reset methods skip clearing a
     * previous block in that case.
     */
    private int m_ActiveColorIndex = -1;
    private int m_BaseColorIndex = -1;
    private ColorPickerController colorPickerController;
    //The actual color blocks
    private ColorBlock[] m_ColorBlocks;
    //Container for color blocks
    private ViewGroup m_colorBlockContainer;

    public ColorBlocksFragment() {

    }

    /**
     * Callback method to be executed when the active index changes
     */
    @Override
    public void onActiveIndexChange(ColorPickerController.UpdateSource source) {
        // Skips its own changes, because onBlockSelected has already updated the blocks before
        // notifying the controller.
        if(source!= this) {
            resetBlockSelected(colorPickerController.getActiveIndex());
        }
    }

    /**
     * Callback method to be executed when the base index changes
     */
    @Override
    public void onBaseIndexChange(ColorPickerController.UpdateSource source) {
        if(source!= this) {
            resetBlockBase(colorPickerController.getBaseIndex());
        }
    }

    /**
     * Assumes the controller holds exactly five colors, one per block, matching the fixed array
     * built in setupColorBlocks.
     */
    @Override
    public void onThemeChange(ColorPickerController.UpdateSource source) {
        // Update all the colors
        for(int i=0;i<5;i++) {
            m_ColorBlocks[i].setBackgroundColor(Color.HSVToColor(colorPickerController.getColor(i)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.creativesdkcolor_fragment_color_blocks, container, false);
        m_colorBlockContainer = (ViewGroup) rootView.findViewById(R.id.fragmentRoot);
        setupColorBlocks();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        colorPickerController = ColorPickerController.getInstance();
        colorPickerController.registerListener(ColorBlocksFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        colorPickerController.unregisterListener(ColorBlocksFragment.this);
        colorPickerController = null;
    }

    /**
     * Each block gets width 0 and weight 1, so the five blocks share the container's width
     * equally.
     */
    private void setupColorBlocks() {
        m_ColorBlocks = new ColorBlock[5];
        for (int i = 0; i < 5; i++) {
            m_ColorBlocks[i] = new ColorBlock(ColorBlocksFragment.this,i);
            m_ColorBlocks[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            m_colorBlockContainer.addView(m_ColorBlocks[i]);
        }
    }

    /**
     * Ignores a tap on the block that is already active, so the controller is not notified again.
     */
    void onBlockSelected(int pos) {
        if(m_ActiveColorIndex != pos) {
            resetBlockSelected(pos);
            colorPickerController.setActiveIndex(pos, ColorBlocksFragment.this);
        }
    }

    /**
     * Only moves the highlight and does not notify the controller, which lets it serve both local
     * taps and controller callbacks.
     */
    void resetBlockSelected(int pos) {
        if(m_ActiveColorIndex != -1){
            m_ColorBlocks[m_ActiveColorIndex].setSelected(false);
        }
        m_ActiveColorIndex = pos;
        m_ColorBlocks[m_ActiveColorIndex].setSelected(true);
    }

    void onBlockBaseChange(int pos) {
        if(m_BaseColorIndex != pos) {
            resetBlockBase(pos);
            colorPickerController.setBaseIndex(pos,ColorBlocksFragment.this);
        }
    }

    private void resetBlockBase(int pos) {
        if(m_BaseColorIndex != -1){
            m_ColorBlocks[m_BaseColorIndex].resetAsBase();
        }
        m_BaseColorIndex = pos;
        m_ColorBlocks[m_BaseColorIndex].setAsBase();
    }

    /**
     * A plain view whose background is the swatch color. It draws a white outline when selected
     * and a small white triangle at the top centre when it is the base. The setters skip
     * invalidate when the state is unchanged.
     */
    class ColorBlock extends View {
        private int m_Index;
        private ColorBlocksFragment m_parent;
        private Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint m_BasePaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean m_isSelected = false;
        private boolean m_isBase = false;
        //Used to store the actual size of the canvas so that we dont have to create a new object
        // each time we paint
        private Rect m_CanvasSize = new Rect();
        private Path m_BaseDrawPath = new Path();

        public ColorBlock(final ColorBlocksFragment parent , int index){
            // Uses the host activity, so blocks can only be built while the fragment is attached,
            // as they are from onCreateView.
            super(parent.getActivity().getApplicationContext());
            m_Index = index;
            m_parent = parent;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!m_isSelected) {
                        m_parent.onBlockSelected(m_Index);
                    }
                }
            });

            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    m_parent.onBlockBaseChange(m_Index);
                    return true;
                }
            });
            m_Paint.setColor(Color.WHITE);
            m_Paint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the view's edges, so only about half of the 10 pixel width
            // is visible inside the block.
            m_Paint.setStrokeWidth(10.0f);

            m_BasePaint.setStyle(Paint.Style.FILL);
            m_BasePaint.setColor(Color.WHITE);
        }

        public void setSelected(boolean state) {
            if(m_isSelected == state) {
                return;
            }
            m_isSelected = state;
            invalidate();
        }

        public void setAsBase(){
            if(m_isBase) {
                return;
            }
            m_isBase = true;
            invalidate();
        }

        public void resetAsBase() {
            if(!m_isBase) {
                return;
            }
            m_isBase = false;
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            m_CanvasSize.set(0,0,w,h);
        }

        @Override
        protected void onDraw(Canvas c) {
            //Draw the selection box
            if(m_isSelected) {
                // Draw the rectangle
                c.drawRect(m_CanvasSize, m_Paint);
            }
            // The triangle points down from the top edge. For a 100 by 50 block, its corners are
            // (40,0), (60,0) and (50,5).
            if(m_isBase) {
                //Draw the base triangle
                PointF p1,p2,p3;
                p1 = new PointF(m_CanvasSize.centerX(), m_CanvasSize.height()*0.1f );
                p2 = new PointF(m_CanvasSize.width()*0.4f , 0 );
                p3 = new PointF(m_CanvasSize.width()*0.6f , 0 );

                //Now draw the path
                m_BaseDrawPath.reset();
                m_BaseDrawPath.moveTo(p1.x, p1.y);
                m_BaseDrawPath.lineTo(p2.x,p2.y);
                m_BaseDrawPath.lineTo(p3.x,p3.y);
                m_BaseDrawPath.lineTo(p1.x, p1.y);
                c.drawPath(m_BaseDrawPath, m_BasePaint);
            }
        }
    }
}
