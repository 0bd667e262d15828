package com.ixvera.miaowtalknew.repository.domain;

/**
 * The server's answer envelope: code (1 = success on most calls, 0 = paid on mobilePay/isPay),
 * msg for the user and the payload in data.
 */
public class ResponseBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
