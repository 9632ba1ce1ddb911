/*
 * Stores and reads a server IP string in the private "ip" SharedPreferences file, and builds a
 * daily check code by hashing the current date joined to a fixed key. getvisiftcode calls
 * getMd5Value to turn that string into 32 lowercase hex characters.
 */
package update;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateTools {
	public static final String[] URL={"",""};
	
	/**
	 *  //获取本地ip保存在SharedPreferences中的  
	 */
	public static String getServiceIP(Context context){
		String ip = null;
		try {
			SharedPreferences ipandport = context.getSharedPreferences("ip", Context.MODE_PRIVATE);
			ip = ipandport.getString("ip", "");
			// An empty value, which is also the default when nothing was saved, is thrown and
			// caught at once, so it only prints a stack trace and the method still returns the
			// empty string.
			if("".equals(ip)){
				throw new Exception("本地ip为空，可能是没有设置初始ip");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}
	public static void  setServiceIP(String ip,Context context){
		SharedPreferences ipandport = context.getSharedPreferences("ip", Context.MODE_PRIVATE);
		// commit writes to storage before returning; its boolean result is ignored.
		ipandport.edit().putString("ip", ip).commit();
	}
	/**  
	 * 返回当前日期的md5加密的字符串校验码
	 */
	public static String getvisiftcode(){
		String Vistverify = "VISIT_VERIFY_KEY";
		// The date uses the default time zone, so the code stays the same all day and changes at
		// local midnight.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		Date date=new Date();
		String newtime = dateFormat.format(date);
		return getMd5Value(newtime+Vistverify);
	}
    /*
     * 采用MD5加密算法对原始数据进行加密后得到密文
     */
    public static String getMd5Value(String sSecret) 
    { 
      try 
      { 
        MessageDigest bmd5 = MessageDigest.getInstance("MD5"); 
        bmd5.update(sSecret.getBytes()); 
        int i; 
        StringBuffer buf = new StringBuffer(); 
        byte[] b = bmd5.digest();

        for (int offset = 0; offset < b.length; offset++) 
        { 
          // A Java byte is signed, so -1 becomes 255 (ff); values below 16 get a leading zero,
          // e.g. 10 gives 0a, keeping two digits per byte.
          i = b[offset]; 
          if (i < 0) 
            i += 256; 
          if (i < 16) 
            buf.append("0"); 
          buf.append(Integer.toHexString(i)); 
        }
        //32位加密
        return buf.toString(); 
      } 
      catch (NoSuchAlgorithmException e) 
      {
        e.printStackTrace();
        // An empty string comes back only if MD5 is unavailable.
        return ""; 
      } 
    } 
}
