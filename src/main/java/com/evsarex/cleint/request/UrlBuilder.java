/*
 * Builds the signed GET request URLs that the client sends to its server endpoints, without
 * sending anything itself. Each endpoint method passes a base address from MainInfo and a list of
 * RequestParams to the shared get method. That method appends each parameter in the order given,
 * folds the signed ones into a digest seeded with the static login_sign, and adds the result as
 * nns_sign at the end. Because the digest depends on login_sign and on parameter order, login_sign
 * needs its intended value before any URL is built, and reordering arguments changes the
 * signature. Each endpoint method then logs the URL, or only its base address, through XLog and
 * returns the text.
 */
package com.evsarex.cleint.request;

import com.evsarex.cleint.utils.Tools;
import com.evsarex.cleint.utils.XLog;

public class UrlBuilder {
    
    private final static String TAG = UrlBuilder.class.getSimpleName();
    /**
     * Shared mutable prefix of every signature, read by every builder in the process. A URL built
     * before it is assigned is signed with whatever it held then, and a later change affects only
     * URLs built afterwards. While it is null, Java string concatenation turns it into the text
     * "null" as soon as a signed parameter is appended to it.
     */
    public static String login_sign;
    

    /**
     * 组装请求地址
     * */
    public static String get(String url, RequestParams... paramses) {
        // Delegates with signing turned on, so every parameter whose isSign() is true feeds
        // nns_sign. Every endpoint method below goes through this overload.
        return get(true, url, paramses);
    }

    /**
     * 组装请求地址，nns_sign 总是附加在末尾
     */
    public static String get(boolean is_sign, String url, RequestParams... paramses) {
        // The question mark is always added, so even with no parameters the result is the base
        // address, '?' and the nns_sign pair.
        String res = url + "?";
        // The signature input starts from the shared login_sign. Each signed parameter then adds
        // its name plus the MD5 of its value, in argument order.
        String sign = login_sign;
        for (RequestParams params : paramses) {
            res += params.toString();
            // With is_sign false nothing is added, so nns_sign is just the lowercase MD5 of
            // login_sign. Example: signed params a=x then b=y give md5(login_sign + "a" + md5("x")
            // + "b" + md5("y")). Passing b before a gives a different digest even though the query
            // holds the same pairs.
            if (is_sign && params.isSign()) {
                sign += params.getName() + Tools.md5(params.getValue());
            }
        }
        // Lowercased after hashing, so the case of the sent signature does not depend on the case
        // Tools.md5 returns.
        sign = Tools.md5(sign).toLowerCase();
        // nns_sign always comes after every caller parameter and is not itself part of the
        // signature input.
        res += new RequestParams("nns_sign", sign);
        // If the parameter text begins with '&', the first one leaves "?&" right after the base,
        // and this turns it back into '?'. Every occurrence in the whole string is replaced, not
        // only the first.
        res = res.replace("?&", "?");
        return res;
    }

    /**
     * 获取预估数据
     */
    public static String getN6A3_RecHouseInfo(String user_id) {
        // The query order here is nns_method, user_id, then model, and the same order feeds the
        // signature input. The log label reads getShopInfo.
        String url = get(MainInfo.newurl, RequestParams.build("nns_method", "get_rec_house"),
                RequestParams.build("user_id", user_id), RequestParams.build("model", "n8a"));
        XLog.d(TAG, "getShopInfo=%s", url);

        return url;
    }

