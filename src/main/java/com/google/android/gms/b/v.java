package com.google.android.gms.b;

/**
 * Acts only while b.b is empty; otherwise the call does nothing.
 */
class v implements al {

    final u b;
    final int a;

    v(u b, int a) {
        this.b = b;
        this.a = a;
    }

    @Override
    public void a() {
        if (b.b.isEmpty()) {
            b.a(a, false);
        }
    }
}
