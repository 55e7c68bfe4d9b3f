/*
 * Takes the same settings as the synchronous variant, but each id comes from AbstractIdGenerator's
 * generateId2(). IdGeneratorFactory returns this class when thread-safe is false.
 */
package com.ralderen.ultools.idgen.impl;

public class UnsafeIdGenerator extends AbstractIdGenerator {

    public UnsafeIdGenerator(String vPrefix, int vLength, boolean timestampHexa, String vSeparator, int counterLength, boolean counterHexa) {
        super(vPrefix, vLength, timestampHexa, vSeparator, counterLength, counterHexa);
    }

    public UnsafeIdGenerator(String vPrefix, boolean useDate, String vSeparator, int counterLength, boolean counterHexa) {
        super(vPrefix, useDate, vSeparator, counterLength, counterHexa);
    }

    public String getId() {
        return generateId2();
    }

}