    /**
     * 添加进购物车
     */
    public static String N8A5_putCart(String user_id, String housesToJson) {
        // house_id carries the caller's housesToJson text as one value.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "add_old_to_cart"), RequestParams.build("user_id", user_id),
                RequestParams.build("house_id", housesToJson));
        XLog.d(TAG, "N8A5_putCart=%s", url);
        // Encoded commas become literal commas only after nns_sign is appended, so the signature
        // input is untouched. The log line above still shows the encoded form.
        return url.replace("%2C", ",");
    }

    /**
     * 添加进购物车
     */
    public static String N8A6_add_new_to_cart(String user_id, String id, int nums) {
        // goods_number is built from an int through the numeric build overload. The same comma
        // restore as N8A5_putCart follows.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "add_new_to_cart"), RequestParams.build("user_id", user_id),
                RequestParams.build("goods_id", id), RequestParams.build("goods_number", nums));
        XLog.d(TAG, "add_new_to_cart=%s", url);
        return url.replace("%2C", ",");
    }

    /**
     * 清空历史记录
     */
    public static String N6A12_EmptyRecHouse(String user_id) {
        // Sends only model, method and user id, with no record id. N6A11_DelRecHouse adds house_id
        // to target a single record.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "empty_rec_house"), RequestParams.build("user_id", user_id));
        XLog.d(TAG, "N6A12_EmptyRecHouse=%s", url);
        return url;
    }

    /**
     * 获取手机品牌和型号
     */
    public static String getN3A6_GetPhoneBrandAndModel(String major) {
        // The given major value travels as nns_name under model n3a. N8A28_GetPhoneBrands sends
        // the same method without it.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n3a"),
                RequestParams.build("nns_method", "brand_model"), RequestParams.build("nns_name", major));
        XLog.d(TAG, "N3A6=%s", url);
        return url;
    }

    /**
     * 获取类型对应的品牌和型号
     */
    public static String getN6A15_GetBrandModel(String type_name) {
        // Builds the same query as getN8A29_GetBrandModel: model n6a, get_brand_model, and the
        // given name as nns_name.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n6a"),
                RequestParams.build("nns_method", "get_brand_model"), RequestParams.build("nns_name", type_name));
        XLog.d(TAG, "N6A15=%s", url);
        return url;
    }

    public static String getN4A7_GetAssessSubmitForUpdate(String phone_num, String full_assesss, String brandName,
            String modelName, String item_id_price_param, String finish_param) {
        // finish_param goes out as nns_order_sn, full_assesss as nns_assessprice and
        // item_id_price_param as nns_assess. Model n4a is appended last, which also places it last
        // in the signature input.
        String url = get(MainInfo.newurl, RequestParams.build("nns_method", "od_old_add"),
                RequestParams.build("nns_order_sn", finish_param), RequestParams.build("nns_phone", phone_num),
                RequestParams.build("nns_brand", brandName), RequestParams.build("nns_model", modelName),
                RequestParams.build("nns_assessprice", full_assesss), RequestParams.build("nns_assess", item_id_price_param),
                RequestParams.build("model", "n4a"));
        XLog.d(TAG, "N4A7=%s", url);
        return url;
    }

    public static String N6A9_insertRecHouse(String user_id, String assessItems, String full_assess, String phone_imei,
            String assess_num) {
        // The arguments map by position, not by name: assessItems is sent as nns_brand,
        // full_assess as nns_model, assess_num as price and phone_imei as assess_detail.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "insert_rec_house"), RequestParams.build("user_id", user_id),
                RequestParams.build("nns_brand", assessItems), RequestParams.build("nns_model", full_assess),
                RequestParams.build("price", assess_num), RequestParams.build("assess_detail", phone_imei));
        XLog.d(TAG, "N6A9_insertRecHouse=%s", url);
        return url;
    }

    /**
     * 重新估价
     * */
    public static String getN6A16_UpdateAssessRec(String user_id, String rec_id, String price, String assess_num) {
        // price is sent as nns_assessprice and assess_num as nns_assess, keyed to the record by
        // rec_id.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "order_reassess"), RequestParams.build("user_id", user_id),
                RequestParams.build("rec_id", rec_id), RequestParams.build("nns_assessprice", price),
                RequestParams.build("nns_assess", assess_num));
        XLog.d(TAG, "N6A16=%s", url);
        return url;
    }

    /**
     * 获取手机估价参数
     */
    public static String getN3A7_GetPhoneAssessArgs(String phone_num, String brand, String model) {
        // nns_method comes first and model n3a last. Keeping that order keeps the signature input
        // identical.
        String url = get(MainInfo.newurl, RequestParams.build("nns_method", "machine_assess"),
                RequestParams.build("nns_phone", phone_num), RequestParams.build("nns_brand", brand),
                RequestParams.build("nns_model", model), RequestParams.build("model", "n3a"));

        XLog.d(TAG, "N3A7=%s", url);

        return url;
    }

    public static String getN3A8_GetAssessResult(String phone_num, String brand, String model, String assess, String imei) {
        // Same method as N8A27_getAssessResult, but with model n8a instead of n3a and an extra
        // nns_imei placed between brand and model.
        String url = get(MainInfo.newurl, RequestParams.build("nns_method", "assess_result"),
                RequestParams.build("nns_phone", phone_num), RequestParams.build("nns_brand", brand),
                RequestParams.build("nns_imei", imei), RequestParams.build("nns_model", model),
                RequestParams.build("nns_assess", assess), RequestParams.build("model", "n8a"));

        XLog.d(TAG, "N3A8=%s", url);

        return url;
    }

    /**
     * 删除历史历史信息
     */
    public static String N6A11_DelRecHouse(String user_id, String rec_id) {
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "delete_rec_house"), RequestParams.build("user_id", user_id),
                RequestParams.build("house_id", rec_id));
        XLog.d(TAG, "N6A11_DelRecHouse=%s", url);
        return url;
    }

    public static String getN2A5_ModifyUserPassword(String nns_old_pwd, String newPsd, String user_id, String newPsd_again,
            String nns_phone, String nns_author_code) {
        // nns_type is fixed to the int 1 here. Unlike getN8A8_ModifyUserPassword, this variant
        // uses model n2a, keys the user as nns_user_id and also sends nns_phone and
        // nns_author_code.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n2a"),
                RequestParams.build("nns_method", "user_modify_pwd"), RequestParams.build("nns_user_id", user_id),
                RequestParams.build("nns_old_pwd", nns_old_pwd), RequestParams.build("nns_pwd", newPsd), RequestParams.build(
                        "nns_pwd_again", newPsd_again), RequestParams.build("nns_phone", nns_phone), RequestParams.build("nns_type", 1),
                RequestParams.build("nns_author_code", nns_author_code));
        // The log records only the base address, not the built URL with its parameters.
        XLog.d(TAG, "N2A5=%s", MainInfo.newurl);
        return url;
    }

    public static String N2A13_SendSMS(String nns_phone) {
        // nns_type is fixed to the int 1 and the model is n2a. sendSMS instead takes the type from
        // its caller and uses model n8a.
        String url = get(MainInfo.newurl, RequestParams.build("nns_method", "send_sms"),RequestParams.build("nns_type", 1),
                RequestParams.build("nns_phone", nns_phone), RequestParams.build("model", "n2a"));

        XLog.d(TAG, "N2A13_SendSMS=%s", url);
        return url;
    }

    public static String N6A8_isPhoneRight(String phone, String user_id) {

        // Uses model n6a and sends the phone and user id under the unprefixed keys phone and
        // user_id.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n6a"),
                RequestParams.build("nns_method", "is_shop_phone"), RequestParams.build("phone", phone),
                RequestParams.build("user_id", user_id));
        XLog.d(TAG, "N6A8_isPhoneRight=%s", url);
        return url;
    }

    /**
     * 
     * @param city 区域
     */
    public static String N8A22_getNewPhones(String city, int type_id) {

        // type_id is built from an int. N8A22_getNewPhoneList sends the same method with a String
        // type_id.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("nns_method", "get_new_phone"),
                RequestParams.build("city", city), RequestParams.build("type_id", type_id));
        XLog.d(TAG, "N8A22_getNewPhones=%s", url);
        return url;
    }

    public static String N8A23_getNewPhoneTypes() {

        // No caller value is sent. If neither parameter is signed, nns_sign is just the MD5 of
        // login_sign.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("nns_method", "get_new_phone_type"));
        XLog.d(TAG, "N8A23_getNewPhoneTypes=%s", url);
        return url;
    }

    public static String N8A24_getNewPhoneDetail(String goods_id) {

        // goods_id is placed before nns_method, so this order is part of the signature input.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("goods_id", goods_id),
                RequestParams.build("nns_method", "get_new_phone_detail"));
        XLog.d(TAG, "N8A24_getNewPhoneDetail=%s", url);
        return url;
    }

    public static String N8A25_getInviteCode(String user_id) {

        // user_id precedes nns_method, in the order the signature input takes.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("user_id", user_id),
                RequestParams.build("nns_method", "get_invitecode"));
        XLog.d(TAG, "N8A25_getInviteCode=%s", url);
        return url;
    }

    public static String N8A26_autoGetBrand(String keyWord) {

        // Produces the same query as getN8A26_getBrandAndModel, with the keyword sent as
        // nns_brand.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "old_mobile_brand"), RequestParams.build("nns_brand", keyWord));
        XLog.d(TAG, "N8A26_autoGetBrand=%s", url);
        return url;
    }

    public static String N8A27_getAssessResult(String phone_num, String phone_brand, String phone_model, String assess_str) {

        // Same method as getN3A8_GetAssessResult but with model n3a and no IMEI.
        String url = get(MainInfo.newurl, RequestParams.build("nns_method", "assess_result"),
                RequestParams.build("nns_phone", phone_num), RequestParams.build("nns_brand", phone_brand),
                RequestParams.build("nns_model", phone_model), RequestParams.build("nns_assess", assess_str),
                RequestParams.build("model", "n3a"));
        XLog.d(TAG, "N8A27_getAssessResult=%s", url);
        return url;
    }

    public static String N8A28_GetPhoneBrands() {

        // Sends brand_model with no nns_name, unlike getN3A6_GetPhoneBrandAndModel.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n3a"),
                RequestParams.build("nns_method", "brand_model"));
        XLog.d(TAG, "N8A28_GetPhoneBrands=%s", url);
        return url;
    }

    public static String getN8A29_GetBrandModel(String brand) {

        String url = get(MainInfo.newurl, RequestParams.build("model", "n6a"),
                RequestParams.build("nns_method", "get_brand_model"), RequestParams.build("nns_name", brand));
        XLog.d(TAG, "getN8A29_GetBrandModel=%s", url);
        return url;
    }

    public static String N8A7_getCartInfo(String user_id) {

        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("nns_method", "get_cart_info"),
                RequestParams.build("user_id", user_id));
        XLog.d(TAG, "N8A7_getCartInfo=%s", url);
        return url;
    }

    public static String N8A31_confirmCart(String user_id, String adress, String phone,
            String user_name, String user_price, String city) {

        // adress is sent as address, phone as mobile, user_name as consignee and user_price as
        // total_price, followed by city.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "add_order_from_cart"), RequestParams.build("user_id", user_id),
                RequestParams.build("address", adress), RequestParams.build("mobile", phone), RequestParams.build("consignee", user_name),
                RequestParams.build("total_price", user_price), RequestParams.build("city", city));
        XLog.d(TAG, "N8A7_confirmCart=%s", url);
        return url;
    }

    public static String N8A34_delCartInfo(String user_id, String house_id) {

        // Removes from the cart by house_id, the same key N8A5_putCart uses when adding.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("nns_method", "del_from_cart"),
                RequestParams.build("user_id", user_id), RequestParams.build("house_id", house_id));
        XLog.d(TAG, "N8A34_delCartInfo=%s", url);
        return url;
    }

    /**
     * 加载收货地址列表
     */
    public static String getN8A12_AdressList(String user_id) {
        // The address endpoints key the user as nns_user_id, while the cart endpoints use user_id.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_address_list"), RequestParams.build("nns_user_id", user_id));
        XLog.d(TAG, "getN8A12_AdressList=%s", url);
        return url;
    }

    /**
     * 添加收货地址
     */
    public static String getN8A14_Adress_Add(String user_id, String name, String phone, String address, String post_code) {
        // Adding sends no nns_address_id. The update builder below adds one to pick the existing
        // entry.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_address_add"), RequestParams.build("nns_consignee", name),
                RequestParams.build("nns_user_id", user_id), RequestParams.build("nns_address", address),
                RequestParams.build("nns_mobile", phone), RequestParams.build("nns_zip", post_code));
        XLog.d(TAG, "getN8A14_Adress_Add=%s", url);
        return url;
    }

    /**
     * 修改收货信息
     */
    public static String getN8A15_Adress_Update(String user_id, String address_id, String name, String phone, String address,
            String post_code) {
        // Uses the same keys as the add request plus nns_address_id.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_address_update"), RequestParams.build("nns_user_id", user_id),
                RequestParams.build("nns_address_id", address_id), RequestParams.build("nns_consignee", name),
                RequestParams.build("nns_address", address), RequestParams.build("nns_mobile", phone),
                RequestParams.build("nns_zip", post_code));
        XLog.d(TAG, "getN8A15_Adress_Update=%s", url);
        return url;
    }

    /**
     * 删除收货地址
     */
    public static String getN8A13_Adress_Delete(String user_id, String address_id) {
        // Delete and set-default send the same parameters and differ only in nns_method.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_address_delete"), RequestParams.build("nns_user_id", user_id),
                RequestParams.build("nns_address_id", address_id));
        XLog.d(TAG, "getN8A13_Adress_Delete=%s", url);
        return url;
    }

    /**
     * 设置下默认地址
     */
    public static String getN8A32_Adress_SetDefault(String user_id, String address_id) {
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_address_setdefault"), RequestParams.build("nns_user_id", user_id),
                RequestParams.build("nns_address_id", address_id));
        // Logs the address id on its own before the full URL.
        XLog.d(TAG, "getN8A32_address_id=%s", address_id);
        XLog.d(TAG, "getN8A32_Adress_SetDefault=%s", url);
        return url;
    }

    /**
     * 加载银行卡列表
     */
    public static String getN8A20_BankCardList(String user_id) {
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_bankcard_list"), RequestParams.build("nns_user_id", user_id));
        XLog.d(TAG, "getN8A20_BankCardList=%s", url);
        return url;
    }

    /**
     * 请求主界面信息
     */
    public static String getN8A33_MainInfo(String city) {
        // The city decides the content requested, and it is sent after the method.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "get_main_activity"),RequestParams.build("city", city));
        XLog.d(TAG, "getN8A33_MainInfo=%s", url);
        return url;
    }

    /**
     * 添加银行卡
     */
    public static String getN8A18_BankCard_Add(String user_id, String user_name, String bank_name, String bandk_number) {
        // user_name is sent as nns_account_name and bandk_number as nns_card_number.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_bankcard_add"), RequestParams.build("nns_user_id", user_id),
                RequestParams.build("nns_account_name", user_name), RequestParams.build("nns_bank_name", bank_name),
                RequestParams.build("nns_card_number", bandk_number));
        // The log label reuses the list endpoint's name, so both requests log under the same
        // label.
        XLog.d(TAG, "getN8A20_BankCardList=%s", url);
        return url;
    }

    /**
     * 我的订单列表
     */
    public static String N8A11_getOrderList(String user_id) {
        // The three order-list builders differ only in nns_method, here user_order_list.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_order_list"), RequestParams.build("nns_user_id", user_id));
        XLog.d(TAG, "N8A11_getOrderList=%s", url);
        return url;
    }

    public static String N8A12_getOrderList_New(String user_id) {
        // Same as N8A11_getOrderList except the method name user_order_list_new.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_order_list_new"), RequestParams.build("nns_user_id", user_id));
        XLog.d(TAG, "N8A12_getOrderList_New=%s", url);
        return url;
    }

    /**
     * 新版我的订单列表
     */
    public static String N8A12_getOrderList_001(String user_id) {
        // Same parameters as the other order-list builders, with method user_order_list_001.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_order_list_001"), RequestParams.build("nns_user_id", user_id));
        // Logs under the N8A12_getOrderList_New label.
        XLog.d(TAG, "N8A12_getOrderList_New=%s", url);
        return url;
    }

    /**
     * 查看商品列表
     */
    public static String N8A22_getNewPhoneList(String city, String type_id) {
        // type_id is a String here, so it uses a different build overload than N8A22_getNewPhones.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "get_new_phone"), RequestParams.build("city", city),
                RequestParams.build("type_id", type_id));
        XLog.d(TAG, "N8A22_getNewPhoneList=%s", url);
        return url;
    }
    /**
     * 登陆
     */
    public static String getN8A9_Login(String phone, String pwd, String nns_newoldtype) {
        // nns_type is the string "0" and nns_newoldtype is sent as ori_pwd. nns_pwd is appended
        // last in both the query and the signature input.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_login"), RequestParams.build("nns_type", "0"), RequestParams.build("nns_phone", phone),
                RequestParams.build("ori_pwd", nns_newoldtype), RequestParams.build("nns_pwd", pwd));
        // Only the base address is logged, not the built URL.
        XLog.d(TAG, "getN8A9_Login=%s", MainInfo.newurl);
        return url;
    }

    /**
     * 删除银行卡
     */
    public static String getN8A19_BabkCard_delete(String user_id, String card_id) {
        // card_id picks the card to remove for the given nns_user_id.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_bankcard_detele"), RequestParams.build("nns_user_id", user_id),
                RequestParams.build("nns_card_id", card_id));
        XLog.d(TAG, "getN8A19_BabkCard_delete=%s", url);
        return url;

    }

    /**
     * 获取品牌对应的型号
     */
    public static String getN8A26_getBrandAndModel(String name) {
        // Same query as N8A26_autoGetBrand.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("nns_method", "old_mobile_brand"),
                RequestParams.build("nns_brand", name));
        XLog.d(TAG, "getN8A26_getBrandAndModel=%s", url);
        return url;
    }

    /**
     * 发送验证码
     */
    public static String sendSMS(String phone, String type) {
        // The caller supplies nns_type as text, and the model is n8a.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("nns_method", "send_sms"),
                RequestParams.build("nns_phone", phone), RequestParams.build("nns_type", type));
        XLog.d(TAG, "N8A_SendSMS=%s", url);
        return url;
    }

    /**
     * 一键估机
     */
    public static String getN8A38_oneKeyOrder(String user_id, String assess_brand, String assess_model, String price,
            String imei, String brandmodel) {
        // nns_assess is a fixed value in the code, not taken from the caller. price is sent as
        // nns_assessprice and brandmodel as nns_brand_model.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "add_old_from_main"), RequestParams.build("user_id", user_id),
                RequestParams.build("nns_brand", assess_brand), RequestParams.build("nns_model", assess_model),
                RequestParams.build("nns_imei", imei), RequestParams.build("nns_brand_model", brandmodel),
                RequestParams.build("nns_assessprice", price),
                RequestParams.build("nns_assess", "1-3|2-1|3-1|4-1|5-1|6-1|7-1|8-1|9-1|10-2"));
        XLog.d(TAG, "getN8A38_oneKeyOrder=%s", url);
        return url;
    }

    /**
     * 注册
     */
    public static String getN8A10_Register(String nns_newoldtype, String phone, String pwd, String again_psw, String agent_num) {
        // nns_newoldtype is sent as nns_type and placed last. agent_num goes out as
        // nns_invite_code, the same key getN8A43_InviteCode_Check validates.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_register"), RequestParams.build("nns_phone", phone),
                RequestParams.build("nns_password", pwd), RequestParams.build("nns_password_a", again_psw),
                RequestParams.build("nns_invite_code", agent_num), RequestParams.build("nns_type", nns_newoldtype));
        XLog.d(TAG, "getN8A10_Register=%s", MainInfo.newurl);
        return url;
    }

    /**
     * 修改密码
     */
    public static String getN8A8_ModifyUserPassword(String user_id, String oldPsd, String newPsd, String newPsd_again) {
        // Keys the user as user_id under model n8a, and puts nns_old_pwd last.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_modify_pwd"), RequestParams.build("user_id", user_id),
                RequestParams.build("nns_pwd", newPsd), RequestParams.build("nns_pwd_again", newPsd_again),
                RequestParams.build("nns_old_pwd", oldPsd));
        // Only the base address is logged.
        XLog.d(TAG, "getN8A8_ModifyUserPassword=%s", MainInfo.newurl);
        return url;
    }

    /**
     * 申请成为会员
     */
    public static String getN8A30_Member_Apply(String user_id, String name, String phone, String num_step) {
        // num_step is sent as nns_identify_number, placed before nns_mobile_phone.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "member_apply"), RequestParams.build("nns_user_id", user_id),
                RequestParams.build("nns_user_name", name), RequestParams.build("nns_identify_number", num_step),
                RequestParams.build("nns_mobile_phone", phone));
        XLog.d(TAG, "getN8A30_Member_Apply=%s", url);
        return url;
    }

    /**
     * 获取最新版本
     */
    public static String getN8A39_GetLastedVersion() {
        // This is the one request built on MainInfo.upgradeserver, and it is still signed with
        // login_sign.
        String url = get(MainInfo.upgradeserver, RequestParams.build("nns_method", "lasted_version"), RequestParams.build("type", "android"),
                RequestParams.build("model", "n8a"));
        XLog.d(TAG, "N8A39=%s", url);
        return url;
    }

    /**
     * 获取订单详情
     */
    public static String getN8A40_OrderDetail(String user_id, String order_sn) {
        // nns_method precedes model, which reverses the usual order in the signature input.
        String url = get(MainInfo.newurl, RequestParams.build("nns_method", "user_order_detail"), RequestParams.build("model", "n8a"),
                RequestParams.build("user_id", user_id), RequestParams.build("order_sn", order_sn));
        XLog.d(TAG, "N8A40=%s", url);
        return url;
    }

    public static String getN8A41_FindPsd(String phone, String code) {
        // code is sent as nns_psd.
        String url = get(MainInfo.newurl, RequestParams.build("nns_method", "user_find_password"), RequestParams.build("model", "n8a"),
                RequestParams.build("nns_phone", phone), RequestParams.build("nns_psd", code));
        // Logs the base address under the N8A40 label.
        XLog.d(TAG, "N8A40=%s", MainInfo.newurl);
        return url;
    }

    /**
     * 获取回收机器评估订单详情
     */
    public static String getN6A14_GetRecResult(String rec_id) {
        // The encoded commas are restored after signing, as in the cart builders.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n6a"),
                RequestParams.build("nns_method", "get_order_assess_info"), RequestParams.build("rec_id", rec_id));
        XLog.d(TAG, "N6A14_GetRecResult=%s", url);
        return url.replace("%2C", ",");
    }

    /**
     * 提交订单，生成支付订单
     */
    public static String N8A40_ordrtSubmitPay(String user_id, String order_sn) {
        // order_sn precedes user_id in both the query and the signature input.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("nns_method", "apply_pay"),
                RequestParams.build("order_sn", order_sn), RequestParams.build("user_id", user_id));
        XLog.d(TAG, "getN8A_order_detail=%s", url);
        return url;
    }

    /**
     * 更新订单
     */
    public static String getN8A42_order_update(String user_id, String payment_id, String id_num_str, String assess_str_json) {
        // payment_id is sent as rec_id, id_num_str as nns_assessprice and assess_str_json as
        // nns_assess.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"), RequestParams.build("nns_method", "order_update"),
                RequestParams.build("user_id", user_id), RequestParams.build("rec_id", payment_id),
                RequestParams.build("nns_assessprice", id_num_str), RequestParams.build("nns_assess", assess_str_json));
        XLog.d(TAG, "getN8A_order_detail=%s", url);
        return url;
    }

    /**
     * 获取分享URL
     * @param name 需要分享的商品
     */
    public static String getN8_Share(String pid, String name, String code, String price, String user_id, String type) {
        // Built on MainInfo.share_url with no model or nns_method. It still gets a trailing
        // nns_sign, and type travels under the key user.
        String url = get(MainInfo.share_url,  RequestParams.build("pid", pid), RequestParams.build("name", name),
                RequestParams.build("code", code), RequestParams.build("price", price), RequestParams.build("userid", user_id),
                RequestParams.build("user", type));

        XLog.d(TAG, "getN8_Share=%s", url);
        return url;
    }
    /**
     * 校验邀请码
     */
    public static String getN8A43_InviteCode_Check( String agent_num ) {
        // Checks the code alone, with no user id.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "agent_valid"),  RequestParams.build("nns_invite_code", agent_num));
        XLog.d(TAG, "getN8A43_InviteCode_Check=%s", url);
        return url;
    }
    public static String getN8A44_Feed_back(String user_id, String suggest) {
        // The suggestion text is a single value appended last, after nns_user_id.
        String url = get(MainInfo.newurl, RequestParams.build("model", "n8a"),
                RequestParams.build("nns_method", "user_feedback"),  RequestParams.build("nns_user_id", user_id),RequestParams.build("nns_suggest", suggest));
        XLog.d(TAG, "getN8A44_Feed_back=%s", url);
        return url;
    }

}
