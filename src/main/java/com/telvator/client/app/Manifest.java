/*
 * Declares the custom push-message permission name as a string constant.
 */
package com.telvator.client.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.telvator.client.app.fms.permission.JPUSH_MESSAGE";
    }
}
