/*
 * Holds fixed web page addresses as public constants: a reward home base that page paths are
 * appended to, plus an error page and a user center page, each paired with a test variant served
 * over plain http.
 */
package com.tortaren.sdk.appcompat.utils;

/**
 * H5页面地址（正式与测试环境）
 */
public class AppCompatConstantUtil {

    /**
     * 奖励H5首页，页面路径直接拼在后面（如"page/help/feedbacklist"）
     */
    public static final String REWARD_HOME_URL = "https://games.example/";

    /**
     * 网页模块没有可用地址时加载的页面
     */
    public static final String WEB_LOAD_ERROR_URL = "https://games.example/page/error";
    public static final String WEB_LOAD_ERROR_URL_TEST = "http://test.games.example/page/error";

    /**
     * 用户中心
     */
    public static final String QFQ_USERCENTER_URL = "https://games.example/page/usercenter";
    public static final String QFQ_USERCENTER_URL_TEST = "http://test.games.example/page/usercenter";
}
