/*
 * Netty outbound handler that turns each RemotingData written to a channel into its
 * length-prefixed frame. An encoding error is logged with the peer address and closes the channel
 * instead of propagating.
 */
package com.ralvalor.rcs.sc.remoting.protocol;

import com.ralvalor.rcs.sc.remoting.common.RemotingUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: RemotingEncoder</p>
 * <p>Description: 编码数据通讯对象</p>
 *
 */
public final class RemotingEncoder extends MessageToByteEncoder<RemotingData> {
    protected final Logger logger = LoggerFactory.getLogger(RemotingEncoder.class);

    @Override
    protected void encode(ChannelHandlerContext ctx, RemotingData remotingData, ByteBuf out) throws Exception {
        try {
            if (null != remotingData) {
                //encode()在帧头写入一个int表示字节长度，这样才能在服务交互之间传递多个对象
                ByteBuffer content = remotingData.encode();
                if (null != content) {
                    // writeBytes copies from the buffer's position to its limit, which is why
                    // encode flips the buffer before returning it.
                    out.writeBytes(content);
                }
            }

        } catch (Exception e) {
            logger.error("编码失败：" + RemotingUtil.parseChannelRemoteAddr(ctx.channel()), e);
            RemotingUtil.closeChannel(ctx.channel());
        }
    }
}
