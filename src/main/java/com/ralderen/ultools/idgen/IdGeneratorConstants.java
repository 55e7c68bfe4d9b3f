package com.ralderen.ultools.idgen;

/** Constants to use with {@link IdGeneratorFactory}. */
public interface IdGeneratorConstants {

    /**
     * Keys read by IdGeneratorFactory.create(Preferences). Any absent key falls back to DEFAULT.
     */
    public static interface CONFIG {

        /** if true, all calls to {@link IdGenerator#getId()} are synchronized */
        public static final String THREAD_SAFE = "thread-safe";
        /** use this String as a prefix for all generated ids */
        public static final String PREFIX = "prefix";
        /** the length of the timestamp if used, makes only sense when timestampHexa is false */
        public static final String TIMESTAMP_LENGTH = "timestamp-length";
        /** if true, a hexadecimal timestamp is used, a decimal otherwise */
        public static final String TIMESTAMP_HEXA = "timestamp-hexa";
        /** a separator between the timestamp and the counter */
        public static final String SEPARATOR = "separator";
        /** the length of the counter, makes only sense when counterHexa is false */
        public static final String COUNTER_LENGTH = "counter-length";
        /** if true, a hexadecimal counter is used, a decimal otherwise */
        public static final String COUNTER_HEXA = "counter-hexa";
        /** use formatted date instead of millisec timestamp */
        public static final String FORMATTED = "formatted";
        /** if true, the keyword $DATE will be replaced by formatted date else nothing */
        public static final String PUT_DATE = "put-date";
        /** the alternative format to use */
        public static final String FORMAT = "format";

        /**
         * Timestamp and counter defaults match the no-argument create(). A format other than
         * "extended" bypasses every other key.
         */
        public static interface DEFAULT {

            public static final boolean THREAD_SAFE = true;
            /**
             * Null prefix and separator mean none is configured.
             */
            public static final String PREFIX = null;
            public static final int TIMESTAMP_LENGTH = 11;
            public static final boolean TIMESTAMP_HEXA = true;
            public static final String SEPARATOR = null;
            public static final int COUNTER_LENGTH = 3;
            public static final boolean COUNTER_HEXA = true;
            /**
             * False selects the timestamp constructors. True selects the date ones and ignores
             * both timestamp keys.
             */
            public static final boolean FORMATTED = false;
            /**
             * Read only when formatted is true.
             */
            public static final boolean PUT_DATE = true;
            /**
             * if set to extended format will be ignored and {@link IdGeneratorFactory} will
             * determine generator implementation
             */
            public static final String EXTENDED_FORMAT = "extended";

        }

    }

}
