package com.taldetor.android.photo.frame;

import android.graphics.Bitmap;

import com.taldetor.android.R;

/**
 * Static tables for the built-in and downloadable frames. Each frame's orientation is stored as 0
 * for portrait and 1 for landscape.
 */
public class Frame {
	

	/**
	 * Shared across the app through this static field. It starts null and stays null until some
	 * caller assigns a bitmap.
	 */
	public static Bitmap downloadedBitmap = null;
	
	/**
	 * The 12 built-in frame drawables. Entry i must line up with frame_type[i], so adding or
	 * reordering a frame means editing both arrays at the same index. In every entry the p_ or l_
	 * prefix agrees with the 0 or 1 at that index in frame_type.
	 */
	public static int frames[] = {
		R.drawable.p_image_1,
		R.drawable.p_image_2,
		R.drawable.p_image_3,
		R.drawable.p_image_4,
		R.drawable.p_image_5,
		R.drawable.p_image_6,
		R.drawable.p_image_7,
		R.drawable.l_image_8,
		R.drawable.p_image_9,
		R.drawable.l_image_10,
		R.drawable.p_image_11,
		R.drawable.l_image_12
	};
	
	/**
	 * This array has 132 entries, which equals the 12 in frames plus the 120 in down_frame_type.
	 * Its length is therefore not tied to frames alone.
	 */
	public static int frame_icons[] = {
		R.drawable.i_image_1,
		R.drawable.i_image_2,
		R.drawable.i_image_3,
		R.drawable.i_image_4,
		R.drawable.i_image_5,
		R.drawable.i_image_6,
		R.drawable.i_image_7,
		R.drawable.i_image_8,
		R.drawable.i_image_9,
		R.drawable.i_image_10,
		R.drawable.i_image_11,
		R.drawable.i_image_12,
		R.drawable.i_image_13,
		R.drawable.i_image_14,
		R.drawable.i_image_15,
		R.drawable.i_image_16,
		R.drawable.i_image_17,
		R.drawable.i_image_18,
		R.drawable.i_image_19,
		R.drawable.i_image_20,
		R.drawable.i_image_21,
		R.drawable.i_image_22,
		R.drawable.i_image_23,
		R.drawable.i_image_24,
		R.drawable.i_image_25,
		R.drawable.i_image_26,
		R.drawable.i_image_27,
		R.drawable.i_image_28,
		R.drawable.i_image_29,
		R.drawable.i_image_30,
		R.drawable.i_image_31,
		R.drawable.i_image_32,
		R.drawable.i_image_33,
		R.drawable.i_image_34,
		R.drawable.i_image_35,
		R.drawable.i_image_36,
		R.drawable.i_image_37,
		R.drawable.i_image_38,
		R.drawable.i_image_39,
		R.drawable.i_image_40,
		R.drawable.i_image_41,
		R.drawable.i_image_42,
		R.drawable.i_image_43,
		R.drawable.i_image_44,
		R.drawable.i_image_45,
		R.drawable.i_image_46,
		R.drawable.i_image_47,
		R.drawable.i_image_48,
		R.drawable.i_image_49,
		R.drawable.i_image_50,
		R.drawable.i_image_51,
		R.drawable.i_image_52,
		R.drawable.i_image_53,
		R.drawable.i_image_54,
		R.drawable.i_image_55,
		R.drawable.i_image_56,
		R.drawable.i_image_57,
		R.drawable.i_image_58,
		R.drawable.i_image_59,
		R.drawable.i_image_60,
		R.drawable.i_image_61,
		R.drawable.i_image_62,
		R.drawable.i_image_63,
		R.drawable.i_image_64,
		R.drawable.i_image_65,
		R.drawable.i_image_66,
		R.drawable.i_image_67,
		R.drawable.i_image_68,
		R.drawable.i_image_69,
		R.drawable.i_image_70,
		R.drawable.i_image_71,
		R.drawable.i_image_72,
		R.drawable.i_image_73,
		R.drawable.i_image_74,
		R.drawable.i_image_75,
		R.drawable.i_image_76,
		R.drawable.i_image_77,
		R.drawable.i_image_78,
		R.drawable.i_image_79,
		R.drawable.i_image_80,
		R.drawable.i_image_81,
		R.drawable.i_image_82,
		R.drawable.i_image_83,
		R.drawable.i_image_84,
		R.drawable.i_image_85,
		R.drawable.i_image_86,
		R.drawable.i_image_87,
		R.drawable.i_image_88,
		R.drawable.i_image_89,
		R.drawable.i_image_90,
		R.drawable.i_image_91,
		R.drawable.i_image_92,
		R.drawable.i_image_93,
		R.drawable.i_image_94,
		R.drawable.i_image_95,
		R.drawable.i_image_96,
		R.drawable.i_image_97,
		R.drawable.i_image_98,
		R.drawable.i_image_99,
		R.drawable.i_image_100,
		R.drawable.i_image_101,
		R.drawable.i_image_102,
		R.drawable.i_image_103,
		R.drawable.i_image_104,
		R.drawable.i_image_105,
		R.drawable.i_image_106,
		R.drawable.i_image_107,
		R.drawable.i_image_108,
		R.drawable.i_image_109,
		R.drawable.i_image_110,
		R.drawable.i_image_111,
		R.drawable.i_image_112,
		R.drawable.i_image_113,
		R.drawable.i_image_114,
		R.drawable.i_image_115,
		R.drawable.i_image_116,
		R.drawable.i_image_117,
		R.drawable.i_image_118,
		R.drawable.i_image_119,
		R.drawable.i_image_120,
		R.drawable.i_image_121,
		R.drawable.i_image_122,
		R.drawable.i_image_123,
		R.drawable.i_image_124,
		R.drawable.i_image_125,
		R.drawable.i_image_126,
		R.drawable.i_image_127,
		R.drawable.i_image_128,
		R.drawable.i_image_129,
		R.drawable.i_image_130,
		R.drawable.i_image_131,
		R.drawable.i_image_132
	};
	
	
	// 0 = portrait, 1 = landscape
	public static int frame_type[] = {
		0,	// PORTRAIT	
		0,	// PORTRAIT	
		0,	// PORTRAIT	
		0,	// PORTRAIT	
		0,	// PORTRAIT	
		0,	// PORTRAIT	
		0,	// PORTRAIT	
		1,	// LANDSCAPE	log flower with girls	
		0,	// PORTRAIT	   
		1,	// LANDSCAPE	town frame		
		0,	// PORTRAIT	   
		1	// LANDSCAPE	log flower frame	
	};	
	
	/**
	 * Portrait output is 480 by 645, a width-to-height ratio of about 0.74.
	 */
	public static final int 	PORTRAIT_IMAGE_WIDTH		= 480;
	public static final int 	PORTRAIT_IMAGE_HEIGHT		= 645;
	
	/**
	 * Landscape uses the portrait numbers swapped, giving a ratio of about 1.34. Changing one pair
	 * without the other breaks that symmetry.
	 */
	public static final int 	LANDSCAPE_IMAGE_WIDTH		= 645;
	public static final int 	LANDSCAPE_IMAGE_HEIGHT		= 480;
	
	/**
	 * Orientation for each of the 120 downloadable frames, using the same 0 and 1 code as
	 * frame_type.
	 */
	public static int down_frame_type[] = {
		1,	// LANDSCAPE
		0,	// PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		0,  // PORTRAIT
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		0,  // PORTRAIT
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1,  // LANDSCAPE
		1   // LANDSCAPE	
	};

	
}
