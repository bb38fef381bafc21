/*
 * Writes log records to rolling files under a root directory read once from config.properties.
 * Each log call picks a file and formatter by level, opens a FileHandler, emits one record and
 * closes the handler, so no file stays open between calls. Levels from WARNING to SEVERE go to
 * error files, the rest to debug files.
 */
package com.melvilin.exchange.util.logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 
 * 文件日志记录
 */
public  class FileLogger {
	/**
	 * Each file rolls over at 1 MB, and two generations are kept.
	 */
	protected static final int DEFAULT_LIMIT = 1024*1024;
    protected static final int DEFAULT_COUNT = 2;
    protected static String logFileRoot="";
    static{
    	System.out.println("初始化log...");
		Properties p=new Properties();
    	InputStream ipt=FileLogger.class.getClassLoader().getResourceAsStream("config.properties"); 
    	try {
    		if (ipt!=null) p.load(ipt);
    		// If load throws, this line is skipped and the root stays empty. A missing resource
    		// instead gives empty Properties, so the default below applies.
    		logFileRoot=p.getProperty("logDir");
    		if (logFileRoot==null) logFileRoot="c:/";
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (ipt!=null)
				try {
					ipt.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		System.out.println("log路径："+logFileRoot);
		File f=new File(logFileRoot);
		if (!f.exists()) f.mkdirs();
    }

    /**
     * 静态工具类不用构造方法
     */
    protected FileLogger(){
    }
    public static void log(Class cls,String method,int level,String msg,Object[] arguments){
    	Logger logger;
    	LogRecord lr=null;
    	Handler handler=null;
    	Formatter formatter=null;
    	Level l=Level.parse(String.valueOf(level));
    	// For example, 800 parses to INFO and counts as debug. 900 to 1000 counts as an exception.
    	boolean isException=(level>=Level.WARNING.intValue()&&level<=Level.SEVERE.intValue());//判断是否异常
    	String name=(cls==null)?(isException?"异常":"日志"):cls.getName();
    	logger=Logger.getLogger(name);
    	logger.setLevel(l);
		try {
			// The root is joined without a separator, so it needs a trailing slash: "c:/" gives
			// c:/debug0.log and c:/debug1.log. Appending is on.
			handler=new FileHandler(new StringBuffer(String.valueOf(logFileRoot)).append(isException?"error":"debug").append("%g.log").toString(),DEFAULT_LIMIT, DEFAULT_COUNT, true);
			if (isException) formatter=new ExceptionFormatter();
			else formatter=new DebugFormatter();
			handler.setFormatter(formatter);
		}  catch (SecurityException e) {
			System.err.println(e.getLocalizedMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println(e.getLocalizedMessage());
			e.printStackTrace();
		}
		// 日志文件打不开时记录写到标准错误
		if (handler==null){
			System.err.println(msg);
			return;
		}
		logger.addHandler(handler);
		StringBuffer sb=new StringBuffer();
		sb.append(msg).append("\r\n");
		if (arguments!=null){
			Object object;
			for(int i=0;i<arguments.length;i++){
				object=arguments[i];
				if (object!=null) sb.append(object);
			}
		}
		lr=new LogRecord(l,sb.toString());
		// find the first stack frame outside this class
		StackTraceElement[] stack=(new Throwable()).getStackTrace();
		StackTraceElement el=null;
		// The walk stops at the first frame outside FileLogger, so calls made through debug or
		// error report their caller. That frame is used only where no class or method was passed.
		for(int i=0;i<stack.length;i++){
			el=stack[i];
			if(!stack[i].getClassName().equals(FileLogger.class.getName()))
				break;
		}
		if (cls==null) lr.setSourceClassName(el.getClassName()); else lr.setSourceClassName(name);
		if (method==null) lr.setSourceMethodName(el.getMethodName());else lr.setSourceMethodName(method);
		logger.log(lr);
		logger.removeHandler(handler);
		handler.close();
    }
    
    /**
     * Prints only the date and message to standard output; no file is written.
     */
    public static void debug(Class cls,String method,String msg,Object[] arguments){
    	System.out.print(new Date().toString());
    	System.out.print("：");
    	System.out.print(msg);
    	System.out.print("\r\n");
    }

    public static void debug(String msg,Object[] arguments){
    	log(null,null,Level.INFO.intValue(), msg, arguments);
    }

    /**
     * Builds the text from the localized message plus one class.method(line) entry per frame and
     * logs it at SEVERE. Failures are printed, not thrown, and the throwable is returned for use
     * in a throw.
     */
    public static Throwable error(Class cls,String method,Throwable ex){
    	try{
    		StackTraceElement[] stels=ex.getStackTrace();
    		StringBuffer sb=new StringBuffer();
    		sb.append(ex.getLocalizedMessage()).append("\r\n堆栈：\r\n");
    		for(int i=0;i<stels.length;i++){
	    		sb.append(stels[i].getClassName())
	    		.append(".").append(stels[i].getMethodName())
	    		.append("(").append(stels[i].getLineNumber())
	    		.append(").\r\n");
    		}
    		log(cls,method,Level.SEVERE.intValue(),sb.toString(),null);
    	}catch(Exception e){
    		System.err.println(e.getLocalizedMessage());
    		e.printStackTrace();
    	}
    	return ex;
    }

    public static Throwable error(Exception ex){
    	return error(null,null,ex);
    }
    
    /**
     * The directory is not created here. If it is missing, log prints messages to standard error
     * instead.
     */
    public static void setLogPath(String path){
    	logFileRoot=path;
    }
}
