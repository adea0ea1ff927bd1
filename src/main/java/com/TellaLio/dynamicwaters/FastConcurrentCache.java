package com.TellaLio.dynamicwaters;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A lock-free cache keyed by two ints with a fixed number of slots. A newer entry takes the
 * slot of an older one that maps to it. Slots follow the low bits of x and z, so keys close
 * together (neighbouring regions) never evict each other.
 */
public final class FastConcurrentCache<T> {
    private final AtomicReferenceArray<Entry<T>> slots;
    private final int xBits;
    private final int xMask;
    private final int zMask;

    public FastConcurrentCache(int size) {
        int bits = 32 - Integer.numberOfLeadingZeros(Math.max(1, size) - 1);
        this.xBits = (bits + 1) / 2;
        this.xMask = (1 << xBits) - 1;
        this.zMask = (1 << (bits - xBits)) - 1;
        this.slots = new AtomicReferenceArray<>(1 << bits);
    }

    /** The value stored for (x, z), or null when it is absent or was replaced. */
    public T getIfPresent(int x, int z) {
        Entry<T> entry = slots.get(slot(x, z));
        return entry != null && entry.x == x && entry.z == z ? entry.value : null;
    }

    public void set(int x, int z, T value) {
        // entries are immutable, so a reader sees either the old or the new one whole
        slots.set(slot(x, z), new Entry<>(x, z, value));
    }

    private int slot(int x, int z) {
        return (x & xMask) | ((z & zMask) << xBits);
    }

    private record Entry<T>(int x, int z, T value) {}
}
