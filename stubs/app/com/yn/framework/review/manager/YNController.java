// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.review.manager;

import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.controller.BaseController;

/**
 * The request sender the app's controllers and screens use: {@code sendMessage(R.array.jw_*,
 * values...)} sends the request the entry describes and calls the owner's method back with the
 * reply (see {@link BaseController}). A null owner sends without a callback.
 */
public class YNController extends BaseController {

    public YNController(Object methodObj) {
        super(methodObj);
    }

    public YNController(Object methodObj, YNCommonActivity activity) {
        super(methodObj, activity);
    }
}
