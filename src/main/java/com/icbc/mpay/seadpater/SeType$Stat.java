package com.icbc.mpay.seadpater;

/**
 * Values compared with SeCommInfo.getSeType() in SeFactory; anything else takes its fallback
 * branch.
 */
public final class SeType$Stat {
	/**
	 * pbc se for icbc
	 * */
	public static final int PBCSE_ACT_ICBC = 1;

	/**
	 * pbc se
	 * */
	public static final int PBCSE_ACT = 2;

	/**
	 * pbc non active mode
	 * */
	public static final int PBCSE_NON_ACT = 3;

	/**
	 * icbc se
	 * */
	public static final int ICBCSE_ACT = 4;

	/**
	 * icbc non active mode
	 * */
	public static final int ICBCSE_NON_ACT = 5;
	/**
	 * other se
	 * */
	public static final int OTHER_SE = 6;
}
