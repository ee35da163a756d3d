// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.model;

/**
 * One broadcast of the app: its action and the data sent with it (may be null).
 */
public class BroadcastModel {
    public String action;
    public String data;

    public BroadcastModel(String action, String data) {
        this.action = action;
        this.data = data;
    }
}
