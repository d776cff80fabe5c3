/*
 * Converts between Java integer types and byte arrays, and between bytes and hex text. The int,
 * long and two-byte int conversions are big-endian, with the first array element as the most
 * significant byte. shortToByte and byteToShort are little-endian, so data written by one method
 * must be read back by its matching partner. Readers mask each shifted byte so that sign extension
 * of negative bytes does not leak into higher bits. The class has no fields, and printHexString
 * produces uppercase pairs that getBytes and hexStringToBytes both accept.
 */
package com.calsalio.bluetoothcup.utils;

/**
 * 类型转换工具类
 */
public class TypeConversion {

    /**
     * byte 数组转为整型
     *
     * @param byteVal
     * @return
     * @throws Exception
     */
    public int bytes4Integer(final byte[] byteVal) throws Exception {
        // Builds the value big-endian: byte i is shifted to bits 8*(3-i) and masked to that byte
        // lane, so {0x01, 0x02, 0x03, 0x04} gives 0x01020304. A shorter array fills the high lanes
        // first, so {0x12} gives 0x12000000.
        int result = 0;
        try {
            for (int i = 0; i < byteVal.length; ++i) {
                // Java sign-extends the byte to int before the shift, so 0xFF at index 3 becomes
                // 0xFFFFFFFF here; the mask below cuts it back to 0x000000FF.
                int tmpVal = (byteVal[i]) << (8 * (3 - i));
                switch (i) {
                    case 0:
                        tmpVal &= 0xFF000000;
                        break;
                    case 1:
                        tmpVal &= 0xFF0000;
                        break;
                    case 2:
                        tmpVal &= 0xFF00;
                        break;
                    case 3:
                        tmpVal &= 0xFF;
                }
                result = result | tmpVal;
            }
        } catch (Exception e) {
            // A null array fails at byteVal.length and ends up here. The new Exception carries
            // only the original exception's text, not the original as its cause.
            throw new Exception("[AnalysisMessage.byte4Integer()->" + e.toString() + "]");
        }
        return result;
    }

    /**
     * 整型转为byte数组
     *
     * @param intValue
     * @return
     * @throws Exception
     */
    public static byte[] integer4Bytes(int intValue) throws Exception {
        // Inverse of bytes4Integer, most significant byte first: 0x01020304 gives {1, 2, 3, 4}.
        byte[] result = new byte[4];
        try {
            // The >> is arithmetic and fills with sign bits for negative values, but the byte cast
            // keeps only the low 8 bits, so -1 still yields 0xFF in every element.
            result[0] = (byte) ((intValue & 0xff000000) >> 24);
            result[1] = (byte) ((intValue & 0x00ff0000) >> 16);
            result[2] = (byte) ((intValue & 0x0000ff00) >> 8);
            result[3] = (byte) (intValue & 0x000000ff);
        } catch (Exception e) {
            throw new Exception("[AnalysisMessage.integer4Bytes()->" + e.toString() + "]");
        }
        return result;
    }

    /**
     * 8个字节byte数组转Long
     *
     * @param byteVal
     * @return
     */
    public static long bytes8long(byte[] byteVal) {
        // Uses the same big-endian scheme as bytes4Integer with eight lanes: byte i goes to bits
        // 8*(7-i), so {0, 0, 0, 0, 0, 0, 0x01, 0x00} gives 256.
        long result = 0;
        for (int i = 0; i < byteVal.length; ++i) {
            // The cast to long comes before the shift because an int shift uses only the low five
            // bits of its count, so shifts of 32 or more would not reach the upper half.
            long tmpVal = (long) byteVal[i] << (8 * (7 - i));
            switch (i) {
                case 0:
                    tmpVal &= 0xFF00000000000000L;
                    break;
                case 1:
                    tmpVal &= 0x00FF000000000000L;
                    break;
                case 2:
                    tmpVal &= 0x0000FF0000000000L;
                    break;
                case 3:
                    tmpVal &= 0x000000FF00000000L;
                    break;
                case 4:
                    tmpVal &= 0x00000000FF000000L;
                    break;
                case 5:
                    tmpVal &= 0x0000000000FF0000L;
                    break;
                case 6:
                    tmpVal &= 0x000000000000FF00L;
                    break;
                case 7:
                    tmpVal &= 0x00000000000000FFL;
                    break;
            }
            result = result | tmpVal;
        }
        return result;
    }

    /**
     * 8个字节long转byte 数组
     *
     * @param intValue
     * @return
     */
    public static byte[] long8Bytes(long intValue) {
        // Inverse of bytes8long: 256L yields {0, 0, 0, 0, 0, 0, 1, 0}.
        byte[] result = new byte[8];
        result[0] = (byte) ((intValue & 0xFF00000000000000L) >> 56);
        result[1] = (byte) ((intValue & 0x00FF000000000000L) >> 48);
        result[2] = (byte) ((intValue & 0x0000FF0000000000L) >> 40);
        result[3] = (byte) ((intValue & 0x000000FF00000000L) >> 32);
        result[4] = (byte) ((intValue & 0x00000000FF000000L) >> 24);
        result[5] = (byte) ((intValue & 0x0000000000FF0000L) >> 16);
        result[6] = (byte) ((intValue & 0x000000000000FF00L) >> 8);
        result[7] = (byte) (intValue & 0x00000000000000FFL);
        return result;
    }

