/*
 * Reduces a Result to a Boolean that reflects only its success() flag.
 */
package com.dratemex.bim.sdk.utils;

import com.dratemex.bim.sdk.client.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述 检查Result工具类
 */
public class ResultUtil {
    private static final Logger log = LoggerFactory.getLogger(ResultUtil.class);

    /**
     * success即可
     */
    public static Boolean checkResult(Result result) {
        // A null result throws NullPointerException here rather than returning false.
        if (result.success()) {
            return true;
        }
        return false;
    }
}
