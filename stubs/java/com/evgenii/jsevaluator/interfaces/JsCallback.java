// Stand-in for com.evgenii.jsevaluator.interfaces.JsCallback (js-evaluator-for-android), which no
// package registry serves: receives the result of an evaluation as a string.
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {

    void onResult(String value);
}
