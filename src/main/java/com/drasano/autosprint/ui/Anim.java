package com.drasano.autosprint.ui;

/**
 * One eased value that chases a target.
 *
 * Callers hand it a target and read the value back each frame; the approach is
 * exponential and measured in elapsed time, so it does not depend on frame rate.
 */
public final class Anim {
    private float value;
    private float target;
    private long lastUpdate;
    private final float durationMillis;

    public Anim(float initial, float durationMillis) {
        this.value = initial;
        this.target = initial;
        this.durationMillis = Math.max(1f, durationMillis);
        this.lastUpdate = System.currentTimeMillis();
    }

    public Anim(float initial) {
        this(initial, 260f);
    }

    public void set(float newTarget) {
        this.target = newTarget;
    }

    /** Jump instead of animate. */
    public void snapTo(float newValue) {
        this.value = newValue;
        this.target = newValue;
        this.lastUpdate = System.currentTimeMillis();
    }

    public float update() {
        long now = System.currentTimeMillis();
        float elapsed = now - lastUpdate;
        lastUpdate = now;

        // Cap the step so a stall can't launch a value across the range when rendering resumes.
        if (elapsed > 250f) elapsed = 250f;

        // 1 - e^(-4t) reaches ~98% of the gap in duration; continuous in
        // delta time so 30 fps and 240 fps land in the same spot.
        float rate = 1f - (float) Math.exp(-4f * elapsed / durationMillis);
        value += (target - value) * rate;
        // Settle exactly on the target once close enough.
        if (Math.abs(target - value) < 0.001f) value = target;
        return value;
    }

    public float value() {
        return value;
    }
}
