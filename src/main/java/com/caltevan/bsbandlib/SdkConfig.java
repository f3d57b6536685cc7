/*
 * Holds the library's build constants and four text labels that are built when the class loads
 * instead of being written as literals. Each label comes from an anonymous object whose toString
 * fills a fixed-size byte array one byte per step and turns it into a String. DEBUG through
 * VERSION_NAME are compile-time constants, so the compiler copies their values into any class that
 * reads them. The labels are computed at run time and are always read from this class.
 */
package com.caltevan.bsbandlib;

/*
 * Build configuration of the library
 */
public final class SdkConfig {
	/**
	 * As a constant false, blocks guarded by this flag in other classes are left out at compile
	 * time, so changing it needs those classes rebuilt.
	 */
	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE = "com.caltevan.bsbandlib";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	/**
	 * Sent as sdk_vcode by the device version request, which gets the value copied in at compile
	 * time, so a bump only takes effect once both classes are recompiled.
	 */
	public static final int VERSION_CODE = 59;
	public static final String VERSION_NAME = "2.2.3";

	/**
	 * Runs once during class initialization; the anonymous object exists only for this single
	 * toString call.
	 */
	public static final String LABEL_ONE = new Object() {
		int value;

		public String toString() {
			byte[] data = new byte[19];
			value = -2060075379;
			// Each step keeps the low eight bits of value >>> n; for example 0x12345678 >>> 8 is
			// 0x00123456, and the byte cast keeps 0x56. With shifts of at most 24, as in every
			// step here, the kept byte never reaches the zero-filled top bits.
			data[0] = (byte) (value >>> 1);
			value = 981034944;
			data[1] = (byte) (value >>> 19);
			value = -606780116;
			data[2] = (byte) (value >>> 4);
			value = -1003483591;
			data[3] = (byte) (value >>> 20);
			value = 404239447;
			data[4] = (byte) (value >>> 4);
			value = -1304874246;
			data[5] = (byte) (value >>> 3);
			value = 1770833999;
			data[6] = (byte) (value >>> 5);
			value = 839439650;
			data[7] = (byte) (value >>> 2);
			value = -1434861451;
			data[8] = (byte) (value >>> 21);
			value = 1457996843;
			data[9] = (byte) (value >>> 8);
			value = 1428527032;
			data[10] = (byte) (value >>> 15);
			value = 964538210;
			data[11] = (byte) (value >>> 18);
			value = -273930638;
			data[12] = (byte) (value >>> 7);
			value = -383179689;
			data[13] = (byte) (value >>> 21);
			value = -2117784953;
			data[14] = (byte) (value >>> 1);
			value = -1029523133;
			data[15] = (byte) (value >>> 15);
			value = 1682520664;
			data[16] = (byte) (value >>> 10);
			value = 231373208;
			data[17] = (byte) (value >>> 13);
			value = 1961444779;
			data[18] = (byte) (value >>> 8);

			// Decoded with the platform default charset, so any byte outside ASCII can give
			// different text on different runtimes.
			return new String(data);
		}
	}.toString();

	public static final String LABEL_TWO = new Object() {
		int value;

		public String toString() {
			// Every index from 0 to 21 is written once, so no byte keeps its default zero.
			byte[] data = new byte[22];
			value = -1999258105;
			data[0] = (byte) (value >>> 21);
			value = 210078177;
			data[1] = (byte) (value >>> 5);
			value = -885710362;
			data[2] = (byte) (value >>> 12);
			value = -507752203;
			data[3] = (byte) (value >>> 6);
			value = 458325591;
			data[4] = (byte) (value >>> 14);
			value = 171324797;
			data[5] = (byte) (value >>> 2);
			value = 1318038110;
			data[6] = (byte) (value >>> 7);
			value = 1058269115;
			data[7] = (byte) (value >>> 14);
			value = -426558863;
			data[8] = (byte) (value >>> 3);
			value = 1536280790;
			data[9] = (byte) (value >>> 14);
			value = -593337258;
			data[10] = (byte) (value >>> 11);
			value = 1724871831;
			data[11] = (byte) (value >>> 4);
			value = 440473860;
			data[12] = (byte) (value >>> 16);
			value = 1018646063;
			data[13] = (byte) (value >>> 8);
			value = -329256211;
			data[14] = (byte) (value >>> 16);
			value = 1486459514;
			data[15] = (byte) (value >>> 17);
			value = 742990148;
			data[16] = (byte) (value >>> 13);
			value = 1739420943;
			data[17] = (byte) (value >>> 2);
			value = 1804742330;
			data[18] = (byte) (value >>> 11);
			value = 800204553;
			data[19] = (byte) (value >>> 7);
			value = 693025333;
			data[20] = (byte) (value >>> 18);
			value = -1383816505;
			data[21] = (byte) (value >>> 7);

			return new String(data);
		}
	}.toString();

	public static final String LABEL_THREE = new Object() {
		int value;

		public String toString() {
			byte[] data = new byte[14];
			value = -1152154801;
			data[0] = (byte) (value >>> 16);
			value = 1184307779;
			data[1] = (byte) (value >>> 3);
			value = 1332250034;
			data[2] = (byte) (value >>> 24);
			value = -1780673886;
			data[3] = (byte) (value >>> 22);
			value = 1215792831;
			data[4] = (byte) (value >>> 1);
			value = -1499934302;
			data[5] = (byte) (value >>> 17);
			value = 1786598218;
			data[6] = (byte) (value >>> 19);
			value = 1368690371;
			data[7] = (byte) (value >>> 9);
			value = 592965941;
			data[8] = (byte) (value >>> 14);
			value = 573214872;
			data[9] = (byte) (value >>> 23);
			value = 1078078888;
			data[10] = (byte) (value >>> 11);
			value = -1522336822;
			data[11] = (byte) (value >>> 16);
			value = 1314217920;
			data[12] = (byte) (value >>> 16);
			value = 1761490728;
			data[13] = (byte) (value >>> 21);

			return new String(data);
		}
	}.toString();

	public static final String LABEL_FOUR = new Object() {
		int value;

		public String toString() {
			// Adding a byte means growing this array too, or the extra index fails class
			// initialization with an ExceptionInInitializerError.
			byte[] data = new byte[19];
			value = -850556246;
			data[0] = (byte) (value >>> 3);
			value = 213470359;
			data[1] = (byte) (value >>> 10);
			value = -1805996782;
			data[2] = (byte) (value >>> 20);
			value = 427808844;
			data[3] = (byte) (value >>> 18);
			value = -422303590;
			data[4] = (byte) (value >>> 5);
			value = -303623776;
			data[5] = (byte) (value >>> 6);
			value = -1927979734;
			data[6] = (byte) (value >>> 14);
			value = 1635648896;
			data[7] = (byte) (value >>> 18);
			value = -1297542772;
			data[8] = (byte) (value >>> 17);
			value = 1486754134;
			data[9] = (byte) (value >>> 6);
			value = -1633196647;
			data[10] = (byte) (value >>> 17);
			value = 472033405;
			data[11] = (byte) (value >>> 9);
			value = -303648888;
			data[12] = (byte) (value >>> 7);
			value = 1875170609;
			data[13] = (byte) (value >>> 4);
			value = -1563020793;
			data[14] = (byte) (value >>> 23);
			value = 1356679494;
			data[15] = (byte) (value >>> 10);
			value = -408209075;
			data[16] = (byte) (value >>> 15);
			value = 1585740331;
			data[17] = (byte) (value >>> 3);
			value = -341221521;
			data[18] = (byte) (value >>> 15);

			return new String(data);
		}
	}.toString();
}
