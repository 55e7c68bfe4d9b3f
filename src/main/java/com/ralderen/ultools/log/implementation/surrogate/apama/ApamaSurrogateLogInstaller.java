package com.ralderen.ultools.log.implementation.surrogate.apama;

import com.ralderen.ultools.log.implementation.surrogate.SurrogateLogInstaller;

/**
 * Helper class installing our logging facility into APAMA.
 * 
 *  @see ApamaSurrogateLogFactory
 *  @see ApamaSurrogateLog
 */
public class ApamaSurrogateLogInstaller implements SurrogateLogInstaller {
    public static void install() {
        try {
            // Loading ApamaSurrogateLog needs the Apama ILogger interface, so without Apama this
            // throws NoClassDefFoundError.
            System.setProperty("APAMA_LOG_IMPL", ApamaSurrogateLog.class.getName());
        } catch(NoClassDefFoundError e) {
            // We do not have Apama installed. No surrogate to be used.
        }
    }
}
