/*
 * Start, stop and reset contract for a tool, plus a query for whether it is active.
 */
package com.brivanix.kuaiya.paintpad.tool;

/**
 * Tool生命周期
 */
public interface Lifecycle {
    void start();

    void stop();

    void reset();

    boolean isActive();
}
