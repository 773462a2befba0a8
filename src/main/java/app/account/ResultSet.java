/*
 * Decodes one page of a list answer from a server response body into raw entry bytes plus the
 * page's start index and total count. The constructor reads the whole protobuf message at once,
 * and the getters then only return the stored values. Each entry is left encoded for the caller to
 * decode.
 */
package app.account;

import com.squareup.wire.ProtoReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;
import okio.ByteString;

/**
 * A page of a list answer of the legacy API. The response's message holds 1: repeated bytes (each
 * entry an encoded message), 2: int32 start index, 3: int32 total count (4, the result count, is
 * not read).
 * The empty set stands for no data.
 */
public class ResultSet {

    private final List<ByteString> entries = new ArrayList<>();
    private final String requestDescription;
    private int startIndex;
    private int totalCount;

    /**
     * An empty set: no entries, start and total 0, and an empty request description.
     */
    public ResultSet() {
        requestDescription = "";
    }

    public ResultSet(ServerResponse response) throws ClientException {
        requestDescription = response.getMessage();
        // A response with no body gives an empty set that still keeps the request description.
        if (response.getBody() == null) {
            return;
        }
        try {
            ProtoReader reader = new ProtoReader(new Buffer().write(response.getBody()));
            long token = reader.beginMessage();
            // Fields may come in any order, and repeated tag 1 entries are appended in the order
            // read; for example two tag 1 entries, 2=20 and 3=57 give size() 2, getStartIndex() 20
            // and getTotalCount() 57.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: entries.add(reader.readBytes()); break;
                    case 2: startIndex = reader.readVarint32(); break;
                    case 3: totalCount = reader.readVarint32(); break;
                    // Tag 4 and any unknown tag are skipped, so extra fields do not stop parsing.
                    default: reader.skip(); break;
                }
            }
            reader.endMessage(token);
        } catch (IOException | RuntimeException e) {
            // Any read or decode failure, such as a truncated body, becomes a ClientException
            // marked RESPONSE_INVALID that carries the request description.
            throw new ClientException("Failed to parse the result set",
                    ClientException.ClientErrorCode.RESPONSE_INVALID, requestDescription, e);
        }
    }

    public int size() {
        return entries.size();
    }

    public ByteString get(int index) {
        return entries.get(index);
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getRequestDescription() {
        return requestDescription;
    }
}
