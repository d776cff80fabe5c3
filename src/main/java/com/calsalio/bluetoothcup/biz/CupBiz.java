/*
 * Wraps the cup app's server calls. Each public method checks its user or cup id and posts a form
 * of name-value pairs through HttpUtils; the drink-data upload sends a multipart body instead. The
 * JSON reply becomes a status code, model objects or a list. Every reply carries a string "code",
 * where "0" means success, and a null reply becomes a BusinessException. Parsed results are often
 * also written to AppPreferencesUtils or to the BluetoothCupApplication singleton, where other
 * code can read them without a new request. The reminder list call schedules weekly alarms through
 * AlarmUtils, and the selected-voice call may start a background download of a recording file.
 */
package com.calsalio.bluetoothcup.biz;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsalio.app.model.CupInfoModel;
import com.calsalio.app.model.DeviceModel;
import com.calsalio.app.model.DrinkModel;
import com.calsalio.app.model.FriendDetailBean;
import com.calsalio.app.model.Friends;
import com.calsalio.app.model.FriendsNotyBean;
import com.calsalio.app.model.FriendsPKBean;
import com.calsalio.app.model.HealthModel;
import com.calsalio.app.model.NotificationModel;
import com.calsalio.app.model.PersonModel;
import com.calsalio.app.model.RecordModel;
import com.calsalio.app.model.TestDrinkModel;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AlarmUtils;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.HttpDownFile;
import com.calsalio.bluetoothcup.utils.HttpUtils;
import com.calsalio.bluetoothcup.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水杯相关的服务层，封装与服务器之间的喝水、提醒、好友、录音等接口
 */
public class CupBiz extends BaseBiz {

	/**
	 * Form and JSON key names. CUP_ID is also the preference key for the current cup, stored as
	 * "id,mac,name", which getCupList reads and rewrites.
	 */
	private static final String CUP_ID = "cupId";// 杯子id
	private static final String CUP_MAC = "mac";// 杯子mac
	private static final String CUP_NAME = "cupName";// 杯子昵称
	private static final String CUP_USER_NAME = "userName";// 杯子上次绑定用户用户名

	/**
	 * Key for the mac list that getCupInfoByMac sends; the format of that list is set by the
	 * caller.
	 */
	private static final String MACS = "macs";// 杯子集合mac

	private static final String USER_ID = "userId";// 用户 ID
	private static final String startTime = "startTime";
	private static final String drinkTime = "drinkTime";// 喝水时间，格式yyyyMMdd
	private static final String drinkAmount = "drinkAmount";// 喝水量
	private static final String DEVICE_NAME = "cupBiz";
	private static final String DRINK_DATA = "data";// 喝水数据
	/**
	 * Holds the same key text as TIME_ZONE. In setWater and GetTest a parameter called timeZone
	 * hides this field, so there the caller's value is sent under the TIME_ZONE key.
	 */
	private static final String timeZone = "timeZone";// 时区
	private static final String TIME_ZONE = "timeZone";// 时区

	/**
	 * Hands the context to BaseBiz; the methods below use it as mContext for every request and
	 * preference write.
	 */
	public CupBiz(Context context) {
		super(context);
	}

