package com.bramevel.since.juka.utils;

import android.text.TextUtils;

public class PhotoUrlUtil {

    /*
     * Appends the thumbnail suffix for the given width to a .jpg url,
     * e.g. "@1e_300w_0c_0i_1o_50Q_1x.jpg"; other urls give an empty string.
     */
    public static String getThumbnailUrl(String url, int resize) {
        String mUrl = "";
        // Only urls that contain ".jpg" anywhere get the suffix; null or empty urls give "" rather
        // than null.
        if (!TextUtils.isEmpty(url)&&url.contains(".jpg")) {

            StringBuffer sb=new StringBuffer(url);
            sb.append("@1e_"+resize+"w_0c_0i_1o_50Q_1x.jpg");
            mUrl=sb.toString();
        }


        return mUrl;
    }

}
