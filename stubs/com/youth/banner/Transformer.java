// Stand-in for the youth banner library (not served by any registry): page-change animations; this banner has only the default.
package com.youth.banner;

public enum Transformer {
	Default
}
