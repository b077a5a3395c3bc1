/*
 * A process-wide publish/subscribe registry keyed by notification name strings. Listeners are
 * added and removed by name; sendNotifyMessage delivers a message to the first listener registered
 * under an exact name, while sendInBackgroundNotifyMessage calls every listener whose name starts
 * with a fixed prefix. The delayed variants post a Runnable that runs the plain method after 1000
 * ms on a Handler's looper.
 */
package com.tortaren.sdk.appcompat.tool;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppCompatNotifyMessageManager {

    private static final AppCompatNotifyMessageManager manager = new AppCompatNotifyMessageManager();

    public static AppCompatNotifyMessageManager getInstance() {
        return manager;
    }

    /**
     * The list is synchronized, and every method that walks it also locks the manager, which keeps
     * iteration and removal from overlapping.
     */
    private List<ObserverEntity> listenerList = Collections.synchronizedList(new ArrayList<ObserverEntity>());
    private MessageHandler handler;

    public synchronized void addListener(String notificationNameStr,
                                         QfqNotifyMessageListener listener) {
        // Null or empty names and null listeners are ignored; duplicates are not checked, so one
        // name can be registered many times.
        if (notificationNameStr == null || notificationNameStr.equals("")
                || listener == null) {
            return;
        }
        ObserverEntity entity = new ObserverEntity(notificationNameStr, listener);
        listenerList.add(entity);
    }

    public synchronized void removeListener(String notificationNameStr) {
        // Removes every entry with that name; removing through the iterator is what allows changes
        // during the walk.
        for (Iterator<ObserverEntity> it = listenerList.iterator(); it.hasNext(); ) {
            ObserverEntity entity = it.next();
            if (entity.getNotificationName().equals(notificationNameStr)) {
                it.remove();
            }
        }
    }

    public synchronized void delayedRemoveListener(final String notificationNameStr) {
        // Created lazily; new Handler() binds to the calling thread's Looper, so the first call
        // must come from a thread that has one.
        if (handler == null) {
            handler = new MessageHandler();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                removeListener(notificationNameStr);
            }
        };
        handler.postDelayed(runnable, 1000);

    }

    public synchronized void sendNotifyMessage(String notificationNameStr, String msg) {

        // Stops at the first match in registration order, so when a name was added twice only the
        // earlier listener hears it; the listener runs while the manager's lock is held.
        for (ObserverEntity entity : listenerList) {
            if (entity.getNotificationName().equals(notificationNameStr)) {
                entity.getListener().receiveMessage(msg);
                break;
            }
        }
    }

    public synchronized void sendInBackgroundNotifyMessage() {

        for (ObserverEntity entity : listenerList) {
            // Prefix match: every listener whose name begins with this string is called, with a
            // null message.
            if (entity.getNotificationName().startsWith("NOTIFICATION_QFQ_IN_BACKGROUND")) {
                entity.getListener().receiveMessage(null);
            }
        }
    }


    public void delayedSendMessage(final String notificationNameStr, final String msg) {
        // A new Handler on each call, bound to the caller's Looper, where the send runs after 1000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNotifyMessage(notificationNameStr, msg);
            }
        }, 1000);
    }

    /**
     * Adds nothing to Handler's own handling; it is only used to post delayed Runnables.
     */
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * A non-static inner class, so each entry keeps a reference to the manager.
     */
    public class ObserverEntity {
        private String notificationName;
        private QfqNotifyMessageListener listener;

        public String getNotificationName() {
            return notificationName;
        }

        public void setNotificationName(String notificationName) {
            this.notificationName = notificationName;
        }

        public QfqNotifyMessageListener getListener() {
            return listener;
        }

        public void setListener(QfqNotifyMessageListener listener) {
            this.listener = listener;
        }

        public ObserverEntity(String notificationName, QfqNotifyMessageListener listener) {
            super();
            this.notificationName = notificationName;
            this.listener = listener;
        }

    }

    public interface QfqNotifyMessageListener {
        public void receiveMessage(String msg);
    }
}
