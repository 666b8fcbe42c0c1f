/*
 * ACAccountManager invokes exactly one of the two methods for each call.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * The result of a call: success with its payload, or error. Called on the main thread.
 */
public interface PayloadCallback<T> {
    void success(T result);

    void error(ACException e);
}
