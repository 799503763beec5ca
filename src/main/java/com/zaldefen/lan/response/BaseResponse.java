/*
 * Runs one device request as a Runnable. run first obtains a channel of the configured type from
 * the shared LanSession and calls the subclass's doResquest with that id. It turns the return code
 * into a result through getSuccessData or getFailedData and passes the result to onResponseResult
 * on the same thread. When no channel can be obtained, the request is skipped and the result
 * carries INVALID_CHANNEL. Two responses are equal when they are the same class with the same
 * command and session.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.BaseResult.PlatCmd;
import com.zaldefen.lan.result.BaseResult.ResultCode;

public abstract class BaseResponse<T extends BaseResult> implements Runnable {

    protected LanSession session;

    protected PlatCmd cmd;

    public final static int AM_CHANNEL = 100;

    public final static int PM_CHANNEL = 101;

    public final static int NO_CHANNEL = 102;

    /**
     * Id from the last channel check; stays -1 under NO_CHANNEL.
     */
    private int channel = -1;

    /**
     * AM_CHANNEL, PM_CHANNEL or NO_CHANNEL; chooses which channel checkChannel opens.
     */
    private int channelType;

    public BaseResponse(LanSession session, int channelType, PlatCmd cmd) {
        super();
        this.session = session;
        this.channelType = channelType;
        this.cmd = cmd;
    }

    /**
     * Defaults to the PM channel.
     */
    public BaseResponse(LanSession session, PlatCmd cmd) {
        this(session, PM_CHANNEL, cmd);
    }

    public int getChannelType() {
        return channelType;
    }

    public PlatCmd getPlatCmd() {
        return cmd;
    }

    /**
     * 获取Av channel ,成功返回true，失败返回false
     * 
     * @return
     */
    protected boolean checkAmChannel() {
        channel = session.checkAmChannel();
        return channel >= 0;
    }

    /**
     * 获取channel
     * 
     * @return
     */
    protected boolean checkPmChannel() {
        channel = session.checkPmChannel();
        return channel >= 0;
    }

    /**
     * 根据通道类型获取相应的channel，成功返回true,失败返回false
     * 
     * @return
     */
    protected boolean checkChannel() {
        // NO_CHANNEL succeeds without touching the session; any value other than the three
        // constants fails, which run reports as INVALID_CHANNEL.
        return PM_CHANNEL == channelType ? checkPmChannel() : AM_CHANNEL == channelType ? checkAmChannel()
                : (NO_CHANNEL == channelType ? true : false);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same fields that equals compares, so equal responses get equal hash codes.
        result = prime * result + ((cmd == null) ? 0 : cmd.hashCode());
        result = prime * result + ((session != null) ? session.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BaseResponse<T> other = (BaseResponse<T>) obj;
        if (cmd != other.cmd)
            return false;
        if (session == null) {
            if (other.session != null)
                return false;
        } else if (!session.equals(other.session))
            return false;
        return true;
    }

    @Override
    public void run() {
        T result = null;
        if (checkChannel()) {
            int retVal = doResquest(channel);
            // Only exactly SUCCESS counts; every other code goes to getFailedData unchanged.
            if (retVal == ResultCode.SUCCESS) {
                result = getSuccessData(ResultCode.SUCCESS);
            } else {
                result = getFailedData(retVal);
            }
        } else {
            result = getFailedData(ResultCode.INVALID_CHANNEL);
        }
        onResponseResult(result);
    }

    /***
     * 当调用网络请求结束
     * 
     * @param result
     */
    public abstract void onResponseResult(T result);

    /**
     * 在线程中执行请求
     * 
     * @param channel
     * @return 网络模块调用成功
     */
    protected abstract int doResquest(int channel);

    protected abstract T getSuccessData(int nErrCode);

    protected abstract T getFailedData(int nErrCode);

}
