/*
 * Observer that ignores every event; apart from null checks on the arguments of onNext, onError
 * and onSubscribe, each callback does nothing.
 */
package com.tortafen.ui.navi;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.Intrinsics;

public final class VoidObserver implements Observer<Void> {
    VoidObserver() {
    }

    @Override

    public void onNext(Void aVoid) {
        Intrinsics.checkNotNullParameter(aVoid, "aVoid");
    }

    @Override

    public void onError(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
    }

    @Override

    public void onComplete() {
    }

    @Override

    public void onSubscribe(Disposable d) {
        Intrinsics.checkNotNullParameter(d, "d");
    }
}
