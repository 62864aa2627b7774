package com.tortafen.ui.navi;

import l4.g_2;

import o4.b_2;

import p5.l_2;

/**
 * Every callback keeps nothing, so values, errors and completion have no effect here.
 */
public final class VoidObserver implements g_2<Void> {
    VoidObserver() {
    }

    @Override

    public void onNext(Void aVoid) {
        l_2.e(aVoid, "aVoid");
    }

    @Override

    public void onError(Throwable e) {
        l_2.e(e, "e");
    }

    @Override

    public void onComplete() {
    }

    @Override

    public void onSubscribe(b_2 d) {
        l_2.e(d, "d");
    }
}
