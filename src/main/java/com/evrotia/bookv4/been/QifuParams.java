/*
 * Carries the request fields mer_code, mer_trade_code, product_name, rec_amount, notify_url,
 * ret_params, sign, sign_type and sec_key, all kept as strings.
 */
package com.evrotia.bookv4.been;

public class QifuParams {
    public String mer_code;
    public String mer_trade_code;
    public String product_name;
    public String rec_amount;
    public String notify_url;
    public String ret_params;
    public String sign;
    public String sign_type;
    public String sec_key;
}
