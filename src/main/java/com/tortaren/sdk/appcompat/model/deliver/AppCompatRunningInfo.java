package com.tortaren.sdk.appcompat.model.deliver;

/**
 * H5 查询某个App是否在近期运行过（checkIfAppHasRunning）的参数
 */
public class AppCompatRunningInfo {
    /**
     * 要查询的包名
     */
    public String pkgName;
    /**
     * 向前查询的时间范围，单位秒
     */
    public long timestamp;
    /**
     * 附加参数（json，含 actionId、taskId）
     */
    public String opt;
    /**
     * H5 的回调方法名
     */
    public String callback;
}
