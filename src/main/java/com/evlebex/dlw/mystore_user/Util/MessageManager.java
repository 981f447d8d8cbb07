/*
 * Broadcasts messages across the process: pages register Handlers on the single INSTANCE, and
 * sendMessage fans each what/obj pair out to every registered Handler on that Handler's own
 * looper. All methods synchronize on the instance, so registering and sending do not interleave,
 * and Handlers stay registered until removed.
 */
package com.evlebex.dlw.mystore_user.Util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面之间的消息：每条消息发给所有已注册的Handler
 */
public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();

    private final List<Handler> mHandlers = new ArrayList<>();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        mHandlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    public synchronized void removeAllHandler() {
        mHandlers.clear();
    }

    public synchronized void sendMessage(int what, Object obj) {
        for (Handler handler : mHandlers) {
            // Each Handler gets its own Message from obtain, because a Message can be queued only
            // once; an empty list sends nothing.
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }
}
