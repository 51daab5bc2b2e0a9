/*
 * Holds nine constant int arrays of resource ids; the class has no behavior and reads none of
 * them. Several ids recur across arrays, such as 16842964 in commonAttrs, groupAttrs, viewAttrs
 * and stateAttrs, so each array is a separate set rather than a slice of one list. The values are
 * compile-time literals, and each array's order is exactly as written.
 */
package com.icbc.attrs;

// Attribute resource id sets used when reading styled view attributes
public final class StyleableIds {

	public static final int[] commonAttrs = new int[] {
		16842948, 16842964, 2130771974, 2130771976, 2130771978, 2130771979, 2130771980,
		2130771981, 2130771982
	};

	public static final int[] itemAttrs = new int[] {
			2130772020, 2130772021, 2130772022, 2130772023, 2130772024
	};

	public static final int[] groupAttrs = new int[] {
			16842964, 2130771974, 2130771975, 2130771976, 2130771977, 2130771983, 2130771984
	};

	public static final int[] layoutAttrs = new int[] {
			2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005,
			2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012
	};

	public static final int[] viewAttrs = new int[] {
		16842901, 16842904, 16842964, 2130771975, 2130771985, 2130771986, 2130771987,
		2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995
	};

	public static final int[] extraAttrs = new int[] {
			2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019
	};

	public static final int[] stateAttrs = new int[] {
			16842964, 2130771975, 2130771996, 2130771997, 2130771998
	};

	public static final int[] sizeAttrs = new int[] {
			2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973
	};

	public static final int[] colorAttrs = new int[] {
			2130772025, 2130772026, 2130772027, 2130772028, 2130772029
	};
}
