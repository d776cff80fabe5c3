/*
 * Holds server endpoint addresses as String constants grouped into four nested classes: cup
 * features, user and friend account calls, personal profile and device binding calls, and a
 * DataServer set of token, avatar, push, login, registration and password endpoints. The first
 * three classes build most addresses by appending a path to a base constant declared in the same
 * class, while DataServer mostly spells out full addresses. Every field is static final and built
 * only from literals, so each is a compile-time constant copied into the code that reads it. A
 * changed value therefore takes effect only after those callers are recompiled.
 */
package com.calsalio.bluetoothcup.utils;

public class Urls {
    public static class cupInfo {
        /**
         * Base for every other field in cupInfo, so changing it moves all cup endpoints together.
         */
        public static final String CupServer = "https://api.company.example/cup";

        public static final String getCupList = CupServer + "/cup/list";
        /**
         * The add, update, list and delete reminder fields share one path prefix and differ only
         * in the last segment.
         */
        public static final String addNotification = CupServer + "/cup/remind/add";

        public static final String modifyNotification = CupServer + "/cup/remind/update";
        public static final String getNotificationList = CupServer + "/cup/remind/list";
        public static final String delNotification = CupServer + "/cup/remind/delete";

        public static final String getlist = CupServer + "/cup/drinking/day/list";
        public static final String planWaterNum = CupServer + "/cup/drinking/plan/get";
        public static final String setWaterNum = CupServer + "/cup/drinking/plan/set";

        public static final String drinkPKList = CupServer + "/cup/drinking/pk/list";
        public static final String getRanking = CupServer + "/cup/drinking/day/ranking";
        public static final String AutoNotification = CupServer + "/cup/smart/remind/get";
        public static final String pkWithFriend = CupServer + "/cup/drinking/pk/add";
        public static final String drinkDetail = CupServer + "/cup/drinking/day/friend";
        public static final String drinkRemindList = CupServer + "/cup/friend/remind/list";
        public static final String remindFriend = CupServer + "/cup/friend/remind/add";

        public static final String recommend = CupServer + "/cup/drinking/plan/recommend";
        public static final String SYNC_DATA = CupServer + "/cup/drinking/upload";//同步喝水数据
        public static final String modifyName = CupServer + "/cup/update";//修改杯子名字

        public static final String getTest = CupServer + "/cup/health/test";//get
        public static final String getHealthTestList = CupServer + "/cup/health/test/list";//get

        //语音
        public static final String upload_record = CupServer + "/cup/voice/upload";
        public static final String getRecordList = CupServer + "/cup/voice/list";
        public static final String setRecord = CupServer + "/cup/voice/select";
        public static final String getSelectedRecord = CupServer + "/cup/voice/getSelect";
        public static final String deleteRecord = CupServer + "/cup/voice/delete";

        //默认语音
        public static final String getvoiceList = CupServer + "/cup/default/voice/get";
        public static final String setvoice = CupServer + "/cup/default/voice/set";

        //MAC批量获取CUP对应的用户
        public static final String getCupUserByMac = CupServer + "/cup/getListByMacs";
    }

    /**
     * USER_LOGIN, VERICODE_LOGIN, VERICODE_CHECK_ACCOUNT, REG_GET_VERICODE, CHECK_INFO,
     * CHECK_VERICODE and the three CHANGEPASS fields each resolve to the same string as the
     * equally named DataServer field. They are separate constants, though, so editing one leaves
     * the other unchanged.
     */
    public static class UserBizUrl {
        public static final String UserServer = "https://api.company.example/user";
        /**
         * USER_LOGIN ends with a slash and USERLOGIN does not; apart from that the two are the
         * same path.
         */
        public static final String USER_LOGIN = UserServer + "/user/login/";
        public static final String USERLOGIN = UserServer + "/user/login";
        public static final String UPDATE_HOUSE_INFO = UserServer + "/user/update";
        public static final String ADD_HOUSE_INFO = UserServer + "/house/create";
        public static final String ADD_FAMILY_MEMBER = UserServer + "/family/addMember";
        public static final String CREATE_FAMILY_INFO = UserServer + "/family/add";
        public static final String UPDATE_FAMILY_INFO = UserServer + "/family/update";

        public static final String VERICODE_LOGIN = UserServer + "/user/login/checkVeriCode"; //验证码登录

        public static final String VERICODE_CHECK_ACCOUNT = UserServer + "/user/login/checkAccount";//检查该账号是否已经注册

        public static final String REG_GET_VERICODE = UserServer + "/user/register/getVeriCode";  //获取注册验证码

        public static final String CHECK_INFO = UserServer + "/user/register/checkInfo";          //检查注册信息是否合法
        public static final String CHECK_VERICODE = UserServer + "/user/register/checkVeriCode";     //检查验证码

        public static final String CHANGEPASS_GET_VERICODE = UserServer + "/user/password/getVeriCode";

        /**
         * checkUpdate does not use UserServer and points at a different service path, so changing
         * UserServer leaves it unchanged.
         */
        public static final String checkUpdate = "https://api.company.example/oms/web/app/version/getAppLastVersionInfo";//检查版本更新

