/*
 * Plain holder for a single int flag, with no logic of its own.
 */
package com.pelvenia.stretchguy.cn.thirdparty;

public class PermissionConfig {
    // 1 lets PermissionAccessPop offer the reject option.
    public int promission;
}
