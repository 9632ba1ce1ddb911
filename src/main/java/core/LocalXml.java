/*
 * Static helpers that read and write named SharedPreferences files in multi-process mode. Missing
 * keys return 0, an empty string or false, so callers cannot tell an absent key from a stored
 * default.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalXml {
    public static int getIntBy(Context context,String xml,String arg) {
        return context.getSharedPreferences(xml, Context.MODE_MULTI_PROCESS).getInt(arg,0);
    }
    
    public static String getStringBy(Context context,String xml,String arg) {
        return context.getSharedPreferences(xml, Context.MODE_MULTI_PROCESS).getString(arg,"");
    }
    
    public static boolean getBooleanBy(Context context,String xml,String arg) {
        return context.getSharedPreferences(xml, Context.MODE_MULTI_PROCESS).getBoolean(arg,false);
    }
    
    /**
     * Stores only strings; commit() writes synchronously before returning.
     */
    public static void saveData(Context context,String xml,String arg,String value) {
        context.getSharedPreferences(xml, Context.MODE_MULTI_PROCESS).edit().putString(arg, value).commit();
    }

    // 获取sharedpreferenses对象
    public static SharedPreferences getSharedPreferencesByName(Context context, String xmlNmae) {
        return context.getSharedPreferences(xmlNmae, Context.MODE_MULTI_PROCESS);
    }

}
