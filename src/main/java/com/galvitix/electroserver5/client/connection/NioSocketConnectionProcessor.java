/*
 * Drives many socket channels from one daemon thread around a single selector. register may be
 * called from any thread: it counts the connection, queues the connection and channel, and wakes
 * the selector. The selector thread then registers the channel for connect readiness. Once a
 * connect completes, the key switches to read readiness, and each later readable event is passed
 * to the connection attached to the key.
 */
package com.galvitix.electroserver5.client.connection;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One selector thread serving many NioSocketConnections: it finishes their connects and hands them
 * each readable moment.
 */
public class NioSocketConnectionProcessor implements Runnable {

    private final Selector selector;
    /**
     * Registration is handed to the selector thread, since channel registration waits while
     * another thread is blocked in select.
     */
    private final Queue<Object[]> pending = new ConcurrentLinkedQueue<Object[]>();
    /**
     * Counts registrations made through register.
     */
    private final AtomicInteger count = new AtomicInteger();

    public NioSocketConnectionProcessor() throws IOException {
        selector = Selector.open();
        Thread thread = new Thread(this, "NioSocketConnectionProcessor");
        // A daemon, so this thread alone does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    public int count() {
        return count.get();
    }

    public void register(NioSocketConnection connection, SocketChannel channel) {
        count.incrementAndGet();
        pending.add(new Object[] {connection, channel});
        // Breaks the current select so the queued channel is registered without waiting for other
        // activity.
        selector.wakeup();
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Blocks until a channel is ready or wakeup is called; pending registrations are
                // handled right after it.
                selector.select();
                Object[] p;
                while ((p = pending.poll()) != null) {
                    ((SocketChannel) p[1]).register(selector, SelectionKey.OP_CONNECT, p[0]);
                }
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    // Removed by hand; the selector never clears its selected-key set itself, so a
                    // key left there would be handled again.
                    keys.remove();
                    NioSocketConnection connection = (NioSocketConnection) key.attachment();
                    // After handleConnectable, a connect that has finished moves the key to read
                    // interest. An unfinished one keeps OP_CONNECT and is tried again on a later
                    // round.
                    if (key.isValid() && key.isConnectable()) {
                        connection.handleConnectable();
                        if (((SocketChannel) key.channel()).isConnected()) {
                            key.interestOps(SelectionKey.OP_READ);
                        }
                    } else if (key.isValid() && key.isReadable()) {
                        connection.handleReadable();
                    }
                }
            } catch (Exception e) {
                // a channel closed meanwhile; its key is cancelled and the others carry on
            }
        }
    }
}
