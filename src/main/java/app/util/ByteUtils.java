package app.util;

import android.support.annotation.Nullable;

import com.elnovel.protobuf.common.DigestProto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for frequently required byte manipulation operations
 *
 */
public class ByteUtils {

    /**
     * Concatenates a vararg of arrays of bytes.
     *
     * @param bytes the array to which additional arrays of bytes will be
     * added.
     * @param additionalBytes Any number of additional byte arrays to be added
     * after the initial array.
     * @return A byte array with the contents of each additional byte array added
     * in order.
     */
    public static byte[] concat(byte[] bytes, byte[]... additionalBytes) {
        // A null first array returns null, but a null entry in additionalBytes throws
        // NullPointerException.
        if (bytes == null) return null;

        // The total can overflow int for very large inputs. A negative total makes copyOf throw
        // NegativeArraySizeException.
        int totalSize = bytes.length;

        for (byte[] addl : additionalBytes) {
            totalSize += addl.length;
        }

        // Copies the first array and zero-fills the rest, which the loop then overwrites. Example:
        // [1,2] with [3] and [4,5] gives [1,2,3,4,5].
        byte[] newBytes = copyOf(bytes, totalSize);

        int index = bytes.length;
        for (byte[] addl : additionalBytes) {
            System.arraycopy(addl, 0, newBytes, index, addl.length);
            index+=addl.length;
        }

        return newBytes;
    }

    /**
     * Takes a copy of a byte array to double it in length with a mirror
     *
     * @param bytes The original byte array to be copied.
     *
     * @return A array with the original copied to the first half of the new array
     * and a copy mirrored from the end of the original to the beginning of the
     * second half of the new array.
     */
    public static byte[] doubleWithMirror(byte[] bytes) {
        if (bytes == null) return null;

        int length = bytes.length * 2;

        // Example: [1,2,3] becomes [1,2,3,3,2,1]; an empty array stays empty.
        byte[] doubledByteArray = copyOf(bytes, length);

        int ix1 = bytes.length;
        int ix2 = bytes.length;
        // ix2 walks backward from the last original byte while ix1 fills the second half forward.
        while (ix1 < length) {
            ix2--;
            doubledByteArray[ix1] = doubledByteArray[ix2];
            ix1++;
        }
        return doubledByteArray;
    }

    /**
     * A version of copyOf built on {@link #copyOfRange(byte[], int, int)}.
     *
     * @param originalByteArray The original byte array to be copied up to
     *  the specified limit
     * @param byteLimit The length limit of the copy
     *
     * @return A byte array shortened or lengthened to the limit
     */
    public static byte[] copyOf(byte[] originalByteArray, int byteLimit) {
        if (byteLimit < 0) {
            throw new NegativeArraySizeException(Integer.toString(byteLimit));
        }
        return copyOfRange(originalByteArray, 0, byteLimit);
    }

    /**
     * A limited version of the Arrays.copyOfRange method.
     *
     * @param originalByteArray The original byte array to be copied up to
     *  the specified from and to indicies.
     * @param from The starting index of the original array to start the copy
     *  from.
     * @param to The ending index of the original array to stop at for the
     *  copy.
     *
     * @return a byte array which contains the ranged values.
     */
    public static byte[] copyOfRange(byte[] originalByteArray, int from, int to) {
        if (from > to) {
            throw new IllegalArgumentException();
        }
        int originalLength = originalByteArray.length;
        // from may equal the length, which gives an all-zero result of to - from bytes.
        if (from < 0 || from > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int byteLimit = to - from;

        // A range past the end is padded with zeros. Example: length 4, from 2, to 6 gives 4
        // bytes, the last 2 of them zero.
        int copyLength = Math.min(byteLimit, originalLength - from);
        byte[] copy = new byte[byteLimit];
        System.arraycopy(originalByteArray, from, copy, 0, copyLength);
        return copy;
    }

    /**
     * Gets the hex formatted string of the digest's data, null-safe.
     *
     * @param digest The digest to get the data from.
     * @return The hex version of the digest data. Returns null if the
     * input digest, or its data, is null.
     */
    public static String getDigestHex(@Nullable DigestProto digest) {
        String retVal = null;
        if (digest != null && digest.data != null) {
            retVal = toHexString(digest.data.toByteArray());
        }
        return retVal;
    }

    /**
     * Converts an array of bytes to a hex string, null-safe
     *
     * @param byteArray The byte array to convert
     * @return The hex string, or null if the input byte array is null
     */
    public static String toHexString(@Nullable byte[] byteArray) {
        if (byteArray == null) return null;
        StringBuffer hexString = new StringBuffer();

        for (int i=0;i<byteArray.length;i++) {
            // Masking with 0xFF prevents sign extension, so -1 gives "ff", not "ffffffff".
            String byteStrHex = Integer.toHexString(0xFF & byteArray[i]);
            // Single-digit values are padded, so 10 becomes "0a" and every byte is two lowercase
            // characters.
            if (byteStrHex.length() < 2) {
                byteStrHex = "0" + byteStrHex;
            }
            hexString.append(byteStrHex);
        }
        return hexString.toString();
    }

    /**
     * Gets the MD5 hex digest string for an input array of bytes.
     *
     * @param byteArray The input byte array to get the MD5 hex digest for, null-safe.
     * @return The hex digest of the input bytes, null if the input byte array is null.
     */
    public static String md5Hex(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        return toHexString(md5(byteArray));
    }

    /**
     * Returns the MD5 digest of an input array of bytes
     *
     * @param byteArray The input array to get the MD5 digest for, null-safe
     * @return The MD5 digest for the input array of bytes, null if the input byte
     * array is null
     */
    public static byte[] md5(byte[] byteArray) {
        if (byteArray == null) return null;
        byte[] hash = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            hash = messageDigest.digest(byteArray);
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked error, so callers never handle it.
            throw new InternalError("MD5 algorithm not available");
        }
        return hash;
    }

    /**
     * Modifies the input byte array by reversing the order of its elements
     * @param bytes The array to reverse in place, null-safe
     */
    public static void reverse(byte[] bytes) {
        if (bytes == null) return;
        // Stops when the indices meet, so the middle byte of an odd-length array stays in place.
        for(int i = 0, j = bytes.length - 1; j > i; i++, j--) {
            byte val = bytes[j];
            bytes[j] = bytes[i];
            bytes[i] = val;
        }
    }
}
