/*
 * Formats each record as one line: a new DateTime's text, the source class, ".method" when a
 * method name is present, then ": ", the message and CRLF, e.g. "<time> a.B.run: started".
 */
package com.melvilin.exchange.util.logger;

import com.melvilin.exchange.util.DateTime;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class DebugFormatter extends Formatter { 
	public String format(LogRecord record) {
		StringBuffer sb=new StringBuffer();
		DateTime dt=new DateTime();
		String method=record.getSourceMethodName();
		sb.append(dt.toString())
		.append(" ")
		.append(record.getSourceClassName())
		.append((method!=null&&method.length()!=0)?".":"")
		.append((method!=null&&method.length()!=0)?method:"");
		sb.append(": ").append(record.getMessage()).append("\r\n");
		return sb.toString();
	}
}
