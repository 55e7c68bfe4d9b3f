package com.ralderen.ultools.idgen;

import com.ralderen.ultools.idgen.IdGeneratorConstants.CONFIG;
import com.ralderen.ultools.idgen.impl.PatternBasedIdGenerator;
import com.ralderen.ultools.idgen.impl.SynchronousIdGenerator;
import com.ralderen.ultools.idgen.impl.UnsafeIdGenerator;

import java.util.prefs.Preferences;

/**
 * Factory used to instantiate {@link IdGenerator}
 * 
 * <p>
 * Here is an example using this factory and its services : 
 *
 * <code>
 *  IdGenerator g = IdGeneratorFactory.getGlobal(); <br>
 *  g.getId(); <br>
 * </code>
 * </p>
 */
public class IdGeneratorFactory {

    /**
     * Created lazily by getGlobal() with create()'s defaults, then shared by every caller.
     */
    private static IdGenerator instance = null;

    /**
     * Creates a new generator with an 11 character timestamp (in HEXA) and a 3 caracter counter (in
     * HEXA). The generator is synchronous.
     */
    public static IdGenerator create() {
        // These literals equal the DEFAULT values: synchronous, no prefix or separator, and
        // 11-character and 3-character hex fields.
        return create(true, CONFIG.DEFAULT.PREFIX, 11, true, CONFIG.DEFAULT.SEPARATOR, 3, true);
    }

    /**
     * Creates a new generator with the given configuration. See {@link IdGeneratorConstants} for
     * more info on configuration keys and default values used when none is specified.
     */
    public static IdGenerator create(Preferences configuration) {
        return create(configuration, null);
    }

    /**
     * Creates a new generator with the given configuration and default format if it is not
     * specified by the configuration. See {@link IdGeneratorConstants} for more info on
     * configuration keys and default values used when none is specified.
     */
    public static IdGenerator create(Preferences configuration, String defaultFormat) {
        // A configured format wins over defaultFormat. Anything but null or "extended" yields a
        // pattern generator, for example "ID-(date, yyyyMMdd)-(iterator, 4)", and every other key
        // is ignored. A null configuration throws NullPointerException.
        String format = configuration.get(CONFIG.FORMAT, defaultFormat);
        if (format != null && !CONFIG.DEFAULT.EXTENDED_FORMAT.equals(format)) {
            return new PatternBasedIdGenerator(format);
        }
        // Preferences returns the default for absent or unparsable values, so a malformed entry
        // quietly becomes the default.
        boolean threadSafe = configuration.getBoolean(CONFIG.THREAD_SAFE, CONFIG.DEFAULT.THREAD_SAFE);
        boolean formatted = configuration.getBoolean(CONFIG.FORMATTED, CONFIG.DEFAULT.FORMATTED);
        String prefix = configuration.get(CONFIG.PREFIX, CONFIG.DEFAULT.PREFIX);
        String separator = configuration.get(CONFIG.SEPARATOR, CONFIG.DEFAULT.SEPARATOR);
        int counterLength = configuration.getInt(CONFIG.COUNTER_LENGTH, CONFIG.DEFAULT.COUNTER_LENGTH);
        boolean counterHexa = configuration.getBoolean(CONFIG.COUNTER_HEXA, CONFIG.DEFAULT.COUNTER_HEXA);
        if (formatted) {
            // with formatted
            boolean putDate = configuration.getBoolean(CONFIG.PUT_DATE, CONFIG.DEFAULT.PUT_DATE);
            // Date-based generator. The timestamp keys are never read on this path.
            return create(threadSafe, prefix, putDate, separator, counterLength, counterHexa);
        }
        // with timestamp
        int timestampLength = configuration.getInt(CONFIG.TIMESTAMP_LENGTH, CONFIG.DEFAULT.TIMESTAMP_LENGTH);
        boolean timestampHexa = configuration.getBoolean(CONFIG.TIMESTAMP_HEXA, CONFIG.DEFAULT.TIMESTAMP_HEXA);
        return create(threadSafe, prefix, timestampLength, timestampHexa, separator, counterLength, counterHexa);
    }

    /**
     * Creates a timestamp based generator, synchronous if threadSafe is true.
     * 
     * @return the id generator
     */

    public static IdGenerator create(boolean threadSafe, String prefix, int timestampLength, boolean timestampHexa, String separator, int counterLength, boolean counterHexa) {
        // threadSafe only picks the class. Both classes receive the same settings.
        if (threadSafe) {
            return new SynchronousIdGenerator(prefix, timestampLength, timestampHexa, separator, counterLength, counterHexa);
        } else {
            return new UnsafeIdGenerator(prefix, timestampLength, timestampHexa, separator, counterLength, counterHexa);
        }
    }

    public static IdGenerator create(boolean threadSafe, String prefix, boolean useDate, String separator, int counterLength, boolean counterHexa) {
        if (threadSafe) {
            return new SynchronousIdGenerator(prefix, useDate, separator, counterLength, counterHexa);
        } else {
            return new UnsafeIdGenerator(prefix, useDate, separator, counterLength, counterHexa);
        }
    }

    /**
     * Not implemented, always throws a {@link RuntimeException}.
     * 
     * @param configuration the configuration
     * 
     * @return never returns normally
     */

    public static IdGenerator create(String configuration) {
        // Always throws, whatever the argument.
        throw new RuntimeException("Not implemented.");
    }

    /**
     * Once created, the same instance is returned on every call.
     */
    public static synchronized IdGenerator getGlobal() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

}
