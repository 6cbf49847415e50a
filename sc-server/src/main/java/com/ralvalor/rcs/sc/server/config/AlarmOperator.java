/*
 * Reacts to configuration change events delivered through IJMXOperator by reloading the alarm
 * module. An add or update reinitialises AlarmHelper from the JSON text stored under
 * sc.alarm.config, and a delete reinitialises it from an empty JSON object. Events with no
 * non-blank value under that key are ignored, and a reload failure is only logged, so the callback
 * never propagates it.
 */
package com.ralvalor.rcs.sc.server.config;

import com.ralvalor.rcs.sc.alarm.AlarmHelper;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.ucm.client.jmx.operator.IJMXOperator;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订阅中心告警配置项变化事件监听类
 */
public class AlarmOperator implements IJMXOperator {
	
	/**
	 * Key looked up in each received map; other keys in the same event are ignored.
	 */
	public static final String SC_ALARM_KEY = "sc.alarm.config";
	
	private Logger logger = LoggerFactory.getLogger(AlarmOperator.class) ;
	
	@Override
	public void onAddOrUpdate(Map<String, Object> recMap) {
		logger.debug("onAdOrUpdate触发器接收到数据,{}",recMap);
		String alarmConfig = (String) recMap.get(SC_ALARM_KEY) ;
		if(StringUtils.isBlank(alarmConfig)){
			return;
		}
		logger.debug("告警配置发生改变:{}",alarmConfig);
		try {
			AlarmHelper.init(new ByteArrayInputStream(alarmConfig.getBytes()));
		} catch (UnrecoverableException e) {
			logger.warn("重新加载告警模块失败，不能发送告警："+e.getMessage());
		}
		
	}

	@Override
	public void onDelete(Map<String, Object> recMap) {
		logger.debug("onDelete触发器接收到数据,{}",recMap);
		String alarmConfig = (String) recMap.get(SC_ALARM_KEY) ;
		if(StringUtils.isBlank(alarmConfig)){
			return;
		}
		logger.debug("告警配置信息被删除:{}",alarmConfig);
		try {
			AlarmHelper.init(new ByteArrayInputStream("{}".getBytes()));
		} catch (UnrecoverableException e) {
			logger.warn("重新加载告警模块失败，不能发送告警："+e.getMessage());
		}
	}

}
