/*
 * Builds the stream that wraps a target output stream, picking the buffering implementation from
 * the "bufferimpl" preference and tuning it from the "buffer" child node. Legacy settings are
 * handled first: when "bufferimpl" is absent, the old "diskbuffer" boolean picks between disk and
 * background buffering, and a top-level "path" is moved into the child node. The "backward" flag,
 * which defaults to true, keeps the older stream classes for "newdiskbuffer" and
 * "newbackgroundbuffer". When it is false, an AsyncOutputStream is built from a buffering strategy
 * and two logging notifications, then started before it is returned. Names that are not recognised
 * fall back to the background buffer.
 */
package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.io.noutputstream.notification.JavaLoggingAsyncOutputStreamNotification;
import com.ralderen.ultools.io.noutputstream.notification.JavaLoggingBufferingStrategyNotification;
import com.ralderen.ultools.io.noutputstream.strategy.DoubleMemoryBufferingStrategy;
import com.ralderen.ultools.io.noutputstream.strategy.MemoryAndDiskBufferingStrategy;
import com.ralderen.ultools.log.LogFactory;
import com.ralderen.ultools.prefs.PreferencesHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.prefs.Preferences;

public class OutputStreamFactory {

    /**
     * Create the {@link OutputStream} depending on preferences
     * 
     * @param prefs
     *            The preferences
     * @param target
     *            The out {@link OutputStream}
     * @param name
     *            The output file name
     * @return the OutputStream
     * @throws IOException
     */
    public static OutputStream createOutputStream(Preferences prefs, OutputStream target, String name) throws IOException
    {
        OutputStream outputStream = null;
        // Preferences.node creates the child node if it does not exist yet, so the reads below
        // fall back to their defaults on a fresh configuration.
        Preferences nodeBuffer = prefs.node("buffer");

        boolean backward = prefs.getBoolean("backward", true);
        // compatibility mode if old properties were used
        String bufferImpl = prefs.get("bufferimpl", prefs.getBoolean("diskbuffer", false) ? "diskbuffer"
                                : "backgroundbuffer");
        if (bufferImpl == null) {
            bufferImpl = "backgroundbuffer";
        }
        // Old style preferences migration
        if ("newdiskbuffer".equals(bufferImpl) || "diskbuffer".equals(bufferImpl)) {
            String backwardPath = prefs.get("path", null);
            // The path is copied only when the child node has none, so an explicit buffer/path is
            // never overwritten; the top-level key is removed once it has been moved.
            if (backwardPath != null && nodeBuffer.get("path", null) == null) {
                prefs.remove("path");
                nodeBuffer.put("path", backwardPath);
            }
        }

        if ("newdiskbuffer".equals(bufferImpl)) {
            if (backward) {
                outputStream = new NewMemoryAndFileBufferOutputStream(target, name, nodeBuffer);
            } else {
                // The size defaults are bytes: 1048576 is 1 MiB kept in memory and 52428800 is 50
                // MiB in total; usageWarning defaults to 0.8.
                int maxMemSize = PreferencesHelper.getSize(nodeBuffer, "maxMemSize", 1048576);
                int maxSize = PreferencesHelper.getSize(nodeBuffer, "maxSize", 52428800);
                double usageWarning = PreferencesHelper.getPercent0to100(nodeBuffer, "usageWarning", 0.8);
                String path = nodeBuffer.get("path", ".//data//");
                
                // Both notifications log to the logger obtained for the AsyncOutputStream class.
                JavaLoggingBufferingStrategyNotification notification = new JavaLoggingBufferingStrategyNotification(LogFactory.getLog(com.ralderen.ultools.io.noutputstream.AsyncOutputStream.class));
                // MemoryAndDiskBuffer.createUniqueFile builds the file from the stream name and
                // the directory, and only its path string is given to the strategy.
                MemoryAndDiskBufferingStrategy bufferingStrategy = new MemoryAndDiskBufferingStrategy(maxMemSize, MemoryAndDiskBuffer.createUniqueFile(name, path).getPath(), maxSize, notification, usageWarning);
                JavaLoggingAsyncOutputStreamNotification asyncOutputStreamNotification = 
                        new JavaLoggingAsyncOutputStreamNotification(LogFactory.getLog(com.ralderen.ultools.io.noutputstream.AsyncOutputStream.class));
                com.ralderen.ultools.io.noutputstream.AsyncOutputStream tmpOutputStream = new com.ralderen.ultools.io.noutputstream.AsyncOutputStream(target, bufferingStrategy, asyncOutputStreamNotification);
                // The stream is started before the reference leaves this method.
                tmpOutputStream.start();
                outputStream = tmpOutputStream;
            }
        } else if("nobuffer".equals(bufferImpl)) {
            // The caller's own target is returned as it is, so closing the result closes target.
            outputStream = target;
        } else if("javabuffer".equals(bufferImpl)){
            // Here maxSize is used as the java.io buffer capacity, 1048576 bytes by default.
            outputStream = new BufferedOutputStream(target, PreferencesHelper.getSize(nodeBuffer, "maxSize", 1048576));
            
        } else if ("newbackgroundbuffer".equals(bufferImpl)) {
            if (backward) {
                int maxSize = PreferencesHelper.getSize(nodeBuffer, "maxSize", 1048576);
                // maxRead defaults to maxSize, so the timer-based stream (timeout default 1000) is
                // chosen unless maxRead is set apart; for example, maxSize 1048576 with maxRead
                // 5120 selects the variant that reads its own settings from the node.
                int maxRead = PreferencesHelper.getSize(nodeBuffer, "maxRead", maxSize);
                if (maxRead == maxSize) {
                    outputStream = new BackgroundBufferedOutputStream(target, maxSize, PreferencesHelper.getTimer(nodeBuffer, "timeout", 1000));
                } else {
                    outputStream = new BackgroundBufferedOutputStreamConfRead(target, nodeBuffer);
                }
            } else {
                // In this branch maxSize is the memory size for a two-buffer strategy, and the
                // second buffer's ratio is fixed rather than read from preferences.
                int maxMemSize = PreferencesHelper.getSize(nodeBuffer, "maxSize", 1048576);
                double usageWarning = PreferencesHelper.getPercent0to100(nodeBuffer, "usageWarning", 0.8);
                double secondBuffer = 0.5; // hardcoded ratio for the second buffer
                
                JavaLoggingBufferingStrategyNotification notification = new JavaLoggingBufferingStrategyNotification(LogFactory.getLog(com.ralderen.ultools.io.noutputstream.AsyncOutputStream.class));
                DoubleMemoryBufferingStrategy bufferingStrategy = new DoubleMemoryBufferingStrategy(maxMemSize, secondBuffer, notification, usageWarning);
                JavaLoggingAsyncOutputStreamNotification asyncOutputStreamNotification = 
                        new JavaLoggingAsyncOutputStreamNotification(LogFactory.getLog(com.ralderen.ultools.io.noutputstream.AsyncOutputStream.class));
                com.ralderen.ultools.io.noutputstream.AsyncOutputStream tmpOutputStream = new com.ralderen.ultools.io.noutputstream.AsyncOutputStream(target, bufferingStrategy, asyncOutputStreamNotification);
                tmpOutputStream.start();
                outputStream = tmpOutputStream;
            }
        } else if ("diskbuffer".equals(bufferImpl)) {
            // Only the migrated path, which may be null, is passed here, whereas the next branch
            // hands over the whole node.
            outputStream = new MemoryAndFileBufferOutputStream(target, name, nodeBuffer.get("path", null));
        } else if ("configurablediskbuffer".equals(bufferImpl)) {
            outputStream = new MemoryAndFileBufferOutputStream(target, name, nodeBuffer);
        } else if ("improvedbuffer".equals(bufferImpl)) {
            outputStream = new ImprovedBufferOutputStream(target, nodeBuffer);
        } else {
            // "backgroundbuffer" = default
            outputStream = new BackgroundBufferedOutputStream(target, PreferencesHelper.getSize(nodeBuffer, "maxSize",
                    1048576), PreferencesHelper.getTimer(nodeBuffer, "timeout",
                    1000));
        }
        // Each other branch assigns a newly constructed object, so this fires only when "nobuffer"
        // is chosen and target is null.
        if (outputStream == null)
            throw new IOException("Failed to create output stream for using preferences in " + prefs.absolutePath());
        return outputStream;
    }
}
