/*
 * Mutable pair of a boolean flag and a byte array, both defaulting to false and null; the array is
 * stored and returned by reference, never copied.
 */
package com.ralnodor.lockinterface.bean;

/**
 * <p >文件描述：flag 保存类</p>
 */
public final class FlagPayload {
    private boolean flag;
    private byte[] data;

    public final boolean getFlag() {
        return this.flag;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
