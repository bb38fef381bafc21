package com.melvilin.exchange.util;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Maps file extensions to MIME types. getContentType never returns null; it falls back to the
 * UNKNOWN_EXT entry.
 */
public class ContentType {
	private ContentType() {
	}
	
	/**
	 * Keys are lower-case extensions with a leading dot, plus the UNKNOWN_EXT marker. The static
	 * block fills it once, and the methods here only read it.
	 */
	protected final static Hashtable contentTypes = new Hashtable(); 
	protected final static String UNKNOWN_EXT = "[unknown]";
	
	//corresponding the extention name to content type
	static {
		contentTypes.put(UNKNOWN_EXT ,"application/octet-stream");
		contentTypes.put(".abs" ,"audio/x-mpeg");
		contentTypes.put(".ai"  ,"application/postscript");
		contentTypes.put(".aif" ,"audio/x-aiff");
		contentTypes.put(".aifc","audio/x-aiff");
		contentTypes.put(".aiff","audio/x-aiff");
		contentTypes.put(".aim" ,"application/x-aim");
		contentTypes.put(".art" ,"image/x-jg");
		contentTypes.put(".asf" ,"video/x-ms-asf");
		contentTypes.put(".asx" ,"video/x-ms-asf");
		contentTypes.put(".au"  ,"audio/basic");
		contentTypes.put(".avi" ,"video/x-msvideo");
		contentTypes.put(".avx" ,"video/x-rad-screenplay");
		contentTypes.put(".bcpio","application/x-bcpio");
		contentTypes.put(".bin" ,"application/octet-stream");
		contentTypes.put(".bmp" ,"image/bmp");
		contentTypes.put(".body","text/html");
		contentTypes.put(".cdf" ,"application/x-cdf");
		contentTypes.put(".cer" ,"application/x-x509-ca-cert");
		contentTypes.put(".class" ,"application/java");
		contentTypes.put(".cpio","application/x-cpio");
		contentTypes.put(".csh" ,"application/x-csh");
		contentTypes.put(".css" ,"text/css");
		contentTypes.put(".dib" ,"image/bmp");
		contentTypes.put(".doc" ,"application/msword");
		contentTypes.put(".dtd" ,"text/plain");
		contentTypes.put(".dv"  ,"video/x-dv");
		contentTypes.put(".dvi" ,"application/x-dvi");
		contentTypes.put(".eps" ,"application/postscript");
		contentTypes.put(".etx" ,"text/x-setext");
		contentTypes.put(".exe" ,"application/octet-stream");
		contentTypes.put(".gif" ,"image/gif");
		contentTypes.put(".gtar","application/x-gtar");
		contentTypes.put(".gz"  ,"application/x-gzip");
		contentTypes.put(".hdf" ,"application/x-hdf");
		contentTypes.put(".hqx" ,"application/mac-binhex40");
		contentTypes.put(".htc" ,"text/x-component");
		contentTypes.put(".htm" ,"text/html");
		contentTypes.put(".html","text/html");
		contentTypes.put(".ief" ,"image/ief");
		contentTypes.put(".jad" ,"text/vnd.sun.j2me.app-descriptor");
		contentTypes.put(".jar" ,"application/java-archive");
		contentTypes.put(".java","text/plain");
		contentTypes.put(".jnlp" ,"application/x-java-jnlp-file");
		contentTypes.put(".jpe" ,"image/jpeg");
		contentTypes.put(".jpeg","image/jpeg");
		contentTypes.put(".jpg" ,"image/jpeg");
		contentTypes.put(".js"  ,"text/javascript");
		contentTypes.put(".jsf" ,"text/plain");
		contentTypes.put(".jspf" ,"text/plain");
		contentTypes.put(".kar" ,"audio/x-midi");
		contentTypes.put(".latex","application/x-latex");
		contentTypes.put(".m3u" ,"audio/x-mpegurl");
		contentTypes.put(".mac" ,"image/x-macpaint");
		contentTypes.put(".man" ,"application/x-troff-man");
		contentTypes.put(".me"  ,"application/x-troff-me");
		contentTypes.put(".mid" ,"audio/x-midi");
		contentTypes.put(".midi","audio/x-midi");
		contentTypes.put(".mif" ,"application/x-mif");
		contentTypes.put(".mov" ,"video/quicktime");
		contentTypes.put(".movie","video/x-sgi-movie");
		contentTypes.put(".mp1" ,"audio/x-mpeg");
		contentTypes.put(".mp2" ,"audio/x-mpeg");
		contentTypes.put(".mp3" ,"audio/x-mpeg");
		contentTypes.put(".mpa" ,"audio/x-mpeg");
		contentTypes.put(".mpe" ,"video/mpeg");
		contentTypes.put(".mpeg","video/mpeg");
		contentTypes.put(".mpega","audio/x-mpeg");
		contentTypes.put(".mpg" ,"video/mpeg");
		contentTypes.put(".mpv2","video/mpeg2");
		contentTypes.put(".ms"  ,"application/x-wais-source");
		contentTypes.put(".nc"  ,"application/x-netcdf");
		contentTypes.put(".oda" ,"application/oda");
		contentTypes.put(".pbm" ,"image/x-portable-bitmap");
		contentTypes.put(".pct" ,"image/pict");
		contentTypes.put(".pdf" ,"application/pdf");
		contentTypes.put(".pgm" ,"image/x-portable-graymap");
		contentTypes.put(".pic" ,"image/pict");
		contentTypes.put(".pict","image/pict");
		contentTypes.put(".pls" ,"audio/x-scpls");
		contentTypes.put(".png" ,"image/png");
		contentTypes.put(".pnm" ,"image/x-portable-anymap");
		contentTypes.put(".pnt" ,"image/x-macpaint");
		contentTypes.put(".ppm" ,"image/x-portable-pixmap");
		contentTypes.put(".ppt" ,"application/mspowerpoint");
		contentTypes.put(".ps"  ,"application/postscript");
		contentTypes.put(".psd" ,"image/x-photoshop");
		contentTypes.put(".qt"  ,"video/quicktime");
		contentTypes.put(".qti" ,"image/x-quicktime");
		contentTypes.put(".qtif","image/x-quicktime");
		contentTypes.put(".ras" ,"image/x-cmu-raster");
		contentTypes.put(".rgb" ,"image/x-rgb");
		contentTypes.put(".rm" ,"application/vnd.rn-realmedia");
		contentTypes.put(".roff","application/x-troff");
		contentTypes.put(".rtf" ,"application/rtf");
		contentTypes.put(".rtx" ,"text/richtext");
		contentTypes.put(".sh"  ,"application/x-sh");
		contentTypes.put(".shar","application/x-shar");
		contentTypes.put(".sit" ,"application/x-stuffit");
		contentTypes.put(".smf" ,"audio/x-midi");
		contentTypes.put(".snd" ,"audio/basic");
		contentTypes.put(".src" ,"application/x-wais-source");
		contentTypes.put(".sv4cpio","application/x-sv4cpio");
		contentTypes.put(".sv4crc","application/x-sv4crc");
		contentTypes.put(".swf" ,"application/x-shockwave-flash");
		contentTypes.put(".t"   ,"application/x-troff");
		contentTypes.put(".tar" ,"application/x-tar");
		contentTypes.put(".tcl" ,"application/x-tcl");
		contentTypes.put(".tex" ,"application/x-tex");
		contentTypes.put(".texi","application/x-texinfo");
		contentTypes.put(".texinfo","application/x-texinfo");
		contentTypes.put(".tif" ,"image/tiff");
		contentTypes.put(".tiff","image/tiff");
		contentTypes.put(".tr"  ,"application/x-troff");
		contentTypes.put(".tsv" ,"text/tab-separated-values");
		contentTypes.put(".txt" ,"text/plain");
		contentTypes.put(".ulw" ,"audio/basic");
		contentTypes.put(".ustar","application/x-ustar");
		contentTypes.put(".xbm" ,"image/x-xbitmap");
		contentTypes.put(".xls" ,"application/msexcel");
		contentTypes.put(".xml" ,"text/xml");
		contentTypes.put(".xpm" ,"image/x-xpixmap");
		contentTypes.put(".xsl" ,"text/xml");
		contentTypes.put(".xwd" ,"image/x-xwindowdump");
		contentTypes.put(".wav" ,"audio/x-wav");
		contentTypes.put(".svg" ,"image/svg+xml");
		contentTypes.put(".svgz","image/svg+xml");
		contentTypes.put(".wbmp","image/vnd.wap.wbmp");
		contentTypes.put(".wml"  ,"text/vnd.wap.wml");
		contentTypes.put(".wmlc" ,"application/vnd.wap.wmlc");
		contentTypes.put(".wmls" ,"text/vnd.wap.wmlscript");
		contentTypes.put(".wmlsc","application/vnd.wap.wmlscriptc");
		contentTypes.put(".wrl" ,"x-world/x-vrml");
		// getContentType lowercases before lookup, so this upper-case key is never hit there; ".Z"
		// input resolves through ".z" below.
		contentTypes.put(".Z"   ,"application/x-compress");
		contentTypes.put(".z"   ,"application/x-compress");
		contentTypes.put(".zip" ,"application/zip");
	}
	
