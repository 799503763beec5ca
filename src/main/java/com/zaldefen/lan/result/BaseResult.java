package com.zaldefen.lan.result;

/**
 * 命令的结果
 */
public class BaseResult {
	
	/**
	 * One constant per command; each result subclass fixes its own constant so callers can tell
	 * which request a result answers.
	 */
	public static enum PlatCmd {
		
		/**
		 * 连接设备， 
		 */
		connect,
		
		/**
		 * 设置视频质量
		 */
		setVideoQuality,
		
		/**
		 * 开始视频
		 */
		startVideo,
		
		
		/**
		 * 结束视频
		 */
		stopVideo,
		
		
		/**
		 * 开始音频
		 */
		startAudio,
		
		
		/**
		 * 停止音频
		 */
		stopAudio,
		
		
		/**
		 * 搜索局域网设备
		 */
		searchLanDevice,
		
		
		/**
		 * PTZ命令
		 */
		ptz,
		
		
		/**
		 * 获取设备的Wifi信息
		 */
		getDeviceWifiInfo,
		
		
		/**
		 * 设置设备的wifi 信息
		 */
		setDeviceWifi, 
		
		
		/**
		 * 设置设备Ap 
		 */
		setDeviceAp,
		
		
		/**
		 * 获取温度
		 */
		getTemp,
		
		/**
		 * 设置动检开关
		 */
		setMotionSwitch,
		
		/**
		 * 恢复出厂设置
		 */
		resetFactory,
		
		/**
		 * 传输设备信息
		 */
		transmit,
		
		/**
		 * 下载文件
		 */
		startDownload,
		
		/**
		 * 取消下载
		 */
		stopDownload,
		
		
		/**
		 * 查询天文件
		 */
		getFileListForDay,
		
		
		/**
		 * 查询月文件
		 */
		getFileListForMonth,
		
		
		/**
		 * 设置音频开关
		 */
		setAudioSwitch,
		
		
		/**
		 * 设置温度提醒开关
		 */
		setTempSwitch,
		
		
		/**
		 * 设置电量提醒开关
		 */
		setElectricitySwitch,
		
		/**
		 * 获取设备属性
		 */
		getDevAttr,
		
		/**
		 * 设置默认铃声
		 */
		setDefaultAlarmRing,
		
		/**
		 * 控制当前报警铃声
		 */
		ctrlCurAlarmRing,
		
		/**
		 * 开始说话
		 */
		startSpeak,
		
		/**
		 * 结束说话
		 */
		stopSpeak,
		
		
		/**
		 * 发送对讲数据
		 */
		sendSpeakData,
		
		
		/**
		 * 删除文件
		 */
		deleteFile,
		
		/**
		 * 设置亮度
		 */
		setVideoBrightness,
		
		/**
		 * 获取亮度
		 */
		getVideoBrightness,
		
		
		/**
		 * 请求LED 灯
		 */
		sysReqLed,
		
		
		/**
		 * 请求录像
		 */
		sysReqRecord,
		
		/**
		 * 系统请求关机
		 */
		sysReqShutdown,
		
		
		/**
		 * 释放音频通道
		 */
		releaseAmChannel,
		
		
		/**
		 * 释放视频通道
		 */
		releasePmChannel,
		
		
		/**
		 * 释放连接通道
		 */
		release
		
	}
	
	/**
	 * 对应IPCService 返回结构的resultCode
	 */
	public static class ResultCode {
		
		/**
		 * 如果返回该错误代码,表示通道失效
		 */
		public static int INVALID_CHANNEL = -100;
		
		/**
		 * 表示成功
		 */
		public static int SUCCESS = 0;
	}

	/**
	 * Set once by the constructor; subclasses read it directly in their toString output.
	 */
	protected PlatCmd platCmd;
	
	
	/**
	 * 文档为 0 表示为success
	 */
	protected int responseCode;
	
	
	/**
	 * Nothing here checks the code against ResultCode, so any int the caller passes is kept as is.
	 */
	public BaseResult(PlatCmd platCmd, int responseCode) {
		this.platCmd = platCmd;
		this.responseCode = responseCode;
	}
	

	/**
	 * Compare with ResultCode.SUCCESS (0) for success; INVALID_CHANNEL (-100) means the channel
	 * must be treated as unusable.
	 */
	public int getResponseCode() {
		return responseCode;
	}
	
	public PlatCmd getPlatCmd() {
		return platCmd;
	}
	
	/**
	 * Subclasses that add payload fields override this and may leave out these two fields.
	 */
	@Override
	public String toString() {
		return "BaseResult [platCmd=" + platCmd + ", responseCode="
				+ responseCode + "]";
	}
	
}
