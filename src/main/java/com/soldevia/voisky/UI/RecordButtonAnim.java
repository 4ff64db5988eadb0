/*
 * Grows or shrinks a middle ring image between the sizes of a small and a big image as a 0 to 100
 * progress value changes. Widths are read once in the constructor, so the views must already be
 * laid out or they all read as zero. Each setProgress cancels the one shared animator and runs a
 * 200 ms linear change from the current width to the new target.
 */
package com.soldevia.voisky.UI;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RecordButtonAnim {
    private ImageView backSmall;
    private ImageView backMiddle;
    private ImageView backBig;
    private int smallWidth = 0;
    private int bigWidth = 0;
    private int delta = 0;
    ValueAnimator va = new ValueAnimator();

    public RecordButtonAnim(ImageView backSmall, ImageView backMiddle, ImageView backBig) {
        this.backSmall = backSmall;
        this.backMiddle = backMiddle;
        this.backBig = backBig;
        setWidth();
    }

    private void setWidth() {
        // The small end starts 20 px wider than the small image so the middle ring always shows
        // around it.
        smallWidth = backSmall.getWidth() + 20;
        bigWidth = backBig.getWidth();
        delta = bigWidth - smallWidth;
    }

    public void setProgress(int progress) {
        // E.g. small 100, big 200: smallWidth 120, delta 80; progress 50 gives 160 plus 15 = 175,
        // while progress 100 gives 215, capped at 200.
        int newBackMiddleWidth = (int) (smallWidth + delta * (progress / 100.0));
        newBackMiddleWidth = newBackMiddleWidth + 15;
        if  (newBackMiddleWidth > bigWidth) {
            newBackMiddleWidth = bigWidth;
        }
        va.cancel();
        va.setFloatValues(backMiddle.getWidth(), newBackMiddleWidth);
        va.setDuration(200);
        va.setInterpolator(new LinearInterpolator());
        // One listener at a time: the animator is shared by every call.
        va.removeAllUpdateListeners();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float afterWidth = Float.valueOf(valueAnimator.getAnimatedValue().toString());
                // Width and height take the same value and the view is re-centred, so the ring
                // stays square around the middle.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) afterWidth,
                        (int) afterWidth);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                backMiddle.setLayoutParams(layoutParams);
            }
        });
        va.start();
    }

    public void reset() {
        setProgress(0);
    }
}
