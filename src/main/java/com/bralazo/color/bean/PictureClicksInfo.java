/*
 * Response object holding a map of string keys to integer values, plus a result message, a long
 * timestamp and two flags, all reached through getters and setters. Each setter stores the
 * reference it is given, so a map passed to setDatas is the caller's own object.
 */
package com.bralazo.color.bean;

import java.util.HashMap;

public class PictureClicksInfo {
    private HashMap<String,Integer> Datas;
    private String ResultMessage;
    private long Timestamp;
    private boolean DebugServer;
    private boolean isSuccess;

    public HashMap<String,Integer> getDatas() {
        return Datas;
    }

    public void setDatas(HashMap<String,Integer> datas) {
        Datas = datas;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public void setResultMessage(String resultMessage) {
        ResultMessage = resultMessage;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long timestamp) {
        Timestamp = timestamp;
    }

    public boolean isDebugServer() {
        return DebugServer;
    }

    public void setDebugServer(boolean debugServer) {
        DebugServer = debugServer;
    }

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean success) {
        isSuccess = success;
    }
}