    /**
     * integer到byte[]
     *
     * @param i
     * @return
     */
    public static byte[] integer2Bytes(int i) {
        // Keeps only the low 16 bits, high byte first: 65535 gives {0xFF, 0xFF}, and 65536 gives
        // {0, 0} because bits above 15 are dropped.
        byte[] result = new byte[2];
        result[0] = (byte) ((i >> 8) & 0xFF);
        result[1] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * byte[]到integer
     *
     * @param byteVal
     * @return
     */
    public static int bytes2Intger(byte[] byteVal) {
        // Reads the bytes as an unsigned big-endian value in 0..65535, reversing integer2Bytes:
        // {0xFF, 0xFF} gives 65535 and {0x01, 0x2C} gives 300. A one-byte array is taken as the
        // high byte, so {0x12} gives 0x1200.
        int result = 0;
        for (int i = 0; i < byteVal.length; i++) {
            int tmpVal = (byteVal[i]) << (8 * (1 - i));
            switch (i) {
                case 0:
                    tmpVal &= 0x0000FF00;
                    break;
                case 1:
                    tmpVal &= 0x000000FF;
                    break;
            }
            result = result | tmpVal;
        }
        return result;
    }


    /**
     * Writes the low byte first, the opposite order to integer2Bytes: 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] shortToByte(short number) {
        // Widening to int sign-extends negatives, so -1 becomes 0xFFFFFFFF, each masked step
        // yields 0xFF, and the result is {-1, -1}.
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();//将最低位保存在最低位
            temp = temp >> 8; //向右移8位
        }
        return b;
    }


    /**
     * byte数组转short
     *
     * @param b
     * @return
     */
    public static short byteToShort(byte[] b) {
        // Reads b[0] as the low byte and b[1] as the high byte, reversing shortToByte: {0x34,
        // 0x12} gives 0x1234. It needs at least two elements, and any beyond b[1] are ignored.
        short s0 = (short) (b[0] & 0xff);
        short s1 = (short) (b[1] & 0xff);
        // The compound shift narrows back to short implicitly, so 0xFF becomes 0xFF00, which is
        // negative as a short, and {0xFF, 0xFF} ends as -1.
        s1 <<= 8;
        return (short) (s0 | s1);
    }

    /**
     * hex 转byte[]
     *
     * @param s
     * @return
     */
    public static byte[] getBytes(final String s) {
        // Each character pair becomes one byte, high digit first. An empty string yields an empty
        // array, and an odd length makes charAt(i + 1) throw StringIndexOutOfBoundsException on
        // the last pair.
        byte[] bs = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            int h;
            int l;
            char ch = s.charAt(i);
            switch (ch) {
                case 'a':
                case 'A':
                    h = 10;
                    break;
                case 'b':
                case 'B':
                    h = 11;
                    break;
                case 'c':
                case 'C':
                    h = 12;
                    break;
                case 'd':
                case 'D':
                    h = 13;
                    break;
                case 'e':
                case 'E':
                    h = 14;
                    break;
                case 'f':
                case 'F':
                    h = 15;
                    break;
                default:
                    h = ch - '0';
                    break;
            }
            ch = s.charAt(i + 1);
            switch (ch) {
                case 'a':
                case 'A':
                    l = 10;
                    break;
                case 'b':
                case 'B':
                    l = 11;
                    break;
                case 'c':
                case 'C':
                    l = 12;
                    break;
                case 'd':
                case 'D':
                    l = 13;
                    break;
                case 'e':
                case 'E':
                    l = 14;
                    break;
                case 'f':
                case 'F':
                    l = 15;
                    break;
                default:
                    l = ch - '0';
            }

            // The sum can reach 255, and the byte cast wraps it, so "FF" gives -1 and "7F" gives
            // 127.
            bs[i / 2] = (byte) (h * 16 + l);
        }
        return bs;
    }

    /**
     * @param b
     * @return 将二进制转换为16机制
     */
    public static String printHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF makes the byte unsigned, so -1 becomes "ff" rather than
            // "ffffffff". The next step pads single digits, so 10 becomes "0a", which is then
            // uppercased to "0A".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hex = hex.toUpperCase();
            result += hex;
        }

        return result;
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Unlike getBytes, null or empty input returns null rather than an empty array, so callers
        // must check for null.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase digits match the uppercase table in charToByte.
        hexString = hexString.toUpperCase();
        // Integer division drops a trailing odd character, so "1a2" yields only {0x1A}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        // Returns the character's index in the uppercase hex digit string, 0 to 15, or -1 from
        // indexOf when the character is absent, as lowercase letters are.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 根据两个字节计算数据长度（高字节在前）
     *
     * @param byte1 高字节
     * @param byte2 低字节
     * @return 数据长度
     */
    public static int getDataLength(byte byte1, byte byte2) {
        // Formatting each byte as unsigned hex and parsing it back yields byte & 0xFF, in the
        // range 0 to 255; the zero padding does not change the parsed value.
        String strHigh = Integer.toHexString(byte1 & 0xFF);
        if (strHigh.length() == 1) {
            strHigh = '0' + strHigh;
        }
        int iHigh = Integer.valueOf(strHigh, 16);

        String strLow = Integer.toHexString(byte2 & 0xFF);
        if (strLow.length() == 1) {
            strLow = '0' + strLow;
        }

        int iLow = Integer.valueOf(strLow, 16);
        // High byte times 256 plus low byte, the same result as bytes2Intger on a two-byte array:
        // 0x01 and 0x2C give 1*256 + 44 = 300.
        int pktLen = iHigh * 16 * 16 + iLow;
        return pktLen;
    }

    /**
     * Converts 65535 with integer2Bytes, giving {0xFF, 0xFF}, and prints the array object itself.
     */
    public static void main(String[] args) {
        int a = 65535;
        try {
            byte[] b = integer2Bytes(a);
            System.out.println(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
