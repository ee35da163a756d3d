// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.controller;

/**
 * One server request as an {@code R.array.jw_*} entry describes it (see arrays.xml): the path on
 * the server, the HTTP method, the parameter names and values, and the owner's success and
 * failure methods. {@code callInterface} is the entry's optional sixth item (a number the owner's
 * {@code visitSuccess} can switch on); {@code obj} is what the owner attaches to the request.
 */
public class BackTask {
    public int arrayId;
    public String path;
    public String method;
    public String[] names;
    public String[] values;
    public String successMethod;
    public String failMethod;
    public int callInterface;
    public Object obj;
}
