/*
 * Lets a plain list serve where ORMLite expects a foreign collection. Every iterator variant
 * ignores its flags and returns a fresh ListIterator over the list's current contents, and the
 * wrapped iterables wrap the list itself. The update and refresh methods touch nothing and report
 * 0 rows.
 */
package ru.pelraro.money.wallet.utils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.CloseableWrappedIterableImpl;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.support.DatabaseResults;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * An in-memory ForeignCollection for objects built in code rather than loaded from the database;
 * the database operations do nothing.
 */
public class ForeignCollectionWrapper<T> extends ArrayList<T> implements ForeignCollection<T> {

    @Override
    public CloseableIterator<T> closeableIterator() {
        return new ListIterator();
    }

    @Override
    public CloseableIterator<T> iterator(int flags) {
        return new ListIterator();
    }

    @Override
    public CloseableIterator<T> closeableIterator(int flags) {
        return new ListIterator();
    }

    @Override
    public CloseableIterator<T> iteratorThrow() {
        return new ListIterator();
    }

    @Override
    public CloseableIterator<T> iteratorThrow(int flags) {
        return new ListIterator();
    }

    @Override
    public CloseableWrappedIterable<T> getWrappedIterable() {
        return new CloseableWrappedIterableImpl<T>(this);
    }

    @Override
    public CloseableWrappedIterable<T> getWrappedIterable(int flags) {
        return new CloseableWrappedIterableImpl<T>(this);
    }

    /**
     * There is nothing to close, because the iterators hold no database cursor.
     */
    @Override
    public void closeLastIterator() {
    }

    @Override
    public boolean isEager() {
        // True because all elements are already in memory; nothing is loaded lazily.
        return true;
    }

    @Override
    public int update(T data) {
        return 0;
    }

    @Override
    public int updateAll() {
        return 0;
    }

    @Override
    public int refresh(T data) {
        return 0;
    }

    @Override
    public int refreshAll() {
        return 0;
    }

    @Override
    public int refreshCollection() {
        return 0;
    }

    /** Walks the list by index; current() is null outside it, like ORMLite's iterators. */
    private class ListIterator implements CloseableIterator<T> {
        /**
         * -1 means "before the first element", so the first next() moves to index 0.
         */
        private int pos = -1;

        @Override
        public boolean hasNext() {
            return pos + 1 < size();
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return get(++pos);
        }

        @Override
        public void remove() {
            // Removes the element last returned and steps back one, so the following next()
            // returns the element that slid into its place. For example, on [a, b, c], next()
            // gives a at 0, remove() leaves [b, c] with pos -1, and next() then gives b.
            ForeignCollectionWrapper.this.remove(pos--);
        }

        @Override
        public void close() {
        }

        @Override
        public void closeQuietly() {
        }

        @Override
        public DatabaseResults getRawResults() {
            return null;
        }

        @Override
        public void moveToNext() {
            // There is no bounds check: moving past the end just makes current() return null.
            pos++;
        }

        @Override
        public T first() {
            pos = 0;
            return current();
        }

        @Override
        public T previous() {
            pos--;
            return current();
        }

        @Override
        public T current() {
            return pos >= 0 && pos < size() ? get(pos) : null;
        }

        @Override
        public T nextThrow() {
            // Returns null at the end instead of throwing, unlike next().
            return hasNext() ? next() : null;
        }

        @Override
        public T moveRelative(int offset) {
            pos += offset;
            return current();
        }
    }
}
