/*
 * Checks that RemotingDecoder turns the bytes written by RemotingData.encode back into equal
 * objects. It covers two frames in one read, one frame split across two reads, and empty content.
 */
package com.ralvalor.rcs.sc.remoting.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RemotingDecoderTest {

    /**
     * Concatenates the encoded frames into one buffer, the way several frames can arrive in a
     * single read.
     */
    private static ByteBuf frames(RemotingData... data) {
        ByteBuf buf = Unpooled.buffer();
        for (RemotingData d : data) {
            buf.writeBytes(d.encode());
        }
        return buf;
    }

    private static void assertSame(RemotingData expected, Object actual) {
        RemotingData data = (RemotingData) actual;
        assertEquals(expected.getOpaque(), data.getOpaque());
        assertEquals(expected.isRequireReply(), data.isRequireReply());
        assertArrayEquals(expected.getContent(), data.getContent());
    }

    @Test
    public void framesInOneReadAndOneFrameOverTwoReadsDecodeAlike() {
        RemotingData first = RemotingData.createRequest(true, "first".getBytes(StandardCharsets.UTF_8));
        RemotingData second = RemotingData.createRequest(false, "second".getBytes(StandardCharsets.UTF_8));
        EmbeddedChannel channel = new EmbeddedChannel(new RemotingDecoder());

        channel.writeInbound(frames(first, second));
        assertSame(first, channel.readInbound());
        assertSame(second, channel.readInbound());

        ByteBuf whole = frames(first);
        // The first 7 bytes contain the 4-byte length field but not the whole frame, so the
        // decoder must hold them and emit nothing yet.
        channel.writeInbound(whole.readBytes(7));
        assertNull(channel.readInbound());
        // After readBytes(7), whole's reader index sits at the rest of the frame, so only the
        // missing bytes are written.
        channel.writeInbound(whole);
        assertSame(first, channel.readInbound());
    }

    @Test
    public void emptyContentDecodesToNull() {
        EmbeddedChannel channel = new EmbeddedChannel(new RemotingDecoder());
        // writeInbound returns true only if a message was decoded. Empty content comes back as
        // null, not as an empty array.
        assertTrue(channel.writeInbound(frames(RemotingData.createResponse(new byte[0]))));
        assertNull(((RemotingData) channel.readInbound()).getContent());
    }
}
