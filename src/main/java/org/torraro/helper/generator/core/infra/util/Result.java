/*
 * Holds an immutable success flag and a message, built only through the two factories. ok always
 * carries the fixed success text; error carries the caller's message unchanged.
 */
package org.torraro.helper.generator.core.infra.util;

/**
 * 接口返回结果
 */
public class Result {

    /**
     * 是否成功
     */
    private boolean success;
    /**
     * 提示信息
     */
    private String message;

    private Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static Result ok() {
        return new Result(true, "成功");
    }

    public static Result error(String message) {
        return new Result(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
