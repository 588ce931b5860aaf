package com.dranonex.webimageview;

public final class R {
    public static final class string {
        /** 
    * Defines a string to use as the app name.
    */
        public static final int app_name=0x7f06002d;
        /** 
    * A default "hello" string.
    */
        public static final int hello=0x7f06002c;
    }
}
