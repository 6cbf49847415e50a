package com.ralvalor.rcs.sc.examples;

import com.ralvalor.rcs.sc.client.api.ScClientAPI;
import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;

/**
 * The client library's example: an application that is producer and consumer of one topic. It
 * sends the messages given on the command line through an SC server and prints each one the SC
 * routes back to its callback.
 * <p>
 * Arguments: client config file, SC server id, topic id, message texts.
 */
public class ClientExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: ClientExample <client config file> <SC server id> <topic id> <message>...");
            System.exit(2);
        }
        final String topicId = args[2];
        ScClientAPI.initClient(args[0]);
        // The callback is registered before anything is sent, so messages routed back for this
        // topic find it in the consumer's table.
        ScClientAPI.registerMsgCallback(new MessageCallback() {
            @Override
            public String getTopicId() {
                return topicId;
            }

            @Override
            public boolean process(Message message) {
                System.out.println("received " + message.getMsgId() + ": " + message.getContent());
                // True marks the message consumed; false would put it back at the queue head and
                // hand it again after a 5 s pause.
                return true;
            }
        });
        // Texts start at args[3]; each one is sent through the SC server named by args[1].
        for (int i = 3; i < args.length; i++) {
            Message message = new Message();
            message.setTopicId(topicId);
            message.setContent(args[i]);
            ScClientAPI.sendMessage(args[1], message);
            System.out.println("sent " + message.getMsgId() + ": " + args[i]);
        }
        // wait for the SC to route the messages back, then stop listening so the program ends
        Thread.sleep(5000);
        RemotingAPI.shutdownServer();
    }
}
