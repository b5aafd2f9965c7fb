/*
 * Background thread that sends the error counts gathered by ErrorCollector to a report server, one
 * batch per thread. After a 60 second pause it checks that the server can be connected to, drains
 * the counts, wraps them with the extra info as JSON and posts this as one form field with an
 * authorization header. When run ends the running flag is set to null, which tells ErrorCollector
 * to build a new uploader.
 */
package com.elrario.sdk.log;

import android.util.Base64;

import com.elrario.sdk.json.SdkUtils;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportUploader extends Thread {

  private AtomicBoolean running = new AtomicBoolean(false);

  public ReportUploader() {
    super(tag());
  }

  public final AtomicBoolean getRunning() {
    return this.running;
  }

  /**
   * Called only from the synchronized recordError, so the check and set do not race; the flag
   * never goes back to false, so a second call does nothing.
   */
  public final void startIfIdle() {
    if(!this.running.get()){
      this.running.set(true);
      this.start();
    }
  }

  @Override
  public final void run() {
    SdkUtils.sleepSeconds(60);
    // If the server cannot be reached, nothing is drained, and the counts stay in ErrorCollector
    // for the next uploader.
    if(!isReachable()){
      this.running = null;
      return;
    }
    
    try {
      // From here the counts belong to this thread; if the post below fails, they are not put
      // back.
      HashMap<String,Integer> errors = ErrorCollector.instance.drainErrorCounts();
      JSONObject extra = ErrorCollector.instance.getExtraInfo();
      
      JSONObject root = new JSONObject();
      root.put(decode(offset | 0x42, strings[44], strings[31]), extra);
      
      JSONArray errorArray = new JSONArray();
      // Each distinct trace becomes one object holding its count and the trace text; for example,
      // a trace recorded 3 times yields a count of 3.
      for(String errorMessage : errors.keySet()){
        Integer count = errors.get(errorMessage);
        JSONObject errorJson = new JSONObject();
        errorJson.put(decode(-strings[81], strings[37], strings[10]),count);
        errorJson.put(decode(strings[95], strings[95], strings[10]),errorMessage);
        errorArray.put(errorJson);
      }
      
      // These are the same decode arguments as the per-error trace key, so the top-level array
      // uses that same key name.
      root.put(decode(strings[95], strings[95], strings[10]), errorArray);
      
      String body = root.toString();
      int authSeed = offset | 0x47;
      // NO_WRAP keeps line breaks out of the Base64 part, which would otherwise corrupt the header
      // value.
      String auth = decode(authSeed, authSeed & 0xb6, strings[31])
          + Base64.encodeToString(decode(offset + 2, strings[22], -strings[23]).getBytes(), Base64.NO_WRAP);
      
      BasicHttpParams httpParams = new BasicHttpParams();
      
      HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
      HttpConnectionParams.setSoTimeout(httpParams, 15000);
      
      HttpClient httpClient = new DefaultHttpClient(httpParams);
      HttpPost httpPost = new HttpPost(serverUrl());
      
      httpPost.addHeader(decode(strings[115] + 1, offset - 1, strings[46]),auth);
      
      Logger.info(tag(), httpPost.getURI().toString());
      
      ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
      params.add(new BasicNameValuePair(decode(strings[89], strings[44], strings[89]),body));
      httpPost.setEntity(new UrlEncodedFormEntity(params));
      
      try {
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity entity = response.getEntity();
        entity.consumeContent();
        
      } catch (Exception e){
        // A failed post is only warned about, and the flag is still cleared below.
        Logger.warn(tag(), decode(strings[22], strings[0] + 1, -strings[54]));
      }
      
      this.running = null;
    } catch (Exception e){
      Logger.error(tag(), e);
      this.running = null;
    }
  }
  
  // table for the encoded strings below
  private static final byte[] strings = {};
  private static int offset=40;

  private static String tag() {
    return decode(92, offset - 5, strings[7]);
  }

  private static String serverUrl() {
    byte key = strings[89];
    return decode(offset | 0x15, key, key | 0x1c);
  }

  // decodes a string from the table
  private static String decode(int indexSeed, int valueSeed, int lengthSeed) { 
    byte[] data = strings;
    int len=lengthSeed+4;
    byte[] bytes = new byte[len];
    
    int i=len-1;
    int da=indexSeed+4;
    int ba=104-valueSeed;
    int k=0;
    for(;;){
      bytes[k]=(byte) ba;
      if(k==i) return new String(bytes, 0).intern();
      k=k+1;
      ba=ba+data[da]+2;
      da++;
    }
  }
  
  /**
   * Check if logger server can reached.
   * 
   * @return boolean, returns true if server reached.
   */
  private static boolean isReachable() {
    boolean exists = false;

    try {
      // Any exception, including a connect timeout after 15 seconds, yields false; only the
      // connect step runs, and no response is read.
      URL url = new URL(serverUrl());
      URLConnection connection = url.openConnection();
      connection.setConnectTimeout(15000);
      connection.connect();
      exists = true;

    } catch (Exception e) {
    }

    return exists;
  }
}
