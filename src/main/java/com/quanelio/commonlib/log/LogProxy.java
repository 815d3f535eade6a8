/*
 * Static logging helpers that find their caller from the stack trace of a throwaway Throwable and
 * prefix the message with that caller's file, line and method before passing it to one SLF4J
 * logger. The i, e and trace methods use frame 1, the method that called them. dFullPath writes
 * every frame instead, and d builds a trace but logs nothing.
 */
package com.quanelio.commonlib.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogProxy {

    /**
     * All output goes through this single logger named after the class, so log lines are told
     * apart only by the prefix that format adds.
     */
    private static Logger sLogger = LoggerFactory.getLogger(LogProxy.class.getSimpleName());

    private static final String TAG = "";// 前缀
    private static final String SPLIT = "====";

    public static void d(String msg){
        // 调试级别日志不输出
        StackTraceElement[] elements = new Throwable().getStackTrace();
    }

    public static void i(String msg){
        // Frame 0 is this method itself and frame 1 is its caller, which is the location written
        // into the log line.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if(elements.length >= 1){
            String cmsg = format(elements[1], msg);

            sLogger.info(cmsg);
        }
    }

    public static void trace(String msg,Throwable tr){
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if(elements.length >= 1){
            String cmsg = format(elements[1], msg);

            sLogger.trace(cmsg, tr);
        }
    }

    public static void e(String msg){
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if(elements.length >= 1){
            String cmsg = format(elements[1], msg);

            sLogger.error(cmsg);
        }
    }

    public static void e(String msg,Throwable tr){
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if(elements.length >= 1){
            String cmsg = format(elements[1], msg);

            sLogger.error(cmsg, tr);
        }
    }

    private static String format(StackTraceElement element,String msg){

        if(msg == null)
            msg = "";

        if(element == null)
            return msg;

        StringBuffer buffer = new StringBuffer(TAG);
        buffer.append(SPLIT);
        buffer.append("[");
        buffer.append(element.getFileName());
        buffer.append("#");
        buffer.append(element.getLineNumber());
        buffer.append("#");
        buffer.append(element.getMethodName());
        buffer.append("]");
        buffer.append(SPLIT);
        buffer.append(msg);

        return buffer.toString();
    }

    public static void dFullPath(String msg){
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if(elements.length >= 1){

            StringBuffer buffer = new StringBuffer(TAG);

            // Walks from frame 0, which is dFullPath itself, out to the outermost frame, so the
            // chain reads innermost first.
            for(StackTraceElement e:elements){

                buffer.append(SPLIT);
                buffer.append("[");
                buffer.append(e.getFileName());
                buffer.append("#");
                buffer.append(e.getLineNumber());
                buffer.append("#");
                buffer.append(e.getMethodName());
                buffer.append("]");
            }

            buffer.append(SPLIT);

            buffer.append(msg);

            // Written at error level, the same level the e methods use.
            sLogger.error(buffer.toString());
        }
    }

}
