/*
 * Holds a result with a boolean status, a message and an order status string, each null or false
 * until set or parsed.
 */
package com.bralazo.color.bean;

public class IapResult {
    private boolean status;

    private String message;

    private String order_status;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }
}
