/*
 * Models a theme list response: a length, an error code and ThemeData entries whose newFlag is
 * derived lazily from the date t or forced to 2 by cancelFlag.
 */
package app.theme.fragment;

import common.DateHelper;

public class ThemeObj {
    protected int len;
    protected int err;
    public ThemeData[] data;

    public static class ThemeData {
        public String n;
        public String d;
        public String id;
        public String k;
        public String t;
        public String cin;
        public String zip;
        int newFlag; 
        public boolean installed;
        
        /**
         * Only 2 is cached; a value of 1 fails the check, so diffFromNow reruns on each call.
         */
        public int getNewFlag(){
            if(newFlag > 1){
                return newFlag;
            }
            int tmp = (int)DateHelper.diffFromNow(t, "yyyy-MM-dd");
            if(tmp <= 0){
                newFlag = 1;
            }else{
                newFlag = 2;
            }
            return newFlag;
        }
        
        public void cancelFlag(){
        	newFlag = 2;
        }
        
        @Override
        public String toString(){
            return "n:"+n+" d:"+d+" k:"+k+" t:"+t+" cin:"+cin;
        }
    }
}
