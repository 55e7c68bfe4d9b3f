package com.ralderen.ultools.idgen;

/** Defines a generator for unique identifiers. */
public interface IdGenerator {

    /** Returns a unique identifier. */
    public String getId();

}
