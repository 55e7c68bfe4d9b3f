/*
 * Chooses java.util.logging only when a config file property is set and the root logger has a
 * FileHandler or a handler whose class name ends in DiagnosticsHandler; otherwise getInstance
 * returns null. While scanning, it points any ConsoleHandler at the stderr saved by
 * ConsoleSurrogateLogInstaller, or drops that handler. The factory then returns a JdkLog for each
 * requested name.
 */
package com.ralderen.ultools.log.implementation.jdk;

import com.ralderen.ultools.log.implementation.AbstractLogFactory;
import com.ralderen.ultools.log.implementation.GenericLog;
import com.ralderen.ultools.log.implementation.surrogate.console.ConsoleSurrogateLogInstaller;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public class JdkLogFactory extends AbstractLogFactory {

	private static final JdkLogFactory instance = new JdkLogFactory();

	private JdkLogFactory() {
	}

	public static AbstractLogFactory getInstance() {

		// it has no sense to test the existence of the class, because the JRE comes with it
		if(System.getProperty("java.util.logging.config.file") != null) {

			final Logger rootLogger = Logger.getLogger("");
			boolean foundHandlerWeTrust = false;

			// Handlers are inspected and changed while holding the root logger's monitor.
			synchronized (rootLogger) {
				for(final Handler handler : rootLogger.getHandlers()) {

					if("FileHandler".equals(handler.getClass().getSimpleName())
					|| handler.getClass().getSimpleName().endsWith("DiagnosticsHandler")  ) {
						foundHandlerWeTrust = true;
					} else if("ConsoleHandler".equals(handler.getClass().getSimpleName()) && ConsoleSurrogateLogInstaller.oldStderr != null) {
                        // redirect the console handler to the original stderr; if that fails, the handler is removed
                        if (handler instanceof StreamHandler) {
                            try {
                                Field writerField = StreamHandler.class.getDeclaredField("writer");
                                writerField.setAccessible(true);
                                // Clearing the private writer first stops setOutputStream from
                                // flushing and closing the stream the handler used before.
                                writerField.set(handler, null);
                                Method setOutputStreamMethod = StreamHandler.class.getDeclaredMethod("setOutputStream", new Class[] { OutputStream.class });
                                setOutputStreamMethod.setAccessible(true);
                                setOutputStreamMethod.invoke(handler, new Object[] { ConsoleSurrogateLogInstaller.oldStderr });
                              // On success the handler is kept and the removal below is skipped.
                              continue;
                            } catch (Throwable t) {
                            }
                        }
						rootLogger.removeHandler(handler);
					}
				}
			}

			// The handler redirection or removal above takes effect even when null is returned
			// here.
			if(foundHandlerWeTrust) {
				return instance;
			}
		}
        return null;
	}

	@Override
	protected GenericLog getLogInternal(final String name) {
		return new JdkLog(name);
	}

}
