/*
 * Lazily created singleton for the process that only stores the last ReYun result string passed to
 * setReYunResult.
 */
package com.priletec.ads;

public class AdController {

    private static AdController instance;

    String reYunResult;

    public static AdController instance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public void setReYunResult(String result) {
        this.reYunResult = result;
    }
}
