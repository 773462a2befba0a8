/*
 * XORs every byte written with a key that repeats and passes the result to a wrapped stream.
 * Because XOR undoes itself, XorInputStream with the same key, starting at the same position, gets
 * the data back. keyPosition is shared by both write methods and wraps to 0 at the key's end, so
 * splitting the writes differently gives the same output. encryptFile applies this to a copy into
 * a file. flush and close go straight to the wrapped stream.
 */
package app.crypto;

import app.util.StreamUtils;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple output stream with a key. It takes stream as an input, perform XOR
 * operation on the data with the key repeating, and output the resulting
 * stream out.
 */
public class XorOutputStream extends OutputStream {

    /**
     * the key position in the data stream
     */
    private int keyPosition = 0;

    private final OutputStream out;
    private final byte[] key;

    public XorOutputStream(OutputStream out, byte[] key) {
        Preconditions.checkNotNull(out, "stream must be non-null");
        // An empty key would give no byte to XOR with. This is the same rule as in XorInputStream.
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("key must be non-null and non-empty");
        }
        this.out = out;
        this.key = key;
    }

    /**
     * Does an XOR on the provided InputStream and copies the result to the
     * specified file.
     *
     * @param in
     *            The input stream to copy. The caller is responsible for
     *            closing.
     * @param out
     *            The handle to the file where the output should go. If it
     *            does not exist, it will be created. If it does exist, it
     *            will be overwritten. If the parent directory does not exist,
     *            it will be created, including any necessary but nonexistent
     *            parent directories.
     * @param key
     *            the key the data is XORed with.
     * @throws IOException
     */
    public static void encryptFile(InputStream in, File out, final byte[] key) throws IOException {
        // The function wraps whatever stream copyToFile supplies. A new instance is built each
        // time, so keyPosition starts at 0 for every file.
        StreamUtils.copyToFile(in, out, new Function<OutputStream, OutputStream>() {
            @Override
            public OutputStream apply(OutputStream input) {
                return new XorOutputStream(input, key);
            }
        });
    }

    /**
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        // Closing also closes the wrapped stream.
        out.close();
    }

    /**
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int oneByte) throws IOException {
        // The key wraps just before use. For a 2-byte key the positions go 0, 1, 0, 1.
        if (keyPosition >= key.length) {
            keyPosition = 0;
        }
        // Only the low 8 bits are kept. For example, 0x141 XOR key byte 0x01 gives 0x140, and
        // after masking 0x40 is written.
        out.write((oneByte ^ key[keyPosition++]) & 0xFF);
    }

    /**
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // The bounds are checked before any byte is written, so a bad range leaves keyPosition
        // unchanged.
        if (offset > buffer.length || offset < 0 || count < 0 || count > buffer.length - offset) {
            throw new IndexOutOfBoundsException("Invalid index value(s)");
        }
        for (int i = offset; i < count + offset; i++) {
            if (keyPosition >= key.length) {
                keyPosition = 0;
            }
            // Each byte reaches the wrapped stream as its own write(int) call, after the same XOR
            // and mask as the single-byte write.
            out.write((key[keyPosition++] ^ buffer[i]) & 0xFF);
        }
    }

    /**
     * @see java.io.OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] buffer) throws IOException {
        // Covers the whole array through the ranged write.
        write(buffer, 0, buffer.length);
    }
}
