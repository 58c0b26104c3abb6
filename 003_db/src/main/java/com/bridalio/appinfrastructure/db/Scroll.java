/*
 * Wraps a Hibernate ScrollableResults as a single-use iterator over the first column of each row.
 * hasNext advances the cursor only when no value is buffered, and next hands over that value.
 * Reaching the end closes the cursor.
 */
package com.bridalio.appinfrastructure.db;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.hibernate.ScrollableResults;

public class Scroll<T> implements Iterator<T>, Iterable<T> {

	private ScrollableResults scroll;
	private boolean hasNext;
	private boolean atEnd;
	private T value;

	public Scroll(ScrollableResults scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean hasNext() {
		if (!atEnd && (value == null)) {
			hasNext = scroll.next();
			if (hasNext) {
				value = (T)scroll.get(0);
			} else {
				atEnd = true;
				scroll.close();
			}
		}
		return hasNext;
	}

	@Override
	public T next() {
		if (hasNext()) {
			T result = value;
			// Clearing the buffer makes the next hasNext call advance the cursor.
			value = null;
			return result;
		} else {
			throw new NoSuchElementException();
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<T> iterator() {
		return this;
	}
}
