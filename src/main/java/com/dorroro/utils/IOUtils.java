/*
 * Copies bytes between streams and byte arrays. Both public methods close the stream they are
 * given through the shared close helper, on success and on failure alike. They report failure by a
 * return value instead of throwing.
 */
package com.dorroro.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 描述：流操作工具类
 */

public class IOUtils {

    /**
     * 把字节数组写入输出流并关闭它
     */
    public static boolean byteArray2OS(byte[] data, OutputStream os) {
        try {
            os.write(data);
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally means the caller must not use os after this call.
            close(os);
        }
    }

    /**
     * 读完输入流并关闭它，失败时返回null
     */
    public static byte[] is2ByteArray(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            // Reads in 1024-byte chunks until read returns -1 at end of stream. Only len bytes of
            // each chunk are copied, because a read may fill the buffer only partly.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(is);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
