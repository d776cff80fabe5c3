/*
 * Performs synchronous logins against the server and saves details from a successful password
 * login in app preferences. userLogin posts the account, the password after SecurityUtils.encrypt
 * and the app id; on code 0 it stores the returned user id and a normalized registration date. The
 * two verify-code methods post the account alone, then the account with a code, and return only
 * the business code. Every method checks the reply for a code in the same way and passes non-zero
 * codes with the server message through filterBizCodes.
 */
package com.calsalio.bluetoothcup.biz;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.HttpUtils;
import com.calsalio.bluetoothcup.utils.SecurityUtils;
import com.calsalio.bluetoothcup.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginBiz extends BaseBiz {
	
	
	private static final String REQUEST_ACCOUNT = "account";
	private static final String REQUEST_PASSWORD = "password";
	private static final String REQUEST_VERICODE = "code";
	private static final String USER_ID = "userId";

	
	public LoginBiz(Context context) {
		super(context);
		String strUid = AppPreferencesUtils.getLastLoginUserId(mContext);
		if (!StringUtils.isNull(strUid)) {
		}
	}
	
	
	
	/**
	 * 同步调用，用户登录
	 * @param strAccount
	 * @param strPassword
	 * @param appId
	 * @return
	 */
	public int userLogin(String strAccount, String strPassword, String appId) 
			throws BusinessException, NetworkException, NetworkTimeoutException, 
			ServerNotResponseException, ReLoginException {
		// An empty account or password fails locally before any request is made.
		if (StringUtils.isNull(strAccount)) {
			throw new BusinessException("本地错误，用户名不能为空");
		}
		if (StringUtils.isNull(strPassword)) {
			throw new BusinessException("本地错误，密码不能为空");
		}
		
		// 对密码进行加密
		String strEcrypt = SecurityUtils.encrypt(strPassword);
		if (StringUtils.isNull(strEcrypt)) {
			strEcrypt = strPassword;
		}
		
		// 将帐号和密码作为post表单的输入参数
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_ACCOUNT, strAccount));
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_PASSWORD, strEcrypt));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));
	
		String strResponse = null;
		
		// 调用post方法进行登录操作
		strResponse = HttpUtils.postFormForString(
				mContext, "https://api.vendor.example/user/user/login/", listNameValuePairs);
		// A missing reply body is reported as a server error.
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		
		// 解析json
		JsonParser jsonParser = new JsonParser();
		// The reply must be a JSON object, and its code field must be present and not null.
		JsonObject jsonObjResponse = jsonParser.parse(strResponse).getAsJsonObject();
		if (!jsonObjResponse.has("code")
				|| jsonObjResponse.get("code").isJsonNull()) {
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		int iBizCode = jsonObjResponse.get("code").getAsInt();
		if (iBizCode == 0) {

			// A success reply without data still returns 0 and leaves stored preferences
			// unchanged.
			if (jsonObjResponse.has("data")
					&& !jsonObjResponse.get("data").isJsonNull()) {
				JsonObject jsonObjData = jsonObjResponse.get("data").getAsJsonObject();
				// The user id is stored only when the data object carries a non-null userId, and
				// it is saved as a string.
				if (jsonObjData.has(USER_ID)
						&& !jsonObjData.get(USER_ID).isJsonNull()) {
					System.out.println("result userid "+ jsonObjData.get(USER_ID).getAsInt());
					AppPreferencesUtils.putString(
							mContext, 
							"last_login_user_id",
							jsonObjData.get(USER_ID).getAsString());
				}
				String regTime = jsonObjData.get("regTime").getAsString();
				// Parsing and re-formatting with the same pattern keeps only the leading
				// year-month-day. Parse stops after the day, so a value with a time after the date
				// is saved as the date alone. Lenient parsing also rolls over out-of-range fields,
				// so month 13 becomes month 01 of the next year.
				SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = myFmt.parse(regTime);
					String regTime2 = myFmt.format(date);
					AppPreferencesUtils.putString(mContext, "regTime", regTime2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {
			String strMsg = jsonObjResponse.get("msg").getAsString();
			// The caller gets the value filterBizCodes returns for a non-zero code, not the raw
			// server code.
			iBizCode = filterBizCodes(iBizCode, strMsg);
		}
		return iBizCode;
	}

	/**
	 * 验证码登录的同步调用方法  获取验证码
	 * @param strPhone
	 * @param appId
	 * @return
	 */
	public int verifyCodeLoginGetCode(String strPhone, String appId) 
			throws NetworkException, NetworkTimeoutException, 
					ServerNotResponseException, BusinessException, ReLoginException {
		// Only the account is checked locally; appId is sent as given.
		if (StringUtils.isNull(strPhone)) {
			throw new BusinessException("本地错误，账号不能为空");
		}

		// 调用post方法进行验证码登录获取验证码
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_ACCOUNT, strPhone));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));


		String strResponse = HttpUtils.postFormForString(
				mContext, 
				"https://api.vendor.example/user/user/login/checkAccount",
				listNameValuePairs);

		// A missing reply body is reported as a server error, the same as in userLogin.
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		// 解析json
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
		JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
		if (!jsonObjResponse.has("code")
				|| jsonObjResponse.get("code").isJsonNull()) {
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		// Nothing is stored on success; the caller learns only the business code.
		int iBizCode = jsonObjResponse.get("code").getAsInt();
		if (iBizCode != 0) {
			String strMsg = jsonObjResponse.get("msg").getAsString();
			iBizCode = filterBizCodes(iBizCode, strMsg);
		} 

		return iBizCode;
	}

	/**
	 * 验证码登录的同步调用方法
	 * @param strAccount
	 * @param verifyCode
	 * @param appId
	 * @return
	 */
	public int verifyCodeLoginLogin(String strAccount, String verifyCode, String appId) 
			throws BusinessException, NetworkException, NetworkTimeoutException, 
			ServerNotResponseException, ReLoginException {
		// Both the account and the code must be non-empty before the request is sent.
		if (StringUtils.isNull(strAccount)) {
			throw new BusinessException("本地错误，账号不能为空");
		}
		if (StringUtils.isNull(verifyCode)) {
			throw new BusinessException("本地错误，验证码不能为空");
		}
		
		// 将账号和验证码作为post表单的输入参数
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		// The code is sent in a form field named code, which is also the name of the status field
		// in the reply.
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_ACCOUNT, strAccount));
		listNameValuePairs.add(new BasicNameValuePair(REQUEST_VERICODE, verifyCode));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));



		// 调用post方法进行验证码登录
		String strResponse = HttpUtils.postFormForString(
				mContext, "https://api.vendor.example/user/user/login/checkVeriCode", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		
		// 解析json
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
		JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
		if (!jsonObjResponse.has("code")
				|| jsonObjResponse.get("code").isJsonNull()) {
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		int iBizCode = jsonObjResponse.get("code").getAsInt();
		// Unlike userLogin, success here writes nothing to preferences, even if the reply carries
		// data.
		if (iBizCode != 0) {
			String strMsg = jsonObjResponse.get("msg").getAsString();
			iBizCode = filterBizCodes(iBizCode, strMsg);
		} 
		
		return iBizCode;
	}
	
}
