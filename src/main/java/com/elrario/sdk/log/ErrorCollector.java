/*
 * Counts distinct stack traces between uploads and keeps a ReportUploader thread going to send
 * them. recordError and drainErrorCounts are synchronized, so a drain swaps out the whole map in
 * one step and later errors fill a fresh map.
 */
package com.elrario.sdk.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ErrorCollector {
  public static final ErrorCollector instance = new ErrorCollector();
  
  private ReportUploader uploader = new ReportUploader();
  private HashMap<String,Integer> errorCounts = new HashMap<String,Integer>();
  private JSONObject extraInfo = null;
  
  private ErrorCollector(){}
  
  public final void setExtraInfo(JSONObject extraInfo) {
    this.extraInfo = extraInfo;
  }
  
  public final synchronized void recordError(Throwable e){
    try {
      // Both new traces and increments are skipped once the map holds more than ten keys, so it
      // holds at most eleven distinct traces until it is drained.
      if(errorCounts.size() <= 10){
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        String stack = errors.toString();
        Integer count = errorCounts.get(stack);
        if(count == null){
          count = 1;
        } else {
          count = count + 1;
        }
        
        errorCounts.put(stack, count);
      }
      
      AtomicBoolean running = uploader.getRunning();
      // A null flag means the uploader's run has ended; a Thread cannot be started twice, so a
      // fresh uploader is created.
      if(running == null){
        uploader = new ReportUploader();
        uploader.startIfIdle();
      } else if(!running.get()){
        uploader.startIfIdle();
      }
    } catch (Exception ex){
      Logger.error("", ex);
    }
  }
  
  public final synchronized HashMap<String,Integer> drainErrorCounts(){
    HashMap<String,Integer> clone = errorCounts;
    errorCounts = new HashMap<String,Integer>();
    return clone;
  }
  
  public final JSONObject getExtraInfo(){
    return this.extraInfo;
  }
}
