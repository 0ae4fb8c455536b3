package com.torritor.newproject.util;

public class LogUtil {

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        // The tag is "ftb" plus the simple class name, for example "ftbLogUtil".
        return "ftb" + cls.getSimpleName();
    }
    
}
