package com.velvalia.hcicloudseedwakeup;

/**
 * HciCloudWakeupHelper passes this listener unchanged to WakeupEngine.startListening.
 */
public interface OnWakeupListener {
	
	/**
	 * 回调结果成功
	 * @param keyword 成功的某个命令词
	 * @param keywordIndex 命令词下标
	 */
	void onSuccess(String keyword, int keywordIndex);

	/**
	 * 回调错误
	 * @param errorCode 错误码
	 */
	void onError(int errorCode);

	/**
	 * 主动调用取消唤醒回调接口
	 */
	void onCanceled();
}
