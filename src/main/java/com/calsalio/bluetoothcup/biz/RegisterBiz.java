/*
 * Client calls for the account endpoints: requesting verification codes, checking them,
 * registering an account and setting a new password. Each public method checks its required
 * arguments and builds form pairs that always include "account" and "appId". It posts them with
 * HttpUtils.postFormForString and parses the reply as a JSON object that must carry a non-null
 * "code". Code 0 is returned as is; any other code is passed with the reply's "msg" to the
 * inherited filterBizCodes, and that result is returned. Some successful replies have side
 * effects. The two check methods store the reply's "data" string in preferences ("register_random"
 * or "password_random"). RegAccount stores the default house id and name and the user id. The two
 * setting methods encrypt the password and send their verifyCode argument under the "random" key.
 */
package com.calsalio.bluetoothcup.biz;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsalio.app.dao.PersonalInfoDao;
import com.calsalio.app.dao.UserBaseInfoDao;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.HttpUtils;
import com.calsalio.bluetoothcup.utils.SecurityUtils;
import com.calsalio.bluetoothcup.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterBiz extends BaseBiz {

	/**
	 * 请求的手机号参数名称
	 */
	private static final String REQUEST_PHONE = "account";
	/**
	 * 请求的验证码参数名称
	 */
	private static final String REQUEST_VERIFY_CODE = "code";
	/**
	 * 请求的随机数参数名称
	 */
	private static final String REQUEST_RANDOM_CODE = "random";
	/**
	 * 请求的密码参数名称
	 */
	private static final String REQUEST_PASSWORD = "password";

	private static final String RESPONSE_USER_INFO = "userInfo";

	private static final String RESPONSE_UID = "uid";

	private static final String RESPONSE_TOKEN = "token";

	private static final String RESPONSE_UNAME = "uname";

	private static final String RESPONSE_REGISTER_TIME = "registTime";

	private static final String RESPONSE_UPLOAD_LOG = "uploadLog";

	/**
	 * 设置账号 创建房子 后 返回的 houseid 默认房子
	 */
	private static final String RESPONSE_HOUSEID = "houseId";
	/**
	 * 设置账号 创建房子 后 返回的 housename
	 */
	private static final String RESPONSE_HOUSENAME = "houseName";
	/**
	 * 设置账号 创建房子 后 返回的 对应的userid
	 */
	private static final String RESPONSE_USERID = "userId";



	private UserBaseInfoDao mUserBaseInfoDao;
	private PersonalInfoDao mPersonalInfoDao;

	public RegisterBiz(Context context) throws ReLoginException {
		super(context);
		if (!StringUtils.isNull(AppPreferencesUtils.getLastLoginUserId(mContext))) {
			// 已有登录用户时不做处理
		}
	}

	/**
	 * 找回密码获取验证码
	 * @param strPhone
	 * @return
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public int getUserPass(String strPhone, String appId) throws NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			BusinessException, ReLoginException {
		// Validation happens before any request, so a blank account produces no network traffic.
		if (StringUtils.isNull(strPhone)) {
			throw new BusinessException("本地错误账号不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_PHONE, strPhone));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));
		// Logs the whole form list, including the account, at info level under the "dev" tag.
		Log.i("dev", "getUserPass--input--"+listNameValuePairs.toString());
		String postUrl =  "https://api.cupvendor.example/user/user/password/getVeriCode";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl,
				listNameValuePairs);
		Log.i("dev", "getUserPass--strResponse--"+strResponse);
		// A null from HttpUtils means no body came back. It is turned into a BusinessException
		// instead of being parsed.
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
		JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
		if (!jsonObjResponse.has("code")
				|| jsonObjResponse.get("code").isJsonNull()) {
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		int code = jsonObjResponse.get("code").getAsInt();
		// For non-zero codes the reply must contain a string "msg". Gson's get returns null for a
		// missing key, so a reply without it fails on getAsString rather than reaching
		// filterBizCodes.
		if (code != 0) {
			String msg = jsonObjResponse.get("msg") .getAsString();
			code = filterBizCodes(code, msg);
		}

		return code;
	}


	/**
	 * get验证码
	 * @param strPhone
	 * @return
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public int getVerifyCodeDS(String strPhone, String appId) throws NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			BusinessException, ReLoginException {
		if (StringUtils.isNull(strPhone)) {
			throw new BusinessException("本地错误账号不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_PHONE, strPhone));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/user/register/getVeriCode";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl,
				listNameValuePairs);
	    Log.i("dev", "--getVerifyCodeDS--strResponse--"+strResponse);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
		JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
		if (!jsonObjResponse.has("code")
				|| jsonObjResponse.get("code").isJsonNull()) {
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		int code = jsonObjResponse.get("code").getAsInt();
		if (code != 0) {
			String msg = jsonObjResponse.get("msg") .getAsString();
			code = filterBizCodes(code, msg);
		}

		return code;
	}

	/**
	 * 注册检验验证码
	 * @param strPhone
	 * @param strVerifyCode
	 * @return
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public int checkVerifyCodeDS(String strPhone, String strVerifyCode, String appId)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException, ReLoginException {
		if (StringUtils.isNull(strPhone)) {
			throw new BusinessException("本地错误，参数strPhone不能为空");
		}
		if (StringUtils.isNull(strVerifyCode)) {
			throw new BusinessException("本地错误，参数strVerifyCode不能为空");
		}

		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_PHONE, strPhone));
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_VERIFY_CODE,
				strVerifyCode));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));


		String postUrl =  "https://api.cupvendor.example/user/user/register/checkVeriCode";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl,
				listNameValuePairs);
		Log.i("dev", "--checkVerifyCodeDS--strResponse--"+strResponse);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
		JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
		if (!jsonObjResponse.has("code")
				|| jsonObjResponse.get("code").isJsonNull()) {
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		int code = jsonObjResponse.get("code").getAsInt();
		// On success, a non-null "data" value is saved as "register_random". A success reply
		// without data leaves any earlier stored value untouched.
		if (code == 0) {
			if (jsonObjResponse.has("data") && !jsonObjResponse.get("data").isJsonNull()) {
				String strRandom = jsonObjResponse.get("data").getAsString();
				AppPreferencesUtils.putString(mContext, "register_random", strRandom);
			}
		} else {
			String msg = jsonObjResponse.get("msg").getAsString();
			code = filterBizCodes(code, msg);
		}
		return code;
	}


	/**
	 * 设置账号密码
	 * @param userAccount
	 * @param verifyCode
	 * @param pass
	 * @return
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public int RegAccount(String userAccount,  String pass, String verifyCode, String appId)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException, ReLoginException {
		if (StringUtils.isNull(userAccount)) {
			throw new BusinessException("本地错误，账号不能为空");
		}
		if (StringUtils.isNull(verifyCode)) {
			throw new BusinessException("本地错误，验证码不能为空");
		}
		if (StringUtils.isNull(pass)) {
			throw new BusinessException("本地错误，密码不能为空");
		}
		// The value sent is the encrypted password. If SecurityUtils.encrypt returns something
		// StringUtils.isNull treats as empty, the plain password is sent instead.
		String strEcrypt = SecurityUtils.encrypt(pass);
		if (StringUtils.isNull(strEcrypt)) {
			strEcrypt = pass;
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(RegisterBiz.REQUEST_PHONE, userAccount));
		listNameValuePairs.add(new BasicNameValuePair(RegisterBiz.REQUEST_PASSWORD, strEcrypt));
		// The verifyCode argument travels under the "random" key, not the "code" key used by the
		// check methods.
		listNameValuePairs.add(new BasicNameValuePair(RegisterBiz.REQUEST_RANDOM_CODE, verifyCode));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		// Only the account is logged here, not the password or code.
		Log.i("dev", "--RegAccount--input--"+userAccount);

		String postUrl =  "https://api.cupvendor.example/user/user/register/setAccount";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl,
				listNameValuePairs);
		Log.i("dev", "--RegAccount--strResponse--"+strResponse);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
		JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
		if (!jsonObjResponse.has("code")
				|| jsonObjResponse.get("code").isJsonNull()) {
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}

		int code = jsonObjResponse.get("code").getAsInt();

		// Each of the three data fields is stored only when it is present and not JSON null. A
		// reply carrying only "houseId" updates "default_houseid" and leaves the house name and
		// user id keys as they were.
		if (code == 0) {
			if (jsonObjResponse.has("data")
					&& !jsonObjResponse.get("data").isJsonNull()) {
				// "data" must be a JSON object here; Gson's getAsJsonObject throws
				// IllegalStateException if the server sends a string or array.
				JsonObject jsonObjData =jsonObjResponse.get("data").getAsJsonObject();
				if (jsonObjData.has(RESPONSE_HOUSEID)
						&& !jsonObjData.get(RESPONSE_HOUSEID).isJsonNull()) {
					String houseid = jsonObjData.get(RESPONSE_HOUSEID).getAsString();
					AppPreferencesUtils.putString(mContext, "default_houseid", houseid);
				}
				if (jsonObjData.has(RESPONSE_HOUSENAME)
						&& !jsonObjData.get(RESPONSE_HOUSENAME).isJsonNull()) {
					String housename = jsonObjData.get(RESPONSE_HOUSENAME).getAsString();
					AppPreferencesUtils.putString(mContext, "default_housename", housename);
				}
				if (jsonObjData.has(RESPONSE_USERID)
						&& !jsonObjData.get(RESPONSE_USERID).isJsonNull()) {
					String userId = jsonObjData.get(RESPONSE_USERID).getAsString();
					// The returned user id is written under the "last_login_user_id" preference
					// key, so a successful registration updates that stored id.
					AppPreferencesUtils.putString(mContext,"last_login_user_id", userId);

				}
			}
		} else {
			String msg = jsonObjResponse.get("msg") .getAsString();
			code = filterBizCodes(code, msg);

		}
		return code;
	}

	/**
	 * 忘记密码验证验证码
	 *
	 * @param strPhone
	 * @param strVerifyCode
	 * @return
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public int checkPassWordVerifyCodeDS(String strPhone, String strVerifyCode, String appId)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException, ReLoginException {
		if (StringUtils.isNull(strPhone)) {
			throw new BusinessException("本地错误，参数strPhone不能为空");
		}
		if (StringUtils.isNull(strVerifyCode)) {
			throw new BusinessException("本地错误，参数strVerifyCode不能为空");
		}

		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_PHONE, strPhone));
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_VERIFY_CODE,
				strVerifyCode));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl =  "https://api.cupvendor.example/user/user/password/checkVeriCode";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl,
				listNameValuePairs);
		Log.i("dev", "--checkPassWordVerifyCodeDS--strResponse--"+strResponse);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
		JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
		if (!jsonObjResponse.has("code")
				|| jsonObjResponse.get("code").isJsonNull()) {
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		int code = jsonObjResponse.get("code").getAsInt();
		if (code == 0) {
			if (jsonObjResponse.has("data") && !jsonObjResponse.get("data").isJsonNull()) {
				String strRandom = jsonObjResponse.get("data").getAsString();
				AppPreferencesUtils.putString(mContext, "password_random", strRandom);
			}
		} else {
			String msg = jsonObjResponse.get("msg").getAsString();
			code = filterBizCodes(code, msg);
		}
		return code;
	}


	/**
	 * 设置账号密码
	 * @param userAccount
	 * @param pass
	 * @param verifyCode
	 * @return
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public int updatePassWord(String userAccount,  String pass, String verifyCode, String appId)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException, ReLoginException {
		if (StringUtils.isNull(userAccount)) {
			throw new BusinessException("本地错误，账号不能为空");
		}
		if (StringUtils.isNull(verifyCode)) {
			throw new BusinessException("本地错误，验证码不能为空");
		}
		if (StringUtils.isNull(pass)) {
			throw new BusinessException("本地错误，密码不能为空");
		}
		String strEcrypt = SecurityUtils.encrypt(pass);
		if (StringUtils.isNull(strEcrypt)) {
			strEcrypt = pass;
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(RegisterBiz.REQUEST_PHONE, userAccount));
		listNameValuePairs.add(new BasicNameValuePair(RegisterBiz.REQUEST_PASSWORD, strEcrypt));
		listNameValuePairs.add(new BasicNameValuePair(RegisterBiz.REQUEST_RANDOM_CODE, verifyCode));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		Log.i("dev", "--UpdatePassWord--input--"+userAccount);

		String postUrl =  "https://api.cupvendor.example/user/user/password/setPassword";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl,
				listNameValuePairs);
		Log.i("dev", "--updatePassWord--strResponse--"+strResponse);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
		JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
		if (!jsonObjResponse.has("code")
				|| jsonObjResponse.get("code").isJsonNull()) {
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}

		int code = jsonObjResponse.get("code").getAsInt();

		// A success reply's body beyond "code" is ignored, so a "data" field has no effect here.
		if (code != 0) {
			String msg = jsonObjResponse.get("msg").getAsString();
			code = filterBizCodes(code, msg);
		}
		return code;
	}




}
