/*
 * Chains an array of enumerations into one stream of elements, skipping null entries and exhausted
 * ones.
 */
package com.ralderen.ultools.collections;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of several enumerations, one after the other.
 */
public class CompoundEnumeration<E> implements Enumeration<E> {
    private final Enumeration<E>[] enums;
    private int index = 0;

    public CompoundEnumeration(Enumeration<E>[] enums) {
        this.enums = enums;
    }

    public boolean hasMoreElements() {
        // Moves index past null or exhausted enumerations, so a true result leaves enums[index]
        // holding the next element.
        while (index < enums.length) {
            if (enums[index] != null && enums[index].hasMoreElements()) {
                return true;
            }
            index++;
        }
        return false;
    }

    public E nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        return enums[index].nextElement();
    }
}
