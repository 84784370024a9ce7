/*
 * Integer codes 1 to 6 that name web view pages: introduction, question, advice, pay and two
 * logins.
 */
package com.evrotia.bookv4.been;

public class WebViewPage {
    public static final int Introduction = 1;
    public static final int Question = 2;
    public static final int ADVICE = 3;//意见反馈
    public static final int PAY = 4;
    public static final int QQLOGIN = 5;
    public static final int SINALOGIN = 6;

}
