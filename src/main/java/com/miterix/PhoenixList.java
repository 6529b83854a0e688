/*
 * An ArrayList that, only in debug mode, throws a RuntimeException when it is changed or iterated
 * away from PhoenixThread's executor thread. add, addAll, clear and remove(int) compare the
 * calling thread with that executor thread. iterator() wraps the standard iterator in
 * ThreadCheckedIterator, which performs the same check on every step. Inherited methods that are
 * not overridden here, such as set, remove(Object) or add(int, E), are never checked.
 */
package com.miterix;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PhoenixList<E> extends ArrayList<E> {

    @Override
    public boolean add(final E element) {
        if (PhoenixCloud.isDebug() && !PhoenixThread.isCurrentThreadInExecutor()) {
            throw new RuntimeException("add called in : " + Thread.currentThread().getName());
        }
        return super.add(element);
    }

    @Override
    public boolean addAll(@NonNull final Collection<? extends E> collection) {
        if (PhoenixCloud.isDebug() && !PhoenixThread.isCurrentThreadInExecutor()) {
            throw new RuntimeException("addAll called in : " + Thread.currentThread().getName());
        }
        return super.addAll(collection);
    }

    @Override
    public void clear() {
        super.clear();
        if (PhoenixCloud.isDebug() && !PhoenixThread.isCurrentThreadInExecutor()) {
            throw new RuntimeException("clear called in : " + Thread.currentThread().getName());
        }
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Outside debug mode the plain ArrayList iterator is returned, so for-each loops run
        // without any thread check.
        if (!PhoenixCloud.isDebug()) {
            return super.iterator();
        }
        // The owner is the executor thread as it stands when iterator() is called, not the thread
        // that calls it. An iterator made on another thread can still only be used on the executor
        // thread. If no executor thread exists yet, the owner is null and every call throws.
        return new ThreadCheckedIterator(super.iterator(), PhoenixThread.getCurrentThread());
    }

    @Override
    public E remove(final int index) {
        if (PhoenixCloud.isDebug() && !PhoenixThread.isCurrentThreadInExecutor()) {
            throw new RuntimeException("remove called in : " + Thread.currentThread().getName());
        }
        return super.remove(index);
    }

    class ThreadCheckedIterator implements Iterator<E> {

        Thread ownerThread;
        private final Iterator<E> delegate;

        public ThreadCheckedIterator(Iterator<E> delegate, Thread ownerThread) {
            this.delegate = delegate;
            this.ownerThread = ownerThread;
        }

        @Override
        public boolean hasNext() {
            if (Thread.currentThread() != ownerThread) {
                throw new RuntimeException("Iterator accessed from the wrong thread " +
                        Thread.currentThread().getName());
            }
            return delegate.hasNext();
        }

        @Override
        public E next() {
            if (Thread.currentThread() != ownerThread) {
                throw new RuntimeException("Iterator accessed from the wrong thread " +
                        Thread.currentThread().getName());
            }
            return delegate.next();
        }

        @Override
        public void remove() {
            if (Thread.currentThread() != ownerThread) {
                throw new RuntimeException("Iterator accessed from the wrong thread " +
                        Thread.currentThread().getName());
            }
            delegate.remove();
        }
    }
}
