package com.elrario.sdk.core;

public class CoreSDK {
  public native double audioConvert(byte[][] buffers, int length, int sampleRate, double[] dims);
  public native byte[] getLiveFP(double[] data);
  public native byte[] getRecFP(double[] data);
  
  private CoreSDK() {
    try {
      int key = strings[12] - 1;
      System.loadLibrary(decode(key, key, strings[12]).intern());
    } catch (Throwable e) {
      byte key = strings[12];
      throw new IllegalStateException(decode(key, key, key - 1).intern(),e);
    }
  }

  // table for the encoded strings below; must be set up before the instance is created
  private static final byte[] strings = {};
  
  public static CoreSDK instance=new CoreSDK();
  
  // decodes a string from the table
  private static String decode(int lengthSeed, int valueSeed, int indexSeed) { 
    int len=lengthSeed*23+7;
    byte[] data = strings;
    byte[] bytes = new byte[len];
    
    int i=len-1;
    int da=10-indexSeed*6;
    int ba=99-valueSeed*14;
    int k=0;
    for(;;){
      bytes[k]=(byte) ba;
      if(k==i) return new String(bytes, 0);
      ba+=data[da];
      da++;
      k=k+1;
    }
  }
}
