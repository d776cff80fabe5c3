package com.calsalio.bluetoothcup.utils;

/**
 * byte数组操作的工具类
 */
public final class ByteUtils {
	private ByteUtils() {

	}

	/**
	 * 将int转换成4个字节的byte数组
	 * 
	 * @param btArray
	 * @param iIndex
	 * @param iValue
	 */
	public static void putIntToByteArray(byte[] btArray, int iIndex, int iValue) {
		// Little-endian: 0x12345678 becomes 78 56 34 12 from iIndex. Needs iIndex + 3 < length,
		// otherwise it throws ArrayIndexOutOfBoundsException. The increments change only the local
		// index.
		btArray[iIndex++] = (byte) (iValue & 0xff);// 将最低位保存在最低位
		btArray[iIndex++] = (byte) ((iValue >>> 8) & 0xff);// 向右移8位
		btArray[iIndex++] = (byte) ((iValue >>> 16) & 0xff);// 向右移16位
		btArray[iIndex++] = (byte) ((iValue >>> 24) & 0xff);// 向右移24位
	}

	/**
	 * 将short转换成2字节的byte数组
	 * 
	 * @param btArray
	 * @param iIndex
	 * @param sValue
	 */
	public static void putShortToByteArray(byte[] btArray, int iIndex,
			short sValue) {
		// Little-endian, like putIntToByteArray. Writes iIndex and iIndex + 1.
		btArray[iIndex++] = (byte) (sValue & 0xff);// 将最低位保存在最低位
		btArray[iIndex++] = (byte) ((sValue >>> 8) & 0xff);// 向右移8位
	}

	/**
	 * 将byte数组中的4个字节值转换成整型
	 * 
	 * @param btArray
	 * @param iIndex
	 * @return
	 */
	public static int getIntFromByteArray(byte[] btArray, int iIndex) {
		int iVal = 0;
		// & 0xff stops sign extension. Without it, byte 0x80 would widen to 0xFFFFFF80 and
		// overwrite the higher bytes.
		iVal |= btArray[iIndex++] & 0xff;
		iVal |= (btArray[iIndex++] & 0xff) << 8;
		iVal |= (btArray[iIndex++] & 0xff) << 16;
		iVal |= (btArray[iIndex++] & 0xff) << 24;
		return iVal;
	}

	/**
	 * 将byte数组中的2个字节值转换成short
	 * 
	 * @param btArray
	 * @param iIndex
	 * @return
	 */
	public static short getShortFromByteArray(byte[] btArray, int iIndex) {
		int iVal = 0;
		iVal |= btArray[iIndex++] & 0xff;
		iVal |= (btArray[iIndex++] & 0xff) << 8;
		// Keeps the low 16 bits, so bytes FF FF give -1.
		return (short) iVal;
	}

	public static byte[] long2Byte(long x) {
		// Big-endian, the opposite byte order to the int and short helpers: 1L gives seven zero
		// bytes and then 01.
		byte[] bb = new byte[] {
				(byte) ((x >> 56) & 0x000000FF),
				(byte) ((x >> 48) & 0x000000FF),
				(byte) ((x >> 40) & 0x000000FF),
				(byte) ((x >> 32) & 0x000000FF),
				(byte) ((x >> 24) & 0x000000FF),
				(byte) ((x >> 16) & 0x000000FF),
				(byte) ((x >> 8) & 0x000000FF),
				(byte) ((x >> 0) & 0x000000FF) };
		return bb;
	}
	public static long byte2Long(byte[] bb) {
		// Inverse of long2Byte. Reads bb[0..7] with the most significant byte first and needs at
		// least 8 bytes.
		return ((((long) bb[0] & 0xff) << 56)
				| (((long) bb[1] & 0xff) << 48)
				| (((long) bb[2] & 0xff) << 40)
				| (((long) bb[3] & 0xff) << 32)
				| (((long) bb[4] & 0xff) << 24)
				| (((long) bb[5] & 0xff) << 16)
				| (((long) bb[6] & 0xff) << 8) 
				| (((long) bb[7] & 0xff) << 0));
	}

	/**
	 * 将单个字节放在数组前合并成新数组
	 */
	public static byte[] mergeArray(byte al, byte[] b){
		// Result is one byte longer than b, with al at index 0. b must not be null.
		byte[] a = {al};
		byte[] c = new byte[a.length+b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	/**
	 * 将两个数组依次合并成新数组
	 */
	public static byte[] mergeArray(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

}
