/*
 * Base result type: code defaults to -1 and message to null, while level is set by subclasses, 0
 * for passed and 1 for failed. Apart from getMessage and getCode, every method is an empty hook
 * that returns null or nothing.
 */
package com.ralrivo.tc.param;

public class ResultBase {
    protected int code = -1;
    protected String message;
    protected int level;

    public void configure(String[][] config) {
    }

    public String getTitle() {
        return null;
    }

    public String lookupName(String name) {
        return null;
    }

    public String[] getColumns() {
        return null;
    }

    public String getInfo() {
        return null;
    }

    public String getDetail() {
        return null;
    }

    public String getSummary() {
        return null;
    }

    public String getLog() {
        return null;
    }

    public String getMessage()
    {
        return message;
    }

    public int getCode()
    {
        return code;
    }

    public void logResult(String[] testId, String[] hostId, String[] masterId, byte[][] result) {
    }

    public void report(String key, String value) {
    }
}
