// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.system;

import java.util.ArrayList;
import java.util.List;

public class Arrays {

    /** Splits a comma-separated string into a list, dropping empty parts. */
    public static List<String> array(String str) {
        List<String> list = new ArrayList<>();
        if (str == null) {
            return list;
        }
        for (String s : str.split(",")) {
            if (s.length() > 0) {
                list.add(s);
            }
        }
        return list;
    }
}
