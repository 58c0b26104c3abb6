/*
 * Declares entity persistence operations on untyped objects; only merge returns a value, typed
 * like its argument.
 */
package com.bridalio.vault.dao;

public interface BaseDao {

    void save(Object o);

    void update(Object o);

    void delete(Object o);

    void lock(Object o);

    void refresh(Object o);

    <T> T merge(T o);

    boolean contains(Object o);

    void evict(Object o);

    void flush();

    void clear();
}
