/*
 * String helpers used across the app: null-safe conversion and emptiness checks, concatenation,
 * UTF-8 URL encoding and removal of spaces and dashes. It also has builders that render a
 * three-part text with an enlarged, colored middle part.
 */
package com.draverel.owner.utils;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyTextUtil
{

	public static String getNoneNullString(Object value)
	{
		// Null becomes the empty string; any other value goes through toString.
		return value != null ? value.toString() : "";
	}

	public static boolean isNullOrEmpty(Object value)
	{
		// True for null and for any object whose toString is empty, so an all-space string counts
		// as non-empty.
		return value == null || value.toString().length() == 0;
	}

	public static String getAppendString(Object... args)
	{
		StringBuilder sb = new StringBuilder();
		for (Object str : args)
		{
			// StringBuilder.append writes a null argument as the text null, so
			// getAppendString("a", null, 1) gives anull1.
			sb.append(str);
		}

		return sb.toString();
	}

	/**
	 * 对要作为url的参数进行utf-8编码
	 * 
	 * @param src
	 * @return
	 */
	public static String utf8UrlEncode(String src)
	{
		try
		{
			// URLEncoder encodes a space as a plus sign, so a b becomes a+b; if the encoding is
			// rejected, the input is returned unchanged.
			src = URLEncoder.encode(src, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return src;
	}
	
	//设置文字颜色
	public Spanned getColorfunText(Color color,String sre){
		
		return Html.fromHtml(String.format("<font color='#%s'>%s</font>", 999999,"123123"));
	}
	
	//居中设置文字颜色
	public SpannableStringBuilder setCenterTextRed(String prefix,String center,String suffix){
		
		String s;
		s= prefix+center+suffix;
		SpannableStringBuilder ss = new SpannableStringBuilder(s);
		
		// Sizes are in dip: prefix and suffix at 15 and center at 20, and the center also gets the
		// color. For prefix x, center 12 and suffix y, the spans cover [0,1), [1,3) and [3,4).
		ss.setSpan(new AbsoluteSizeSpan(15, true), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(20, true), prefix.length(), prefix.length()+center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(15, true), prefix.length()+center.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6032")), prefix.length(), prefix.length()+center.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ss;
	}
	
	public SpannableStringBuilder setCenterTextBlue(String prefix,String center,String suffix){
		
		String s;
		s= prefix+center+suffix;
		SpannableStringBuilder ss = new SpannableStringBuilder(s);
		
		ss.setSpan(new AbsoluteSizeSpan(15, true), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(20, true), prefix.length(), prefix.length()+center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(15, true), prefix.length()+center.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Same span layout as setCenterTextRed; only the center color differs.
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2484E8")), prefix.length(), prefix.length()+center.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ss;
	}
	/** 
	 * 去除字符串中的空格和横线
	 * @param str
	 * @return
	 */
	public static String deleteSpaceAndLine(String str){
		// For example, 12 34-56 becomes 123456; str must be non-null.
		return str.replace(" ", "").replace("-", "");
		
	}

}
