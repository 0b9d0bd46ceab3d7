/*
 * Pairs an SDK ResultBean with a list of LogEntity records; both start null, and the list is
 * stored and returned by reference, so the holder and its callers share one list.
 */
package com.ralnodor.lockinterface.bean;

import cc.makepower.blesdk.bean.LogEntity;
import cc.makepower.blesdk.bean.ResultBean;

import java.util.List;

/**
 * <p >文件描述：日志结果保存类</p>
 */
public final class ResultLogHolder {
    private ResultBean result;
    private List<LogEntity> logs;

    public final ResultBean getResult() {
        return this.result;
    }

    public final void setResult(ResultBean result) {
        this.result = result;
    }

    public final List<LogEntity> getLogs() {
        return this.logs;
    }

    public final void setLogs(List<LogEntity> logs) {
        this.logs = logs;
    }
}
