/*
 * Holds the constants a network layer uses to build requests: base addresses, request parameter
 * names, a key mixed into the request signature, a content transfer key, and endpoint paths.
 * Parameter-name fields hold the literal query keys, so a map built with them, as the
 * common-parameter helpers do, sends keys such as pid and mid. Endpoint fields are mostly relative
 * paths, several with a fixed query string; a few are absolute. Most fields are non-final statics,
 * so any code may reassign them at run time and later readers see the new value.
 */
package com.evrotia.bookv4.api;

public class ApiUrl {
    /**公用请求参数*/
    public static  final String GET_DOMAIN_LIST_DOMAIN = "http://books.example/xuan/index.php";
    public static final String PLUG_URL = "http://plugins.example/00/plugin/";



    /**
     * The values in this group are the parameter names put into request maps, not the parameter
     * values themselves.
     */
    public static String ggid = "ggid";// 广告渠道id(联运商id)
    public static String mid = "mid";// 手机标识码(deviceId)
    public static String pid = "pid";// 平台标识
    public static String imei = "imei";// 手机IMEI
    public static String m_ver = "m_ver";// 终端机型（如：samsung_galaxy s1）
    public static String s_ver = "s_ver";// 终端操作系统版本（如：android 2.3.6）
    public static String bookid = "bookid";// 小说ID
    public static String menuid = "menuid";// 章节ID
    public static String maxmenuid = "maxmenuid";// 预加载还多少章
    /**
     * In addRequiredParamByPost the whole concatenation is URL-encoded before hashing, so the two
     * helpers can give different pass values for the same device when a part contains spaces or
     * non-ASCII characters.
     */
    public static String pass = "pass";// mid+pid+imei+m_ver+md5key经md5加密产生，其中m_ver值不使用urlencode
    /**
     * Appended last to the signature input, so changing it changes every pass value the client
     * computes.
     */
    public static String md5key = "YOUR_MD5_KEY";
    public static String VersionName = "versionname";//版本名
    public static String VersionCode = "versioncode";//版本号
    /**
     * Page number and page size are sent under the short names pn and ps.
     */
    public static String pagenow = "pn";
    public static String pagesize = "ps";

    // key
    public static String conkey = "YOUR_CONTENT_KEY";// 传输对称加密key

    public static String lid = "lid";// 防刷接口参数名称
    public static String attribution = "attribution";//提交给服务器的是否是联运商推广包的标识

    /**
     * The relative endpoint paths below have no scheme or host, so a base such as this one must be
     * prefixed before they can be requested.
     */
    public static String url_domain = "http://api.example/apkinfo/";

    public static String url_getmenulist = "MenuInf/newMenuList";
    public static String url_getmenucon = "inf/GetContent.ashx";
    public static String url_get_search = "inf/search.ashx";
    /**
     * Page size is already fixed at 8 through ps in the query string.
     */
    public static String url_hot_key_search = "/book_interface/index.php?m=Hand&a=getHad&ps=8";
    public static String url_updateapp = "inf/UpdateVersion.ashx";//版本更新
    public static String url_luanch_splush = "book_interface/index.php?m=Hand&a=getHad";//启动页接口
    public static String url_collect_sync = "index.php?m=BookCollect&a=syncCollect";//同步收藏接口
    public static String url_collect_list = "index.php?m=BookCollect&a=getCollectList";//获取收藏列表

    public static String url_reward = "inf/Reward.ashx";// 打赏

    /**------用户个人中心-------*/
    public static String url_user_login = "UserInf/login";
    public static String url_QQ_user_login = "UserInf/qqlogin";
    public static String url_user_regist = "UserInf/register";
    public static String url_user_info = "UserInf/getUserInfo";
    public static String url_user_3_month_consumer = "VipInf/userOrderMoney";
    public static String url_user_consumer_record = "VipInf/userOrderList";
    public static String url_user_3_month_recharge = "UserInf/myRechargeSum";
    public static String url_user_recharge_record = "UserInf/myRecharge";
    public static String url_user_attend_doll = "ActivityInf/userDollList";
    public static String url_user_bug_doll = "ActivityInf/buyDoll";
    public static String url_user_attendance_info = "ActivityInf/monthSignInfo";
    public static String url_user_attend = "ActivityInf/addSign";
    public static String url_user_feed_back = "UserInf/suggestion";


