/*
 * Reads from a wrapped stream and XORs each byte with a key that repeats, so data written through
 * XorOutputStream with the same key reads back as the original bytes. keyPosition is shared by
 * every read and skip method. It must advance by exactly one for each byte returned or skipped, or
 * the key falls out of step with the data. Marking is refused because resetting the wrapped stream
 * would not rewind keyPosition.
 */
package app.crypto;

import com.google.common.base.Preconditions;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple input stream with a key. It takes stream as an input, perform XOR
 * operation on the data with the key repeating, and output the resulting
 * stream out.
 */
public class XorInputStream extends FilterInputStream {

    /**
     * the key position in the data stream
     */
    private int keyPosition = 0;

    private final byte[] key;

    public XorInputStream(InputStream in, byte[] key) {
        super(in);
        Preconditions.checkNotNull(in, "stream must be non-null");
        // An empty key would leave nothing to XOR with, and skip() takes the remainder by
        // key.length.
        Preconditions.checkArgument(key != null && key.length > 0, "key must be non-null and non-empty");
        this.key = key;
    }

    /**
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public int read() throws IOException {
        int data = in.read();
        // End of stream is passed through as -1 without advancing keyPosition.
        if (data == -1) {
            return -1;
        }
        // The key wraps just before use, not after the increment. For a 3-byte key the positions
        // go 0, 1, 2, 0, and keyPosition can rest at 3 between calls.
        if (keyPosition >= key.length) {
            keyPosition = 0;
        }
        // The key byte is sign-extended, so the mask is needed to return 0..255. For example, data
        // 0x10 with key byte (byte) 0x80 gives 0xFFFFFF90, and masking gives 0x90.
        return (data ^ (key[keyPosition++])) & 0xFF;
    }

    /**
     * @see java.io.FilterInputStream#reset()
     */
    @Override
    public synchronized void reset() throws IOException {
        // Marks are not supported, because a reset of the wrapped stream would leave keyPosition
        // where it is.
        throw new IOException("Mark not supported");
    }

    @Override
    public void mark(int readLimit) {
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * @see java.io.FilterInputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        long skipped = Long.valueOf(in.skip(n));
        // Moves the key by the bytes actually skipped, not by the n asked for. With a 4-byte key
        // at position 3, skipping 6 gives (3 + 6) % 4 = 1.
        keyPosition = (int) ((keyPosition + skipped) % key.length);
        return skipped;
    }

    /**
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        final int originalLength = in.read(bytes, offset, length);
        if (originalLength > 0) {
            // Only the bytes actually read, from offset up to offset + count, are XORed. A return
            // of -1 or 0 leaves the buffer and keyPosition untouched.
            for (int i = offset; i < originalLength + offset; i++) {
                if (keyPosition >= key.length) {
                    keyPosition = 0;
                }
                bytes[i] = (byte) (((bytes[i]) ^ (key[keyPosition++])) & 0xFF);
            }
        }
        return originalLength;
    }

    /**
     * @see java.io.FilterInputStream#read(byte[])
     */
    @Override
    public int read(byte[] bytes) throws IOException {
        // Goes through the ranged read, so the key advances the same way.
        return read(bytes, 0, bytes.length);
    }

}
