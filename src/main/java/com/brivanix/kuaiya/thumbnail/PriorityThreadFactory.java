/*
 * Makes the loader's worker threads at priority 3, below Java's normal 5, so thumbnail decoding
 * yields to threads at normal priority.
 */
package com.brivanix.kuaiya.thumbnail;

import java.util.concurrent.ThreadFactory;

final class PriorityThreadFactory implements ThreadFactory {
    final ThumbnailLoader loader;

    PriorityThreadFactory(ThumbnailLoader loader) {
        this.loader = loader;
    }

    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setPriority(3);// Android默认是5，现在设置成3
        return thread;
    }
}
