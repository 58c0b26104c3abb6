/*
 * Maps each constant in a collection to the constant of another enum type that has the same name,
 * keeping iteration order.
 */
package com.bridalio.spm.services.messagewrapers;

import java.util.ArrayList;
import java.util.Collection;

public class MessageConverter {

    public static <T extends Enum<T>, F extends Enum<F>> Collection<T> convert(Collection<F> source, Class<T> clazz) {
        ArrayList<T> result = new ArrayList<T>();
        for (F element : source) {
            // Enum.valueOf throws IllegalArgumentException at the first name that clazz lacks, so
            // no partial list is returned.
            result.add(Enum.valueOf(clazz, element.name()));
        }
        return result;
    }
}