	/**
	 * 从服务器获取推荐喝水量
	 * @return 失败或成功返回
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int getRecommend(String userId,String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		// Every method checks its id first, so a blank id fails before any network call;
		// StringUtils.isNull decides what counts as blank.
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		// Starts at 1 but is overwritten by the parsed server code, so this method returns the
		// server's code as it is, e.g. 0 on success. A non-numeric code throws
		// NumberFormatException.
		int iResult = 1;// 业务成功标识
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID,userId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		// The call waits for HttpUtils to return. A null string means no body and is turned into a
		// BusinessException in the else branch.
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/drinking/plan/recommend", listNameValuePairs);
		Log.i("cupdev", "--getUserInfo--strResponse--" + strResponse);
		if (strResponse != null) {
			{
				JSONObject jsonObj = new JSONObject(strResponse);

				String code = jsonObj.getString("code");
				iResult = Integer.parseInt(code);
				// The recommended amount is cached, as the raw data text under
				// "recommendWaterNum", only on success. A failing code leaves any earlier cached
				// value in place.
				if (code.equals("0")) {
					String data = jsonObj.getString("data");
					AppPreferencesUtils.putString(mContext,
							"recommendWaterNum", data);

				}
			}
		} else {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		return iResult;
	}
	
		/**
		 * 从服务器计划喝水量
		 * @return 失败或成功返回
		 * @throws BusinessException
		 * @throws NetworkException
		 * @throws NetworkTimeoutException
		 * @throws ServerNotResponseException
		 * @throws ReLoginException
		 * @throws JSONException
		 */
	public int getplanWaterNum(String userId,String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		int iResult = 1;// 业务成功标识
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/drinking/plan/get", listNameValuePairs);
		Log.i("cupdev", "--getUserInfo--strResponse--" + strResponse);
		if (strResponse != null) {
			{
				JSONObject jsonObj = new JSONObject(strResponse);

				String code = jsonObj.getString("code");
				iResult = Integer.parseInt(code);
				// Same flow as getRecommend, but the plan is cached under "planWaterNum", so the
				// recommended and planned amounts are kept under separate keys.
				if (code.equals("0")) {
					String data = jsonObj.getString("data");
					AppPreferencesUtils.putString(mContext,
							"planWaterNum", data);

				}
			}
		} else {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		return iResult;
	}
	
	/**
	 * 从服务保存喝水量
	 * 
	 * @return 失败或成功返回
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int setWater(String userId,String waterStr,String timeZone,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}

		int iResult = 1;// 业务成功标识
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		// waterStr is sent unchanged as drinkAmount. The cached "planWaterNum" is not touched
		// here; getplanWaterNum is the call that writes it.
		listNameValuePairs.add(new BasicNameValuePair(drinkAmount, waterStr));
		listNameValuePairs.add(new BasicNameValuePair(TIME_ZONE, timeZone));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/drinking/plan/set", listNameValuePairs);
		Log.i("cupdev", "--getUserInfo--strResponse--" + strResponse);
		if (strResponse != null) {
			{
				JSONObject jsonObj = new JSONObject(strResponse);

				String code = jsonObj.getString("code");
				// Success has no side effect here; the parsed server code alone is returned.
				iResult = Integer.parseInt(code);
				if (code.equals("0")) {

				}
			}
		} else {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		return iResult;
	}
	
	
	/**
	 * 从服务器获取喝水详细列表
	 * @param startTime
	 *            ,string,示例：201310
	 * @param endTime
	 *            ,string,示例：201310
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<DrinkModel> getListInfo(String userId,String startTime, String endTime,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		int iResult = 1;// 业务成功标识
		// Stays null when the server code is not "0". Callers must therefore tell null (failure)
		// apart from an empty list (success with no days).
		List<DrinkModel> drinkList = null;
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID,userId));
		listNameValuePairs.add(new BasicNameValuePair("startTime", startTime));
		listNameValuePairs.add(new BasicNameValuePair("endTime", endTime));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		Log.i("cupdev", "0116--getListInfo--input--userId--" + userId);
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/drinking/day/list", listNameValuePairs);
		Log.i("cupdev", "0116--getListInfo--strResponse--" + strResponse);
		if (strResponse != null) {
			{
				JSONObject jsonObj = new JSONObject(strResponse);

				String code = jsonObj.getString("code");

				iResult = Integer.parseInt(code);
				if (code.equals("0")) {
					// getJSONArray throws JSONException when data is missing or is not an array,
					// so a success reply must carry an array even when it has no days.
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					drinkList = new ArrayList<DrinkModel>();
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							String userId1 = jsonArray.getJSONObject(i).getString(
									"userId");
							// Keeps only the first ten characters of the server value, e.g. a
							// 19-character timestamp is cut to its first 10. A shorter value
							// throws StringIndexOutOfBoundsException. Inside the loop this local
							// hides the drinkTime field.
							String drinkTime = jsonArray.getJSONObject(i)
									.getString("drinkTime").substring(0, 10).trim();
							String planDrinkAmount = jsonArray.getJSONObject(i)
									.getString("planDrinkAmount");
							String drinkAmount = jsonArray.getJSONObject(i)
									.getString("drinkAmount");
							String drinkTimes = jsonArray.getJSONObject(i)
									.getString("drinkTimes");
							String score = jsonArray.getJSONObject(i)
									.getString("score");
							// Every day built here passes false as the last argument; the meaning
							// of that flag lives in DrinkModel.
							DrinkModel drinkModel = new DrinkModel(userId1, drinkTime,
									planDrinkAmount, drinkAmount, drinkTimes,
									score,false);
							drinkList.add(drinkModel);
						}

					}
				}
			}
		} else {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		return drinkList;
	}

	/**
	 * 获取杯子列表
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int getCupList(String userId,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		// Stays 1 unless the code is "0", so unlike getRecommend this method returns only 0 or 1,
		// never the server's own error code.
		int iResult = 1;// 业务成功标识
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID,userId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		Log.i("cupdev", "0116--getCupList--input--userId--" + userId);
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/list", listNameValuePairs);
		Log.i("cupdev", "0116--getCupList--strResponse--" + strResponse);
		if (strResponse != null) {
			{
				JSONObject jsonObj = new JSONObject(strResponse);

				String code = jsonObj.getString("code");

				if (code.equals("0")) {
					iResult = 0;
					JSONArray datajson = jsonObj.getJSONArray("data");
					// The device list is read from the application singleton, renamed in place and
					// stored back below. list.size() is called on it whenever the server returns a
					// cup, so the singleton must already hold a list by then.
					List<DeviceModel> list = BluetoothCupApplication
							.getInstance().getDevicelist();

					String info = AppPreferencesUtils.getString(mContext, CUP_ID);
					// When nothing is stored under CUP_ID, both values stay null, no returned
					// cupId can match, and the stored entry is left alone.
					String CurDeviceId = null;
					String CurDeviceMac = null;
					// The first two fields, id and mac, are kept, and the stored name is rewritten
					// below. A stored value with fewer than three comma-separated fields throws
					// ArrayIndexOutOfBoundsException; an empty name still counts as the third.
					if (!TextUtils.isEmpty(info)) {
						// 本地保存格式：id,mac,名称
						String[] cupParts = info.split(",", -1);
						CurDeviceId = cupParts[0];
						CurDeviceMac = cupParts[1];
						String DeviceName = cupParts[2];

					}
					if (datajson != null && datajson.length() > 0) {
						for (int i = 0; i < datajson.length(); i++) {
							String cupId = datajson.getJSONObject(i).getString(
									CUP_ID);
							String cupName = datajson.getJSONObject(i)
									.getString(CUP_NAME);
							// Only the stored current cup gets its name refreshed, and its id and
							// mac are written back unchanged. For example, "7,AA:BB,old" with
							// server name "new" becomes "7,AA:BB,new".
							if (cupId.equals(CurDeviceId)) {
								AppPreferencesUtils.putString(mContext, CUP_ID,
										CurDeviceId + "," + CurDeviceMac + ","
												+ cupName);
							}

							// Every device with a matching id is renamed, so duplicates in the
							// list all take the server name. Devices the server did not return
							// keep their old names.
							for (int j = 0; j < list.size(); j++) {
								if (cupId.equals(list.get(j).getDeviceId())) {
									list.get(j).setCupName(cupName);
								}

							}
						}
					}
					// Stores the same list back. This also happens when data was empty and nothing
					// changed.
					BluetoothCupApplication.getInstance().setDevicelist(
							list);

				}
			}
		} else {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		return iResult;
	}

	/**
	 * 从服务器获取某天排名
	 * @param drinkTime
	 *            喝水时间，格式yyyyMMdd 140702
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<PersonModel> getRanking(String userId,String drinkTime,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		int iResult = 1;// 业务成功标识
		// Starts empty, so a success with no entries returns an empty list; a failing code
		// replaces it with null below.
		List<PersonModel> personList = new ArrayList<PersonModel>();
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID,userId));
		listNameValuePairs.add(new BasicNameValuePair("drinkTime", drinkTime));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/drinking/day/ranking", listNameValuePairs);
		Log.i("cupdev", "--getUserInfo--strResponse--" + strResponse);
		if (strResponse != null) {
			{
				JSONObject jsonObj = new JSONObject(strResponse);

				String code = jsonObj.getString("code");
				iResult = Integer.parseInt(code);
				if (code.equals("0")) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							PersonModel pm = new PersonModel();
							String userName = jsonArray.getJSONObject(i)
									.getString("userName");
							// score is read with getInt, so a non-numeric score throws
							// JSONException, while the other fields are read as strings.
							int score = jsonArray.getJSONObject(i).getInt(
									"score");
							String avatar = jsonArray.getJSONObject(i)
									.getString("avatar");
							pm.setScore(score);
							pm.setUserName(userName);
							pm.setAvatar(avatar);

							personList.add(pm);
						}

					}
				} else {
					personList = null;
				}
			}
		} else {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		return personList;
	}

	/**
	 * 根据上月喝水日数获取测试和成绩
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public TestDrinkModel GetTest(String userId, String timeZone,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {

		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		int iResult = 1;// 业务成功标识
		// Null unless the code is "0". The parsed code in iResult is not returned, so callers only
		// see the model or null.
		TestDrinkModel testdrinkModel = null;
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair(TIME_ZONE, timeZone));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/health/test", listNameValuePairs);
		if (strResponse != null) {
			{
				JSONObject jsonObj = new JSONObject(strResponse);

				String code = jsonObj.getString("code");
				iResult = Integer.parseInt(code);
				if (code.equals("0")) {
					// data is read as text and then parsed again, so it can arrive either as an
					// object or as a JSON string holding one.
					String data = jsonObj.getString("data");
					JSONObject dataObj = new JSONObject(data);
					String testTime = dataObj.getString("testTime");
					String drinkTimes = dataObj.getString("drinkTimes");
					String drinkAmount = dataObj.getString("drinkAmount");
					String score = dataObj.getString("score");
					String beat = dataObj.getString("beat");
					testdrinkModel = new TestDrinkModel(testTime, drinkTimes,
							drinkAmount, score, beat);
					// The score is also cached under "mySorce", the same key getFriendDrinkDetail
					// writes for the user's own day, so whichever call runs last sets the value.
					AppPreferencesUtils
							.putString(mContext, "mySorce", score);
				}
			}
		} else {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		return testdrinkModel;
	}

	/**
	 * 获取提醒列表，并为已开启的提醒设置闹钟
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<NotificationModel> GetNotificationList(String userId,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID,userId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/remind/list", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			// Empty on success with no reminders and null on a failing code. The list holds every
			// reminder, active or not.
			List<NotificationModel> notificationList = new ArrayList<NotificationModel>();

			JSONObject jsonObj = new JSONObject(strResponse);

			String code = jsonObj.getString("code");
			int iResult = Integer.parseInt(code);
			if (code.equals("0")) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String remindId = jsonArray.getJSONObject(i).getString(
								"remindId");
						String userId1 = jsonArray.getJSONObject(i).getString(
								"userId");
						String remindWeeks = jsonArray.getJSONObject(i)
								.getString("remindWeeks");
						String remindTime = jsonArray.getJSONObject(i)
								.getString("remindTime");
						String remindName = jsonArray.getJSONObject(i)
								.getString("remindName");
						String active = jsonArray.getJSONObject(i).getString(
								"active");

						NotificationModel nm = new NotificationModel(remindId,
								userId1, remindName, remindWeeks, remindTime,
								active);
						notificationList.add(nm);
						// Only reminders whose active field is "1" get alarms. This loop sets
						// alarms and cancels none.
						if (active.equals("1")) {
							int mHour = 0;
							int mMinute = 0;
							// remindTime is read as hours and minutes with no leading zero on the
							// hour. "1530" gives 15:30 and "830" gives 8:30, while "45" and "5"
							// give 0:45 and 0:05. Any other length, including empty, leaves 0:00.
							if (remindTime.length() == 4) {
								mHour = Integer.parseInt(remindTime.substring(0,
										2));
								mMinute = Integer.parseInt(remindTime
										.substring(2, 4));
							} else if (remindTime.length() == 3) {
								mHour = Integer.parseInt(remindTime.substring(0,
										1));
								mMinute = Integer.parseInt(remindTime
										.substring(1, 3));
							} else if (remindTime.length() == 2) {
								mHour = 0;
								mMinute = Integer.parseInt(remindTime);
							} else if (remindTime.length() == 1) {
								mHour = 0;
								mMinute = Integer.parseInt(remindTime);
							}

							// Caches the weekday mask per reminder under "remindId" plus its id;
							// for example, reminder 12 uses the key "remindId12".
							AppPreferencesUtils.putString(mContext,
									"remindId" + remindId, remindWeeks);
							
							// remindWeeks 按位表示周一到周日，最高位为周一，最低位为周日
							String remindweek7 = Integer.toBinaryString( Integer.valueOf(remindWeeks) & 1);
							// Worked example: remindWeeks "65" is binary 1000001, so only
							// remindweek1 and remindweek7 are "1" and alarms are set for Monday
							// and Sunday. Bits above the seventh are ignored, and a non-numeric
							// mask throws NumberFormatException.
							String remindweek6 = Integer.toBinaryString(Integer.valueOf(remindWeeks) >> 1 & 1);
							String remindweek5 = Integer.toBinaryString(Integer.valueOf(remindWeeks) >> 2 & 1);
							String remindweek4 = Integer.toBinaryString(Integer.valueOf(remindWeeks) >> 3 & 1);
							String remindweek3 = Integer.toBinaryString(Integer.valueOf(remindWeeks) >> 4 & 1);
							String remindweek2 = Integer.toBinaryString(Integer.valueOf(remindWeeks) >> 5 & 1);
							String remindweek1 = Integer.toBinaryString(Integer.valueOf(remindWeeks) >> 6 & 1);
							
							// Each set day passes the reminder id, its day number 1 to 7 and the
							// day name to AlarmUtils. A non-numeric remindId throws
							// NumberFormatException at the first set day.
							if (remindweek1.equals("1")) {
								AlarmUtils.setNotification(mContext,
										Integer.parseInt(remindId), "1",
										"monday", mHour, mMinute);
							}
							if (remindweek2.equals("1")) {
								AlarmUtils.setNotification(mContext,
										Integer.parseInt(remindId), "2",
										"tuesday", mHour, mMinute);
							}
							if (remindweek3.equals("1")) {
								AlarmUtils.setNotification(mContext,
										Integer.parseInt(remindId), "3",
										"wednesday", mHour, mMinute);
							}
							if (remindweek4.equals("1")) {
								AlarmUtils.setNotification(mContext,
										Integer.parseInt(remindId), "4",
										"thursday", mHour, mMinute);
							}
							if (remindweek5.equals("1")) {
								AlarmUtils.setNotification(mContext,
										Integer.parseInt(remindId), "5",
										"friday", mHour, mMinute);
							}
							if (remindweek6.equals("1")) {
								AlarmUtils.setNotification(mContext,
										Integer.parseInt(remindId), "6",
										"saturday", mHour, mMinute);
							}
							if (remindweek7.equals("1")) {
								AlarmUtils.setNotification(mContext,
										Integer.parseInt(remindId), "7",
										"sunday", mHour, mMinute);
							}

						}

					}
				}

			} else {
				notificationList = null;
			}
			return notificationList;

		}

	}

	/**
	 * 添加提醒
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int AddNotification(String userId, String remindName,
			String remindWeeks, String remindTime, String active,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {

		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID,userId));
		listNameValuePairs.add(new BasicNameValuePair("remindName", remindName));
		listNameValuePairs.add(new BasicNameValuePair("remindWeeks",
				remindWeeks));
		listNameValuePairs.add(new BasicNameValuePair("remindTime", remindTime));
		listNameValuePairs.add(new BasicNameValuePair("active", active));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/remind/add", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			// data is read before the code is checked, so a reply without a data field throws
			// JSONException even when it reports a failure.
			String data = jsonObj.getString("data");
			int iResult = Integer.parseInt(code);
			if (code.equals("0")) {

				// On success the new reminder's id is cached under the plain key "remindId",
				// replacing any id cached by an earlier add.
				AppPreferencesUtils
						.putString(mContext, "remindId", data);

			} else {
				// Any non-zero server code is folded to 1, so callers see only 0 or 1.
				iResult = 1;
			}
			return iResult;

		}
	}

	/**
	 * 修改杯子昵称
	 * @param cupId
	 *            杯子id
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int ModifyName(String cupId, String cupName,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {

		if (StringUtils.isNull(cupId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		// Only the cup id and new name are sent. No local name is changed here; getCupList later
		// copies server names into preferences and the device list.
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(CUP_ID, cupId));
		listNameValuePairs.add(new BasicNameValuePair(CUP_NAME, cupName));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/update", listNameValuePairs);
		Log.i("cupdev", "0112--ModifyName strResponse--" + strResponse);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			int iResult = 1;
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			if (code.equals("0")) {
				iResult = 0;
			}
			return iResult;

		}
	}

	/**
	 * 修改提醒
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int ModifyNotification(String userId, String remindId,
			String remindName, String remindWeeks, String remindTime,
			String active,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {

		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		// Every reminder field is sent, so the caller passes the whole reminder, not only the
		// changed part. No alarm is rescheduled here; GetNotificationList is the call that sets
		// alarms.
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("remindId", remindId));
		listNameValuePairs.add(new BasicNameValuePair("remindName", remindName));
		listNameValuePairs.add(new BasicNameValuePair("remindWeeks",
				remindWeeks));
		listNameValuePairs.add(new BasicNameValuePair("remindTime", remindTime));
		listNameValuePairs.add(new BasicNameValuePair("active", active));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/remind/update", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			int iResult = 1;
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			if (code.equals("0")) {
				iResult = 0;
			}
			return iResult;

		}
	}

	/**
	 * 获取提醒通知喝水列表
	 * @param userId
	 *            用户id
	 * @param friendId
	 *            好友id
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<FriendsNotyBean> getDrinkRemidList(String userId,
			String friendId, String pageIndex, String pageRows,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}

		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		// friendId is optional. When it is null or empty the key is left out of the form entirely
		// rather than sent with an empty value.
		if (null != friendId && !friendId.equals("")) {
			listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		}
		listNameValuePairs.add(new BasicNameValuePair("pageIndex", pageIndex));
		listNameValuePairs.add(new BasicNameValuePair("pageRows", pageRows));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/friend/remind/list", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			List<FriendsNotyBean> lFriendsNotyBean = new ArrayList<FriendsNotyBean>();
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			int resultCode = Integer.valueOf(code);
			if (code.equals("0")) {
				// A success reply must hold an object with "list" and "pager". getJSONObject
				// throws JSONException when a key is missing rather than returning null.
				JSONObject jData = jsonObj.getJSONObject("data");
				if (jData != null) {
					JSONArray jList = jData.getJSONArray("list");
					JSONObject pager = jData.getJSONObject("pager");
					if (jList != null && jList.length() > 0) {
						for (int i = 0; i < jList.length(); i++) {
							FriendsNotyBean fnb = new FriendsNotyBean();
							JSONObject fObj = jList.getJSONObject(i);
							String strFriendId = fObj.getString("friendId");
							String strfriendName = fObj.getString("friendName");
							String strfriendAvatar = fObj
									.getString("friendAvatar");
							String strremindTime = fObj.getString("remindTime");
							String strremindType = fObj.getString("remindType");
							fnb.setFriendId(strFriendId);
							fnb.setFriendAvatar(strfriendAvatar);
							fnb.setFriendName(strfriendName);
							fnb.setRemindTime(strremindTime);
							fnb.setRemindType(strremindType);
							lFriendsNotyBean.add(fnb);
						}
					}
				}
			} else {
				// Null on a failing code, empty when the page has no entries.
				lFriendsNotyBean = null;
			}

			return lFriendsNotyBean;
		}

	}

	/**
	 * 获取好友的PK记录
	 * @param userId
	 *            用户id
	 * @param friendId
	 *            好友id
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<FriendsPKBean> getDrinkPKList(String userId, String friendId,
			String pageIndex, String pageRows,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}

		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		// Same optional-friendId rule as getDrinkRemidList, but this reply's data only needs
		// "list".
		if (null != friendId && !friendId.equals("")) {
			listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		}
		listNameValuePairs.add(new BasicNameValuePair("pageIndex", pageIndex));
		listNameValuePairs.add(new BasicNameValuePair("pageRows", pageRows));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/drinking/pk/list", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			List<FriendsPKBean> lFriendsPKBean = new ArrayList<FriendsPKBean>();
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			int resultCode = Integer.valueOf(code);
			if (code.equals("0")) {
				JSONObject jData = jsonObj.getJSONObject("data");
				if (jData != null) {
					JSONArray jList = jData.getJSONArray("list");
					if (jList != null && jList.length() > 0) {
						for (int i = 0; i < jList.length(); i++) {
							FriendsPKBean fnb = new FriendsPKBean();
							JSONObject fObj = jList.getJSONObject(i);
							String strFriendId = fObj.getString("friendId");
							String strfriendName = fObj.getString("friendName");
							String strfriendAvatar = fObj
									.getString("friendAvatar");
							String strFriendScore = fObj
									.getString("friendScore");
							String strPkTime = fObj.getString("pkTime");
							String strUserScore = fObj.getString("userScore");
							String pkType = fObj.getString("pkType");

							fnb.setUserScore(strUserScore);
							fnb.setFriendId(strFriendId);
							fnb.setFriendAvatar(strfriendAvatar);
							fnb.setFriendName(strfriendName);
							fnb.setFriendScore(strFriendScore);
							fnb.setPkTime(strPkTime);
							fnb.setPkType(pkType);
							lFriendsPKBean.add(fnb);
						}
					}
				}
			} else {
				// Null on a failing code, empty when the page has no entries.
				lFriendsPKBean = null;
			}

			return lFriendsPKBean;
		}

	}

	/**
	 * 根据日期获取自己和好友的喝水详情
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public FriendDetailBean getFriendDrinkDetail(String userId,
			String friendId, String drinkTime,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}

		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		// Here friendId is always sent, as an empty string when null, unlike the list calls that
		// leave it out.
		if (null == friendId) {
			friendId = "";
		}
		listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		listNameValuePairs.add(new BasicNameValuePair("drinkTime", drinkTime));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/drinking/day/friend", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			FriendDetailBean fdb = new FriendDetailBean();
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			int resultCode = Integer.valueOf(code);
			if (code.equals("0")) {
				JSONObject jData = jsonObj.getJSONObject("data");
				if (jData != null) {
					String strfriendName = jData.getString("userName");
					String struserAvatar = jData.getString("avatar");
					String strdrinkAmount = jData.getString("drinkAmount");
					String strdrinkTimes = jData.getString("drinkTimes");
					String strplanDrinkAmount = jData
							.getString("planDrinkAmount");
					String strscore = jData.getString("score");
					fdb.setDrinkAmount(strdrinkAmount);
					fdb.setDrinkTimes(strdrinkTimes);
					fdb.setPlanDrinkAmount(strplanDrinkAmount);
					fdb.setScore(strscore);
					fdb.setUserAvatar(struserAvatar);
					fdb.setUserName(strfriendName);
				}
				// When friendId equals userId, meaning the user's own day, the score is also
				// cached under "mySorce". A null friendId was turned into "" above and only
				// matches a userId that is itself "".
				if(userId.equals(friendId)){
					AppPreferencesUtils.putString(mContext,
						"mySorce", fdb.getScore());
				}
			} else {
				fdb = null;
			}

			return fdb;
		}

	}

	/**
	 * 删除好友
	 * @param userId
	 *            用户id
	 * @param friendId
	 *            好友id
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int deleteFriend(String userId, String friendId,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}

		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		if (null == friendId) {
			friendId = "";
		}
		listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/user/friend/delete", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			// Returns the server code unchanged, e.g. 0 for success; a non-numeric code throws
			// NumberFormatException. No local friend data is touched.
			int resultCode = Integer.valueOf(code);

			return resultCode;
		}

	}

	/**
	 * 删除提醒
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int DelNotification(String userId, String remindId,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {

		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("remindId", remindId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/remind/delete", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			int iResult = 1;
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			if (code.equals("0")) {
				// On success the preference entry whose key is the bare remindId text is removed
				// and 0 is returned; any other code returns 1. Alarms already set are not
				// cancelled here.
				AppPreferencesUtils.removeKey(mContext,remindId);
				iResult = 0;
			}
			return iResult;

		}
	}

	/**
	 * 获取测试列表
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<HealthModel> getHealthTestList(String userId, int pageIndex,
			int pageRows,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		// Page numbers are sent as decimal text; for example, pageIndex 1 and pageRows 20 become
		// "1" and "20".
		listNameValuePairs.add(new BasicNameValuePair("pageIndex", String
				.valueOf(pageIndex)));
		listNameValuePairs.add(new BasicNameValuePair("pageRows", String
				.valueOf(pageRows)));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/health/test/list", listNameValuePairs);
		// Created before the null check; it comes back empty on success with no tests and null on
		// a failing code.
		List<HealthModel> healthList = new ArrayList<HealthModel>();

		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {

			JSONObject jsonObj = new JSONObject(strResponse);

			String code = jsonObj.getString("code");
			if (code.equals("0")) {
				// data is an object holding "list". It is read as text and parsed again, as in
				// GetTest.
				String data = jsonObj.getString("data");
				JSONObject json = new JSONObject(data);
				JSONArray jsonArray = json.getJSONArray("list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						HealthModel hm = new HealthModel();
						String uId = jsonArray.getJSONObject(i).getString(
								"userId");
						String testTime = jsonArray.getJSONObject(i).getString(
								"testTime");
						String drinkAmount = jsonArray.getJSONObject(i)
								.getString("drinkAmount");
						String drinkTimes = jsonArray.getJSONObject(i)
								.getString("drinkTimes");
						String score = jsonArray.getJSONObject(i).getString(
								"score");
						hm.setUserId(uId);
						hm.setTestTime(testTime);
						hm.setDrinkAmount(drinkAmount);
						hm.setDrinkTimes(drinkTimes);
						hm.setScore(score);
						healthList.add(hm);
					}
				}
			} else {
				healthList = null;
			}
			return healthList;

		}

	}

	/**
	 * 同步本地喝水数据
	 * @param userId
	 *            用户id
	 * @param cupId
	 *            杯子id
	 * @param timeZone
	 *            时区
	 * @param drinkData
	 *            表示设备上儲存的数据，有2个字節表示一组数据，先低后高 例子：10 1E 12 5C OE BA 32 60，
	 *            第一組数据为0x1E10
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 */
	public int syncDrinkData(String userId, String cupId, String timeZone,
			byte[] drinkData,String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException {
		// A multipart body is used because the drink data is raw bytes. The only checked exception
		// caught is UnsupportedEncodingException from StringBody, which is rewrapped as a
		// BusinessException.
		try {
			List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();

			// This method has no id check, and String.valueOf sends a null id as the text "null".
			listFormBodyParts.add(new FormBodyPart(USER_ID, new StringBody(
					String.valueOf(userId))));
			listFormBodyParts.add(new FormBodyPart(CUP_ID, new StringBody(String
					.valueOf(cupId))));
			listFormBodyParts.add(new FormBodyPart(TIME_ZONE, new StringBody(
					String.valueOf(timeZone))));
			// The bytes go as a binary part with an empty file name; their layout is given in the
			// method comment.
			listFormBodyParts.add(new FormBodyPart(DRINK_DATA,
					new ByteArrayBody(drinkData, "")));
			listFormBodyParts.add(new FormBodyPart("appId", new StringBody(String.valueOf(appId))));
			Log.i("cupdev", "0116--syncDrinkData input userId--" + userId
					+ "--cupId--" + cupId);
			String strResponse = HttpUtils.postMultiForString(mContext,
					"https://api.cupapp.example/cup/cup/drinking/upload", listFormBodyParts);
			Log.i("cupdev", "0116--syncDrinkData strResponse--" + strResponse);

			if (null == strResponse) {
				throw new BusinessException("服务器错误，服务器无返回结果");
			}
			/** 通过Gson的方式进行解析 */
			JsonParser jsonParser = new JsonParser();
			// Parsed with Gson here. A reply that is not a JSON object makes getAsJsonObject throw
			// IllegalStateException.
			JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
			JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
			// The starting 3 never reaches the caller: either the missing-code check throws or the
			// code is read below.
			int iBizCode = 3;// 状态码
			if (!jsonObjResponse.has("code")
					|| jsonObjResponse.get("code").isJsonNull()) {
				throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
			}
			iBizCode = jsonObjResponse.get("code").getAsInt();
			// A non-zero code is passed, with the reply's msg, to filterBizCodes from BaseBiz, and
			// its result is returned. Such a reply needs a msg field, otherwise get returns null
			// and getAsString throws NullPointerException.
			if (iBizCode != 0) {
				String strMsg = jsonObjResponse.get("msg").getAsString();
				iBizCode = filterBizCodes(iBizCode, strMsg);
			}
			return iBizCode;
		} catch (UnsupportedEncodingException e) {
			throw new BusinessException("本地错误，请求参数中有未支持编码的字符", e);
		}

	}

	/**
	 * 获取声音列表
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<NotificationModel> GetVoiceList(String userId,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/default/voice/get", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			// Parses the same reminder-shaped entries as GetNotificationList but sets no alarms
			// and caches nothing. It returns null on a failing code.
			List<NotificationModel> notificationList = new ArrayList<NotificationModel>();

			JSONObject jsonObj = new JSONObject(strResponse);

			String code = jsonObj.getString("code");
			int iResult = Integer.parseInt(code);
			if (code.equals("0")) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String remindId = jsonArray.getJSONObject(i).getString(
								"remindId");
						String userId1 = jsonArray.getJSONObject(i).getString(
								"userId");
						String remindWeeks = jsonArray.getJSONObject(i)
								.getString("remindWeeks");
						String remindTime = jsonArray.getJSONObject(i)
								.getString("remindTime");
						String remindName = jsonArray.getJSONObject(i)
								.getString("remindName");
						String active = jsonArray.getJSONObject(i).getString(
								"active");

						NotificationModel nm = new NotificationModel(remindId,
								userId1, remindName, remindWeeks, remindTime,
								active);
						notificationList.add(nm);

					}
				}

			} else {
				notificationList = null;
			}
			return notificationList;

		}

	}

	/**
	 * 恢复默认声音
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<NotificationModel> SetVoice(String userId,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/default/voice/set", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			// Returns the entries the server sends back after the reset, parsed like GetVoiceList.
			// The cached "voiceFlag" is not changed here.
			List<NotificationModel> notificationList = new ArrayList<NotificationModel>();

			JSONObject jsonObj = new JSONObject(strResponse);

			String code = jsonObj.getString("code");
			int iResult = Integer.parseInt(code);
			if (code.equals("0")) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String remindId = jsonArray.getJSONObject(i).getString(
								"remindId");
						String userId1 = jsonArray.getJSONObject(i).getString(
								"userId");
						String remindWeeks = jsonArray.getJSONObject(i)
								.getString("remindWeeks");
						String remindTime = jsonArray.getJSONObject(i)
								.getString("remindTime");
						String remindName = jsonArray.getJSONObject(i)
								.getString("remindName");
						String active = jsonArray.getJSONObject(i).getString(
								"active");

						NotificationModel nm = new NotificationModel(remindId,
								userId1, remindName, remindWeeks, remindTime,
								active);
						notificationList.add(nm);

					}
				}

			} else {
				notificationList = null;
			}
			return notificationList;

		}
	}

	/**
	 * 设置好友提醒
	 * @param userId
	 *            用户id
	 * @param friendId
	 *            好友id
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int remindFriend(String userId, String friendId,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/friend/remind/add", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			// Returns the raw server code; a non-numeric code throws NumberFormatException.
			int resultCode = Integer.parseInt(code);
			return resultCode;
		}

	}

	/**
	 * 添加PK
	 * @param userId
	 *            用户id
	 * @param friendId
	 *            好友id
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int pkWithFriend(String userId, String userScore, String friendId,
			String friendScore,String appId) throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		// Both scores are sent as the caller's text without any check, and only the server code
		// comes back.
		listNameValuePairs.add(new BasicNameValuePair("userScore", userScore));
		listNameValuePairs
				.add(new BasicNameValuePair("friendScore", friendScore));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/drinking/pk/add", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			int resultCode = Integer.parseInt(code);
			return resultCode;
		}

	}

	/**
	 * 同意好友邀请
	 * @param userId
	 *            用户id
	 * @param friendId
	 *            好友id
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int agree(String userId, String friendId,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("friendId", friendId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/user/friend/agree", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			// Returns the raw server code; no local friend list is updated here.
			int resultCode = Integer.parseInt(code);
			return resultCode;
		}

	}

	/**
	 * 添加好友列表
	 * 
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<Friends> addInfoList(String userId, String pageIndex,
			String pageRows,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair("userId", userId));
		listNameValuePairs
				.add(new BasicNameValuePair("pageIndex", pageIndex));
		listNameValuePairs.add(new BasicNameValuePair("pageRows", pageRows));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/user/friend/event/list", listNameValuePairs);
		// Created before the null check and returned empty, not null, on a failing code. Unlike
		// most list calls here, a failure therefore looks the same as an empty page.
		List<Friends> fList = new ArrayList<Friends>();
		if (null == strResponse) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		}
		/** 通过系统自带的方式进行解析 */
		JSONObject jsonObj = new JSONObject(strResponse);

		int iBizCode = Integer.parseInt(jsonObj.getString("code"));
		if (iBizCode == 0) {

			JSONArray jsonArray = jsonObj.getJSONArray("data");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Friends mF = new Friends();
					JSONObject mJO = jsonArray.getJSONObject(i);
					String strUserId = mJO.getString("userId");
					String strUserName = mJO.getString("userName");
					// phone and email are optional and are left unset when absent. Every other
					// field is required, and getString throws JSONException if one is missing.
					if (mJO.has("phone")) {
						String strphone = mJO.getString("phone");
						mF.setPhone(strphone);
					}
					if (mJO.has("email")) {
						String stremail = mJO.getString("email");
						mF.setEmail(stremail);
					}
					String strsex = mJO.getString("sex");
					String strbirthday = mJO.getString("birthday");
					String strweight = mJO.getString("weight");
					String strheight = mJO.getString("height");
					String stravatar = mJO.getString("avatar");
					String strcity = mJO.getString("city");
					String straddress = mJO.getString("address");
					String strstatus = mJO.getString("status");

					mF.setAddress(straddress);
					mF.setAvatar(stravatar);
					mF.setBirthday(strbirthday);
					mF.setCity(strcity);
					mF.setHeight(strheight);
					mF.setSex(strsex);
					mF.setStatus(strstatus);
					mF.setUserId(strUserId);
					mF.setUserName(strUserName);
					mF.setWeight(strweight);
					fList.add(mF);
				}
			}
		}
		return fList;
	}

	/**
	 * 删除录音
	 * 
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int deleteRecord(String userId, String voiceId,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("voiceId", voiceId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/voice/delete", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {

			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			// Only the server code comes back; a downloaded copy of the recording in the
			// bluetoothCup folder is not removed here.
			int resultCode = Integer.parseInt(code);
			return resultCode;
		}

	}

	/**
	 * 获取录音列表
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public List<RecordModel> getRecordList(String userId,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/voice/list", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {

			JSONObject jsonObj = new JSONObject(strResponse);

			String code = jsonObj.getString("code");

			// Null on a failing code, empty on success with no recordings.
			List<RecordModel> recordList = null;
			if (code.equals("0")) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");

				recordList = new ArrayList<RecordModel>();
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {

						String voiceId = jsonArray.getJSONObject(i).getString(
								"voiceId");
						String voiceName = jsonArray.getJSONObject(i)
								.getString("voiceName");
						String voiceUrl = jsonArray.getJSONObject(i).getString(
								"voiceUrl");
						String createTime = jsonArray.getJSONObject(i)
								.getString("createTime");
						// Every recording built from the server passes 1 as the last argument.
						RecordModel recordModel = new RecordModel(voiceId, voiceName,
								voiceUrl, createTime,1);
						recordList.add(recordModel);

					}

				}
			}
			return recordList;
		}

	}

	/**
	 * 选择杯子声音
	 * @param userId
	 *            用户id
	 * @param voiceType
	 *            1：系统语音，2：录音片段
	 * @param voiceId
	 *            voiceType=1用0 , 2 用对应的id
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int setRecord(String userId, String voiceType, String voiceId,String appId)
			throws BusinessException, NetworkException,
			NetworkTimeoutException, ServerNotResponseException,
			ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("voiceType", voiceType));
		listNameValuePairs.add(new BasicNameValuePair("voiceId", voiceId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/voice/select", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {

			JSONObject jsonObj = new JSONObject(strResponse);
			String code = jsonObj.getString("code");
			int resultCode = Integer.parseInt(code);
			if(resultCode == 0){
				// Caches the choice as "voiceType,voiceId", e.g. "2,15" for a recording or "1,0"
				// for the system voice, in the same format getSelectedRecord writes.
				AppPreferencesUtils.putString(mContext, "voiceFlag",voiceType+","+voiceId);
			}
			return resultCode;
		}

	}

	/**
	 * 获取选择的录音
	 * @param userId
	 *            用户id
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int getSelectedRecord(String userId,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));

		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/voice/getSelect", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {

			JSONObject jsonObj = new JSONObject(strResponse);

			// The code is read first and returned at the end whatever its value. The data branch
			// below runs whenever data is present, even on a failing code.
			String code = jsonObj.getString("code");

			if(jsonObj.has("data")){
			String data = jsonObj.getString("data");
			JSONObject datajson = new JSONObject(data);
			if(datajson != null){
				// A voiceType other than "2" stores nothing and leaves the cached "voiceFlag" as
				// it was.
				String voiceType = datajson.getString("voiceType");
				String voiceId = datajson.getString("voiceId");
				if(voiceType.equals("2")){
					// A recording choice without voiceUrl falls back to "1,1" in the else branch
					// below.
					if(datajson.has("voiceUrl")){
					
					AppPreferencesUtils.putString(mContext, "voiceFlag",voiceType+","+voiceId);
					
					final String voiceUrl = datajson.getString("voiceUrl");
					// Recordings are kept in a bluetoothCup folder on external storage, which is
					// created on first use.
					File dir = new File(
							Environment.getExternalStorageDirectory() + "/bluetoothCup/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The file name is the voice id plus ".m4a"; for example, id 15 gives
					// "15.m4a". An existing file with that name counts as already downloaded, so
					// no download starts.
					String voiceFileName = "" + voiceId + ".m4a";
					final File recordFile = new File(
							Environment.getExternalStorageDirectory() + "/bluetoothCup/",
							voiceFileName);
					if (!recordFile.exists()) {//如果文件不存在与本地
						
						// The download runs on its own thread and is not awaited, so this method
						// returns before the file exists. When loadFile returns false a second
						// call is made, and its result is ignored.
						new Thread() {
							@Override
							public void run() {
								// 下载失败时重试一次
								boolean flag = HttpDownFile.loadFile(voiceUrl, recordFile
										.getPath(), mContext);
								if (!flag) {
									HttpDownFile.loadFile(voiceUrl, recordFile
											.getPath(), mContext);
								}
							}
						}.start();
					}
					}
					else{
						AppPreferencesUtils.putString(mContext, "voiceFlag","1,1");
					}
				}
			}
			}
			else{
				// Without data, the default "1,1" is written only when no choice is cached yet, so
				// a value saved earlier by setRecord survives.
				if(TextUtils.isEmpty(AppPreferencesUtils.getString(mContext, "voiceFlag"))){
				AppPreferencesUtils.putString(mContext, "voiceFlag","1,1");
				}
			}

			// A non-numeric code throws NumberFormatException here, after any preference writes
			// above have already happened.
			return Integer.parseInt(code);
		}

	}
	/**
	 * 根据mac获取杯子昵称和上次绑定用户
	 * @return
	 * @throws BusinessException
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws ReLoginException
	 * @throws JSONException
	 */
	public int getCupInfoByMac(String userId,String macs,String appId) throws BusinessException,
			NetworkException, NetworkTimeoutException,
			ServerNotResponseException, ReLoginException, JSONException {
		if (StringUtils.isNull(userId)) {
			throw new BusinessException("本地错误，userId不能为空");
		}

		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
		listNameValuePairs.add(new BasicNameValuePair(MACS, macs));
		listNameValuePairs.add(new BasicNameValuePair("appId",appId));
		String strResponse = HttpUtils.postFormForString(mContext,
				"https://api.cupapp.example/cup/cup/getListByMacs", listNameValuePairs);
		if (strResponse == null) {
			throw new BusinessException("服务器错误，服务器无返回结果");
		} else {
           
			JSONObject jsonObj = new JSONObject(strResponse);

			String code = jsonObj.getString("code");

			int iResult = Integer.parseInt(code);
			// A new model is created for each kept entry; only the map built below outlives the
			// loop.
			CupInfoModel cupInfoModel = null;
			
			if (code.equals("0")) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");

				HashMap<String, CupInfoModel> map = new HashMap<String, CupInfoModel>();
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
					    // Entries without userName are skipped, so the map only holds cups for
					    // which the server reports a previous user. A repeated mac keeps the later
					    // entry.
					    if(jsonArray.getJSONObject(i).has(CUP_USER_NAME)){
					    	cupInfoModel = new CupInfoModel();
						String cupId = jsonArray.getJSONObject(i).getString(
								CUP_ID);
						cupInfoModel.setCupId(cupId);
						String cupName = jsonArray.getJSONObject(i)
								.getString(CUP_NAME);
						cupInfoModel.setCupName(cupName);
						String cupUserName = jsonArray.getJSONObject(i).getString(
								CUP_USER_NAME);
						cupInfoModel.setCupUserName(cupUserName);
						String mac = jsonArray.getJSONObject(i).getString(
								CUP_MAC);
						cupInfoModel.setMac(mac);
						map.put(cupInfoModel.getMac(), cupInfoModel);
						}
				

					}

				}
				// On success the application's scan result map is replaced as a whole, even by an
				// empty map; on a failing code the old map stays.
				BluetoothCupApplication.getInstance().scanResMap = map;
			} else {
				// Any failing code is folded to 1, so callers see only 0 or 1.
				iResult = 1;
			}
			return iResult;
		}

	}
	
}
