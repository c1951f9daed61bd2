/*
 * Collects the server root and the relative endpoint paths the app calls, as named constants in
 * one interface, so callers pick an endpoint by name instead of by string. Every path starts with
 * a slash and the root ends without one, so joining root and path by plain concatenation gives
 * exactly one separator. Paths fall into an /api/ group and a /wap/ group. Several names share one
 * path, for example AREA_PATH and HOME_AREA_PATH, ORDER_LIST_PATH and SALES_RECORDS_PATH,
 * BEST_GOOD_PATH and COMMON_PRODUCT_LIST, AGREEMENT_PATH and LOW_SUPPORT. No state or call order
 * is involved.
 */
package com.dorroro.utils;

/**
 * Fields of an interface are implicitly public, static and final. Each String literal here is
 * therefore a compile-time constant that Java copies into every class that reads it, so after
 * changing a value, rebuild all users and not only this file. A class that implements the
 * interface can also use the names unqualified.
 */
public interface UrlPath {
    /**
     * Base for every relative path below: it carries scheme and host and no trailing slash,
     * because each path brings its own leading slash. SHARE_MY_PRODUCT is the one path that ends
     * in a query key with an empty value, so the caller is expected to append the id list directly
     * after it.
     */
    String  ROOT_PATH =
            "https://www.shop-api.example";
    //版本更新
            String VERSION_UPDATE = "/api/version/getVersionInfo";
    //获取用户信息
            String GET_USER_INFO = "/api/user/getUserInfo";

//我的库存
    String MY_STORAGE_APTH = "/api/product/getMyProductList";
    //标签接口
    String LABEL_APTH = "/api/product/getProductLablesList";
    //注销
    String LOGOUT_APTH = "/api/user/logout";
    //注册
    String REGISTER_PATH = "/api/user/register";
    //登录
   String LOGIN_PATH = "/api/user/login";
    //验证码
   String VALIDATE_PATH = "/api/user/sendValidateCode";
    //找回密码
    String FIND_PWD_PATH = "/api/user/findPassWord";
    //修改密码
    String RESET_PASSWORD_PATH = "/api/user/modifyPassWord";
    //上传图片
    String USERIMG = "/api/user/uploadUserImg";
    //上传认证信息
    String AUTHENTICATION_PATH = "/api/user/addUserAuthInfo";
    //修改用户信息
   String MODIFY_USER_INFO_PATH = "/api/user/editUserInfo";
    //获取地区信息
    String AREA_PATH = "/api/area/getArea";
    //商品
    String GOOD_PATH = "/api/product/ProductList";
    //问题留言
    String COMMENT_PATH = "/api/product/saveLeaveMsg";
    //点赞
    String PRAISE_PATH = "/api/product/saveSetPraise";
    //推荐好货
    String BEST_GOOD_PATH = "/api/product/GetCommonProductList";
    //是否通过考试
    String IS_PASS_EXAM_PATH = "/api/exam/getExamResult";
    //上传考试结果
    String EXAM_RESULT_PATH = "/api/exam/saveExamResult";
    //提交订单
    String SUBMIT_ORDER_PATH = "/api/order/BuyProduct";
    //支付结果
    String PAY_ONLINE_RESULT_PATH = "/api/order/payResult";
    //获取订单列表
    String ORDER_LIST_PATH = "/api/order/ListOrder";
    //PO订单详情
    String ORDER_DETAIL_PATH = "/api/order/viewOrder";
    //修改订单状态
    String UPDATE_ORDER_STATUS = "/api/order/updateOrderStatus";
    //销售记录
    String SALES_RECORDS_PATH = "/api/order/ListOrder";
    //提交提现申请
    String WITHDRAW_CASH_PATH = "/api/user/saveApplyPayment";
    //充值结果
    String RECHARGE_RESULT_PATH = "/api/user/saveRechargeResult";
    //购物车
    String CREDIT_CAR_PATH = "/api/cart/getCartProductList";
    //帐户详情
    String  ACCOUNT_DETAIL_PATH  = "/api/user/getUserAccountInfo";
    //余额详情
    String  BALANCE_DETAIL_PATH  = "/api/user/getAccountDetailInfo";
    //消息列表
    String  MY_MESSAGE_PATH  = "/api/msg/getMsgList";
    //多商户共享
    String  SP_LIST_PATH  = "/api/supplier/getSuppliersList";
    //优惠券列表
    String  COUPONS_PATH  = "/api/user/getCouponsInfo";
    //检测是否设有支付密码
    String  HAS_PAY_PASSWORD  = "/api/user/havePayPassWord";
    //获取推荐信息
    String  INVITE_STAT  = "/api/invite/getMyInviteStat";
    //我的团队
    String  MY_TEAM_PATH  = "/api/invite/getInviteeList";
    //我的邀请码
    String  QR_CODE_PATH  = "/api/invite/getTeamLeaderTwoCode";
    //设置支付密码
    String  SET_PAY_PASSWORD  = "/api/user/savePayPassWord";

