/*
 * Sends push-service bind and unbind requests for a user's device to the server as form posts, and
 * turns the JSON reply into an integer status. Both public methods run the same four steps in
 * order. They build name-value pairs, post them through HttpUtils with the context held by
 * BaseBiz, parse the reply with Gson, then read its "code" field. A code of 0 is returned as is;
 * any other code goes with the reply's "msg" text through filterBizCodes, whose result is
 * returned. A null reply, or one without a non-null code, raises BusinessException instead of
 * returning.
 */
package com.calsalio.baidupush;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsalio.bluetoothcup.biz.BaseBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 百度推送绑定/解绑业务类
 */
public class BaiduPushBiz extends BaseBiz {
	/**
	 * Form field names shared by both requests; the server reads parameters by these keys, so
	 * renaming one changes the request the server receives.
	 */
	private static final String USER_ID = "userId";
	private static final String DEVICE_ID = "deviceId";
	private static final String CHANNEL_ID = "channelId";
	private static final String DEVICE_TYPE = "deviceType";
	private static final String APPID = "appId";

	/**
	 * The context is handed to BaseBiz, which exposes it as the mContext field that both methods
	 * pass to every post.
	 */
	public BaiduPushBiz(Context mContext) {
		super(mContext);

	}

	/**
	 * Returns 0 when the server reports success, otherwise whatever filterBizCodes gives for the
	 * server's code and message. The checked exceptions are declared because the post and
	 * filterBizCodes may raise them.
	 */
	public int baiduPushBindInfo(String userId, String deviceId,
			String channelId, String deviceType, String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException {
		JsonParser jsonParser;
		JsonElement jsonEmtResponse;
		JsonObject jsonObjResponse;
		// ************************************************************************/
		/*
		 * 1、准备请求参数
		 */
		// ************************************************************************/
		List<NameValuePair> listNameValuePairs;
		// Pairs are added in the order userId, deviceId, channelId, deviceType, appId, and a null
		// argument is still added as a pair.
		listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair(DEVICE_ID, deviceId));
		listNameValuePairs.add(new BasicNameValuePair(CHANNEL_ID, channelId));
		listNameValuePairs.add(new BasicNameValuePair(DEVICE_TYPE, deviceType));
		listNameValuePairs.add(new BasicNameValuePair(APPID, appId));
		// The whole parameter list, ids included, is written to the log before posting.
		Log.i("pushlog", "0125--myPush--baiduPushBindInfo input=="
				+ listNameValuePairs.toString());
		// ************************************************************************/
		/*
		 * 2、请求服务器
		 */
		// ************************************************************************/
		String strResponse;
		// The call hands back the reply string directly, so this method waits for the network
		// round trip before continuing.
		strResponse = HttpUtils.postFormForString(mContext,
				"https://api.vendor.example/push/push/bind", listNameValuePairs);
		Log.i("pushlog", "0125--myPush--baiduPushBindInfo strResponse=="
				+ strResponse);
		// ************************************************************************/
		/*
		 * 3、解析请求结果
		 */
		// ************************************************************************/
		if (strResponse == null) {
			// 服务器无返回结果，肯定有逻辑问题，应排查服务器问题
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		jsonParser = new JsonParser();
		// Gson throws an unchecked JsonSyntaxException on malformed text, and getAsJsonObject
		// throws IllegalStateException when the reply is not an object; neither is caught here.
		jsonEmtResponse = jsonParser.parse(strResponse);
		jsonObjResponse = jsonEmtResponse.getAsJsonObject();

		// ************************************************************************/
		/*
		 * 4、从请求结果中提取业务状态码
		 */
		// ************************************************************************/
		if ((jsonObjResponse.has("code") == false)// 无code字段
				|| (jsonObjResponse.get("code").isJsonNull())) {
			// 没有业务状态码,要求code字段必须存在，若无，则说明服务器根本跟客户端就不兼容
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		// A non-numeric code makes getAsInt throw; a reply of {"code":0} yields 0 and skips the
		// message lookup.
		int iBizCode = jsonObjResponse.get("code").getAsInt();

		// Only nonzero codes read "msg", so a success reply need not carry one.
		if (iBizCode != 0) {
			// 服务器返回的业务错误
			String strMsg = jsonObjResponse.get("msg").getAsString();
			iBizCode = filterBizCodes(iBizCode, strMsg);
			// 返回错误信息

		} else {
			// The data object is only checked for presence and read as an object; nothing from it
			// reaches the caller.
			if ((jsonObjResponse.has("data") == true)
					&& (!jsonObjResponse.get("data").isJsonNull())) {
				jsonObjResponse.get("data").getAsJsonObject();
				// 现在还没有需要返回的参数
			}

		}
		return iBizCode;

	}

	/**
	 * Same flow as baiduPushBindInfo, but it sends no deviceType, so the form carries four pairs.
	 */
	public int baiduPushUnBindInfo(String userId, String deviceId,
			String channelId, String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException {
		JsonParser jsonParser;
		JsonElement jsonEmtResponse;
		JsonObject jsonObjResponse;

		// ************************************************************************/
		/*
		 * 1、准备请求参数
		 */
		// ************************************************************************/
		List<NameValuePair> listNameValuePairs;
		listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair(DEVICE_ID, deviceId));
		listNameValuePairs.add(new BasicNameValuePair(CHANNEL_ID, channelId));
		listNameValuePairs.add(new BasicNameValuePair(APPID, appId));
		Log.i("pushlog", "0126--myPush--baiduPushUnBindInfo input=="
				+ listNameValuePairs.toString());

		// ************************************************************************/
		/*
		 * 2、请求服务器
		 */
		// ************************************************************************/
		String strResponse;
		// Posts to the unbind path of the same service used for binding.
		strResponse = HttpUtils.postFormForString(mContext,
				"https://api.vendor.example/push/push/unbind", listNameValuePairs);
		Log.i("pushlog", "0126--myPush--baiduPushUnBindInfo strResponse=="
				+ strResponse);

		// ************************************************************************/
		/*
		 * 3、解析请求结果
		 */
		// ************************************************************************/
		if (strResponse == null) {
			// 服务器无返回结果，肯定有逻辑问题，应排查服务器问题
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		jsonParser = new JsonParser();
		jsonEmtResponse = jsonParser.parse(strResponse);
		jsonObjResponse = jsonEmtResponse.getAsJsonObject();

		// ************************************************************************/
		/*
		 * 4、从请求结果中提取业务状态码
		 */
		// ************************************************************************/
		if ((jsonObjResponse.has("code") == false)// 无code字段
				|| (jsonObjResponse.get("code").isJsonNull())) {
			// 没有业务状态码,要求code字段必须存在，若无，则说明服务器根本跟客户端就不兼容
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		// For example, a reply of {"code":3,"msg":"x"} sends 3 and "x" to filterBizCodes, and the
		// caller receives that method's return value rather than 3.
		int iBizCode = jsonObjResponse.get("code").getAsInt();

		if (iBizCode != 0) {
			// 服务器返回的业务错误
			String strMsg = jsonObjResponse.get("msg").getAsString();
			iBizCode = filterBizCodes(iBizCode, strMsg);
			// 返回错误信息

		} else {
			if ((jsonObjResponse.has("data") == true)
					&& (!jsonObjResponse.get("data").isJsonNull())) {
				jsonObjResponse.get("data").getAsJsonObject();
				// 现在还没有需要返回的数据
			}

		}
		// A 0 here means the server reported the unbind as successful.
		return iBizCode;

	}

}
