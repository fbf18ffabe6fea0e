package com.linecorp.game.commons.android;

import com.google.common.base.Predicate;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stores each value it is applied to in the given reference, so a listener-style result can be
 * read back by the caller.
 */
public class LGSetRefOnApply<T> implements Predicate<T> {
    public final AtomicReference<T> ref;

    public LGSetRefOnApply(AtomicReference<T> ref) {
        this.ref = ref;
    }

    @Override
    public boolean apply(T input) {
        ref.set(input);
        return true;
    }
}
