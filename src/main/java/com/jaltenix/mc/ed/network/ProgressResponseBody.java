/*
 * Wraps an OkHttp response body so that reading it reports download progress, as a whole
 * percentage, to an optional listener. Content type and length come from the wrapped body.
 * source() builds, once, a buffered source over a forwarding source that adds up the bytes read
 * and calls the listener after every read. Progress is reported only when the body is consumed
 * through source().
 */
package com.jaltenix.mc.ed.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody body;
    private ProgressListener listener;
    /**
     * The source is cached so that repeated source() calls share one reader and one running byte
     * count; a second wrapper would restart the count at zero.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        body = responseBody;
        listener = progressListener;
    }

    @Nullable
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
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }

        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // A running total across all reads of this wrapped source, used as the numerator of
            // the percentage.
            long totalBytesRead = 0L;

            @Override
            public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);

                // A return of -1 marks end of stream and must not be added, or the total would
                // shrink by one.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                // End of stream reports 100%
                float perc = 100f;

                // Worked example: after 512 bytes of a 2048-byte body, 100 * 512 / 2048 gives 25,
                // which is passed on as 25.
                if (bytesRead != -1)
                    perc = 100f * ((float)totalBytesRead / body.contentLength());

                if (listener != null)
                    listener.onProgress((int)perc);

                return bytesRead;
            }
        };
    }

    /**
     * Callback for progress updates. The value is truncated toward zero by the int cast.
     */
    public interface ProgressListener {
        void onProgress(int percent);
    }
}