        public static final String MODIFY_USERINFO = UserServer + "/user/set";

        public static final String CHANGEPASS_CHECK_VERICODE = UserServer + "/user/password/checkVeriCode";
        public static final String CHANGEPASS_SET_PASS = UserServer + "/user/password/setPassword";
        public static final String addFriend = UserServer + "/friend/add";

        /**
         * Resolves to the same string as PersonalInfoUrl.agreeRequest.
         */
        public static final String agreeFriend = UserServer + "/friend/agree";

        public static final String feedBack = UserServer + "/feedback/add";
        public static final String updateName = UserServer + "/friend/updateName";

        public static final String searchFriend = UserServer + "/user/search";

        public static final String GetFriendList = UserServer + "/friend/list";
        public static final String delFriend = UserServer + "/friend/delete";
    }

    public static class PersonalInfoUrl {
        /**
         * A separate base with the same value as UserBizUrl.UserServer. Each class reads only its
         * own base, so moving the user service means editing both.
         */
        public static final String UserServer = "https://api.company.example/user";
        public static final String UPLOAD_AVATER = UserServer + "/user/uploadAvatar";
        public static final String GET_AVATER = UserServer + "/user/getAvatar";
        public static final String GET_USERINFO = UserServer + "/user/get";
        /**
         * Resolves to the same string as UserBizUrl.CHECK_VERICODE.
         */
        public static final String SET_REGISTER = UserServer + "/user/register/checkVeriCode";
        public static final String SET_ACCOUNT = UserServer + "/user/bindAccount/setAccount";
        public static final String GET_VERIFICATION = UserServer + "/user/bindAccount/getVeriCode";
        public static final String agreeRequest = UserServer + "/friend/agree";
        public static final String addInfoList = UserServer + "/friend/event/list";
        public static final String GET_BIND = UserServer + "/device/bind/getBind";// 获取绑定信息
        public static final String UN_BIND = UserServer + "/device/bind/unbind";// 解绑
    }


    /**
     * Only the token, personal-info and avatar-upload fields are built from the private HOST; the
     * rest are complete literals, so a host change has to be made in each literal separately.
     */
    public static final class DataServer {

        // 获取设备Token
        private static final String HOST = "http://ias1.company.example";
        /**
         * HOST plus a path ending in .do, the same form as the three user fields that follow.
         */
        public static final String GET_TOKEN_URL = HOST + "/v2/token/getToken.do";

        // 获取个人信息
        public static final String QUERY_PERSONAL_INFO_URL = HOST + "/v2/user/getInfo.do";

        // 设置个人信息
        public static final String UPDATE_PERSONAL_INFO_URL = HOST + "/v2/user/setInfo.do";

        // 上传头像的网址
        public static final String UPLOAD_AVATAR_URL = HOST + "/v2/user/uploadAvatar.do";

        // 下载头像的网址
        public static final String DOWNLOAD_AVATAR_URL = "http://avatar.company.example/getAvatar.do";

        /**
         * A full literal on the user service rather than a value built from HOST.
         */
        public static final String USERREGIST = "https://api.company.example/user/user/register/setAccount";

        private static final String AVATAR_HOST = "http://avatar.company.example";

        /**
         * The push bind and unbind endpoints differ only in their last path segment.
         */
        public static final String PUSHTEST_HOST_BIND = "https://api.company.example/push/push/bind";

        public static final String PUSHTEST_HOST_UNBIND = "https://api.company.example/push/push/unbind";

        // 绑定智能设备
        public static final String BIND_DEVICE = "https://api.company.example/user/device/bind";


        /**
         * 修改密码
         */

        // 发送验证码
        public static final String CHANGEPASS_GET_VERICODE = "https://api.company.example/user/user/password/getVeriCode";
        // 验证用户输入的验证码是否正确
        public static final String CHANGEPASS_CHECK_VERICODE = "https://api.company.example/user/user/password/checkVeriCode";
        // 验证通过后，重设密码
        public static final String CHANGEPASS_SET_PASS = "https://api.company.example/user/user/password/setPassword";
        //更新用户密码
        public static final String CHANGEPASS_PASSWORD_UPDATE ="https://api.company.example/user/user/password/update";

        //找回密码
        public static final String USER_FIND_PASS = "https://api.company.example/user/user/password/retrieve";

        /**
         * 登录
         */
        //用户登录
        public static final String USER_LOGIN = "https://api.company.example/user/user/login/";
        //用户注册，输入完信息后，获取验证码
        public static final String REG_GET_VERICODE = "https://api.company.example/user/user/register/getVeriCode";
        //检查用户名是否存在
        public static final String VERICODE_CHECK_ACCOUNT = "https://api.company.example/user/user/login/checkAccount";
        //检查信息是否有效
        public static final String CHECK_INFO = "https://api.company.example/user/user/register/checkInfo";
        //检查验证码是否正确
        public static final String CHECK_VERICODE = "https://api.company.example/user/user/register/checkVeriCode";
        //用户登录，验证码登录的话，下一步的交互
        public static final String VERICODE_LOGIN = "https://api.company.example/user/user/login/checkVeriCode"; //验证码登录


    }

}
