/*
 * Holds the custom permission name string that other parts of the app refer to.
 */
package com.jalbenia.guanxinbing.expert;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jalbenia.guanxinbing.expert.permission.JPUSH_MESSAGE";
    }
}
