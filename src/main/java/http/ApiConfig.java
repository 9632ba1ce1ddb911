/*
 * Holds the request paths the app sends to its server as public static strings, most built by
 * prefixing servers. Static fields initialize in textual order, so each concatenation is computed
 * once when the class loads. For example register becomes "Api/" + "Api/Regist" =
 * "Api/Api/Regist". updateUrl is the only absolute URL, and company, feedBack and feedBackError
 * are used without the servers prefix.
 */
package http;

/**
 * @Present ApiConfig
 * @Description 网络请求地址
 */
public class ApiConfig {

    /**
     * Shared prefix for most entries below. The fields are not final, so assigning a new value to
     * servers at runtime leaves every already built path unchanged; each still holds "Api/".
     * Moving this declaration below a field that reads it by simple name fails to compile as an
     * illegal forward reference.
     */
    public static String servers = "Api/";
    /********************
     * 注册
     ********************/

    /** 正式注册 */
    public static String register = servers + "Api/Regist";

    /** 校验手机号是否已经存在 */
    @Deprecated
    public static String relative = servers + "Out/CheckName";

    /** 验证登录账号 */
    @Deprecated
    public static String checkLoginid = servers + "Out/CheckName";

    /** 验证登录手机 */
    public static String checkName = servers + "Api/CheckName";

    /** 登录 */
    public static String login = servers + "Api/Login";

    /** 当用户忘记密码,重置密码 */
    @Deprecated
    public static String updatePWD = servers + "Out/UpdatePwd";

    /** 修改密码 */
    public static String modifyAccount = servers + "Api/ModifyAccount";

    /**
     * menuDetails and detailsdata both resolve to "Api/Api/FoodList". In the same way, allOrder
     * and get_menu_history both resolve to "Api/Api/OrderList", and orderBy and get_order_details
     * both resolve to "Api/Api/FindByNum". Each field holds its own string, so changing one
     * entry's value does not change its twin. idea_submit and getCusCompanies use "API/" in upper
     * case, so their text differs in case from the other entries.
     */
    public static String menuDetails = servers + "Api/FoodList";


    /********************
     * 企业管理
     ********************/

    /** 企业信息 */
    public static String company = "RestaurantManager/companyact!recentCompany.action";


    /********************
     * 版本检测
     ********************/

    /*** 版本更新服务器 */
    public static String updateUrl = "http://203.0.113.5:7101/";

    /** 检查版本 */
    public static String check = servers + "Api/CheckApp";

    /** 最高版本下载 */
    public static String update = servers + "Api/DownLoad";

    /** 分享 */
    public static String share = servers + "Api/ShareMid";


    /** 闪退记录报错信息 */
    public static String feedBackError = "AplicationUpdate/errorlog!feedBackError.action";

    /** 获得个人配送地址列表 */
    public static String address = servers + "Api/AddressMag";

    /** 邀请好友 */

    public static String frident = servers + "Api/FriendsInvite";

    /** 累积成就 */

    public static String achievement = servers + "Api/GetAccomplishment";

    /** 派送情况 */
    public static String dispatching = servers + "Api/RoomList";

    /** 可用抵用券 */
    public static String ticket = servers + "Api/GetAvailableTickets";

    /** 用户状态：最新消息和购物车 */
    public static String getMiscellaneous = servers + "Api/UserStatus";

    // ---------------------------------公用API----------------------------

    /** 详情数据 */
    public static String detailsdata = servers + "Api/FoodList";

    /** 全部的订单 */
    public static String allOrder = servers + "Api/OrderList";

    /** 根据订单号查询订单详情 */
    public static String orderBy = servers + "Api/FindByNum";


    // -----------------------------正常PAY------------------------------------
    /** 生成订单 */
    public static String createOrder = servers + "Api/CreateOrder";

    /** 计算金额 */
    public static String accountOrder = servers + "Api/ComputeOrder";

    /** 确认订单 */
    public static String confirmSubmit = servers + "Api/ConfirmOrder";

    /** 2次提交 */
    public static String SubmitOrder3 = servers + "Api/SubmitOrder3";

    /** 最后一次提交 */
    public static String SubmitOrder2 = servers + "Api/SubmitOrder2";

    /** 提交订单 */
    public static String successPay = servers + "Api/SubmitOrder";

    /** 安装完成回调通知 */
    public static String installFinish = servers + "Server/InstallFinish";



    // --------------------------START---------------------------------
    /** 发表意见信息反馈 */
    public static String feed_back = servers + "Api/AddComment";
    /** 提交意见数据 */
    public static String feedBack = "RestaurantManager/commentact!addComment.action";

    /** 新增团队 */
    public static String createGroup = servers + "Api/CreatCusCompany";

    /** 企业搜索 */
    public static String company_search = servers + "Api/SearchCompany";

    /** 搜索成员 **/
    public static String search_member = servers + "Api/SearchUser";


    /** 查询自己创建 或 加入的团队 **/
    public static String search_my_self = servers + "Api/SearchCompany2";

    /** 申请加入 **/
    public static String joinCompany = servers + "Api/JoinCompany";

    /** 同意他进入加入团队 **/
    public static String agree_apply = servers + "Api/DecideApply";

    /** 申请加入列表 **/
    public static String apply_to_join = servers + "Api/FindApplyList";

    /** 管理员管理 **/
    public static String admins = servers + "Api/SortAdmin";

    /** 团队移除成员 */
    public static String batch_remove = servers + "Api/DelUser";

    /** 普通订单提交，生成草稿 团队草稿 **/
    public static String shoppingSubmits = servers + "Api/CreatOrderTemp";

    /** 团队全部订单集合 **/
    public static String allCompanyMenu = servers + "Api/OrderTempList";

    /** 普通订单提交，生成草稿 个人草稿 **/
    public static String shoppingSubmit = servers + "Out/CreatOrderTemp";

    /** 团队数据 **/
    public static String groupData = servers + "Api/CusCompanyList";

    /** 消息拉取 */
    public static String messagePull = servers + "Api/GetMsg";

    /** 根据ID获取某条详细消息 */
    public static String accordingId = servers + "Api/GetMsgDetail";

    /*********************************************************************************
     * 点餐网络请求地址
     *
     *********************************************************************************/

    /** 意见反馈 */
    public static String idea_submit = servers + "API/SubmitComment";

    /** 获取历史菜单 */
    public static String get_menu_history = servers + "Api/OrderList";

    /** 获取订单详情 */
    public static String get_order_details = servers + "Api/FindByNum";

    /** 发货人获取携带的订单 */
    public static String getOrders = servers + "Api/GetDeliveryList";

    /** 更新供货单状态 */
    public static String updateOrdersState = servers + "Api/UpdateOrderState";

    /** 上传定位信息 */
    public static String uploadSenderLocation = servers + "Api/SaveLongLat";

    /** 获取一条供货单对应的顾客企业 */
    public static String getCusCompanies = servers + "API/GetCusCompanies";


    /** 获取送餐员定位 */
    public static String getSenderLocation = servers + "Api/GetLongLat";

    /** 保存客人评分 */
    public static String saveAppraise = servers + "Api/SaveAppraise";

}
