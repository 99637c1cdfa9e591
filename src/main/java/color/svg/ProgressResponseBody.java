/*
 * Wraps an OkHttp ResponseBody so that reading its content reports progress to a ProgressListener,
 * while content type and length come straight from the wrapped body.
 */
package color.svg;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return this.responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return this.responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built once and reused, so the running total counts across all callers of
        // source().
        if (this.bufferedSource == null) {
            this.bufferedSource = Okio.buffer(this.wrapSource(this.responseBody.source()));
        }
        return this.bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks the end of the stream: it adds nothing and is reported with
                // done set to true. For reads of 100, 100 and then -1, the listener sees 100, 200
                // and 200, the last with done.
                totalBytesRead += bytesRead != -1L ? bytesRead : 0;
                progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1L);
                return bytesRead;
            }
        };
    }
}
