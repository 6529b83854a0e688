package com.alvolor.plexiword.imagemanager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PatchInputStream extends FilterInputStream {
    public PatchInputStream(InputStream in) {
        super(in);
    }
    /**
     * Keeps skipping until n bytes are passed or the stream ends, since one underlying skip may
     * pass fewer bytes than asked.
     */
    @Override
    public long skip(long n) throws IOException
    {
        long m = 0L;
        while (m < n)
        {
            long _m = in.skip(n - m);
            if (_m == 0L)
            {
                // skip made no progress: read one byte to move on, or stop at end of stream
                if (read() < 0) break;
                _m = 1L;
            }
            m += _m;
        }
        return m;
    }
}
