/*
 * Static, stateless string helpers, all null-tolerant, with no shared state and no required call
 * order. They cover case checks and first-letter case changes, XML/HTML escaping, MD5/SHA-1 hex
 * digests, array flattening to comma text, charset re-decoding, substring extraction around a
 * delimiter, and reading one value from an "a=1&b=2" style string. Most methods return null (or a
 * caller-given default) for null input, and also hand back an empty input unchanged.
 */
package com.melvilin.exchange.util;

import com.melvilin.exchange.util.logger.FileLogger;

public class StringUtil {
	
	public static boolean isUpperCase(String str){
		if (str == null)return false;
		
		String strUpperCase = str.toUpperCase();
		if (strUpperCase == str) return true;
		else return false;
	}	
	
	public static boolean isLowerCase(String str){
		if (str == null)return false;
		
		String strLowerCase = str.toLowerCase();
		if (strLowerCase == str) return true;
		else return false;
	}	
	
	/**
	 * Matches exactly 32 hex digits; upper-casing first makes lower-case letters pass too.
	 */
	public static boolean isUNID(String str){
		if (str == null)return false;
		String regex = "^[0-9A-F]{32}$";
		return java.util.regex.Pattern.matches(regex,str.toUpperCase());
	}	
	
	/**
	 * Changes only the first character, so "fooBar" becomes "FooBar"; the rest is kept as is.
	 */
	public static String toPascalCase(String str){
		if (str == null)return null;
		if (str.length() == 0)return "";
		
		return new StringBuffer(str.substring(0,1).toUpperCase()).append(str.substring(1)).toString();
	}

	public static String toCamelCase(String str){
		if (str == null)return null;
		if (str.length() == 0)return "";
		
		return new StringBuffer(str.substring(0,1).toLowerCase()).append(str.substring(1)).toString();
	}

	/**
	 * Accepts an optional sign and digits only, with no decimal point and no range check.
	 */
	public static boolean isNumber(String str){
		if (str == null || str.length() == 0) return false;
		
		// At least one digit, so "+" or "-" alone is not a number.
		String regex = "^[+-]?[\\d]{1,}$";
		return java.util.regex.Pattern.matches(regex,str);
	}
	
	
	public static String encode4XML(String raw){
		if (raw == null)return null;
		if (raw.length() == 0)return raw;
		// '&' is replaced first so the ampersands in the entities added afterwards are not escaped
		// again.
		return raw.replaceAll("&","&amp;").replaceAll("\"","&quot;").replaceAll("'","&apos;").replaceAll("<","&lt;").replaceAll(">","&gt;");
	}
	public static String encode4HTMLPropValue(String raw){
		if (raw == null)return null;
		if (raw.length() == 0)return raw;
		// Only double quotes are escaped, enough for a value placed inside a double-quoted
		// attribute.
		return raw.replaceAll("\"","&quot;");
	}

	// Hashes the UTF-16LE bytes of the string and returns the digest as upper-case hex
	private static String getHashString(String raw,String algorithm){
		if (raw == null)return null;
		if (raw.length() == 0)return "";

		byte[] data = null;	
		java.security.MessageDigest digest = null;
		
		try {
			data = raw.getBytes("UTF-16LE");
			digest = java.security.MessageDigest.getInstance(algorithm);
		} catch (java.security.NoSuchAlgorithmException ex) {
			return null;
		}catch (java.io.UnsupportedEncodingException ex) {
			return null;
		}
		digest.update(data);
		
		byte[] array = digest.digest();
		StringBuffer ret = new StringBuffer();
	    int b = 0;
	    for (int j = 0; j < array.length; ++j) {
	    	// Masking gives 0..255, and values below 0x10 are padded, so every byte is two digits:
	    	// 0x0A gives "0a" and -1 gives "ff", later upper-cased.
	    	b = array[j] & 0xFF;
	        if (b < 0x10) ret.append('0');
	        ret.append(Integer.toHexString(b));
	    }
		return ret.toString().toUpperCase();
	}

	public static String getMD5HashString(String raw){
		return getHashString(raw,"MD5");
	}
	