	/**
	 * Accepts ".pdf", "pdf" or a file name. For example, "report.tar.gz" resolves to ".gz" and so
	 * to application/x-gzip. Null, empty or unmatched input gives application/octet-stream.
	 */
	public static String getContentType(String ext) {
		if (ext == null || ext.length() == 0) {
			return (String)contentTypes.get(UNKNOWN_EXT);
		}
		else {
			String tmp = null;
			// A leading dot makes the whole argument the extension, so ".tar.gz" is looked up as
			// is and falls back to the unknown type.
			if (ext.startsWith(".")) {
				tmp = ext;
			}
			else {
				int pos = ext.lastIndexOf(".");
				// A dot at index 0 was handled above. A trailing dot, as in "file.", yields "."
				// and the unknown type.
				if (pos > 0) {
					tmp = ext.substring(pos);
				}
				else {
					tmp = new StringBuffer(".").append(ext).toString();
				}
			}
			// Case is ignored, so "PHOTO.JPG" finds ".jpg".
			String ret = (String)contentTypes.get(tmp.toLowerCase());
			if (ret == null) {
				return (String)contentTypes.get(UNKNOWN_EXT);
			}
			
			return ret;
		}
	}
	
	/**
	 * Reverse lookup by exact, case-sensitive match on the type string, so "text/html;
	 * charset=utf-8" finds nothing and gives null. Several extensions share a type and Hashtable
	 * iteration order is unspecified. So "image/jpeg" may return ".jpe", ".jpeg" or ".jpg", and
	 * "application/octet-stream" may return the UNKNOWN_EXT marker itself.
	 */
	public static String getExtendName(String contentTypeName) {
		if (contentTypeName == null || contentTypeName.length() == 0) return null;
		
		String key = null;
		for (Iterator iterator = contentTypes.keySet().iterator(); iterator.hasNext();) {
			key = (String) iterator.next();
			if (contentTypeName.equals(contentTypes.get(key))) return key;
		}
		
		return null;
	}
}