    /**
     * 书城接口
     */
    public static String url_boutipue_head = "BookRecommend/topPictureRecomNew";
    public static String url_boutipue_limited = "BookRecommend/discountRecomNew3_2";
    public static String url_boutipue_male = "BookRecommend/boyRecommendNew3_2";
    public static String url_boutipue_female = "BookRecommend/girlRecommendNew3_2";
    public static String url_boutipue_sellwell = "BookRecommend/sellRecommendNew3_2";
    public static String url_boutipue_newrank = "RankInf/getBookStore";
    public static String url_guess_like = "BookRecommend/guessYouLike";//猜你喜欢
    public static String url_bookself_collection = "BookCollect/collectList";//书架
    public static String url_rank_list = "RankInf/getBookStore";//排行榜
    public static String url_bookinfo = "BookInf/bookDetail";//图书详情
    public static String url_bookinfo_reward = "BookInf/getRewardInfo";//打赏信息
    public static String url_add_collection = "BookCollect/addCollect";//添加收藏
    public static String url_delete_collection = "BookCollect/cancelCollect";//删除收藏
    public static String url_get_reward_fans = "BookFans/BookFansList";//获取打赏列表
    public static String url_get_cooperation_list = "BookRecommend/downRecommend";//获取合作平台推广信息
    public static String url_get_advice_list = "About/detailBytid";//获取建议界面信息
    public static String url_get_activity_list = "ActivityInf/getPushAct3_2";//获取item活动
    public static String url_get_activity_gift = "ActivityInf/receivePushAct";//获取活动的礼品

    /**
     * The query string is part of the constant, so further parameters must be appended with an
     * ampersand, not a question mark.
     */
    public static String url_get_order_menu_info = "BookOrder/order?type=1,10,all&action=get";//获取订购的章节信息
    public static String url_get_order_menu_pay = "BookOrder/orderpay?type=1";


    /**
     * Both help pages use the same About detail path and differ only in the fixed id.
     */
    public static String url_webview_introduction = "index.php?m=About&a=detail&id=696";//APP功能介绍
    public static String url_webview_question = "index.php?m=About&a=detail&id=686";
    /**
     * Ends with ggid= so the caller appends the channel id value directly to the string.
     */
    public static String url_webview_pay = "index.php?m=PayNew&a=index&ggid=";//APP充值的接口
    public static String url_get_menu_down = "MenuInf/menuContentByDown";
    /**
     * An absolute address, unlike the relative paths around it; it equals GET_DOMAIN_LIST_DOMAIN
     * with the domain-list query already added.
     */
    public static String url_get_domain_list = "http://books.example/xuan/index.php?m=ApkDomain&a=getList";

    /**
     * Ends with a question mark, so parameters are appended straight after it without another
     * separator.
     */
    public static String url_get_user_label_list = "BookStype/indexNew?";
    public static String url_asyn_user_label_list = "未有接口";
    public static String url_user_using_time = "未有接口";
    public static String url_label_book_list = "BookStype/BookStyleList";

    public static String url_webview_360pay = "PayNew/qifu";
    public static String url_360pay_qifuReq  = "PayNew/qifuReq";
    public static String url_360pay_order_status  ="PayNew/order_status" ;
    public static String url_readrecord = "BookInf/BookHistorySet";
    public static String url_book_related = "RankInf/getRelatedBook"; // 相关推荐

    public static String url_qq_login_web = "UserInf/qqloginWeb";  //webview QQ 登录
    public static String url_sina_login_web = "UserInf/sinaWeiboLoginWeb"; //webview 新浪微博登录

    public static String url_collect_bookrack = "BookCollect/collectList3_2"; //收藏图书接口(带图书的imgurl)
    public static String url_order_bookrack  = "VipInf/getUserOrderBook" ;  //订阅图书接口(带图书的imgurl)
    public static String url_books_by_bookids  =  "BookInf/getBookInfoMore" ;  //根据书籍的id获取图书详情
    public static String url_record_bookrack = "UserInf/getUserRead"; //最近阅读图书接口(带图书的imgurl)


    /*大图尺寸接口*/
    public static String url_get_big_pic_size = "BookInf/ImgSizeWifi" ;

    /*猜你喜欢*/
    public static String url_guess_you_like = "BookRecommend/guessYouLikeNew";  // 猜你喜欢
    public static String url_guess_label_style = "BookStype/BookStyleListNew";  // 风格列表
}
