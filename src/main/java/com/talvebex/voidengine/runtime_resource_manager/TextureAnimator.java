/*
 * Applies an SQT transform to the fixed-function GL texture matrix, optionally animating it
 * between two states through a Mover. StepAnimation runs per frame: it advances any active mover
 * into TextureTransform, then loads the result.
 */
package com.talvebex.voidengine.runtime_resource_manager;

import android.opengl.GLES10;

import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.utility.Mover;
import com.talvebex.voidengine.utility.SQT;

import javax.microedition.khronos.opengles.GL10;

public class TextureAnimator {
    public SQT TextureTransform = new SQT();
    private Mover mover;
    private Matrix4 textureMatrix = new Matrix4();

    public void SetTransformationAnimation(SQT sourceState, SQT destState, float duration, int playbackMode) {
        mover = new Mover(sourceState, destState, duration, playbackMode);
        mover.StartTransformation();
    }

    public void StopTransformationAnimation() {
        if (mover != null) {
            mover.StopTransformation();
            mover = null;
        }
    }

    public void StepAnimation() {
        if (mover != null) mover.StepTransform(TextureTransform);
        
        // The matrix mode stays GL_TEXTURE afterwards, so later drawing code must switch it back
        // itself.
        GLES10.glMatrixMode(GL10.GL_TEXTURE); 
        GLES10.glLoadMatrixf(TextureTransform.ToMatrix(textureMatrix).GetArray(), 0);
    }
}