	public static String getSHA1HashString(String raw){
		return getHashString(raw,"SHA1");
	}

	
	/**
	 * Arrays are joined with commas and nested arrays are flattened recursively; null elements
	 * become returnIfNull, so {"a", null} with "-" gives "a,-".
	 */
	public static String convertToString(Object obj,String returnIfNull){
		if (obj == null) return returnIfNull;
		
		Class cls = obj.getClass();
		if (cls.isArray()){
			StringBuffer sb = new StringBuffer();
			
			Object [] objs = (Object[])obj;
			Object x = null;

			for (int i=0;i < objs.length;i++){
				x = objs[i];
				sb.append(sb.length() > 0 ? "," : "").append(convertToString(x,returnIfNull));
			}
			return sb.toString();
		}else{
			return obj.toString();
		}
	}
	
	public static boolean isNullOrEmpty(Object obj){
		// Empty is judged by toString(), so any object whose text is "" counts.
		if (obj == null || obj.toString().length() == 0) return true;
		else return false;
	}
	
	// Re-decodes a string that was read as ISO8859_1 into GBK
	public static String getQueryString(String raw){
		if (raw == null)return null;
		if (raw.length() == 0)return raw;

		try{
			// Each char is turned back into its single ISO8859_1 byte, and those bytes are then
			// decoded as GBK.
			return new String(raw.getBytes("ISO8859_1"),"gbk");
		}catch(java.io.UnsupportedEncodingException e){
			FileLogger.error(e);
			return null;
		}
	}

	/**
	 * Returns the text before the first sub found at or after fromIndex; if sub is missing, or
	 * fromIndex is past the end, it returns null.
	 */
	public static String stringLeft(String str,String sub,int fromIndex){
		if (str == null)return str;
		if (fromIndex > str.length()) return null;
		
		int end = str.indexOf(sub,fromIndex);
		String result = null;
		if (end != -1) {
			result = str.substring(0,end);
		}
		return result;
	}
	
	/**
	 * Returns the text after the first sub, so "a=b" with "=" from 0 gives "b".
	 */
	public static String stringRight(String str,String sub,int fromIndex){
		if (str == null)return str;
		if (fromIndex > str.length()) return null;
		
		int end = str.indexOf(sub,fromIndex);
		String result = null;
		if (end != -1) {
			result = str.substring(end + sub.length());
		}
		return result;
	}
	
	/**
	 * Searches backward from fromIndex with lastIndexOf, so the last sub at or before it is used.
	 */
	public static String stringLeftBack(String str,String sub,int fromIndex){
		if (str == null)return str;
		if (fromIndex > str.length()) return null;
		
		int end = str.lastIndexOf(sub,fromIndex);
		String result = null;
		if (end != -1) {
			result = str.substring(0,end);
		}
		return result;
	}
	
	public static String stringRightBack(String str,String sub,int fromIndex){
		if (str == null)return str;
		if (fromIndex > str.length()) return null;
		
		int end = str.lastIndexOf(sub,fromIndex);
		String result = null;
		if (end != -1) {
			result = str.substring(end + sub.length());
		}
		return result;
	}
	
	/**
	 * True for null, empty, or all-whitespace text.
	 */
	public static boolean isBlank(String str){
		if((str == null) || (str.length() == 0))
			return true;
		else {
			boolean ret = false;
			ret = str.matches("[\\s]+");
			return ret;
		}
	}
	
	// Returns the value following "paramName=" up to the next '&' in a query-like string
	public static String getPart(String rawStr,String paramName,String defaultValue){
		if (rawStr == null || rawStr.length() == 0 || paramName == null || paramName.length() == 0) return defaultValue;
		
		// The name must start the string or follow '&' and be followed by '=', so "id" does not
		// hit inside "userid=5". With "&" put in front, the match index is the name's index.
		int pos = ("&" + rawStr).indexOf("&" + paramName + "=");
		if (pos < 0) return defaultValue;
		
		// Skips the name and its '='.
		pos = pos + paramName.length() + 1;
		String result = null;

		int endIndex = rawStr.indexOf("&",pos);
		if (endIndex < 0) result = rawStr.substring(pos);
		else result = rawStr.substring(pos,endIndex);
		
		// A present but empty value such as "id=&x=1" also yields defaultValue.
		return (result.length() == 0 ? defaultValue : result );
	}
	
	public static String nullToString(String str){
		return (str == null ? "" : str);
	}
	
	/**
	 * Two nulls are equal; one null is never equal to a non-null value.
	 */
	public static boolean equals(String str1,String str2){
		if (str1 == str2) return true;
		if (str1 != null && str2 != null) return str1.equals(str2);
		else return false;
	}
	
	public static boolean equalsIgnoreCase(String str1,String str2){
		if (str1 == str2) return true;
		if (str1 != null && str2 != null) return str1.equalsIgnoreCase(str2);
		else return false;
	}
	
}
