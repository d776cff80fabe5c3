/*
 * Wraps the account, device-binding, friend, update-check and feedback endpoints behind blocking
 * calls. Each public method builds a list of form name/value pairs, posts it with
 * HttpUtils.postFormForString using the mContext held by BaseBiz, and reads the JSON reply's code
 * field, where "0" means success. Most methods turn that into an int status, while the friend
 * queries return lists of Friends and checkUpdate returns an UpdateModel. getUserInfo and
 * getUserBing also cache what they parse in AppPreferencesUtils, and getUserBing also caches it in
 * the BluetoothCupApplication singleton, so code that reads those keys sees data only after these
 * calls have run.
 */
package com.calsalio.bluetoothcup.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calsalio.app.db.model.UserInfo;
import com.calsalio.app.model.DeviceModel;
import com.calsalio.app.model.Friends;
import com.calsalio.app.model.RetModel;
import com.calsalio.app.model.UpdateModel;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.HttpUtils;
import com.calsalio.bluetoothcup.utils.StringUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关的biz
 */
public class UserInfoBiz extends BaseBiz
{
	/**
	 * Form key for the user id, shared by most requests; UnUserBing writes the same key as a
	 * literal.
	 */
	private static final String USER_ID = "userId";

	/**
	 * The Context is handed to BaseBiz, which exposes it as mContext for every HTTP post and
	 * preference write below.
	 */
	public UserInfoBiz(Context context)
	{
		super(context);
	}

