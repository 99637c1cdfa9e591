/*
 * Generic response wrapper that pairs a payload of type T with a success flag, a result message
 * and an int timestamp, each behind a getter and setter.
 */
package com.bralazo.color.bean;

public class Result<T> {

    private T result;
    private String ResultMessage;
    private int Timestamp;
    private boolean isSuccess;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public void setResultMessage(String resultMessage) {
        ResultMessage = resultMessage;
    }

    public int getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(int timestamp) {
        Timestamp = timestamp;
    }

    /**
     * Returns false until setSuccess(true) is called, because boolean fields default to false.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
