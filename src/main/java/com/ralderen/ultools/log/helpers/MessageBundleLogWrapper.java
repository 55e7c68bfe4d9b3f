package com.ralderen.ultools.log.helpers;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.text.BundleErrorHandler;
import com.ralderen.ultools.text.MessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * An implementation of the {@link Log} interface that completely hides any {@link MessageBundle}
 * internal logic for retrieving messages : For any Log call, any needed message extraction
 * from key in the bundle is made prior to hand the responsibility of the log to the encapsulated {@link Log}.
 */
public class MessageBundleLogWrapper extends AbstractLogTransformer
{

    private final MessageBundle bundle;

    /**
     * Bundle errors are reported to the wrapped log, not through this wrapper, so their own text
     * is never looked up as a bundle key.
     */
    public MessageBundleLogWrapper(Log pLog, String bundleName)
    {
        super(pLog);
        bundle = new MessageBundle(bundleName, new BundleErrorHandler()
        {
            @Override
            public void handleIllegalArgumentException(String baseName, String key, String result,
                    IllegalArgumentException e, Object... arguments)
            {
                String args = Arrays.toString(arguments);
                MessageBundleLogWrapper.this.log.warn(e, "could not format message [", result, "] with arguments ", args, " for key [", key,
                        "] in resource bundle [", baseName, "]");
            }

            @Override
            public void handleMissingResourceException(String baseName, Locale locale, ClassLoader loader,
                    MissingResourceException e)
            {
                // Capacity 11 is the longest possible list: 3 for the bundle name, 1 for " with ",
                // 3 for the locale, 1 for " and ", 3 for the loader.
                ArrayList<Object> objects = new ArrayList<Object>(11);
                objects.add("Could not load resource bundle [");
                objects.add(baseName);
                objects.add("]");
                if (locale != null || loader != null)
                {
                    objects.add(" with ");
                }
                if (locale != null)
                {
                    objects.add("locale [");
                    objects.add(locale);
                    objects.add("]");
                }
                if (loader != null)
                {
                    if (locale != null)
                    {
                        objects.add(" and ");
                    }
                    objects.add("class loader [");
                    objects.add(loader);
                    objects.add("]");
                }
                MessageBundleLogWrapper.this.log.warn(e, objects.toArray());
            }

            @Override
            public void handleMissingResourceException(String baseName, String key, MissingResourceException e,
                    Object... arguments)
            {
                // we will let the Log continue with the raw message 
                // since the log is going to handle the formatting (and the potential exception):
                // with arguments, the exception goes back to retrieveMessage(Object...), which then
                // returns null instead of the key with the arguments appended
                if (arguments != null)
                {
                    throw e;
                }
            }
        });
    }

    @Override
    protected String retrieveMessage(String message)
    {
        return bundle.getMessage(message);
    }

    /**
     * Callers must pass at least one object, since element 0 is read unconditionally. For ("key",
     * 5) the key is resolved with arguments [5]; for ("key") alone the argument array is empty.
     */
    @Override
    protected String retrieveMessage(Object... objects)
    {
        String realMessage = null;
        Object first = objects[0];
        // A non-string first element, or a MissingResourceException for the key, yields null, so
        // the base class logs the objects as given.
        if (first != null && first instanceof String)
        {
            // assume that the message might be the first item of the logged objects
            try
            {
                realMessage = bundle.getMessage((String) first, Arrays.copyOfRange(objects, 1, objects.length));
            }
            catch (MissingResourceException e)
            {
                // not a key and thus a raw string or something else, return null
            }
        }
        return realMessage;
    }

}
