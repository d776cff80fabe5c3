/*
 * Uploads an operation log from a caller's stream as a multipart POST with an appId field, then
 * reads a numeric business code from the JSON reply. The stream is drained fully into memory
 * first, the request runs on the calling thread, and both the stream and the buffer are closed in
 * the finally block of the upload. A zero code is returned as is; any other code goes with the
 * reply's message through filterBizCodes.
 */
package com.calsalio.bluetoothcup.biz;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsalio.app.dao.UserBaseInfoDao;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.HttpUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 统计数据业务类
 *
 */
public class DataBiz extends BaseBiz {
	
	
	public static final String REQUEST_AVATAR = "avatar";
	public static final String USER_ID = "userId";
	private UserBaseInfoDao mUserBaseInfoDao;

	
	public DataBiz(Context context) {
		super(context);

	}
	


	/**
	 * 同步调用，上传操作日志
	 * @param inputStream
	 * @param appId
	 */
	public int uploadData(InputStream inputStream, String appId) 
			throws ReLoginException, NetworkException, NetworkTimeoutException, 
			BusinessException, ServerNotResponseException {
		// A null stream is rejected before anything is sent; past this check the method closes the
		// stream itself.
		if (inputStream == null) {
			throw new BusinessException("本地错误，参数inputStream不能为空");
		}

		int iBizCode = 0;
		ByteArrayOutputStream btArrOut = new ByteArrayOutputStream();
		try {
			// 将输入流写入到一个字节数组中
			byte[] btArrBuffer = new byte[512];
			int iLength = 0;
			// Copies in 512-byte chunks until read returns -1; a short read of, say, 100 bytes
			// writes only those 100. A read error is logged and the bytes copied so far are still
			// sent.
			while ((iLength = inputStream.read(btArrBuffer)) != -1) {
				btArrOut.write(btArrBuffer, 0, iLength);
			}
		} catch (IOException e) {
			LogUtils.e(mContext, e.getMessage(), e);
		}
		
		try {
			List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();
			listFormBodyParts.add(new FormBodyPart(
					"logData", new ByteArrayBody(btArrOut.toByteArray(), "")));
			listFormBodyParts.add(new FormBodyPart("appId", new StringBody(appId)));

			// 调用post方法上传日志数据
			String strResponse = 
					HttpUtils.postMultiForString(
							mContext,
							"https://api.vendor.example/statistical/appOperatorLog/uploadOperatorLog",
							listFormBodyParts);
			if (strResponse == null) {
				throw new BusinessException("服务器错误，服务器无返回结果");
			}
			
			// 解析json
			JsonParser jsonParser = new JsonParser();
			JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
			JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
			// A reply with no code, or a null code, is reported as a protocol mismatch rather than
			// taken as success.
			if (!jsonObjResponse.has("code")
					|| jsonObjResponse.get("code").isJsonNull()) {
				throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
			}
			iBizCode = jsonObjResponse.get("code").getAsInt();
			if (iBizCode != 0) {
				String strMsg = jsonObjResponse.get("msg").getAsString();
				// The caller gets the value filterBizCodes returns, not the raw server code.
				iBizCode = filterBizCodes(iBizCode, strMsg);
			} 

		} catch (UnsupportedEncodingException e) {
			// Creating a StringBody can throw this for an unsupported charset, and it is reported
			// as a local business error.
			throw new BusinessException("本地错误，有未支持编码的字符");
		} finally {
			try {
				if (btArrOut != null) {
					btArrOut.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				LogUtils.e(mContext, e.getMessage(), e);
			}
		}
		
		return iBizCode;
	}
	
}
