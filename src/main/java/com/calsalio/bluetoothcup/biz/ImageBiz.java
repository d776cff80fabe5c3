/*
 * Moves avatars and other images between the app and the server and keeps a file cache of avatars.
 * An upload drains a stream into memory and posts it with the user and app ids. On a zero code it
 * writes the same bytes into the avatar directory under the file name the server returns. Avatars
 * are read either over the network, which also refreshes the cache, or from the cache alone, and
 * both fall back to the bundled default drawable. Each cache path built from a name is used only
 * after isInAvatarDir accepts it.
 */
package com.calsalio.bluetoothcup.biz;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsalio.app.dao.UserBaseInfoDao;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.Configs;
import com.calsalio.bluetoothcup.utils.FileUtils;
import com.calsalio.bluetoothcup.utils.HttpUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 图像业务类
 *
 */
public class ImageBiz extends BaseBiz {
	
	
	public static final String REQUEST_AVATAR = "avatar";
	public static final String USER_ID = "userId";
	private UserBaseInfoDao mUserBaseInfoDao;

	
	public ImageBiz(Context context) {
		super(context);

	}
	
	/**
	 * 同步调用，上传用户头像
	 * @param userId
	 * @param inputStream
	 * @param appId
	 * @return
	 */
	public int uploadAvatarDS(
			String userId, InputStream inputStream, String appId) 
			throws ReLoginException, NetworkException, NetworkTimeoutException, 
			BusinessException, ServerNotResponseException {
		// Rejected before any work; past this point the method owns the stream and closes it in
		// finally.
		if (inputStream == null) {
			throw new BusinessException("本地错误，参数inputStream不能为空");
		}

		int iBizCode = 0;
		ByteArrayOutputStream btArrOut = new ByteArrayOutputStream();
		try {
			// 将输入流写入到一个字节数组中
			byte[] btArrBuffer = new byte[512];
			int iLength = 0;
			// A read error is logged, and the bytes copied so far are still uploaded and, on
			// success, cached.
			while ((iLength = inputStream.read(btArrBuffer)) != -1) {
				btArrOut.write(btArrBuffer, 0, iLength);
			}
		} catch (IOException e) {
			LogUtils.e(mContext, e.getMessage(), e);
		}
		
		try {
			List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();
			listFormBodyParts.add(new FormBodyPart(
					"userId", new StringBody(userId)));
			listFormBodyParts.add(new FormBodyPart("appId", new StringBody(appId)));
			listFormBodyParts.add(new FormBodyPart(
					"avatar", new ByteArrayBody(btArrOut.toByteArray(), "")));

			// 调用post方法上传头像
			String strResponse = 
					HttpUtils.postMultiForString(
							mContext,
							"https://api.vendor.example/user/user/uploadAvatar", listFormBodyParts);
			if (strResponse == null) {
				throw new BusinessException("服务器错误，服务器无返回结果");
			}
			
			// 解析json，获取用户头像文件名
			JsonParser jsonParser = new JsonParser();
			JsonElement jsonEmtResponse = jsonParser.parse(strResponse);
			JsonObject jsonObjResponse = jsonEmtResponse.getAsJsonObject();
			// A reply with no code or a null code is reported as a protocol mismatch.
			if (!jsonObjResponse.has("code")
					|| jsonObjResponse.get("code").isJsonNull()) {
				throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
			}
			iBizCode = jsonObjResponse.get("code").getAsInt();
			if (iBizCode == 0) {
				if (jsonObjResponse.has("data")
						&& !jsonObjResponse.get("data").isJsonNull()) {
					// On success the data field is taken as the avatar file name, and saving the
					// upload bytes under it lets a later getAvatarCache for that name find them
					// without a download.
					String strAvatar = jsonObjResponse.get("data")
							.getAsString();

					// 将头像数据保存到头像缓存目录中
					if (isInAvatarDir(strAvatar)) {
						FileUtils.saveFile(
								Configs.Dir.AVATAR_DIR, 
								strAvatar, 
								btArrOut.toByteArray(), 
								true);
					}
				}
			} else {
				String strMsg = jsonObjResponse.get("msg").getAsString();
				// Non-zero codes go with the server message through filterBizCodes, and its result
				// is returned.
				iBizCode = filterBizCodes(iBizCode, strMsg);
			} 

		} catch (UnsupportedEncodingException e) {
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
	
	
	/**
	 * 返回头像是否已经存在于缓存中，头像名为空时视为已缓存（使用默认头像）
	 * @param strAvatar
	 * @return
	 */
	public boolean isAvatarCached(String strAvatar) {
		// A name that StringUtils.isNull accepts counts as cached, because both avatar readers
		// draw the default image for it without touching a file. A name that escapes the avatar
		// directory counts as not cached.
		if (!StringUtils.isNull(strAvatar)) {
			if (!isInAvatarDir(strAvatar)) {
				return false;
			}
			File file = new File(Configs.Dir.AVATAR_DIR + File.separator + strAvatar);
			if (!file.exists()) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * 同步调用，获取用户头像
	 * @param strAvatar
	 * @return
	 */
	public Bitmap getAvatarDS(String strAvatar) {
		Bitmap bitmap = null;
		Resources resources = mContext.getResources();

		try {
			// No request is made for an empty name.
			if (StringUtils.isNull(strAvatar)) {
				bitmap = BitmapFactory.decodeResource(resources, 
						R.drawable.iv_user_default);
			} else {
				byte[] btAvatars = downloadAvatar(strAvatar);
				// Null or empty downloads fall back to the default image and leave the cache
				// untouched.
				if ((btAvatars == null) || (btAvatars.length == 0)) {
					bitmap = BitmapFactory.decodeResource(resources, 
							R.drawable.iv_user_default);	
				} else {
					// 保存图片副本
					if (isInAvatarDir(strAvatar)) {
						FileUtils.saveFile(Configs.Dir.AVATAR_DIR, strAvatar, btAvatars, true);
					}
					// 将字节数组转换成位图对象
					bitmap = BitmapFactory.decodeByteArray(
								btAvatars, 0, btAvatars.length);
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(resources, 
								R.drawable.iv_user_default);
					}
				}
			}
		} catch (NetworkException e) {
			LogUtils.e(mContext, "下载头像失败，使用默认头像", e);
			bitmap = BitmapFactory.decodeResource(resources, 
					R.drawable.iv_user_default);
		} catch (NetworkTimeoutException e) {
			LogUtils.e(mContext, "下载头像超时，使用默认头像", e);
			bitmap = BitmapFactory.decodeResource(resources, 
					R.drawable.iv_user_default);
		} catch (ServerNotResponseException e) {
			LogUtils.e(mContext, "服务器不响应，使用默认头像", e);
			bitmap = BitmapFactory.decodeResource(resources, 
					R.drawable.iv_user_default);
		} catch (BusinessException e) {
			LogUtils.e(mContext, "业务错误，使用默认头像", e);
			bitmap = BitmapFactory.decodeResource(resources, 
					R.drawable.iv_user_default);
		}
		
		return bitmap;
	}
	
	
	/**
	 * 获取缓存中的头像
	 * @param strAvatar
	 * @return
	 */
	public Bitmap getAvatarCache(String strAvatar) {
		Bitmap bitmap = null;
		Resources resources = mContext.getResources();
		
		if (StringUtils.isNull(strAvatar)) {
			bitmap = BitmapFactory.decodeResource(resources, 
					R.drawable.iv_user_default);
		} else {
			File file = new File(Configs.Dir.AVATAR_DIR + File.separator + strAvatar);
			// The file is read only when the name stays inside the avatar directory and the file
			// exists; otherwise the default image is used without any network access.
			if (isInAvatarDir(strAvatar) && file.exists()) {
				byte[] btAvatars = FileUtils.readFile(file);
				if (btAvatars == null) {
					bitmap = BitmapFactory.decodeResource(resources, 
							R.drawable.iv_user_default);	
				} else {
					// 将字节数组转换成位图对象
					bitmap = BitmapFactory.decodeByteArray(
								btAvatars, 0, btAvatars.length);
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(resources, 
								R.drawable.iv_user_default);
					}
				}
			} else {
				bitmap = BitmapFactory.decodeResource(resources, 
						R.drawable.iv_user_default);
			}
		}
		
		return bitmap;
	}

	/**
	 * 同步调用，从服务器获取图像
	 * @param strImageUrl
	 * @return
	 * @throws BusinessException 
	 * @throws ServerNotResponseException 
	 * @throws NetworkTimeoutException 
	 * @throws NetworkException 
	 */
	public Bitmap get(String strImageUrl) 
			throws NetworkException, NetworkTimeoutException, 
			ServerNotResponseException, BusinessException {
		Bitmap bitmap = null;
		
		// 调用post方法下载图像
		byte[] btImages = downloadImage(strImageUrl, null);

		// 将字节数组转换成位图对象
		bitmap = BitmapFactory.decodeByteArray(btImages, 0, btImages.length);
		
		// No default image is substituted here: decodeByteArray returns null for bytes it cannot
		// decode, and that null is returned.
		return bitmap;
	}
	

	/**
	 * 从服务器下载头像文件，并将文件数据以字节数组的形式返回
	 * @return
	 * @throws NetworkException 
	 * @throws NetworkTimeoutException 
	 * @throws ServerNotResponseException 
	 * @throws BusinessException 
	 */
	private byte[] downloadAvatar(String strAvatar) 
			throws NetworkException, NetworkTimeoutException, 
					ServerNotResponseException, BusinessException {
		List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
		// The avatar name is sent as the single form field avatar to a fixed avatar endpoint.
		listNameValuePairs.add(
				new BasicNameValuePair(REQUEST_AVATAR, strAvatar));
		byte[] btImages = downloadImage(
				"http://avatar.vendor.example/getAvatar.do", listNameValuePairs);
		return btImages;
	}
	
	
	/**
	 * 从服务器下载图像文件，并将文件数据以字节数组的形式返回
	 * @param strImageUrl
	 * @param listNameValuePairs
	 * @return
	 * @throws NetworkException
	 * @throws NetworkTimeoutException
	 * @throws ServerNotResponseException
	 * @throws BusinessException
	 */
	private byte[] downloadImage(
			String strImageUrl, List<NameValuePair> listNameValuePairs) 
					throws NetworkException, NetworkTimeoutException, 
							ServerNotResponseException, BusinessException {
		// 调用post方法下载图像
		byte[] btImages = HttpUtils.postFormForBytes(
				mContext, strImageUrl, listNameValuePairs);
		
		return btImages;
	}

	/**
	 * 判断头像文件是否位于头像缓存目录之内
	 * @param strAvatar
	 * @return
	 */
	private static boolean isInAvatarDir(String strAvatar) {
		if (strAvatar == null) {
			return false;
		}
		try {
			// Canonical paths resolve "." and ".." segments, so with the directory at /d/avatars
			// the name "../x.png" becomes /d/x.png and is rejected.
			File baseDir = new File(Configs.Dir.AVATAR_DIR).getCanonicalFile();
			File file = new File(baseDir, strAvatar).getCanonicalFile();
			String strBase = baseDir.getPath();
			// The trailing separator keeps a sibling such as /d/avatars2/x.png from matching the
			// prefix /d/avatars.
			if (!strBase.endsWith(File.separator)) {
				strBase = strBase + File.separator;
			}
			return file.getPath().startsWith(strBase);
		} catch (IOException e) {
			// If either path cannot be resolved, the name is rejected.
			return false;
		}
	}
}
