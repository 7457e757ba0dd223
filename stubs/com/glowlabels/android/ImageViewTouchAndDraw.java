// Stand-in for the glowlabels ImageViewTouchAndDraw (com.glowlabels.android): an ImageViewTouch
// with a draw mode. In IMAGE mode touches pan and zoom the picture; in DRAW mode the view leaves
// them to its touch listener, which paints on the picture.
package com.glowlabels.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewTouchAndDraw extends ImageViewTouch {

    public enum DrawMode { IMAGE, DRAW }

    public DrawMode drawMode = DrawMode.DRAW;

    public ImageViewTouchAndDraw(Context context) {
        super(context);
    }

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(DrawMode mode) {
        drawMode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return drawMode == DrawMode.IMAGE && super.onTouchEvent(event);
    }
}