	/**
	 * Gson needs the anonymous TypeToken subclass to keep the UserInfo type argument, which
	 * erasure would otherwise drop. Malformed JSON is logged and yields null rather than an
	 * exception.
	 */
	private RetModel<UserInfo> jsonToUserInfoModel(String json)
	{
		Type type = new TypeToken<RetModel<UserInfo>>()
		{
		}.getType();
		Gson gson = new Gson();
		RetModel<UserInfo> ret = null;
		try
		{
			ret = gson.fromJson(json, type);
		}
		catch (JsonSyntaxException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 修改个人信息
	 */
	public int modifyUserInfo(List<NameValuePair> listNameValuePairs, String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException, ServerNotResponseException, ReLoginException
	{
		Log.i("tracer", "--modifyUserInfo--input--" + listNameValuePairs.toString());
		// Appends to the caller's own list, so passing the same list to a second call would send
		// appId twice.
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/user/set";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		Log.i("tracer", "--modifyUserInfo--strResponse--" + strResponse);
		// A missing reply is raised as a BusinessException instead of being folded into the
		// returned code.
		if (strResponse == null)
		{
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
		// Uses Gson's tree parser; a reply that is not a JSON object fails here with an unchecked
		// Gson exception.
		JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();

		// A reply without a code, or with code set to JSON null, is treated as a protocol
		// mismatch.
		if (!jsonObjResponse.has("code") || jsonObjResponse.get("code").isJsonNull())
		{
			throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
		}
		int iBizCode = jsonObjResponse.get("code").getAsInt();
		// Any non-zero code, together with the required msg field, goes to BaseBiz.filterBizCodes,
		// and whatever it returns becomes the result.
		if (iBizCode != 0)
		{
			String strMsg = jsonObjResponse.get("msg").getAsString();
			iBizCode = filterBizCodes(iBizCode, strMsg);
		}

		return iBizCode;
	}

	/**
	 * 获取个人基本信息
	 */
	public int getUserInfo(String userId, String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException, ReLoginException
	{
		// The id is checked locally with StringUtils.isNull before any network call is made.
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/user/get";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		Log.i("tracer", "--getUserInfo--strResponse--" + strResponse);
		try
		{
			// Unlike most methods here, a missing reply is reported as 1 instead of being thrown.
			if (strResponse == null)
			{
				return 1;
			}

			JSONObject jsonObj = new JSONObject(strResponse);
			// Android's org.json getString coerces non-string values, so a numeric 0 code also
			// compares equal to "0".
			String code = jsonObj.getString("code");

			if (code.equals("0"))
			{

				// data is read as a string and parsed again; a missing data key throws
				// JSONException, which the catch below logs.
				JSONObject datajson = new JSONObject(jsonObj.getString("data"));
				if (datajson != null && datajson.length() > 0)
				{
					String nickName = datajson.getString("userName"); // 用户名
					String avater = datajson.getString("avatar");
					// The server weight is divided by 1000 with integer division, so "65500" is
					// cached as "65". A non-numeric value throws NumberFormatException, which the
					// JSONException handler does not catch.
					String weight = String.valueOf(Integer.valueOf(datajson.getString("weight")) / 1000);
					String height = datajson.getString("height");
					String sex = datajson.getString("sex");

					String birthday = datajson.getString("birthday");
					int age = 0;
					try
					{
						// Only the first four characters are kept as the birth year, and age is
						// the current year minus that year.
						birthday = birthday.trim().substring(0, 4);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

						age = Integer.parseInt(formatter.format(curDate)) - Integer.parseInt(birthday);
					}
					catch (Throwable e)
					{
						// If the birthday is shorter than four characters, birthday keeps its full
						// value and age stays 0. If the year is not numeric, birthday is already
						// truncated and age stays 0.
						e.printStackTrace();
					}

					// 将用户基本信息进行缓存：姓名，生日，身高，体重，性别，头像，年龄
					AppPreferencesUtils.putString(mContext, "nickName", nickName);
					// Height is cached under the key "high", so any reader must use that key.
					AppPreferencesUtils.putString(mContext, "high", height);
					AppPreferencesUtils.putString(mContext, "weight", weight);
					AppPreferencesUtils.putString(mContext, "birthday", birthday);
					AppPreferencesUtils.putString(mContext, "sex", sex);
					AppPreferencesUtils.putString(mContext, "avater", avater);
					AppPreferencesUtils.putInt(mContext, "age", age);
					// 记录默认的声音设置
					AppPreferencesUtils.putString(mContext, "voiceFlag", "0");
					AppPreferencesUtils.putString(mContext, "voiceFlag", "1,1");
					// Set to true on every successful profile fetch, replacing any earlier value.
					AppPreferencesUtils.putBoolean(mContext, "FriendNotificationFlag", true);

				}
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// 0 comes back whenever a reply arrived, whatever its code, so callers can only tell a
		// missing reply (1) from everything else.
		return 0;
	}

	/**
	 * 获取用户绑定的设备
	 */
	public int getUserBing(String userId, String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException, ReLoginException
	{
		// The empty-id check runs before the request is built.
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));
		Log.i("tracer", "0116--getUserBing--input--userId--" + userId);
		String postUrl = "https://api.cupvendor.example/user/device/bind/getBind";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		Log.i("tracer", "0116--getUserBing--strResponse--" + strResponse);
		if (strResponse == null)
		{
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		int iResult;
		// Collects every house id in the reply so that the smallest one can be cached after the
		// loop.
		List<Integer> houseIdList = new ArrayList<Integer>();
		try
		{
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			if (code.equals("0"))
			{

				JSONArray datajson = jsonObj.getJSONArray("data");
				if (datajson != null && datajson.length() > 0)
				{


					// Each data entry is a house with a houseId and a devices array. The houseId
					// must parse as an int, or a NumberFormatException escapes the method.
					for (int i = 0; i < datajson.length(); i++)
					{
						// The device list is rebuilt for each house, so it never mixes devices
						// from different houses.
						List<DeviceModel> devicelist = new ArrayList<DeviceModel>();
						int houseId = Integer.parseInt(datajson.getJSONObject(i).getString("houseId"));
						JSONArray jsonArray = datajson.getJSONObject(i).getJSONArray("devices");
						if (jsonArray != null && jsonArray.length() > 0)
						{

							for (int j = 0; j < jsonArray.length(); j++)
							{
								String deviceTypeId = jsonArray.getJSONObject(j).getString("deviceTypeId");
								// Only devices whose deviceTypeId is "20" are kept; the rest are
								// skipped.
								if (deviceTypeId.equals("20"))
								{
									DeviceModel deviceModel = new DeviceModel();
									String deviceId = jsonArray.getJSONObject(j).getString("deviceId");
									String deviceSubtypeId = jsonArray.getJSONObject(j).getString("deviceSubtypeId");
									String bindTime = jsonArray.getJSONObject(j).getString("bindTime");
									String mac = jsonArray.getJSONObject(j).getString("mac");

									deviceModel.setDeviceId(deviceId);
									deviceModel.setDeviceTypeId(deviceTypeId);
									deviceModel.setDeviceSubtypeId(deviceSubtypeId);
									deviceModel.setBindTime(bindTime);
									deviceModel.setMac(mac);
									// The cup name is a fixed prefix plus the mac from index 6 on,
									// so "AABBCCDDEEFF" gives the suffix "DDEEFF". A mac shorter
									// than six characters throws StringIndexOutOfBoundsException.
									deviceModel.setCupName("酷玩水杯" + mac.substring(6));
									devicelist.add(deviceModel);

								}

							}

							// cupId is written only when none is stored yet, so an existing
							// selection is kept. The value joins deviceId, mac and cup name with
							// commas, taken from the first kept device of the first house that has
							// one.
							if (TextUtils.isEmpty(AppPreferencesUtils.getString(mContext, "cupId"))
                                    && devicelist != null
									&& devicelist.size() > 0)
							{
								AppPreferencesUtils.putString(mContext, "cupId", devicelist.get(0).getDeviceId() + ","
										+ devicelist.get(0).getMac() + "," + devicelist.get(0).getCupName());
								Log.i("tracer", "0208--userInfoBiz set--"
										+ AppPreferencesUtils.getString(mContext, "cupId").toString());
							}

						}
						// The house id is recorded even when the house has no devices or no
						// type-20 devices.
						houseIdList.add(houseId);
						// This runs once per house, so the application ends up holding the last
						// house's list, which may be empty.
						BluetoothCupApplication.getInstance().setDevicelist(devicelist);
					}

				}

				/**
				 * 找出houseID里的最小值
				 */
				if (!houseIdList.isEmpty())
				{
					// The smallest id wins, so houses 12 and 7 cache "7".
					int min_houseId = Collections.min(houseIdList);
					AppPreferencesUtils.putString(mContext, "houseId", String.valueOf(min_houseId));
				}
				iResult = 0;
			}
			else
			{
				// A non-"0" code returns 1 and leaves the preferences untouched.
				iResult = 1;
			}

		}
		catch (JSONException e)
		{
			// A JSONException is logged and returns 0, and any cupId or device list written before
			// the failure stays in place.
			e.printStackTrace();
			iResult = 0;
		}
		return iResult;

	}

	/**
	 * 删除酷玩水杯
	 */
	public int UnUserBing(String deviceId, String userId, String houseId, String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException, ServerNotResponseException, ReLoginException

	{

		// The same local userId check as the other calls; deviceId and houseId are sent without
		// checks.
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
		listNameValuePairs.add(new BasicNameValuePair("userId", userId));
		listNameValuePairs.add(new BasicNameValuePair("houseId", houseId));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/device/bind/unbind";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		if (strResponse == null)
		{
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		// Starts at 1, so a reply that cannot be parsed as JSON reports failure.
		int iResult = 1;
		try
		{
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			if (code.equals("0"))
			{
				iResult = 0;
			}
			else
			{
				iResult = 1;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return iResult;

	}

	/**
	 * 好友列表
	 */
	public List<Friends> getFriendList(String userId, String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, JSONException, ServerNotResponseException, ReLoginException
	{
		// The userId check runs before the request, and a JSONException from parsing the reply
		// reaches the caller.
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<Friends> friends = new ArrayList<Friends>();
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/friend/list";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		// A missing reply returns null, while a reply with a non-"0" code or empty data returns an
		// empty list, so callers can tell the two apart.
		if (strResponse != null)
		{

			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			if (code.equals("0"))
			{

				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if (jsonArray != null && jsonArray.length() > 0)
				{

					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject datajson = jsonArray.getJSONObject(i);
						Friends f = new Friends();
						// Every field other than email and phone is required; one missing key
						// throws JSONException and discards the whole list.
						f.setAddress(datajson.getString("address"));
						f.setAvatar(datajson.getString("avatar"));
						f.setBirthday(datajson.getString("birthday"));
						f.setCity(datajson.getString("city"));
						// has() lets a JSON null email through to getString, which turns it into
						// the text "null".
						if (datajson.has("email"))
						{
							f.setEmail(datajson.getString("email"));
						}
						f.setFriendName(datajson.getString("friendName"));
						f.setHeight(datajson.getString("height"));
						if (datajson.has("phone"))
						{
							f.setPhone(datajson.getString("phone"));
						}
						f.setSex(datajson.getString("sex"));
						f.setUserId(datajson.getString("userId"));
						f.setUserName(datajson.getString("userName"));
						f.setWeight(datajson.getString("weight"));
						friends.add(f);
					}

				}

			}

		}
		else
		{
			friends = null;
		}
		return friends;
	}

	/**
	 * 搜索好友
	 */
	public List<Friends> searchFriend(String userId, String keyword, int pageIndex, int pageRows, String appId)
			throws BusinessException, NetworkException, JSONException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException
	{
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("keyword", keyword));
		// Paging values are sent as decimal strings; how pages are counted is up to the server.
		listNameValuePairs.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
		listNameValuePairs.add(new BasicNameValuePair("pageRows", String.valueOf(pageRows)));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/user/search";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		// The result is empty unless the code is "0" with data, and becomes null only when no
		// reply arrived.
		List<Friends> list = new ArrayList<Friends>();
		if (strResponse != null)
		{

			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			if (code.equals("0"))
			{

				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if (jsonArray != null && jsonArray.length() > 0)
				{

					for (int i = 0; i < jsonArray.length(); i++)
					{
						Friends f = new Friends();
						JSONObject datajson = jsonArray.getJSONObject(i);
						f.setAddress(datajson.getString("address"));
						f.setAvatar(datajson.getString("avatar"));
						f.setBirthday(datajson.getString("birthday"));
						f.setCity(datajson.getString("city"));
						// isNull skips both a missing email and a JSON null one, unlike the has()
						// check in getFriendList.
						if (!datajson.isNull("email"))
						{
							f.setEmail(datajson.getString("email"));
						}
						f.setHeight(datajson.getString("height"));
						if (!datajson.isNull("phone"))
						{
							f.setPhone(datajson.getString("phone"));
						}
						f.setSex(datajson.getString("sex"));
						f.setUserId(datajson.getString("userId"));
						f.setUserName(datajson.getString("userName"));
						f.setWeight(datajson.getString("weight"));
						// status is required here, and friendName is not read, which differs from
						// the friend list parsing.
						f.setStatus(datajson.getString("status"));
						list.add(f);
					}

				}

			}

		}
		else
		{
			list = null;
		}

		return list;
	}

	/**
	 * 添加好友
	 */
	public int addFriend(String userId, String friendId, String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException, ReLoginException, JSONException
	{
		// The userId check runs first; the friendId is sent as given.
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/friend/add";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		if (strResponse == null)
		{
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		// Parse errors and a missing code reach the caller as JSONException instead of a result.
		JSONObject jsonObj = new JSONObject(strResponse);
		String code = jsonObj.getString("code");
		// Stays 1 for any code other than "0".
		int iResult = 1;
		if (code.equals("0"))
		{
			iResult = 0;
		}

		return iResult;
	}

	/**
	 * 同意加好友
	 */
	public int agreeFriend(String userId, String friendId, String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException, ReLoginException, JSONException
	{
		// Same flow as addFriend, posted to the endpoint that accepts a pending friend request.
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/friend/agree";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		if (strResponse == null)
		{
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		// A reply without a code throws JSONException to the caller.
		JSONObject jsonObj = new JSONObject(strResponse);
		String code = jsonObj.getString("code");
		int iResult = 1;
		if (code.equals("0"))
		{
			iResult = 0;
		}

		return iResult;
	}

	/**
	 * 删除好友
	 */
	public int DelFriend(String userId, String friendId, String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException, ReLoginException, JSONException
	{
		// Same flow as addFriend, posted to the endpoint that deletes a friend.
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/friend/delete";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		if (strResponse == null)
		{
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		// The result is 0 only when code is exactly "0" after coercion; anything else gives 1.
		JSONObject jsonObj = new JSONObject(strResponse);
		String code = jsonObj.getString("code");
		int iResult = 1;
		if (code.equals("0"))
		{
			iResult = 0;
		}

		return iResult;
	}

	/**
	 * 修改好友名称
	 */
	public int updateFriendName(String userId, String friendId, String friendName, String appId)
			throws BusinessException, NetworkException, NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException
	{
		// Same flow as the other friend calls, with friendName as an extra field.
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}

		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		listNameValuePairs.add(new BasicNameValuePair("friendName", friendName));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/friend/updateName";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		if (strResponse == null)
		{
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		// Parse failures propagate as JSONException, while a null reply becomes a
		// BusinessException above.
		JSONObject jsonObj = new JSONObject(strResponse);
		String code = jsonObj.getString("code");
		int iResult = 1;
		if (code.equals("0"))
		{
			iResult = 0;
		}

		return iResult;
	}

	/**
	 * 检查更新
	 */
	public UpdateModel checkUpdate() throws BusinessException, NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException
	{
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		// The app's package name, type and id are fixed, so the check needs no user id.
		listNameValuePairs.add(new BasicNameValuePair("appSign", "com.calsalio.bluetoothcup"));
		listNameValuePairs.add(new BasicNameValuePair("appType", "1"));
		listNameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));

		String postUrl = "https://api.cupvendor.example/oms/web/app/version/getAppLastVersionInfo";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		if (strResponse == null)
		{
			throw new BusinessException("服务器错误，服务器无返回结果");
		}

		JSONObject jsonObj = new JSONObject(strResponse);
		String code = jsonObj.getString("code");
		UpdateModel model = null;
		// The model stays null when the reply has no data key, and callers must handle that null.
		if (jsonObj.has("data"))
		{

			String data = jsonObj.getString("data");
			JSONObject datajson = new JSONObject(data);
			if (datajson != null)
			{
				// Both appMainVersion and linkUrl are required; either one missing throws
				// JSONException.
				String appMainVersion = datajson.getString("appMainVersion");
				String linkUrl = datajson.getString("linkUrl");
				model = new UpdateModel();
				model.setAppMainVersion(appMainVersion);
				model.setLinkUrl(linkUrl);
			}
		}

		return model;
	}

	/**
	 * 用户反馈
	 */
	public int feedback(String userId, String content, String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException, ReLoginException, JSONException
	{
		// The id check runs first; content is sent without checks.
		if (StringUtils.isNull(userId))
		{
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("content", content));
		listNameValuePairs.add(new BasicNameValuePair("appId", appId));

		String postUrl = "https://api.cupvendor.example/user/feedback/add";
		String strResponse = HttpUtils.postFormForString(mContext, postUrl, listNameValuePairs);
		if (strResponse == null)
		{
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		// The reply must be a JSON object with a code, or JSONException reaches the caller.
		JSONObject jsonObj = new JSONObject(strResponse);
		String code = jsonObj.getString("code");
		int iResult = 1;
		if (code.equals("0"))
		{
			iResult = 0;
		}

		return iResult;
	}
}
