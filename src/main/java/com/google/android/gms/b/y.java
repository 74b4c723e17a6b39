package com.google.android.gms.b;

/**
 * Abstract base with a single no-argument abstract method a().
 */
public abstract class y {
    public abstract void a();
}
