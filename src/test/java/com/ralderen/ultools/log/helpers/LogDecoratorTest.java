/*
 * The Log decorators DualLog, ResourceBundleLogWrapper and MessageBundleLogWrapper are tested here
 * against a proxy Log that records each call into the shared calls list. DualLog is expected to
 * pass each call to its first and then its second log, and to report a level as enabled when
 * either log does. Both wrappers resolve message keys from the DecoratorMessages bundle. They
 * differ when the bundle is missing: one throws, the other warns the wrapped log.
 */
package com.ralderen.ultools.log.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.ultools.log.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;

import org.junit.Test;

public class LogDecoratorTest
{

    private static final String    BUNDLE = "com.ralderen.ultools.log.helpers.DecoratorMessages";

    private final List<String>     calls  = new ArrayList<String>();
    private final RuntimeException cause  = new RuntimeException("cause");

    /** A Log that adds each call as "tag method[arguments]" to calls; its levels are all on or all off. */
    private Log recorder(final String tag, final boolean enabled)
    {
        // Methods returning boolean, the isXxxEnabled checks, answer with enabled and are not
        // recorded; every other call is recorded.
        return (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] { Log.class }, (proxy, method, args) -> {
            if (method.getReturnType() == boolean.class)
            {
                return enabled;
            }
            // deepToString shows varargs as a nested list: info("a", 1) records "info[[a, 1]]",
            // while trace("c") records "trace[c]".
            calls.add(tag + method.getName() + Arrays.deepToString(args));
            return null;
        });
    }

    @Test
    public void dualLogSendsEveryCallToBothLogsInTurn()
    {
        Log dual = new DualLog(recorder("1 ", false), recorder("2 ", true));
        dual.info("a", 1);
        dual.error(cause, "b");
        dual.trace("c");
        assertEquals(Arrays.asList("1 info[[a, 1]]", "2 info[[a, 1]]", "1 error[java.lang.RuntimeException: cause, [b]]",
                "2 error[java.lang.RuntimeException: cause, [b]]", "1 trace[c]", "2 trace[c]"), calls);
        // The first recorder is off and the second on, so true means either enabled log is enough;
        // with both off the answer is false.
        assertTrue(dual.isDebugEnabled());
        assertFalse(new DualLog(recorder("", false), recorder("", false)).isInfoEnabled());
        try
        {
            // A null second log is rejected with a NullPointerException when the DualLog is built.
            new DualLog(recorder("", true), null);
            fail();
        }
        catch (NullPointerException e)
        {
            // both logs are required
        }
    }

    /** Keys are resolved, with the parts after a key as its arguments; any other text is logged as given. */
    private void assertResolved(Log log)
    {
        // "plain" is a key resolving to "Plain text", and "order.rejected" with 42 becomes the
        // single text "Order 42 rejected"; text that is not a key keeps its parts as given.
        log.info("plain");
        log.warn("not a key");
        log.error(cause, "order.rejected", 42);
        log.debug("raw ", 5);
        assertEquals(Arrays.asList("info[Plain text]", "warn[not a key]", "error[java.lang.RuntimeException: cause, [Order 42 rejected]]",
                "debug[[raw , 5]]"), calls);
        calls.clear();
    }

    @Test
    public void resourceBundleWrapperResolvesKeysAndPassesOtherTextAsGiven()
    {
        assertResolved(new ResourceBundleLogWrapper(recorder("", true), BUNDLE));
        try
        {
            // This wrapper checks the bundle when built and throws if it is missing.
            new ResourceBundleLogWrapper(recorder("", true), BUNDLE + "Missing");
            fail();
        }
        catch (MissingResourceException e)
        {
            // the bundle must exist
        }
    }

    @Test
    public void messageBundleWrapperResolvesKeysAndPassesOtherTextAsGiven()
    {
        assertResolved(new MessageBundleLogWrapper(recorder("", true), BUNDLE));
        // a missing bundle is reported to the wrapped log, and keys are then written as they are
        Log log = new MessageBundleLogWrapper(recorder("", true), BUNDLE + "Missing");
        log.info("plain");
        assertEquals(2, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("warn[java.util.MissingResourceException: Can't find bundle"));
        assertTrue(calls.get(0), calls.get(0).endsWith(", [Could not load resource bundle [, " + BUNDLE + "Missing, ]]]"));
        assertEquals("info[plain]", calls.get(1));
    }

}
