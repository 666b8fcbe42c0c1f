/*
 * ACAccountManager wraps it in a PayloadCallback and ignores that callback's result.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * The end of a call that gives nothing back: success, or error. Called on the main thread.
 */
public interface VoidCallback {
    void success();

    void error(ACException e);
}
