/*
 * Sends stored analytics records to the collector, starting a new background thread for each call.
 * Each send fetches a batch from LogStore and wraps it with common device parameters in a
 * StatsBatch. Gson serializes only @Expose fields; the JSON is signed, gzipped, and sent with the
 * signature in the query string. A response whose JSON code is 0 marks the batch uploaded, and
 * every completed request raises the batch's upload_count, so rows that keep failing drop out
 * after ten tries. Any exception is logged and ends that attempt.
 */
package cn.branonex.analytics.upload;

import android.content.Context;
import android.text.TextUtils;

import cn.branonex.analytics.AnalyticsConfig;
import cn.branonex.stats.StatsAgent;
import cn.branonex.analytics.StatsBatch;
import cn.branonex.analytics.StatsRecord;

import com.dratetia.support.common.http.HttpRequest;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.NetworkUtils;
import com.dratetia.support.common.utils.SecurityUtils;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * 统计数据上传器
 */
public class AnalyticsUploader {

	public static void uploadAllData(final AnalyticsConfig config) {
		Thread uploadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					boolean isSuccess = false;// 假定上传失败
					if (StatsAgent.isEnabled()) {
						Context context = config.context;
						if (NetworkUtils.isNetworkAvailable(context)) {
							// Any pending task is cancelled and cleared, and endSession runs
							// before getPendingLogs, so the batch is read after it.
							if (config.pendingTask != null) {
								config.pendingTask.cancel();
								config.pendingTask = null;
							}
							config.endSession();
							// 取出数据库中的日志
							List<StatsRecord> logList = config.logStore.getPendingLogs();
							if (logList != null && !logList.isEmpty()) {
								StatsBatch statsBatch = new StatsBatch();
								statsBatch.commonData = buildParams(config);
								statsBatch.items = logList;
								String jsonData = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
										.toJson(statsBatch);
								// The signature covers the uncompressed JSON plus a fixed suffix
								// and travels in the URL; the request body carries the gzip bytes.
								String signData = SecurityUtils.CryptoUtils.sign(jsonData + "SIGN_SALT");
								DebugLog.log(jsonData);
								byte[] byteArr = jsonData.getBytes("utf-8");
								// 对原始数据进行压缩
								ByteArrayOutputStream out = new ByteArrayOutputStream(byteArr.length);
								GZIPOutputStream gzOut = new GZIPOutputStream(out);
								gzOut.write(byteArr);
								gzOut.flush();
								// finish and close write the gzip trailer, which must happen
								// before toByteArray reads the buffer, or the body would be
								// incomplete.
								gzOut.finish();
								gzOut.close();
								// 取出压缩后的数据准备上传
								byte[] gzData = out.toByteArray();

								String loggerPostUrl = "http://collector.example/rtanalysis/dcdatacoll.do?sign="
										+ signData;
								HttpRequest request = HttpRequest.get(loggerPostUrl);
								int timeout = 30 * 1000;
								request.setConnectTimeout(timeout);
								request.setReadTimeout(timeout);
								request.send(gzData);

								String responseBody = request.body();
								// An empty body or a missing code counts as failure. A body that
								// is not JSON throws into the outer catch, so upload_count is not
								// raised for that batch.
								if (!TextUtils.isEmpty(responseBody)) {
									JSONObject jobj = new JSONObject(responseBody);
									int code = jobj.optInt("code", -1);
									if (code == 0) {
										isSuccess = true;
									}
								}

								if (isSuccess) {
									DebugLog.log("alldata success");
									config.logStore.markUploaded(logList);
								}

								if (!isSuccess) {
									DebugLog.log("responseBody: " + responseBody);
									DebugLog.log("alldata fail");
								}
								out.close();

								// Also runs after a success; rows marked uploaded are removed by
								// the next fetch regardless of their count.
								config.logStore.incrementUploadCount(logList);
							}
						}
					}

				} catch (Exception e) {
					DebugLog.log("alldata exception " + e.getMessage());
				}
			}
		});
		uploadThread.start();
	}

	public static void uploadEvents(final AnalyticsConfig config) {
		Thread uploadThread = new Thread() {

			@Override
			public void run() {
				try {

					boolean isSuccess = false;// 假定上传失败
					if (StatsAgent.isEnabled()) {
						Context context = config.context;
						if (NetworkUtils.isNetworkAvailable(context)) {
							// The counter is cleared before fetching, so events inserted during
							// this send count toward the next one.
							config.logStore.resetEventCount();
							// 只取出事件
							List<StatsRecord> evtList = config.logStore.getPendingEvents();
							if (evtList != null && !evtList.isEmpty()) {

								StatsBatch statsBatch = new StatsBatch();
								statsBatch.commonData = buildParams(config);
								statsBatch.items = evtList;
								String jsonData = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
										.toJson(statsBatch);
								String signData = SecurityUtils.CryptoUtils.sign(jsonData + "SIGN_SALT");
								DebugLog.log(jsonData);
								byte[] byteArr = jsonData.getBytes("utf-8");
								// 对原始数据进行压缩
								ByteArrayOutputStream out = new ByteArrayOutputStream(byteArr.length);
								GZIPOutputStream gzOut = new GZIPOutputStream(out);
								gzOut.write(byteArr);
								gzOut.flush();
								gzOut.finish();
								gzOut.close();
								// 取出压缩后的数据准备上传
								byte[] gzData = out.toByteArray();

								String loggerPostUrl = "http://collector.example/rtanalysis/dcdatacoll.do?sign="
										+ signData;
								HttpRequest request = HttpRequest.get(loggerPostUrl);
								int timeout = 30 * 1000;
								request.setConnectTimeout(timeout);
								request.setReadTimeout(timeout);
								request.send(gzData);

								String responseBody = request.body();
								if (!TextUtils.isEmpty(responseBody)) {
									JSONObject jobj = new JSONObject(responseBody);
									int code = jobj.optInt("code", -1);
									if (code == 0) {
										isSuccess = true;
									}
								}

								if (isSuccess) {
									DebugLog.log("event success");
									config.logStore.markUploaded(evtList);
								}

								if (!isSuccess) {
									DebugLog.log("event fail");
								}

								// The same accounting as uploadAllData: the count rises whether or
								// not the server accepted the batch.
								config.logStore.incrementUploadCount(evtList);

								out.close();
							}
						}
					}
				} catch (Exception e) {
					DebugLog.log("event exception " + e.getMessage());
				}
			}
		};
		uploadThread.start();
	}

	/**
	 * 构建上传数据中的公共参数
	 */
	private static Map<String, Object> buildParams(AnalyticsConfig config) {
		// oudid, os, app, model and ck are always put, even when null; the other keys are left out
		// when null or empty. A null config gives an empty map.
		Map<String, Object> params = new HashMap<String, Object>();
		if (config != null) {
			params.put("oudid", config.deviceId);
			params.put("os", config.osVersion);
			params.put("app", config.appName);
			params.put("model", config.model);
			if (!TextUtils.isEmpty(config.deviceType)) {
				params.put("dt", config.deviceType);
			}
			if (!TextUtils.isEmpty(config.resolution)) {
				params.put("res", config.resolution);
			}
			params.put("ck", config.clientKey);
			if (!TextUtils.isEmpty(config.macAddress)) {
				params.put("mac", config.macAddress);
			}
			if (!TextUtils.isEmpty(config.imei)) {
				params.put("imei", config.imei);
			}
			if (!TextUtils.isEmpty(config.connectType)) {
				params.put("ct", config.connectType);
			}
			if (!TextUtils.isEmpty(config.location)) {
				params.put("la", config.location);
			}
		}
		return params;
	}
}
