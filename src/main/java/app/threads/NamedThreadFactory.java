/*
 * Thread factory that delegates creation to the JDK default factory, wrapping each task in a
 * WrappedRunnable, and then gives every thread the same fixed name. The default factory's
 * non-daemon, normal-priority settings are kept, and because every thread shares one name, names
 * do not tell them apart.
 */
package app.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import tasks.WrappedRunnable;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory;
    public final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
        this.defaultFactory = Executors.defaultThreadFactory();
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultFactory.newThread(new WrappedRunnable(runnable, 2));
        newThread.setName(this.name);
        return newThread;
    }
}
