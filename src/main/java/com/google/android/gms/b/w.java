package com.google.android.gms.b;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;

class w implements com.google.android.gms.common.internal.r {

    final r a;
    private final com.google.android.gms.common.api.j b;
    private final e c;

    public w(r a, com.google.android.gms.common.api.j b, e c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void a(ConnectionResult result) {
        // When result.b() holds, b.a is called with null and an empty, immutable set.
        if (result.b()) {
            b.a(null, Collections.emptySet());
        } else {
            ((u) a.j.get(c)).a(result);
        }
    }
}
