/*
 * Unchecked, so it can be thrown without callers declaring it.
 */
package com.syvinix.quanxiaworld.service;

/**
 * 服务器返回code不为0时的错误，message为服务器的提示
 */
public class APIException extends RuntimeException {

    public APIException(String message) {
        super(message);
    }
}
