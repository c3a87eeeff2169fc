// Stand-in for the DouYin open SDK's authorization model: a request carries scope and state.
package com.bytedance.sdk.open.aweme.authorize.model;

public class Authorization {
    public static class Request {
        public String scope;
        public String state;
    }
}
