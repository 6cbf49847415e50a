package com.ralvalor.rcs.sc.remoting.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * <p>Title: RemotingDecoder</p>
 * <p>Description: 解码数据通讯对象，读取RemotingEncoder写出的帧</p>
 *
 */
public final class RemotingDecoder extends LengthFieldBasedFrameDecoder {
    /**
     * <code>MAX_FRAME_LENGTH</code> 单帧的最大字节数
     */
    private static final int MAX_FRAME_LENGTH = 16 * 1024 * 1024;

    public RemotingDecoder() {
        // The leading int is the length of the rest of the frame; it is stripped before decoding.
        super(MAX_FRAME_LENGTH, 0, 4, 0, 4);
    }

    /**
     * super.decode returns null until a whole frame has arrived, so a partial read just waits for
     * more bytes.
     */
    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf frame = (ByteBuf) super.decode(ctx, in);
        if (null == frame) {
            return null;
        }
        try {
            byte[] array = new byte[frame.readableBytes()];
            frame.readBytes(array);
            return RemotingData.decode(array);
        } finally {
            // The frame buffer is released even when RemotingData.decode throws; the returned
            // object holds only the copied array.
            frame.release();
        }
    }
}
