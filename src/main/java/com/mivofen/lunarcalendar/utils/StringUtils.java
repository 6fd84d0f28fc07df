/*
 * String helpers: isBlank matches only "", isEmpty also accepts null, and getString resolves a
 * resource id through the App context.
 */
package com.mivofen.lunarcalendar.utils;

import com.mivofen.lunarcalendar.App;

public class StringUtils {
	 public final static String BLANK = "";
	
	 public static boolean isBlank(String src) {
		return BLANK.equals(src);
	 }
	 public static boolean isEmpty(final String src) {
		 return src == null || BLANK.equals(src);
	 }
	 
	 /**
	  * Returns value2 only when value1 is exactly "", and returns BLANK when both are null.
	  */
	 public static String isNotEmpty(final String value1,final String value2) {
		 String v = value2;
		 if(value1 == null && value2 == null){
			 v = BLANK;	 
		 }else if(!StringUtils.isBlank(value1))
		 {
			 v = value1;
		 }
		 return v;
	 }
	 
	 public static String getString(int resId){
		 return App.getContext().getResources().getString(resId);
	 }
}
