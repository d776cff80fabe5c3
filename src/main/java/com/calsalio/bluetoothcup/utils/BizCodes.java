/*
 * Holds the integer result codes for business responses as constants, with 0 for success. Negative
 * codes cover token, parameter and server failures. Positive codes are grouped in blocks by area:
 * account, phone, verification code, user, password, image, friend and pedometer.
 */
package com.calsalio.bluetoothcup.utils;

/**
 * 业务错误码定义类
 */
public final class BizCodes {

	/**
	 * Private so the class is used only through its static constants and cannot be instantiated.
	 */
	private BizCodes() {

	}

	/**
	 * 成功标志
	 */
	public static final int SUCCESS = 0;
	public static final int RECOVER_TOKEN = 717;

	public static final int INVALID_TOKEN = -1;//非法token
	
	/**
	 * 缺乏参数
	 */
	public static final int LACK_PARAMETER = -1001; 

	public static final int PARAMETER_ERROR = -1002;//参数错误

	/**
	 * 服务器错误
	 */
	public static final int SERVER_FAIL = -1000;
	
	/**
	 * 已注册过该账户
	 */
	public static final int ACCOUNT_ALREADY_REGISTER = 1000;
	
	/**
	 * 该帐号没有被注册过
	 */
	public static final int ACCOUNT_NOT_REGISTER = 1001;
	
	/**
	 * 该手机号码已经被注册
	 */
	public static final int PHONE_REGISTER_YET = 1100;
	
	/**
	 * 该手机号码没有被注册过
	 */
	public static final int PHONE_NOT_REGISTER = 1101;
	
	/**
	 * 发送短信验证码失败
	 */
	public static final int SEND_VERIFY_CODE_FAILURE = 1300;
	
	/**
	 * 验证码错误
	 */
	public static final int VERIFY_CODE_ERROR = 1301;
	
	/**
	 * 随机验证码错误
	 */
	public static final int RANDOM_CODE_ERROR = 1302;
	
	/**
	 * 用户不存在
	 */
	public static final int USER_NOT_EXIST = 1401;


	
	/**
	 * 密码错误
	 */
	public static final int PASSWORD_ERROR = 1500;
	
	/**
	 * 图片后缀不支持，替换成png、jpg或者gif
	 */
	public static final int IMAGE_EXTENSION_NOT_SUPPORT = 1600;
	
	/**
	 * 重复添加
	 */
	public static final int MULTI_ADD_FRIEND = 1700;
	
	/**
	 * 添加的朋友请求不存在
	 */
	public static final int ADD_FRIEND_REQUEST_NOT_EXIST = 1701;
	
	/**
	 * 已经是朋友了
	 */
	public static final int BE_FRIEND_YET = 1702;
	
	/**
	 * 非好友关系
	 */
	public static final int NOT_BE_FRIEND = 1703;
	
	/**
	 * 不能添加自己为朋友
	 */
	public static final int CANNOT_ADD_SELF_AS_FRIEND = 1704;
	
	/**
	 * 对方拒绝
	 */
	public static final int BE_REFUSED_FRIEND = 1705;
	
	/**
	 * 计步器不存在
	 */
	public static final int PEDOMETER_NOT_EXIST = 2000;
	
	/**
	 * 还没绑定过计步器
	 */
	public static final int NOT_BIND_PEDOMETER = 2001;
	
	/**
	 * 计步器已经与别的用户绑定
	 */
	public static final int PEDOMETER_BIND_YET = 2002;
	
	/**
	 * 计步器数据无法分析
	 */
	public static final int PEDOMETER_DATA_CANNOT_ANALYSIS = 2100;
}
