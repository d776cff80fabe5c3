/*
 * Uploads a voice recording for a user. The caller's stream is read fully into memory and sent as
 * one multipart POST, together with the user id, voice name and app id. The JSON reply's integer
 * "code" decides the result. On code 0 the reply's "data" string is saved in app preferences under
 * "recordId". Any other code goes through the inherited filterBizCodes together with the reply's
 * "msg". Both streams are closed in the finally block, so the caller's stream is used up and
 * closed after a single call.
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
import com.calsalio.bluetoothcup.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class RecordBiz extends BaseBiz {


	public static final String USER_ID = "userId";




	public RecordBiz(Context context) {
		super(context);
	}

	/**
	 * Returns 0 on success, otherwise whatever filterBizCodes makes of the server's code. Local
	 * read failures, an empty reply and a reply without a code all surface as BusinessException.
	 */
	public int uploadRecord(String userId, String voiceName, InputStream is,String appId)
			throws ReLoginException, NetworkException,
			NetworkTimeoutException, BusinessException,
			ServerNotResponseException {
		// A null stream is rejected before any buffering or network work starts.
		if (is == null) {
			throw new BusinessException("本地错误，参数inputStream不能为空");
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			try {
				// Copies the stream in 512-byte chunks until read returns -1, so a 2000-byte
				// recording takes four reads (512, 512, 512, 464). An IOException here is logged
				// and rethrown as a BusinessException.
				byte[] buff = new byte[512];
				int readInt;
				while ((readInt = is.read(buff)) != -1) {
					outputStream.write(buff, 0, readInt);
				}
			} catch (IOException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				throw new BusinessException("本地错误，读取录音失败");
			}

			List<FormBodyPart> multiList = new ArrayList<FormBodyPart>();
			FormBodyPart multi_userId = new FormBodyPart("userId",
					new StringBody(userId));
			multiList.add(multi_userId);

			// Only the voice name is built with an explicit UTF-8 charset, so non-ASCII names keep
			// their characters; userId and appId use StringBody's default charset.
			FormBodyPart multi_voiceName = new FormBodyPart(
					"voiceName",
					new StringBody(voiceName,Charset.forName("utf-8")));
			multiList.add(multi_voiceName);

			// The whole buffered recording goes in as a byte-array part with an empty file name.
			FormBodyPart multi_voiceData = new FormBodyPart(
					"voiceData",
					new ByteArrayBody(outputStream.toByteArray(), ""));
			multiList.add(multi_voiceData);

			FormBodyPart multi_appId = new FormBodyPart(
					"appId",
					new StringBody(appId));
			multiList.add(multi_appId);

			String postUrl = "https://api.cupvendor.example/cup/cup/voice/upload";
			String strResponse = HttpUtils.postMultiForString(mContext, postUrl,
					multiList);
			if (strResponse == null) {
				throw new BusinessException("服务器错误，服务器无返回结果");
			}

			JsonParser jsonParser = new JsonParser();
			JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
			JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
			// A reply without "code", or with a JSON null there, is treated as a protocol mismatch
			// rather than as a business error code.
			if (!jsonObjResponse.has("code")
					|| jsonObjResponse.get("code")
							.isJsonNull()) {
				throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
			}

			int code = jsonObjResponse.get("code").getAsInt();

			if (code == 0) {
				String data = jsonObjResponse.get("data").getAsString();
                //上传成功，记录唯一标示符
				AppPreferencesUtils.putString(mContext, "recordId", data);
			} else {
				String msg = jsonObjResponse.get("msg")
						.getAsString();
				code = filterBizCodes(code, msg);
			}
			return code;
		} catch (UnsupportedEncodingException e1) {
			throw new BusinessException("本地错误，有未支持编码的字符");
		} finally {
			// Close failures are only logged, so they do not replace the return value or an
			// exception already in flight.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtils.e(mContext, e.getMessage(), e);
			}
		}
	}





}
