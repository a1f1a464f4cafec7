/*
 * Static helpers for plain files: appending text, writing timestamped lines to log.txt under
 * CommonCache.GetPath(), writing a whole string, and reading a file back as a string or bytes. The
 * writing and logging helpers catch IOException, print the stack trace and return normally, so
 * callers never see a failure. Read and the three loadAFileToString variants throw IOException
 * instead, and each prints its elapsed milliseconds to standard output with a number label. Text
 * goes through the platform default charset both ways, apart from appendMethodA, which writes one
 * byte per char.
 */
package com.lanvelor.util;

import com.lanvelor.cache.CommonCache;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    /**
     * Mode "rw" creates the file when it is missing; writeBytes keeps only the low eight bits of
     * each char of content.
     */
    public static void appendMethodA(String fileName, String content) {
        try {
            // 打开一个随机访问文件流，按读写方式
            RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
            // 文件长度，字节数
            long fileLength = randomFile.length();
            // 将写文件指针移到文件尾。
            randomFile.seek(fileLength);
            randomFile.writeBytes(content);
            randomFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * B方法追加文件：使用FileWriter
     */
    public static void appendMethodB(String fileName, String content) {
        // Encodes content with the platform default charset and appends it after the existing
        // bytes.
        try {
            // 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
            FileWriter writer = new FileWriter(fileName, true);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only while CommonCache.Deug is true; otherwise the call does nothing.
     */
    public static void WriteLog(String log) {
        try {
            if (CommonCache.Deug) {
                String filePath = CommonCache.GetPath() + "log.txt";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Each line is the time as year-month-day hour:minute:second, a colon, the message
                // and CRLF, appended to the end of the file.
                String stLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                FileWriter fw = new FileWriter(filePath, true);
                fw.write(stLog + ":" + log + "\r\n");
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same line format and file as WriteLog but written whatever CommonCache.Deug holds; a null
     * message writes nothing.
     */
    public static void Log(String log) {
        if (log == null) {
            return;
        }
        try {
            String filePath = CommonCache.GetPath() + "log.txt";
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            String stLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            FileWriter fw = new FileWriter(filePath, true);
            fw.write(stLog + ":" + log + "\r\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * append false replaces the file's contents and true adds after them; a null append throws
     * NullPointerException when unboxed, which the IOException catch does not handle.
     */
    public static void Write(String filePath, String fileContent, Boolean append) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            // Encodes with the platform default charset.
            byte[] bs = fileContent.getBytes();
            int len = bs.length;
            // 创建文件输出流对象
            FileOutputStream fos = new FileOutputStream(file, append);
            // 将字节数组中指定长度的数据写入到输出流中
            fos.write(bs, 0, len);
            // 关闭流
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取整个文件为字符串，文件不存在时返回null
     */
    public static String Read(String filePath) throws IOException {
        // Returns null for a missing path instead of throwing, unlike loadAFileToStringDE2, which
        // does the same read without this check.
        long start = System.currentTimeMillis();
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        String memFile_ = null;
        try {
            fis = new FileInputStream(file);
            // The array is sized from file.length() cast to int, and the bytes are decoded with
            // the platform default charset.
            byte[] b_ = new byte[(int) file.length()];
            fis.read(b_);
            memFile_ = new String(b_);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                }
            }
        }
        long end = System.currentTimeMillis();
        // The timing line is labelled "2", the same label loadAFileToStringDE2 prints.
        System.out.println("方法" + "2" + "用时" + (end - start) + "ms");

        return memFile_;
    }

    public static String loadAFileToStringDE1(File file) throws IOException {
        long start = System.currentTimeMillis();
        InputStream input = null;
        String memFile_ = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            long len = file.length();
            // Uses the file length as the initial capacity, or 1024 when the length is 0, as for
            // an empty file.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(len > 0 ? (int) len : 1024);
            byte[] cache = new byte[4096];
            int count = -1;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((count = input.read(cache)) > 0) {
                baos.write(cache, 0, count);
            }
            baos.close();
            memFile_ = baos.toString();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }
        }
        long end = System.currentTimeMillis();
        System.out.println("方法" + "1" + "用时" + (end - start) + "ms");
        return memFile_;
    }

    /**
     * Throws FileNotFoundException for a missing file, since no existence check is made first.
     */
    public static String loadAFileToStringDE2(File file) throws IOException {
        long start = System.currentTimeMillis();
        FileInputStream fis = null;
        String memFile_ = null;
        try {
            fis = new FileInputStream(file);
            byte[] b_ = new byte[(int) file.length()];
            fis.read(b_);
            memFile_ = new String(b_);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                }
            }
        }
        long end = System.currentTimeMillis();
        System.out.println("方法" + "2" + "用时" + (end - start) + "ms");

        return memFile_;
    }

    public static String loadAFileToStringDE3(File file) throws IOException {
        long start = System.currentTimeMillis();
        // 方法3（当文件比较大时，应使用StringBuffer代替String）
        BufferedReader reader = null;
        String memFile_ = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // The capacity comes from the length in bytes, which is only a starting size for the
            // char buffer.
            StringBuffer tmpSb = new StringBuffer((int) file.length());
            // 逐行读取，每行后补回换行
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops each line ending, so CRLF and CR come back as LF, and a last line
                // without a newline gains one.
                tmpSb.append(line).append('\n');
            }
            memFile_ = tmpSb.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        long end = System.currentTimeMillis();
        System.out.println("方法" + "3" + "用时" + (end - start) + "ms");

        return memFile_;
    }

    /**
     * 根据文件路径读取byte[] 数组
     */
    public static byte[] loadFile2Bytes(String filePath) {
        // Result is null when the file is empty or missing or reading fails; otherwise the array
        // sized to the file length is returned.
        try {
            // 根据文件路径获取文件
            File file = new File(filePath);
            // 将文件读入输入流
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = null;
            long length = file.length();
            if (length > 0) {
                buffer = new byte[(int) length];// 所以一般小文件才能用这个方法
            } else {
                fis.close();
                return null;
            }
            int n = 0;
            while ((n = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
            baos.close();
            fis.close();
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
