// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.system;

import com.pellezo.card.finals.SysConstants;

/**
 * The framework's build settings: whether this is the production environment, and the app's web
 * host (the one server setting, {@link SysConstants#SERVER}).
 */
public class BuildConfig {
    /** true: the production environment. */
    public static final boolean ENVIRONMENT = true;

    public static String getHost(int index) {
        return SysConstants.SERVER;
    }
}
