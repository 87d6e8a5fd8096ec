/*
 * Persists Java-serializable objects in SharedPreferences as text. serialize writes the object
 * with ObjectOutputStream, maps each byte to one character through ISO-8859-1 and URL-encodes the
 * result into ASCII. deSerialization undoes those steps in reverse order. saveObject and getObject
 * use the key both as the preference file name and as the entry name. Failures go to CrashReport
 * and are swallowed, so a failed save leaves the old value and a failed read returns null.
 */
package org.brasazo.ones.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.brasazo.ones.base.app.BaseApplication;

public class ObjectSerializable {

    /**
     * 序列化对象
     * @param obj
     * @return
     * @throws IOException
     */
    private static String serialize(Object obj) throws IOException {
        long t = System.currentTimeMillis();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(obj);
        String serStr = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();
        LogUtils.e(ObjectSerializable.class, "serialize str =" + serStr);
        long elapsed = System.currentTimeMillis() - t;
        LogUtils.e(ObjectSerializable.class, "序列化耗时为:" + elapsed);
        return serStr;
    }

    /**
     * 反序列化对象
     * @param str
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private static Object deSerialization(String str) throws IOException, ClassNotFoundException {
        long t = System.currentTimeMillis();
        String redStr = URLDecoder.decode(str, "UTF-8");
        // The charsets must match serialize, in reverse order: UTF-8 to undo the URL encoding,
        // then ISO-8859-1 to restore the original bytes.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        // The stored object's class must be loadable, or a ClassNotFoundException is thrown;
        // getObject handles it.
        Object obj = objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        long elapsed = System.currentTimeMillis() - t;
        LogUtils.e(ObjectSerializable.class, "反序列化耗时为:" + elapsed);
        return obj;
    }

    public static void saveObject(String key, Object obj) {
        try {
            //序列化对象
            String saveStr = serialize(obj);
            // Because the key also names the preference file, each saved object gets its own file.
            SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
            //创建一个Editor保存修改
            SharedPreferences.Editor editor = sharedPreferences.edit();
            //用putString的方法保存序列化后的字符串
            editor.putString(key, saveStr);
            // commit writes synchronously, so the caller blocks until the file is written.
            editor.commit();
        } catch (IOException e) {
            // An object that isn't Serializable throws NotSerializableException, which is an
            // IOException, so it is reported here and nothing is saved.
            CrashReport.postCatchedException(e);
        }
    }

    public static Object getObject(String key) {
        //实例化SharedPreferences对象
        SharedPreferences mySharePreferences = BaseApplication.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        String serStr = mySharePreferences.getString(key, null);
        try {
            // A missing entry (null) or an empty string skips deserialization and falls through to
            // null.
            if (!TextUtils.isEmpty(serStr)) {
                return deSerialization(serStr);
            }
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
        } catch (ClassNotFoundException e) {
            CrashReport.postCatchedException(e);
        }
        return null;
    }
}
