/*
 * Gives server request classes a required Context and shared steps: reading the stored token,
 * parsing a JSON body into RetModel, and mapping server business codes to exceptions. Subclasses
 * post a request, read "code", and pass any non-success code to filterBizCodes. For an
 * invalid-token code, filterBizCodes fetches a new token with the stored phone and password, saves
 * it through PersonalInfoDao, and returns RECOVER_TOKEN instead of throwing. Password,
 * missing-account and missing-info cases end in ReLoginException, which the caller has to handle.
 */
package com.calsalio.bluetoothcup.biz;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calsalio.app.dao.PersonalInfoDao;
import com.calsalio.app.db.model.PersonalInfoModel;
import com.calsalio.app.model.RetModel;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.BizCodes;
import com.calsalio.bluetoothcup.utils.HttpUtils;
import com.calsalio.bluetoothcup.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseBiz {

    /**
     * Request field names shared by subclasses.
     */
    protected static final String REQUEST_TOKEN = "token";
    protected static final String REQUEST_UPDATE_TIME = "updateTime";

    /** 分别是返回的数据字符串、业务状态码、提示消息 */
    protected static final String RESPONSE_DATA = "data";
    protected static final String RESPONSE_CODE = "code";
    protected static final String RESPONSE_MSG = "msg";
    protected static final String RESPONSE_UPDATE_TIME = "updateTime";
    protected static final String RESPONSE_HOUSE = "house";

    protected Context mContext;

    /**
     * Rejecting null here means every subclass method can use mContext without checking it.
     */
    public BaseBiz(Context context) {
        if (context == null) {
            throw new NullPointerException("参数context不能为空");
        }

        mContext = context;
    }

    public String getToken() throws ReLoginException {
        PersonalInfoDao personalInfoDao = new PersonalInfoDao (mContext);
        String strToken = personalInfoDao.getToken();
        // A missing or empty stored token is reported as a re-login case rather than returned.
        if (StringUtils.isNull(strToken)) {
            throw new ReLoginException("恢复Token时，未找到帐号信息，请重新登录", ReLoginException.ACCOUNT_INFO_NOT_FOUND_TYPE);
        }
        return strToken;
    }

    /**
     * json转model
     *
     * @param json
     * @return
     */
    protected RetModel jsonToRetModel(String json) {
        // The anonymous TypeToken captures the RetModel type; for this non-generic class it is
        // equivalent to RetModel.class.
        Type type = new TypeToken<RetModel>() {
        }.getType();
        Gson gson = new Gson();
        RetModel ret = null;
        // Malformed JSON is logged and yields null, so callers must handle a null RetModel.
        try {
            ret = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 统一过滤业务错误码
     *
     * @param iBizCode
     * @throws BusinessException
     * @throws NetworkException
     * @throws NetworkTimeoutException
     * @throws ServerNotResponseException
     * @throws ReLoginException
     */
    public int filterBizCodes(int iBizCode, String strMsg) throws BusinessException, NetworkException,
            NetworkTimeoutException, ServerNotResponseException, ReLoginException {
        // Missing-parameter, bad-parameter and server-failure codes all become a BusinessException
        // that carries the server's message.
        if (iBizCode == BizCodes.LACK_PARAMETER || iBizCode == BizCodes.PARAMETER_ERROR || iBizCode == BizCodes.SERVER_FAIL) {
            throw new BusinessException("服务器业务失败，详细描述：" + strMsg);
        } else if (iBizCode == BizCodes.INVALID_TOKEN) {
            // 处理Token过期的问题
            PersonalInfoDao personalInfoDao = new PersonalInfoDao (mContext);
            // Token recovery needs the stored phone and password; without a stored record,
            // preferences are cleared before the re-login exception is thrown.
            PersonalInfoModel personalInfoModel = personalInfoDao.get();
            if (personalInfoModel == null) {
                AppPreferencesUtils.clear(mContext);
                throw new ReLoginException("恢复Token时，未找到用户的帐号密码信息，需要重新登录", ReLoginException.ACCOUNT_INFO_NOT_FOUND_TYPE);
            }
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
            listNameValuePairs.add(new BasicNameValuePair("account", personalInfoModel.getPhone()));
            listNameValuePairs.add(new BasicNameValuePair("password", personalInfoModel.getPassword()));
            // The stored phone and password are posted as form fields "account" and "password" to
            // request a fresh token.
            String strResponse = HttpUtils.postFormForString(mContext, "https://ias1.cupvendor.example/v2/token/getToken.do", listNameValuePairs);
            if (strResponse == null) {
                throw new BusinessException("服务器错误，服务器无返回结果");
            }
            JsonParser jsonParser = new JsonParser();
            // getAsJsonObject throws an unchecked IllegalStateException if the body is valid JSON
            // but not an object.
            JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
            JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
            if (!jsonObjResponse.has(RESPONSE_CODE) || jsonObjResponse.get(RESPONSE_CODE).isJsonNull()) {
                throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
            }
            // iBizCode is reused: from here on it holds the token endpoint's code, not the
            // caller's original code.
            iBizCode = jsonObjResponse.get(RESPONSE_CODE).getAsInt();
            if (iBizCode == BizCodes.SUCCESS) {
                // On success without data the method returns SUCCESS and stores no token; with
                // data the token is saved and RECOVER_TOKEN is returned.
                if (!jsonObjResponse.has(RESPONSE_DATA) || jsonObjResponse.get(RESPONSE_DATA).isJsonNull()) {

                } else {
                    String strData = jsonObjResponse.get(RESPONSE_DATA).getAsString();
                    personalInfoModel.setToken(strData);
                    personalInfoDao .save(personalInfoModel);
                    // Returning RECOVER_TOKEN instead of the original INVALID_TOKEN tells the
                    // caller a new token has been stored.
                    iBizCode = BizCodes.RECOVER_TOKEN;
                }

            } else if (iBizCode == BizCodes.PASSWORD_ERROR) {
                throw new ReLoginException("恢复Token时，用户密码错误，需要重新登录", ReLoginException.PASSWORD_ERROR_TYPE);
            } else if (iBizCode == BizCodes.ACCOUNT_NOT_REGISTER) {
                throw new ReLoginException("恢复Token时，未找到帐号信息，请重新登录", ReLoginException.ACCOUNT_INFO_NOT_FOUND_TYPE);
            } else {
                // Any other code goes through this method again with the token endpoint's message,
                // e.g. SERVER_FAIL becomes a BusinessException, and INVALID_TOKEN triggers another
                // token request.
                iBizCode = filterBizCodes(iBizCode, jsonObjResponse.get(RESPONSE_MSG).getAsString());
            }

        }
        // Codes not matched above are returned unchanged.
        return iBizCode;
    }
}
