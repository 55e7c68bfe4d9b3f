/*
 * Timestamp- or date-based generator whose ids come from AbstractIdGenerator's generateId(). Its
 * constructors pass their settings to the matching base constructor. IdGeneratorFactory returns
 * this class when thread-safe is true.
 */
package com.ralderen.ultools.idgen.impl;

public class SynchronousIdGenerator extends AbstractIdGenerator {

    public SynchronousIdGenerator(String vPrefix, int vLength, boolean timestampHexa, String vSeparator, int counterLength, boolean counterHexa) {
        super(vPrefix, vLength, timestampHexa, vSeparator, counterLength, counterHexa);
    }

    public SynchronousIdGenerator(String vPrefix, boolean useDate, String vSeparator, int counterLength, boolean counterHexa) {
        super(vPrefix, useDate, vSeparator, counterLength, counterHexa);
    }

    public String getId() {
        return generateId();
    }

}
