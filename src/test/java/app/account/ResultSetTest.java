/*
 * Feeds ResultSet hand-encoded protobuf bodies written with Wire's ProtoWriter and checks what it
 * reads. It covers repeated entries in field 1, the start index in field 2 and the total count in
 * field 3. It also covers a missing body and a body cut short.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoWriter;

import org.junit.Test;

import java.io.IOException;

import okio.Buffer;
import okio.ByteString;

public class ResultSetTest {

    private static ServerResponse response(ByteString body) {
        return new ServerResponse("http://host/?action=getDigitalSeries", body, 200);
    }

    @Test
    public void readsEntriesAndPaging() throws Exception {
        Buffer buffer = new Buffer();
        ProtoWriter writer = new ProtoWriter(buffer);
        ProtoAdapter.BYTES.encodeWithTag(writer, 1, ByteString.encodeUtf8("a"));
        ProtoAdapter.BYTES.encodeWithTag(writer, 1, ByteString.encodeUtf8("b"));
        ProtoAdapter.INT32.encodeWithTag(writer, 2, 20);
        ProtoAdapter.INT32.encodeWithTag(writer, 3, 45);
        ProtoAdapter.INT32.encodeWithTag(writer, 4, 2);
        // An unknown field 9 is added, so the test also checks that ResultSet skips fields it does
        // not read.
        ProtoAdapter.STRING.encodeWithTag(writer, 9, "unknown field");

        ResultSet rs = new ResultSet(response(buffer.readByteString()));

        assertEquals(2, rs.size());
        assertEquals("b", rs.get(1).utf8());
        assertEquals(20, rs.getStartIndex());
        assertEquals(45, rs.getTotalCount());
    }

    @Test
    public void noBodyIsAnEmptySet() throws Exception {
        // A null body yields an empty set, not an exception.
        assertEquals(0, new ResultSet(response(null)).size());
    }

    @Test
    public void malformedBodyIsAnInvalidResponse() throws IOException {
        try {
            // A length-delimited field 1 declares 5 bytes, but only one byte follows. The
            // cut-short body must surface as RESPONSE_INVALID.
            new ResultSet(response(ByteString.of((byte) 0x0A, (byte) 0x05, (byte) 'a')));
            fail();
        } catch (ClientException e) {
            assertEquals(ClientException.ClientErrorCode.RESPONSE_INVALID, e.getErrorCode());
        }
    }
}
