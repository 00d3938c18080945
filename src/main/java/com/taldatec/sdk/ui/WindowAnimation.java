/*
 * Drives a caller-defined window movement: each frame hands the bounced, interpolated time and the
 * start value given at construction to the callback, which applies the movement itself instead of
 * using the Transformation.
 */
package com.taldatec.sdk.ui;

import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;

public class WindowAnimation
extends Animation
{
    AnimationCallback m_callback=null;
    int m_start=0;
    public static interface AnimationCallback
    {
        void callback(float interpolatedTime,int start);
    }

    public WindowAnimation(AnimationCallback callback, int start)
    {
        m_callback=callback;
        m_start=start;
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        if (m_callback!=null)
        {
            m_callback.callback(interpolatedTime,m_start);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // Set here rather than in the constructor, so these fixed values (half a second, bounce
        // easing, a single run) override any set earlier.
        setDuration(500);
        setInterpolator(new BounceInterpolator());
        setRepeatCount(0);
    }
}
