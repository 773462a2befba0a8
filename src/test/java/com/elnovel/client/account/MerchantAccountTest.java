/*
 * Checks that MerchantAccount converts its MerchantType to and from the protocol-buffer form and
 * its stored number code, and that LoginResult and the AccountDetails built from it expose the
 * session token, the merge flag and the user message.
 */
package com.elnovel.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnovel.client.account.MerchantAccount.MerchantType;
import com.elnovel.protobuf.network.MerchantAccountProto;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okio.ByteString;

public class MerchantAccountTest {

    @Test
    public void typesMapToTheProtoAndBackByTheirStoredNumber() {
        // For each type, the proto enum has the same name, and both the proto's number and getCode
        // map back to the same type.
        for (MerchantType type : MerchantType.values()) {
            MerchantAccountProto proto = new MerchantAccount(type, "id1").toProto();
            assertEquals(type.name(), proto.merchant_type.name());
            assertEquals("id1", proto.identifier);
            assertEquals(type, MerchantType.fromValue(proto.merchant_type.getValue()));
            assertEquals(type, MerchantType.fromValue(type.getCode()));
        }
        // A number no type has (as read from an old row) gives no type, and such an account is
        // not sent.
        assertNull(MerchantType.fromValue(99));
        // The test expects fromValue(0) to give no type, and an account with no type to give no
        // proto.
        assertNull(new MerchantAccount(MerchantType.fromValue(0), "id1").toProto());
        // Accounts are equal when both the type and the identifier match, and a different type
        // with the same identifier is not equal.
        assertEquals(new MerchantAccount(MerchantType.GOOGLE, "a"),
                new MerchantAccount(MerchantType.GOOGLE, "a"));
        assertFalse(new MerchantAccount(MerchantType.GOOGLE, "a")
                .equals(new MerchantAccount(MerchantType.AMAZON, "a")));
    }

    @Test
    public void loginResultGivesTheStoredDetails() {
        Map<String, ByteString> extensions = new HashMap<>();
        extensions.put("auth_token", ByteString.encodeUtf8("tok"));
        // The "auth_token" extension becomes sessionToken, and a non-null "merged" argument makes
        // merged true.
        LoginResult result = new LoginResult("a@b.c", "u1", extensions, "", null, null, "merged");
        assertEquals("tok", result.sessionToken);
        assertTrue(result.merged);
        // A LoginRefreshResult is an AccountDetails, and it carries over the account id and the
        // extension values.
        AccountDetails details = new LoginRefreshResult(result);
        assertEquals("u1", details.accountId);
        assertEquals("tok", details.getValue("auth_token"));
        assertNull("an empty user message is none", details.message);

        LoginResult plain = new LoginResult("a@b.c", "u1",
                Collections.<String, ByteString>emptyMap(), "Hi", null, null, null);
        assertNull(plain.sessionToken);
        assertFalse(plain.merged);
        assertEquals("Hi", new AccountDetails(plain).message);
    }
}
