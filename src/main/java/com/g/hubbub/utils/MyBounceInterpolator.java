package com.g.hubbub.utils;

import android.view.animation.Interpolator;

/**
 * A damped spring: overshoots and settles at 1. amplitude sets how slowly the swing dies out,
 * frequency how many swings there are.
 */
public class MyBounceInterpolator implements Interpolator {

    public double amplitude;
    public double frequency;

    /**
     * frequency is taken as an int and kept as a double.
     */
    public MyBounceInterpolator(double amplitude, int frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // 1 - e^(-time/amplitude)·cos(frequency·time). At time 0 this is 0; as time grows the
        // swing shrinks toward 1.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