    //绑定银行卡
    String  BIND_BANK_ACCOUNT  = "/api/user/bindBankAccount";
    //首页地理位置
    String  HOME_AREA_PATH  = "/api/area/getArea";
    //账单记录
    String  BILL_LIST_PATH  = "/api/order/getBillList";
    //回复留言
    String  ANSWER_MSG_PATH  = "/api/product/saveAnswerMsg";
    //我的库存--寄样
    String  SAMPLE_LIST  = "/api/product/getMyTestProduct";
    //修改支付密码
    String  AUTH_PAY_PASSWORD  = "/api/user/authPayPassWord";
    //编辑银行卡
    String  EDITCARDINFO  = "/api/user/editUserCardInfo";
    //我的商品详情
    String  FIRST_RATE_PRODUCT_PATH  = "/api/product/myProductDetails";
    //设置我的商品价格
    String  MASTER_MAKE_PRICE_PATH  = "/api/product/setMyProductPrice";
    //意样--包销商寄样定价
    String  SAVE_SALE_PRICE_PATH  = "/api/product/saveMyShareProducts";
    //通用商品列表
    String  COMMON_PRODUCT_LIST  = "/api/product/GetCommonProductList";
    //首页广告
    String  ASVERTISRLIST = "/api/adv/getAdvertisementList";

    //用户分享商品自增
    String SHARE_MY_PRODUCT = "/wap/share?salerIds=";
    //品牌简介
    String  ABOUT_APTH  = "/api/version/getAboutus";

    //会员协议
    String  AGREEMENT_PATH = "/wap/viewAuthAgreement";
    //我的客户
    String  MY_CUSTOMER = "/api/customer/getCustomerList";
    //顾客详情
    String  VIEWCUSTOMER = "/api/customer/viewCustomer";
    //删除客户
    String  CUSTOMER_DEL = "/api/customer/deleteCustomer";
    //添加客户（取值：scaleName（规模*），companyName（客户名称*），scaleId（规模*），intentionCate（意向标签*），provinceId（省*），cityId（市*），areaId（区县*），customerSource（客户来源），customerName（联系人*），qq（微信号），companyAddr（区域地址*），sex（顾客性别*），email（企业邮箱），websiteUrl（企业官网），customerMob（联系人电话*），remark（备注），userId（用户ID*），accessToken（token*）

    String  CUSTOMER_ADD = "/api/customer/saveCustomer";
    //修改客户信息（取值：customerId（客户id*），scaleName（规模*），companyName（客户名称*），scaleId（规模*），intentionCate（意向标签*），provinceId（省*），cityId（市*），areaId（区县*），customerSource（客户来源），customerName（联系人*），qq（微信号），companyAddr（区域地址*），sex（顾客性别*），email（企业邮箱），websiteUrl（企业官网），customerMob（联系人电话*），remark（备注），userId（用户ID*），accessToken（token*）
    String  CUSTOMER_UPDATE = "/api/customer/updateCustomer";
    //我的联系人（取值：customerId（客户id*），userId（用户ID*），accessToken（token*）
    String  My_CONTACT = "/api/customer/getContactsList";
    //我的联系人详情（取值：contactId（联系人id*），customerId（客户id*），userId（用户ID*），accessToken（token*）
    String  CONTACT_DETAIL = "/api/customer/viewContactDetail";
    //我的联系人编辑（取值：customerId（客户id*）,contactId（联系人id*）,contactName（联系人姓名）,contactMob（联系人手机*）,genderId（性别）,nicename（昵称）,email（电子邮箱）,department（部门）,duty（职务）,remark（备注）,userId（用户ID*），accessToken（token*）
    String  EDIT_CONTACT = "/api/customer/updateContact";
    //删除联系人（取值：contactId（联系人id*），customerId（客户id*），userId（用户ID*），accessToken（token*）
    String  DELETE_CONTACT = "/api/customer/deleteContact";
    //添加联系人（取值：customerId（客户id*）,contactName（联系人姓名）,contactMob（联系人手机*）,genderId（性别）,nicename（昵称）,email（电子邮箱）,department（部门）,duty（职务）,remark（备注）,userId（用户ID*），accessToken（token*）
    String  ADD_CONTACT = "/api/customer/saveContact";
    //添加批量联系人（取值：customerId（客户id*）,contactList【contactName（联系人姓名）,contactMob（联系人手机）,genderId（性别）,nicename（昵称）】,userId（用户ID*），accessToken（token*）
    String  BATCH_ADD_CONTACT = "/api/customer/saveContactForBatch";
    //沟通记录（取值：customerId（客户id*）,communicationList【contactId（联系人id）,commuTypeId（沟通种类id）,communicationDate（拜访日期）,contactAddr（沟通地址）,jointCname（同行人姓名）,commuContent（沟通内容）,whypayTypeId（欠款类型）,ploughCarry（成交状态）,debt（欠款金额）,payTime（支付时间）,userId（用户ID）】,accessToken（token*）
    String  COMMUHISTORY = "/api/customer/getCommunicationList";
    //添加沟通记录
    String  COMMUHISTORY_SAVE = "/api/customer/saveCommunication";
    //修改沟通记录
    String  UPDATECOMMUNICATION = "/api/customer/updateCommunication";
    //删除沟通记录
    String  DELETECOMMUNICATION = "/api/customer/deleteCommunication";
    //获取地址经纬度
    String  GET_LOCATION_AREA = "/api/area/getLocationArea";
    //获取品牌相关协议内容
    String PROTOCOL_PATH = "/wap/viewProtocol";
    //意愿单列表
    String  RESOURCEORDER  = "/api/intentionOrder/getOrderList";
    //意愿单详情
    String  RESOURCEDETAIL  = "/api/intentionOrder/viewOrder";
    //意愿单-再次报价
    String  ACCEPTOFFER  = "/api/intentionOrder/saveOfferAgain";
    //意愿单报价
    String  SAVE_RESOURCE_OFFER  = "/api/intentionOrder/saveOffer";

