/*
 * Wraps an OkHttp response body, passing its type and length straight through, and counts bytes as
 * they are read so a listener can follow download progress. The counting source is built on the
 * first source() call and cached, so all reads of this body add to one running total.
 */
package com.calvenia.datacenter.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/** A response body that reports the bytes read so far (and the total) to a listener. */
public class DownloadResponseBody extends ResponseBody {
    public interface Listener {
        void onProgress(long progress, long total);
    }

    private final ResponseBody body;
    private final Listener listener;
    private BufferedSource source;

    public DownloadResponseBody(ResponseBody body, Listener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    if (n != -1) {
                        read += n;
                    }
                    // Runs after every read, including the last one returning -1, so the final
                    // total is reported again at end of stream; total is -1 when the length is
                    // unknown.
                    if (listener != null) {
                        listener.onProgress(read, contentLength());
                    }
                    return n;
                }
            });
        }
        return source;
    }
}
