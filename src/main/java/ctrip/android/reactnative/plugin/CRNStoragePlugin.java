/*
 * Saves, loads and removes string values in the key-value database for React Native, running each
 * database call on its own looper thread. getPluginName creates that thread and its
 * StorageHandler. callFunction then posts each request to the handler as a message, so requests
 * run one at a time in the order they arrive. Loads answer through the callback attached to the
 * params, while save and remove never call back.
 */
package ctrip.android.reactnative.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.react.bridge.ReadableMap;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.business.database.KeyValueDBSupplier;
import ctrip.foundation.util.EncodeUtil;

import java.util.concurrent.CountDownLatch;

public class CRNStoragePlugin extends CRNPlugin {
    /**
     * volatile so that the handler written on the looper thread is visible to the thread that
     * calls callFunction.
     */
    public volatile StorageHandler handler;

    public CRNStoragePlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        // Each call starts a new looper thread that replaces handler. It returns only once that
        // thread has set handler, so a callFunction right after it finds the handler.
        final CountDownLatch handlerSet = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void run() {
                Looper.prepare();
                handler = new StorageHandler();
                handlerSet.countDown();
                Looper.loop();
            }
        });
        thread.start();
        try {
            handlerSet.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return "Storage";
    }

    @Override
    public void callFunction(String function, ReadableMap param, com.facebook.react.bridge.Callback callback) {
        // One SaveParams type serves all three functions; only load attaches the callback, which
        // handleMessage later reads on the looper thread.
        SaveParams saveParams = ReactNativeJson.convertToPOJO(param, SaveParams.class);
        if (isFunctionMatch(function, "save")) {
            // handler is set only by getPluginName, so callFunction depends on that call having
            // come first.
            handler.save(saveParams);
        } else if (isFunctionMatch(function, "load")) {
            saveParams.callback = callback;
            handler.load(saveParams);
        } else if (isFunctionMatch(function, "remove")) {
            handler.remove(saveParams);
        }

    }

    public static class SaveParams {
        public String domain;
        public String key;
        public String value;
        /**
         * Starts at -1 and is passed unchanged to KeyValueDBSupplier.set when no value overrides
         * it.
         */
        public long expires = -1;
        public com.facebook.react.bridge.Callback callback;

        public SaveParams() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

    public static class StorageHandler extends Handler {
        /**
         * Message codes for handleMessage; each message carries its SaveParams as msg.obj.
         */
        public static final int OP_SAVE = 1;
        public static final int OP_GET = 2;
        public static final int OP_REMOVE = 3;

        public StorageHandler() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }

        /**
         * save, load and remove only enqueue a message, and the database work happens later in
         * handleMessage on the looper thread.
         */
        public void save(SaveParams param) {
            sendMessage(obtainMessage(OP_SAVE, param));
        }

        public void load(SaveParams param) {
            sendMessage(obtainMessage(OP_GET, param));
        }

        public void remove(SaveParams param) {
            sendMessage(obtainMessage(OP_REMOVE, param));
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OP_SAVE: {
                    SaveParams param = (SaveParams) msg.obj;
                    KeyValueDBSupplier.getInstance().set(param.domain, param.key, param.value, param.expires);
                }
                break;
                case OP_GET: {
                    SaveParams param = (SaveParams) msg.obj;
                    // A missing key yields the null default, which is then passed to the callback
                    // as the data.
                    String data = KeyValueDBSupplier.getInstance().get(param.domain, param.key, null);
                    // The success map is sent even when the value is null, so JavaScript can only
                    // see that a key is absent from the data argument.
                    invokeCallback(param.callback, buildSuccessMap("load"), data);
                }
                break;
                case OP_REMOVE: {
                    SaveParams param = (SaveParams) msg.obj;
                    KeyValueDBSupplier.getInstance().remove(param.domain, param.key);
                }
                break;
            }
        }
    }

}
