/*
 * Holds six public constant arrays of integer ids for other code to read, each kept in a fixed
 * order, with no methods or other state.
 */
package com.markupartist.android.widget.styleable;

/** Attribute resource id arrays used to read styled attributes. */
public final class StyleableIds {
	/**
	 * One-element array, so the only valid index into it is 0.
	 */
	public static final int[] singleIds = new int[]{
        0x7f010018
    };
    public static final int[] pairIds = new int[]{
        0x7f010019, 
        0x7f01001a
    };
    public static final int[] quadIds = new int[]{
        0x7f01001d, 
        0x7f01001e, 
        0x7f01001f, 
        0x7f010020
    };
    /**
     * Thirteen ids at indices 0 to 12; reordering entries changes which id a given index returns
     * to any caller.
     */
    public static final int[] thirteenIds = new int[]{
        0x7f010000, 
        0x7f010001, 
        0x7f010002, 
        0x7f010003, 
        0x7f010004, 
        0x7f010005, 
        0x7f010006, 
        0x7f010007, 
        0x7f010008, 
        0x7f010009, 
        0x7f01000a, 
        0x7f01000b, 
        0x7f01000c
    };
    public static final int[] twoIds = new int[]{
        0x7f01001b, 
        0x7f01001c
    };
    /**
     * Eleven ids at indices 0 to 10, the last array in the class.
     */
    public static final int[] elevenIds = new int[]{
        0x7f01000d, 
        0x7f01000e, 
        0x7f01000f, 
        0x7f010010, 
        0x7f010011, 
        0x7f010012, 
        0x7f010013, 
        0x7f010014, 
        0x7f010015, 
        0x7f010016, 
        0x7f010017
    };
}
