package com.uq.blelibrary.utils;

/**
 * The serial number of the frames written to the device: cleared when a flow starts or the link
 * is lost, and advanced after each write.
 */
public enum SerialNum {
    INSTANCE;

    private final Counter instance = new Counter();

    public Counter getInstance() {
        return instance;
    }

    public static class Counter {
        private int num;

        private Counter() {
        }

        public synchronized int getNum() {
            return num;
        }

        public synchronized void add() {
            num++;
        }

        public synchronized void clear() {
            num = 0;
        }
    }
}
