/*
 * Static helpers that convert between fastjson JSONObject and Android Bundle, and between Bitmap
 * and base64 text or an image file path. Each method returns an empty result or null for null or
 * empty input rather than throwing, and no state is shared between calls.
 */
package com.velrotor.stepcounter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class ConvertUtil {

	/**
	 * json 转 Bundle
	 *
	 * @param json json 实例
	 * @return json 转换后得到的Bundle
	 */
	public static Bundle convertToBundle(JSONObject json) {
		Bundle bundle = new Bundle();
		if (json != null) {
			for (String key : json.keySet()) {
				// The branches below dispatch on the runtime type of each value; a value matching
				// none of them, such as a nested object, an array or null, is dropped, so the
				// Bundle can hold fewer keys than the JSON.
				Object obj = json.get(key);
				if (obj instanceof Boolean) {
					bundle.putBoolean(key, json.getBooleanValue(key));
				} else if (obj instanceof Byte) {
					bundle.putByte(key, json.getByteValue(key));
				} else if (obj instanceof Short) {
					bundle.putShort(key, json.getShortValue(key));
				} else if (obj instanceof Integer) {
					bundle.putInt(key, json.getIntValue(key));
				} else if (obj instanceof Long) {
					bundle.putLong(key, json.getLongValue(key));
				} else if (obj instanceof Float) {
					bundle.putFloat(key, json.getFloatValue(key));
				} else if (obj instanceof Double || obj instanceof BigDecimal) {
					bundle.putDouble(key, json.getDoubleValue(key));
				} else if (obj instanceof String) {
					bundle.putString(key, json.getString(key));
				}
			}
		}
		return bundle;
	}

	/**
	 * 将Bundle 转 Json
	 *
	 * @param bundle 要转换的bundle
	 * @return 转换后的JSONObject
	 */
	public static JSONObject convertBundle(Bundle bundle) {
		JSONObject json = new JSONObject();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				// Each value is put as returned by the Bundle; a nested Bundle is not converted
				// into a nested JSONObject.
				json.put(key, bundle.get(key));
			}
		}
		return json;
	}
	/**
	 * 将 文件路径或 base64 字符串转为 bitmap
	 * @return Bitmap
	 */
	public static Bitmap convertToBitmap(String base64) {
		if (!TextUtils.isEmpty(base64)) {
			String lowerCase = base64.toLowerCase();
			// The suffix test ignores case, so "a.PNG" is decoded as a file, while a path ending
			// in any other suffix, such as ".gif", falls through and is decoded as base64.
			if(lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg")){
				return BitmapFactory.decodeFile(base64);
			}
			// Malformed base64 makes Base64.decode throw IllegalArgumentException, which is not
			// caught here.
			byte[] rawImageData = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(rawImageData, 0, rawImageData.length);
		}
		return null;
	}


	/**
	 * 将bitmap 转为 base64字符串
	 * @return String 
	 */
	public static String convertBitmap(Bitmap bitmap) {
        // Stays null when the bitmap is null or the stream throws IOException.
        String base64 = null;
		ByteArrayOutputStream bos = null;
		if (bitmap != null) {
			try {
				bos = new ByteArrayOutputStream();
				// JPEG at quality 100 discards any alpha channel, so transparent pixels do not
				// survive the round trip.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				byte[] image = bos.toByteArray();
				// DEFAULT inserts line breaks into the output; convertToBitmap decodes with the
				// same flag, so the text can be passed back to it.
				base64 = Base64.encodeToString(image, Base64.DEFAULT);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.flush();
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return base64;
	}
	
	
}