    //使用帮助
    String USER_GUIDE_PATH = "/wap/viewUseHelp";
    //代理规则
    String AGENT_RULES = "/wap/viewAgentRules";
    //代理认证协议
    String LOW_SUPPORT = "/wap/viewAuthAgreement";

    //商品详情接口
    String PRODUCT_DETAIL_PATH = "/api/product/ProductDetails";

    //商品图片
    String PRODUCT_FILE_LIST = "/api/product/getProductFilesList";
    //商品数量统计
    String PRODUCT_STAT = "/api/product/getProductStat";
    //我的历史计划记录
    String HISTORY_PLAN_LIST = "/api/market/getMyMarketPlanList";
    //获取我参与的营销计划、市场活动列表
    String MY_MAKET_PLAN_INFO = "/api/market/getMyMarketPlanInfo";
    //修改我采集计划完成状态
    String UPDATE_COLLECT_PLAN = "/api/market/updateMyCollectPlan";
    //根据计划的 id 获取计划信息,研究用
    String MARKET_PLAN_INFO = "/api/market/getMarketPlanInfo";
    //获取某种类型的计划列表(1.营销计划、2.采集计划、3.研究计划)
    String MAKET_PLAN_LIST_QUERY = "/api/market/getMarketPlanList";
    /**
     * Opens the run of /api/market/ constants that carry no comment. The STRATEGY_ names map to
     * server paths spelled with Program, so search by the path string, not the constant name, when
     * tracing a request.
     */
    String STRATEGY_INFO_QUERY = "/api/market/getMarketProgram";
    /**
     * List counterpart of STRATEGY_INFO_QUERY, and it points at the same Program endpoint family.
     */
    String STRATEGY_LIST_QUERY = "/api/market/getMarketProgramsList";
    /**
     * The path spells Programshare with a lower-case s, unlike STRATEGY_SHARE_INFO_QUERY below, so
     * copy it exactly as written rather than retyping it.
     */
    String STRATEGY_SHARE_LIST_QUERY = "/api/market/getProgramshareList";
    /**
     * The MAKET_ spelling appears only in the constant name. The path itself asks for the collect
     * plan list and has no market segment.
     */
    String MAKET_COLLECT_PLAN_LIST = "/api/market/getCollectPlanList";
    /**
     * In this group, this path and SAVE_MARKET_PLAN_INFO are the only ones that begin with a verb
     * other than get.
     */
    String STRATEGY_SHARE = "/api/market/shareMarketPrograms";
    /**
     * Same path shape as MY_MAKET_PLAN_INFO, with save in place of get.
     */
    String SAVE_MARKET_PLAN_INFO = "/api/market/saveMyMarketPlanInfo";
    /**
     * Single-item partner of STRATEGY_SHARE_LIST_QUERY.
     */
    String STRATEGY_SHARE_INFO_QUERY = "/api/market/getProgramShareInfo";
}
