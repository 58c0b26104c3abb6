package com.bridalio.vault.util;

import java.io.Serializable;
import java.util.Arrays;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;

/**
 * Sets the last update date of a {@link LastUpdateDate} entity whenever a flush writes a change of it.
 */
public class LastUpdateDateInterceptor extends EmptyInterceptor {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
                                String[] propertyNames, Type[] types) {
        if (!(entity instanceof LastUpdateDate)) {
            return false;
        }
        currentState[Arrays.asList(propertyNames).indexOf("lastUpdate")] = DateUtil.nowUtc();
        return true;
    }
}
