/*
 * A checked exception that keeps its own code, message and command type instead of handing the
 * message to Exception. Its setters return the same instance, so calls can be chained.
 */
package com.uq.blelibrary.exception;

public class VKException extends Exception {
    protected String message;
    protected String code;
    /**
     * This stays 0 until setCommandType is called, because no constructor sets it.
     */
    private int commandType;

    public VKException() {
    }

    public VKException(String message) {
        this.message = message;
    }

    public VKException(String code, String message) {
        this.code = code;
        this.message = message;
    }



    public String getCode() {
        return code;
    }

    public VKException setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * This returns the class's own message field, so the no-arg constructor or setMessage(null)
     * yields null.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public VKException setMessage(String message) {
        this.message = message;
        return this;
    }


    public int getCommandType() {
        return commandType;
    }

    public VKException setCommandType(int commandType) {
        this.commandType = commandType;
        return this;
    }

    @Override
    public String toString() {
        return "VKException{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", commandType=" + commandType +
                '}';
    }
}
