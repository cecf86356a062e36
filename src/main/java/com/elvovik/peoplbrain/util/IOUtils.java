/*
 * Stream helpers: closeQuietly closes while swallowing IOException, and the copy overloads move
 * bytes in 4096-byte blocks from an input to an output stream, flushing periodically and
 * optionally reporting percentage progress to listeners. Copying closes both streams when it ends,
 * normally or by exception, so callers must not reuse them afterwards.
 */
package com.elvovik.peoplbrain.util;

import com.elvovik.peoplbrain.client.PeoplbrainExecutionListener;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class IOUtils {

    /**
     * Close an Closeable, ignoring any exceptions
     * 
     * @param closeable
     * 
     */
    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            // ignore
        }
    }

    /**
     * Read bytes from an input stream and write them to an output stream.
     * 
     * @param is
     * @param os
     * @throws IOException
     * 
     */
    public static long copy(final InputStream is, final OutputStream os) throws IOException {
        // A size of -1 turns off progress reporting, so the null listener list is never touched.
        return copy(is, os, null, -1);
    }

    public static long copy(final InputStream is, final OutputStream os, final ArrayList<PeoplbrainExecutionListener> uploadListener, final int size)
            throws IOException {
        final byte[] buffer = new byte[4096];
        int read = 0;
        long dataCopied = 0;
        long totalCopied = 0;

        try {
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);

                dataCopied += read;
                totalCopied += read;

                // Flush regularly
                if (dataCopied > 1048576) {
                    // Flush once more than 1 MiB (1048576 bytes) has been written since the last
                    // flush; the counter then restarts from zero.
                    os.flush();
                    dataCopied = 0;
                }

                if (size >= 0) {
                    for (int i = 0; i < uploadListener.size(); ++i) {
                        // Progress is an integer percentage from long division: with size 10000,
                        // the reads of 4096, 4096 and 1808 bytes report 40, 81 and 100.
                        uploadListener.get(i).publishProgress(100 * totalCopied / size);
                    }
                }
            }
            os.flush();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }

        return totalCopied;
    }

    public static long copy(final byte[] data, final OutputStream os,
            final ArrayList<PeoplbrainExecutionListener> uploadListener) throws IOException {
        return copy(new ByteArrayInputStream(data), os, uploadListener, data.length);
    }

}
