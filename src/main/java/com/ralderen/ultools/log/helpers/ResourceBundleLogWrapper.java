package com.ralderen.ultools.log.helpers;

import com.ralderen.ultools.log.Log;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An implementation of the {@link Log} interface that completely hides any {@link ResourceBundle}
 * internal logic for retrieving messages : For any Log call, any needed message extraction
 * from key in the bundle is made prior to hand the responsibility of the log to the encapsulated {@link Log}.
 */
public class ResourceBundleLogWrapper extends AbstractLogTransformer
{

    private final ResourceBundle bundle;

    public ResourceBundleLogWrapper(Log pLog, String bundleName)
    {
        super(pLog);
        // Loaded once for the default locale. getBundle throws MissingResourceException here if no
        // bundle of that name exists.
        bundle = ResourceBundle.getBundle(bundleName);
    }

    @Override
    protected String retrieveMessage(String message)
    {
        String realMessage = null;
        try
        {
            realMessage = bundle.getString(message);
        }
        catch (MissingResourceException e)
        {
            // assume that the given string is not a key but a real message !
            realMessage = message;
        }
        return realMessage;
    }

    @Override
    protected String retrieveMessage(Object... objects)
    {
        String realMessage = null;
        Object first = objects[0];
        if (first != null && first instanceof String)
        {
            // assume that the message might be the first item of the logged objects
            try
            {
                realMessage = bundle.getString((String) first);
                // Example: a key mapped to "Order {0} rejected", logged with ("key", 42), gives
                // "Order 42 rejected". A missing key yields null, so the raw objects are logged.
                realMessage = MessageFormat.format(realMessage, Arrays.copyOfRange(objects, 1, objects.length));
            }
            catch (MissingResourceException e)
            {
                // not a key, return null
            }
        }
        return realMessage;
    }

}
