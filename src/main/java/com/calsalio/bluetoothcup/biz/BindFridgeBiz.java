/*
 * Binds a device to a user's house by posting form fields to the bind endpoint and reading the
 * JSON "code" and "data" fields. bindFridgeInfo sends seven fields. On code 0 it stores the
 * returned device id in deviceID and adds a DeviceModel to the application-wide device list,
 * unless an entry with that id already exists. oldBindFridgeInfo sends five fields to the same
 * endpoint and only records deviceID. In both methods a nonzero code goes through
 * BaseBiz.filterBizCodes, so the caller receives 0, a passed-through code, RECOVER_TOKEN after a
 * token refresh, or an exception.
 */
package com.calsalio.bluetoothcup.biz;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsalio.app.model.DeviceModel;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.HttpUtils;
import com.calsalio.bluetoothcup.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindFridgeBiz extends BaseBiz {
    /**
     * Form field names sent to the bind endpoint; some of these constants share the same text
     * ("mac", "deviceSubtypeId").
     */
    private static String USER_ID="userId";
    private static  String FAMILY_ID="familyId";
    private static  String HOUSE_ID="houseId";
    private static  String TIMEZONE="timeZone";
    private static  String MACS="mac";
    private static  String DEVICE_TYPE="deviceType";
    private static String MAC_DEVICE_LIST="macDeviceList";
    private static String DEVICE_ID="deviceId";
    private static String MAC="mac";
    private static String DEVICE_SUB_TYPEID="deviceSubtypeId";
    private static String DEVICE_SUBTYPE_ID="deviceSubtypeId";
    private static String BIND_TYPE="bindType";


    /**
     * Set only when a call gets code 0 with non-null data; otherwise it keeps the value from an
     * earlier call on this instance.
     */
    public String deviceID;
    public BindFridgeBiz(Context context) {
        super(context);
    }

    public int bindFridgeInfo(String userId,String houseId,String timeZone ,String mac,String deviceType,String deviceSubTypeId,String bindType) throws BusinessException, NetworkException,
            NetworkTimeoutException, ServerNotResponseException, ReLoginException {
        // Only userId, houseId, mac and deviceType are required; timeZone, deviceSubTypeId and
        // bindType are sent without checks.
        if (StringUtils.isNull(userId)) {
            throw new BusinessException("本地错误，userId不能为空");
        }
        if (StringUtils.isNull(houseId)) {
            throw new BusinessException("本地错误，houseId不能为空");
        }
        if (StringUtils.isNull(mac)) {
            throw new BusinessException("本地错误，设备MAC地址不能为空");
        }
        if (StringUtils.isNull(deviceType)) {
            throw new BusinessException("本地错误，设备类型不能为空");
        }
        List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();

        listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
        listNameValuePairs.add(new BasicNameValuePair(HOUSE_ID, houseId));
        listNameValuePairs.add(new BasicNameValuePair(TIMEZONE, timeZone));
        listNameValuePairs.add(new BasicNameValuePair(MACS, mac));
        listNameValuePairs.add(new BasicNameValuePair(DEVICE_TYPE,deviceType));
        listNameValuePairs.add(new BasicNameValuePair(DEVICE_SUBTYPE_ID,deviceSubTypeId));
        listNameValuePairs.add(new BasicNameValuePair(BIND_TYPE,bindType));
        // The response body is the raw JSON text; null means no result was received, which is
        // reported as a BusinessException.
        String strResponse = HttpUtils.postFormForString(mContext, "https://api.cupvendor.example/user/device/bind", listNameValuePairs);
        if (strResponse == null) {
            throw new BusinessException("服务器错误，服务器无返回结果");
        }
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
        JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
        // A body without a non-null "code" field is treated as an incompatible protocol.
        if (!jsonObjResponse.has(RESPONSE_CODE) || jsonObjResponse.get(RESPONSE_CODE).isJsonNull()) {
            throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
        }
        int iBizCode = jsonObjResponse.get(RESPONSE_CODE).getAsInt();

        // Code 0 is success for this endpoint.
        if (iBizCode == 0) {
            // Success without data returns 0 and leaves deviceID and the device list untouched.
            if (!jsonObjResponse.has(RESPONSE_DATA) || jsonObjResponse.get(RESPONSE_DATA).isJsonNull()) {
            } else {
                deviceID = jsonObjResponse.get(RESPONSE_DATA).getAsString();
                //填充冰箱信息
                DeviceModel dm=new DeviceModel();
                dm.setDeviceId(deviceID);
                dm.setDeviceTypeId(deviceType);
                dm.setDeviceSubtypeId(deviceSubTypeId);
                dm.setMac(mac);
                //重复数据过滤
                List<DeviceModel> list= BluetoothCupApplication.getInstance().getDevicelist();
                boolean  repeatFlag=false;
                if(list!=null&&list.size()>0){
                    // Duplicates are matched by deviceId only: if the list holds id "A", a
                    // returned "A" adds nothing, while "B" is appended even when its mac equals an
                    // existing entry's.
                    for(int i=0;i<list.size();i++){
                        if(deviceID.equals(list.get(i).getDeviceId())) {
                            repeatFlag=true;
                        }
                    }
                }

                if(!repeatFlag) {
                    list.add(dm);
                    // getDevicelist returns the stored field itself, so add() has already updated
                    // the shared list and this call stores the same reference.
                    BluetoothCupApplication.getInstance().setDevicelist(list);
                }
            }

        } else {
            // On a nonzero code, filterBizCodes either throws, refreshes the token and returns
            // RECOVER_TOKEN, or returns the code unchanged.
            String strMsg = jsonObjResponse.get(RESPONSE_MSG).getAsString();
            iBizCode = filterBizCodes(iBizCode, strMsg);
        }

        return iBizCode;
    }

    /**
     * Same checks and endpoint as bindFridgeInfo, but sends no subtype or bind type and never
     * updates the application device list.
     */
    public int oldBindFridgeInfo(String userId,String houseId,String timeZone ,String mac,String deviceType) throws BusinessException, NetworkException,
            NetworkTimeoutException, ServerNotResponseException, ReLoginException {
        if (StringUtils.isNull(userId)) {
            throw new BusinessException("本地错误，userId不能为空");
        }
        if (StringUtils.isNull(houseId)) {
            throw new BusinessException("本地错误，houseId不能为空");
        }
        if (StringUtils.isNull(mac)) {
            throw new BusinessException("本地错误，设备MAC地址不能为空");
        }
        if (StringUtils.isNull(deviceType)) {
            throw new BusinessException("本地错误，设备类型不能为空");
        }
        List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();

        listNameValuePairs.add(new BasicNameValuePair(USER_ID, userId));
        listNameValuePairs.add(new BasicNameValuePair(HOUSE_ID, houseId));
        listNameValuePairs.add(new BasicNameValuePair(TIMEZONE, timeZone));
        listNameValuePairs.add(new BasicNameValuePair(MACS, mac));
        listNameValuePairs.add(new BasicNameValuePair(DEVICE_TYPE,deviceType));

        String strResponse = HttpUtils.postFormForString(mContext, "https://api.cupvendor.example/user/device/bind", listNameValuePairs);
        if (strResponse == null) {
            throw new BusinessException("服务器错误，服务器无返回结果");
        }
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
        JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
        if (!jsonObjResponse.has(RESPONSE_CODE) || jsonObjResponse.get(RESPONSE_CODE).isJsonNull()) {
            throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
        }
        int iBizCode = jsonObjResponse.get(RESPONSE_CODE).getAsInt();

        if (iBizCode == 0) {
            if (!jsonObjResponse.has(RESPONSE_DATA) || jsonObjResponse.get(RESPONSE_DATA).isJsonNull()) {
            } else {
                // Only deviceID is recorded here; building a DeviceModel is left to the caller.
                deviceID = jsonObjResponse.get(RESPONSE_DATA).getAsString();
            }

        } else {
            String strMsg = jsonObjResponse.get(RESPONSE_MSG).getAsString();
            iBizCode = filterBizCodes(iBizCode, strMsg);
        }

        return iBizCode;
    }
}
