package com.evrotia.bookv4.enums;

/**
 * 阅读器所用到的WebView上的一些跳转标志
 */
public class WebViewPage {
	
	/**
	 * 追书爽点
	 */
	public static final int USER = 1;
	
	
	/**
	 * VIP支付
	 */
	public static final int PAY = USER + 1;
	
	
	/**
	 * 评论主页
	 */
	public static final int COMMEND_INDEX = PAY + 1;
	
	
	/**
	 * 意见反馈
	 */
	public static final int FEED_BACK = COMMEND_INDEX + 1;
	
	/**
	 * 微信登录二维码验证
	 */
	public static final int WEIXIN = FEED_BACK + 1;
}
