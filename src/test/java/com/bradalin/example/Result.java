/*
 * Blocks a test on one asynchronous SDK call. The call reports either through the PayloadCallback
 * and VoidCallback methods or through a Handler from handler() that is bound to the main looper.
 * get idles that looper until one of them sets done, then returns the value or throws the stored
 * ACException.
 */
package com.bradalin.example;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Takes one call's result, as a callback or as a Handler, and waits for it on Robolectric's paused
 * main looper.
 */
public class Result<T> implements PayloadCallback<T>, VoidCallback {
    /** A call that hands its end to a Result. */
    public interface Call<T> {
        void start(Result<T> result) throws Exception;
    }

    private boolean done;
    private T value;
    private ACException error;

    @Override
    public void success(T result) {
        value = result;
        done = true;
    }

    @Override
    public void success() {
        done = true;
    }

    @Override
    public void error(ACException e) {
        error = e;
        done = true;
    }

    /** A Handler that ends the call on the message of successWhat (its obj the result) or errorWhat. */
    @SuppressWarnings("unchecked")
    public Handler handler(final int successWhat, final int errorWhat) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored, which leaves the call open until
                // get times out.
                if (msg.what == successWhat) {
                    success((T) msg.obj);
                } else if (msg.what == errorWhat) {
                    error((ACException) msg.obj);
                }
            }
        };
    }

    /** Starts the call and waits for its result. */
    public static <T> T await(Call<T> call) throws Exception {
        Result<T> result = new Result<>();
        call.start(result);
        return result.get();
    }

    /** Runs the main looper until the call ends; gives its result or throws its error. */
    public T get() throws ACException, InterruptedException {
        // A call that never reports fails the test after 15000 ms with an AssertionError instead
        // of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!done) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result");
            }
            // Robolectric's main looper is paused, so Handler messages posted to it run only when
            // it is idled here, on the test thread. The short sleep lets work on other threads
            // move on between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A success with a null value returns null; only a recorded error throws.
        if (error != null) {
            throw error;
        }
        return value;
    }
}
