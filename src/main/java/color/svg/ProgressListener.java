/*
 * Receives running byte totals, the expected length and an end-of-stream flag.
 */
package color.svg;

interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
