// Stand-in for the R class of Mob's library (not served by any registry): points at the merged app resource.
package com.mob.guard;

public final class R {
	public static final class string {
		public static int app_name = com.drarolia.metro.best.R.string.app_name;
	}
}
