/*
 * Holds the favourite channel ids and applies each add or remove later, as a Handler message,
 * after which every registered receiver is told. addFav and removeFav only queue a message, so
 * contains, isEmpty and getList may not show the change until the Handler's thread has processed
 * it. The list passed in is used directly and shared with FavHandler, so changes made to it
 * elsewhere are seen here too.
 */
package com.valsarex.limeiptw;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Добавление и удаление любимых каналов выполняется через Handler потока,
 * в котором создан контроллер; после каждого изменения уведомляются получатели.
 */
public class FavController {
    private final List<Long> list;
    private Handler favHandler;
    private List<INotifyDataSetChangedReceiver> receivers;

    public FavController(List<Long> list) {
        this.list = list;
        // A Handler built without a Looper binds to the constructing thread's Looper. On a thread
        // without a Looper this constructor throws.
        favHandler = new FavHandler(this.list, new FavHandler.INotifyReceivers() {
            @Override
            public void goNotify() {
                notifyReceivers();
            }
        });
        receivers = new ArrayList<>();
    }

    public void addFav(long idChan) {
        favHandler.sendMessage(favHandler.obtainMessage(FavHandler.addWhat, Long.valueOf(idChan)));
    }

    public void removeFav(long idChan) {
        favHandler.sendMessage(favHandler.obtainMessage(FavHandler.removeWhat, Long.valueOf(idChan)));
    }

    public boolean contains(long idChan) {
        return list.contains(idChan);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public List<Long> getList() {
        return list;
    }


    public void addNotifyDataSetChangedReceiver(INotifyDataSetChangedReceiver iDataSetChangedReceiver) {
        receivers.add(iDataSetChangedReceiver);
    }

    public void removeNotifyDataSetChangedReceiver(INotifyDataSetChangedReceiver iDataSetChangedReceiver) {
        receivers.remove(iDataSetChangedReceiver);
    }

    private void notifyReceivers() {
        for (INotifyDataSetChangedReceiver receiver : receivers) {
            receiver.goNotifyDataSetChanged();
        }
    }

    private static class FavHandler extends Handler {
        public static final int addWhat = 0;
        public static final int removeWhat = 1;
        private final INotifyReceivers iNotifyReceivers;
        private List<Long> list;

        public FavHandler(List<Long> list, INotifyReceivers iNotifyReceivers) {
            this.list = list;
            this.iNotifyReceivers = iNotifyReceivers;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case addWhat:
                    // There is no duplicate check: adding the same id twice stores it twice.
                    list.add((Long) msg.obj);
                    break;
                case removeWhat:
                    // msg.obj is an Object, so this calls remove(Object). It removes the first
                    // Long equal to the id, not the element at an index. With a duplicated id, one
                    // copy is removed.
                    list.remove(msg.obj);
                    break;
            }

            // Receivers are told after every message, on the Handler's thread.
            iNotifyReceivers.goNotify();
        }

        public interface INotifyReceivers {
            void goNotify();
        }
    }

    public interface INotifyDataSetChangedReceiver {
        void goNotifyDataSetChanged();
    }
}
