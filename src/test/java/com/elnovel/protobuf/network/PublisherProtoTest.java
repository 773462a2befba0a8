/*
 * Round-trips a fully filled PublisherProto through its generated adapter and checks equality,
 * hash code and nested fields. A second test appends a field number the message does not define
 * and checks that decoding keeps it as unknown fields, that encoding writes it back byte for byte,
 * and that it counts for equality until withoutUnknownFields drops it.
 */
package com.elnovel.protobuf.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elnovel.protobuf.common.ColorProto;
import com.elnovel.protobuf.common.GradientProto;

import org.junit.Test;

import java.util.Arrays;

import okio.Buffer;
import okio.ByteString;

public class PublisherProtoTest {

    /**
     * Fills nested style colours, a gradient, an image set and a repeated link list, so the round
     * trip exercises nested, repeated and scalar fields together.
     */
    private static PublisherProto publisher() {
        ImageSetProto logo = new ImageSetProto.Builder()
                .scalable_representation(new ImageRepresentationProto("http://img/logo.png", 120, 40, null))
                .build();
        PublisherProto.Style style = new PublisherProto.Style.Builder()
                .banner_image(logo)
                .banner_alignment(ImageAlignmentProto.UNKNOWN)
                .background_gradient(new GradientProto())
                .gallery_title_color(new ColorProto(0xFF112233))
                .rating_star_tint_color(new ColorProto(0xFFFFCC00))
                .action_button_tint_color(new ColorProto(0xFF0066CC))
                .links_header_color(new ColorProto(0xFF000000))
                .build();
        return new PublisherProto.Builder()
                .company_id("7")
                .name("Example Press")
                .site_url("http://example.test")
                .small_logo(logo)
                .style(style)
                .link_item(Arrays.asList(new PublisherProto.LinkItem("Blog", "http://example.test/blog"),
                        new PublisherProto.LinkItem("Shop", "http://example.test/shop")))
                .has_storylines(true)
                .total_series(300)
                .build();
    }

    @Test
    public void encodeThenDecodeGivesAnEqualMessage() throws Exception {
        PublisherProto original = publisher();

        // encode and ADAPTER.decode are the wire format's own pair, so what they yield should
        // equal the message that went in.
        PublisherProto decoded = PublisherProto.ADAPTER.decode(original.encode());

        // Equal messages must also give equal hash codes, or they would act differently as map
        // keys.
        assertEquals(original, decoded);
        assertEquals(original.hashCode(), decoded.hashCode());
        // The colour is compared as an int so the two sides match in type.
        assertEquals(0xFFFFCC00, (int) decoded.style.rating_star_tint_color.value);
        assertEquals("Shop", decoded.link_item.get(1).display_title);
    }

    @Test
    public void unknownFieldSurvivesDecodeAndEncode() throws Exception {
        // Field 15 (varint, value 42) is not in PublisherProto: a newer server's field.
        byte[] known = publisher().encode();
        // The tag byte is the field number shifted left by 3 with wire type 0 for varint; 15 << 3
        // is 120, below 128, so the tag takes one byte, followed by the value 42.
        byte[] withUnknown = new Buffer().write(known).writeByte(15 << 3).writeByte(42).readByteArray();

        PublisherProto decoded = PublisherProto.ADAPTER.decode(withUnknown);

        // The decoder keeps exactly the two appended bytes as unknown fields.
        assertEquals(ByteString.of((byte) (15 << 3), (byte) 42), decoded.unknownFields());
        // Known fields are written first and unknown ones after them, which reproduces the input's
        // order exactly.
        assertArrayEquals(withUnknown, decoded.encode());
        // Unknown fields take part in equals, so the decoded message no longer equals a freshly
        // built one.
        assertNotEquals(publisher(), decoded);
        assertEquals(publisher(), decoded.withoutUnknownFields());
    }
}
