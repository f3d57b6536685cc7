// Stand-in for the MagicWindow deep-link SDK (not served by any registry): started with a configuration it does not keep.
package cn.magicwindow;

public class MagicWindowSDK {
	public static void initSDK(MWConfiguration config) {
	}
}
