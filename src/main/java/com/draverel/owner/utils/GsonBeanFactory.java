/*
 * Parses JSON text with fastjson into a BaseBean subclass or a list of them. Any exception during
 * parsing is logged and swallowed, so both methods return null on bad input and callers must check
 * for it.
 */
package com.draverel.owner.utils;

import com.alibaba.fastjson.JSON;
import com.draverel.owner.beans.BaseBean;
import com.draverel.owner.utils.log.Rlog;

import java.util.List;

public class GsonBeanFactory
{

	public static <T extends BaseBean> T getBean(String contentStr, Class<T> clz)
	{
		T bean = null;
		try
		{
			bean = JSON.parseObject(contentStr, clz);
		} catch (Exception e)
		{
			Rlog.d("GsonBeanFactory e = " + e.toString());
		}

		return bean;
	}

	public static <T extends BaseBean> List<T> getBeanList(String contentStr, Class<T> clz)
	{
		List<T> beans = null;
		try
		{
			Rlog.d(contentStr);
			beans = JSON.parseArray(contentStr, clz);
		} catch (Exception e)
		{
			Rlog.d("GsonBeanFactory e = " + e.toString());
		}

		return beans;
	}
}
