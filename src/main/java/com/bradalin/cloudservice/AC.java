/*
 * Holds the app context and major domain id in static fields that other classes of the package
 * read, such as ACAccountManager's preference calls, and lazily builds the single account manager.
 */
package com.bradalin.cloudservice;

import android.content.Context;

import com.bradalin.service.ACAccountMgr;

/**
 * The SDK's start: an app calls init once, before any other call.
 */
public class AC {
    static Context context;
    static long majorDomainId;
    private static ACAccountMgr accountMgr;

    /**
     * @param context       the app's context
     * @param majorDomainId the id of the app's major domain, which its devices answer to
     */
    public static void init(Context context, long majorDomainId) {
        AC.context = context;
        AC.majorDomainId = majorDomainId;
    }

    /**
     * @return the account manager, one for the app
     */
    public static synchronized ACAccountMgr accountMgr() {
        // Synchronized so that two first callers on different threads still share one
        // ACAccountManager instance.
        if (accountMgr == null) {
            accountMgr = new ACAccountManager();
        }
        return accountMgr;
    }
}
