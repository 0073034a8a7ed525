package com.evvario.access.internal;

/**
 * Result of the last root check, which RootChecker clears, sets and returns.
 */
final class RootState {
    static volatile boolean accessGiven = false;

    private RootState() {
    }
}
