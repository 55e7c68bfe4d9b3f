/*
 * Compresses and decompresses byte arrays with the java.util.zip Deflater and Inflater, writing
 * into one reusable output buffer per direction. Each direction has its own lock, so a pack and an
 * unpack can run at the same time on one instance, while calls in the same direction wait for each
 * other. Buffers double when output overflows them and are kept at that size for later calls, so
 * the result is copied out before the lock is released. unpack logs a DataFormatException and
 * returns the bytes decoded so far, whereas unpackOrThrow passes it on to the caller.
 */
package com.ralderen.ultools.data;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Utility class to pack/unpack byte arrays using zip compression algorithm.
 * 
 */
public class Zipper {

    private static final Log logger = LogFactory.getLog(Zipper.class);
    
    /**
     * Both buffers start at 256 KiB and only ever grow.
     */
    private byte[] packingBuffer;
    private byte[] unpackingBuffer;
    private final Object packingLock;
    private final Object unpackingLock;

    public Zipper() {
        packingBuffer = new byte[1 << 18]; // 256k
        unpackingBuffer = new byte[1 << 18]; // 256k
        packingLock = new Object();
        unpackingLock = new Object();
    }

    /**
     * Packs the input byte array using default compression level.
     * 
     * @param data The uncompressed input data
     * @return A compressed byte array
     */
    public byte[] pack(byte[] data) {
        return pack(data, Deflater.DEFAULT_COMPRESSION);
    }

    /**
     * Packs the input byte array using the defined compression level.
     * 
     * @param data The uncompressed input data
     * @param compressionLevel The deflater compression level
     * @return A compressed byte array
     */
    public byte[] pack(byte[] data, int compressionLevel) {
        byte[] result;
        synchronized (packingLock) {

            // Compress the bytes
            Deflater compresser = new Deflater(compressionLevel);

            int compressedDataLength = 0;

            try {
                compresser.setInput(data);
                compresser.finish();
                compressedDataLength = compresser.deflate(packingBuffer);
                // Runs the loop while output was produced or the deflater still holds data. For a
                // 300 KiB result, the first call fills 256 KiB, then the buffer doubles to 512 KiB
                // and the rest is written at offset 262144.
                if (compressedDataLength > 0 || !compresser.needsInput()) {
                    while (!compresser.finished()) {
                        int off = compressedDataLength;
                        if (compressedDataLength > 0) {
                            // doubling the packing buffer
                            byte[] outBuff2 = new byte[packingBuffer.length*2];
                            System.arraycopy(packingBuffer, 0, outBuff2, 0, packingBuffer.length);
                            packingBuffer = outBuff2;
                        }
                        compressedDataLength += compresser.deflate(packingBuffer, off, packingBuffer.length-off);
                    } 
                }
            } finally{
                // In the finally block, so the native resources are released even if deflate
                // throws.
                compresser.end();
            }

            // Copies only the compressed bytes out of the shared buffer, which later calls
            // overwrite.
            result = new byte[compressedDataLength];
            System.arraycopy(packingBuffer, 0, result, 0, compressedDataLength);
        }

        return result;
    }


    public byte[] unpack(byte[] data) {
        byte[] result;
        synchronized(unpackingLock) {

            // Decompress the bytes
            Inflater decompresser = new Inflater();

            int uncompressedDataLength = 0;

            try {
                decompresser.setInput(data, 0, data.length);

                try {
                    uncompressedDataLength = decompresser.inflate(unpackingBuffer);
                    // No output while the inflater wants more input means the stream is incomplete
                    // or empty; this is logged and raised.
                    if (uncompressedDataLength == 0 && decompresser.needsInput()) {
                        logger.warn("Failed to unpack data (missing input) for input ", new String(data));
                        logger.warn("Invalid data dump: ", Arrays.toString(data));
                        throw new DataFormatException("Data missing");
                    }
                    // Each pass doubles the buffer and inflates into the new upper half, at offset
                    // len with room for len bytes.
                    while ( !decompresser.finished()) {
                        int len = unpackingBuffer.length;
                        // double the storage in case it's not enough
                        byte[] outBuff2 = new byte[len*2];
                        System.arraycopy(unpackingBuffer, 0, outBuff2, 0, len);
                        unpackingBuffer = outBuff2;
                        int inflated = decompresser.inflate(unpackingBuffer, len, len);
                        uncompressedDataLength += inflated;
                        if (inflated == 0 && decompresser.needsInput()) {
                            logger.warn("Failed to unpack data (missing input) for input ", new String(data));
                            logger.warn("Invalid data dump: ", Arrays.toString(data));
                            throw new DataFormatException("Data missing");
                        }
                    }
                } catch (DataFormatException e) {
                    // Logged and not rethrown, so the method returns the bytes decoded before the
                    // error, possibly none.
                    logger.warn(e, "Failed to unpack data");
                }
            } finally {
                decompresser.end();
            }

            result = new byte[uncompressedDataLength];
            System.arraycopy(unpackingBuffer, 0, result, 0, uncompressedDataLength);
        }
        return result;
    }


    /**
     * Follows the same steps as unpack, but a DataFormatException from inflate or from the
     * missing-input checks reaches the caller, after the finally block has ended the inflater.
     */
    public byte[] unpackOrThrow(byte[] data) throws DataFormatException {
        byte[] result;
        synchronized(unpackingLock) {

            // Decompress the bytes
            Inflater decompresser = new Inflater();

            int uncompressedDataLength = 0;

            try {
                decompresser.reset();

                decompresser.setInput(data, 0, data.length);

                uncompressedDataLength = decompresser.inflate(unpackingBuffer);
                if (uncompressedDataLength == 0 && decompresser.needsInput()) {
                    logger.warn("Failed to unpack data (missing input) for input ", new String(data));
                    logger.warn("Invalid data dump: ", Arrays.toString(data));
                    throw new DataFormatException("Data missing");
                }
                while ( !decompresser.finished()) {
                    int len = unpackingBuffer.length;
                    // double the storage in case it's not enough
                    byte[] outBuff2 = new byte[len*2];
                    System.arraycopy(unpackingBuffer, 0, outBuff2, 0, len);
                    unpackingBuffer = outBuff2;
                    int inflated = decompresser.inflate(unpackingBuffer, len, len);
                    uncompressedDataLength += inflated;
                    if (inflated == 0 && decompresser.needsInput()) {
                        logger.warn("Failed to unpack data (missing input) for input ", new String(data));
                        logger.warn("Invalid data dump: ", Arrays.toString(data));
                        throw new DataFormatException("Data missing");
                    }
                }
            } finally {
                decompresser.end();
            }
            result = new byte[uncompressedDataLength];
            System.arraycopy(unpackingBuffer, 0, result, 0, uncompressedDataLength);
        }
        return result;
    }

}
