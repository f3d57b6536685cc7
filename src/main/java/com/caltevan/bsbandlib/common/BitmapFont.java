/*
 * Converts a string into a matrix of 0/1 pixels, 16 rows high, using dot-matrix font files read
 * from the app's assets. renderText walks the text one character at a time on a worker thread and
 * waits for that thread to finish. Single-byte characters go to renderAscii and the rest go to
 * renderChinese, and each glyph's columns are appended to the right of the result so far. For
 * Chinese characters, gbCodes gives the GB2312 high and low bytes, and readGlyph turns them into a
 * record offset in the 16x16 font file. The glyphBitmap field holds the running result between
 * glyphs.
 */
package com.caltevan.bsbandlib.common;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

public class BitmapFont {
    private static final String charsetName = "GB2312"; //GB2312字符集名
    private static final String ascPath = "charlib/ASC16";    //asc字库点阵文件，放assets路径
    private static final String hzkPath = "charlib/HZK16";    //gb2312字库点阵文件，放assets路径
    int glyphHeight = 16;  //字模高
    int bytesPerRow = 2;  //字模每行字节数
    /**
     * Equals glyphHeight 16 rows times bytesPerRow 2; readGlyph uses it both as the record size
     * for the offset and as the read length.
     */
    int bytesPerChar = 32; //一个字符对应的byte数
    private byte[][] glyphBitmap = null; //点阵数据
    private Context context;
    public BitmapFont(Context context){
        this.context = context;
    }
    /**
     * Returns a matrix with 16 rows and a width equal to the sum of the glyph widths, or null if
     * no glyph was produced. glyphBitmap is reset here so an earlier result is not extended.
     */
    public byte[][] renderText(final String text)  {
        glyphBitmap = null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0, j = 0;
                int textlen = text.length();
                byte[][] tmp;
                while (i < textlen) {
                    j = i + 1;
                    String c = text.substring(i, j);    //包含了中英文字符
                    // Uses the platform default charset, so only characters that encode to one
                    // byte take the ASCII path.
                    if (c.getBytes().length == 1) {     //0-127 ASCII
                        Log.e("TEST","ASCII");
                        tmp = renderAscii(c);
                    } else {                           //GB2312  中文
                        Log.e("TEST","中文");
                        tmp = renderChinese(c);
                    }
                    if (tmp != null) {
                        Log.e("TEST", "tmp[" + tmp.length + "][" + tmp[0].length + "]");
                        if (glyphBitmap == null) {
                            glyphBitmap = tmp;
                        } else {
                            // Builds a new 16-row matrix with the combined width, copies the old
                            // columns, then places the new glyph's columns after them. For
                            // example, 16 + 16 columns gives 32.
                            int[] dims = new int[2];
                            dims[0] = 16;
                            dims[1] = glyphBitmap[0].length + tmp[0].length;
                            byte[][] arr = (byte[][]) Array.newInstance(byte.class, dims);

                            for (int m = 0; m < 16; ++m) {
                                System.arraycopy(glyphBitmap[m], 0, arr[m], 0, glyphBitmap[m].length);
                                System.arraycopy(tmp[m], 0, arr[m], glyphBitmap[m].length, tmp[m].length);
                            }
                            glyphBitmap = arr;
                        }
                    }
                    Log.e("TEST", "arr[" + glyphBitmap.length + "][" + glyphBitmap[0].length + "]");
                    i = j;
                }
            }
        });
        thread.start();
        try {
            // join makes the call block until the worker is done, so the return below sees the
            // finished glyphBitmap. If interrupted, it returns whatever was assigned so far.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return glyphBitmap;
    }

    public byte[][] renderChinese(String text) {
        byte[][] data = null;
        int i = 0;
        int[] dims = new int[2];
        int entrylen = text.length();
        dims[0] = glyphHeight;
        // Each Chinese glyph is 16 pixels wide, so the width is 16 times the character count.
        dims[1] = glyphHeight * entrylen;
        data = (byte[][]) Array.newInstance(byte.class, dims);
        while (i < entrylen) {
            int j = i + 1;
            int[] gbcodes = gbCodes(text.substring(i, j));
            byte[] buf_g = readGlyph(gbcodes[0], gbcodes[1]);
            if (buf_g == null)
                return null;
            int d = 0;
            for (int y = 0; y < glyphHeight; ++y) {
                // Glyph i starts at column 16*i. Each row consumes two font bytes, 8 pixels each,
                // and d walks all 32 bytes in order.
                int x_base = glyphHeight * i;//完整汉字宽：16
                for (int k = 0; k < bytesPerRow; ++k) {//2
                    int _bit = 7;
                    for (; _bit >= 0; --_bit, ++x_base) {
                        // Bit 7 is the leftmost pixel, so _bit counts down from 7 while x_base
                        // moves right.
                        if (((buf_g[d] >> _bit) & 0x01) == 1) {
                            data[y][x_base] = 1;
                        } else {
                            data[y][x_base] = 0;
                        }
                    }
                    ++d;
                }
            }
            i = j;
        }
        return data;
    }

    private byte[] readGlyph(int code_h, int code_l) {
        // Subtracting 160 gives 1-based area and position numbers, with 94 positions per area. For
        // example, high 176 and low 161 give area 16 and position 1, so the offset is (15*94+0)*32
        // = 45120.
        int areaNo = code_h - 160; //去掉高字节的常量，得到区号
        int posNo = code_l - 160; //去掉低字节的常量，得到位号
        //用区号和位号求在字库中的偏移量
        int offset = ((areaNo - 1) * 94 + (posNo - 1)) * bytesPerChar;
        InputStream in;
        byte[] buf_g = null;
        try {
            in = context.getResources().getAssets().open(hzkPath);
            in.skip(offset);
            buf_g = new byte[bytesPerChar];
            in.read(buf_g, 0, bytesPerChar);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf_g;
    }

    /**
     * 获取字符的GB2312编码高、低字节（0-255）
     *
     * @param ch 单个字符
     * */
    protected int[] gbCodes(String ch) {
        int[] codes = new int[2];
        try {
            byte[] src = ch.getBytes(charsetName);
            // Adds 256 to negative bytes to map them into 0..255. For example, -80 becomes 176.
            codes[0] = src[0] < 0 ? src[0] + 256 : src[0];
            if (src.length > 1) {
                codes[1] = src[1] < 0 ? src[1] + 256 : src[1];
            } else {
                // A character that encodes to a single byte yields a low code of 0.
                codes[1] = 0;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return codes;
    }
    /**
     * 获取ASCII字符的点阵
     * 字模高：16，宽：8，每字节为一行，高位在左
     *
     * @param c 只能是ASCII
     */
    private byte[][] renderAscii(String c) {//ASCII
        byte[] dat = c.getBytes();
        for(int i = 0;i<dat.length;i++){
            // Returns null when any byte is in -127..-2, that is, for multi-byte input.
            if(dat[i] >=-127 && dat[i]<=-2 ){
                return  null;
            }
        }
        byte[][] data = null;
        int[] dims = new int[2];
        char[] ascii = c.toCharArray();
        dims[0] = ascii.length;
        dims[1] = 16;

        byte[][] _ascii = (byte[][]) Array.newInstance(byte.class, dims);
        int i = 0;

        try {
            while (i < ascii.length) {
                InputStream in = context.getResources().getAssets().open(ascPath);
                // Each ASCII record is 16 bytes, one per row, so a character with code 65 starts
                // at byte 1040.
                in.skip(ascii[i] * 16);
                in.read(_ascii[i]);
                in.close();
                i++;
            }
            int[] dims2 = new int[2];
            dims2[0] = 16;
            dims2[1] = 8 * ascii.length;
            data = (byte[][]) Array.newInstance(byte.class, dims2);//8x16
            for (int m = 0; m < 16; ++m) {
                int d = 0;
                for (int n = 0; n < ascii.length; ++n) {
                    for (int _bit = 0; _bit < 8; ++_bit, ++d) {
                        //取数据每个字节的bitMask
                        int bitMask = 0x80 >> _bit;
                        // Masks bit _bit counted from the left and shifts it down to 0 or 1.
                        if (((_ascii[n][m] & bitMask) >> (7 - _bit)) == 1) { //不为0
                            data[m][d] = 1;
                        } else {
                            data[m][d] = 0;
                        }
                    }
                }
            }
            int[] dims3 = new int[2];
            dims3[0] = 16;
            dims3[1] = 16 * ascii.length;
            //将每个8宽的字符居中放入16宽的格子
            byte[][] data_out = (byte[][]) Array.newInstance(byte.class, dims3);//16x16
            for (int m = 0; m < 16; ++m) {

                for (int n = 0; n < 16 * ascii.length; ++n) {
                    int b = n % 16;
                    if (b >= 4 && b <= 11) {
                        // Places the 8-wide glyph in columns 4 to 11 of its 16-wide cell. For
                        // example, n = 20 gives b = 4 and reads data column 20 - (8 + 4) = 8,
                        // which is the first column of character 1.
                        data_out[m][n] = data[m][n - ((n / 16) * 8 + 4)];
                    } else {
                        data_out[m][n] = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
