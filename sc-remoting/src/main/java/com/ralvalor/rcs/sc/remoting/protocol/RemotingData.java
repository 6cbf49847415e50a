/*
 * Message carried over the wire: a reply flag, an opaque id that pairs requests with replies, and
 * a byte payload. encode produces a 4-byte length followed by the flag, the id and the content.
 * decode reads a frame without that length prefix.
 */
package com.ralvalor.rcs.sc.remoting.protocol;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>Title: RemotingData</p>
 * <p>Description: 数据远端通讯对象</p>
 *
 */

public class RemotingData {
    /**
     * One counter is shared by all requests in the JVM and starts at 1; past Integer.MAX_VALUE it
     * wraps to negative ids.
     */
    private static AtomicInteger requestId = new AtomicInteger( 1);
    /**
     * <code>opaque</code> 请求ID，用于异步回应
     */
    private int opaque = 0;
    /**
     * <code>requireReply</code> 是否需要回复
     */
    private boolean requireReply;
    /**
     * <code>content</code> 命令内容
     */
    private byte[] content;

    public static RemotingData createRequest(boolean requireReply, byte[] content) {
        RemotingData request = new RemotingData();
        request.requireReply = requireReply;
        request.content = content;
        request.opaque = requestId.getAndIncrement();
        return request;
    }

    /**
     * Responses leave opaque at 0; the server copies the request's id onto them before sending.
     */
    public static RemotingData createResponse(byte[] content) {
        RemotingData response = new RemotingData();
        response.requireReply = false;
        response.content = content;
        return response;
    }

    private RemotingData(){}

    public byte[] getContent(){
        return content;
    }

    public boolean isRequireReply() {
        return requireReply;
    }

    public int getOpaque() {
        return opaque;
    }

    public void setOpaque(int opaque) {
        this.opaque = opaque;
    }

    public static RemotingData decode(byte[] array) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(array);
        return decode(byteBuffer);
    }

    public static RemotingData decode(ByteBuffer byteBuffer) {
        RemotingData data = new RemotingData();
        int length = byteBuffer.limit();
        // The flag is inverted on the wire: 0 means a reply is required, matching encode.
        data.requireReply = byteBuffer.getInt() == 0;
        data.opaque = byteBuffer.getInt();
        // The content length comes from the limit, so the buffer must start at the flag and end at
        // the frame's end. A frame with 3 content bytes has a length field of 11, which leaves 3
        // here; empty content decodes as null.
        int contentLength = length - 4 - 4;
        byte[] content = null;
        if (contentLength > 0) {
            content = new byte[contentLength];
            byteBuffer.get(content);
        }
        data.content = content;
        return data;
    }

    public ByteBuffer encode() {
        // length -- requireReply -- opaque -- content
        int length = 8;
        if (null != content) {
            length += content.length;
        }
        // The prefix counts the flag, id and content but not itself: 3 content bytes give a length
        // of 11 and a 15-byte buffer.
        ByteBuffer result = ByteBuffer.allocate(4 + length);
        result.putInt(length);
        result.putInt(isRequireReply() ? 0 : 1);
        result.putInt(opaque);
        if (null != content) {
            result.put(content);
        }
        // flip sets position 0 and the limit to the bytes written, so the whole frame is readable
        // by the encoder.
        result.flip();
        return result;
    }
}
