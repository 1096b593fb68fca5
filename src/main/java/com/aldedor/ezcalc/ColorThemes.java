package com.aldedor.ezcalc;

//This enum contains all the predefined colors to initialize the buttons
//in this app.
//The first 16 entries are for the different function categories of a button.
//The next 2 for outline and text colors,
//the next 4 for background, 2nd function text, display and display text colors,
//and the last is the theme's pressed color
public enum ColorThemes {

	  
	//Please keep the Standard theme as it is. We also use ColorThemes.STANDARD.getColors() to 
	//access the default color for a button based on its function.
	STANDARD(R.color.sky_blue, R.color.indian_red, R.color.indian_red, R.color.indian_red, R.color.burlywood, 
			R.color.khaki, R.color.royal_blue, R.color.dark_orange, R.color.royal_blue, R.color.cornsilk3, R.color.indian_red, R.color.yellow, R.color.light_salmon,
			R.color.light_salmon, R.color.light_salmon, R.color.black, R.color.gainsboro, R.color.black, R.color.black,
			R.color.white, R.color.white, R.color.black, R.color.medium_orange),

	/**
	 * Themes are sent to handleMessage by ordinal, so inserting or reordering constants changes
	 * which theme a saved or sent index selects. Every theme needs exactly 23 resource ids, or
	 * lookups up to index 22 throw.
	 */
	THE_BLUES(R.color.sky_blue, R.color.light_blue, R.color.light_blue, R.color.light_blue, R.color.light_blue,
			R.color.royal_blue, R.color.royal_blue, R.color.sky_blue, R.color.royal_blue, R.color.sky_blue, R.color.light_blue, R.color.sea_blue, 
			R.color.pale_turquoise, R.color.light_blue, R.color.light_blue,
			R.color.medium_blue, R.color.blue, R.color.dark_blue, R.color.medium_blue, R.color.dark_blue,
			R.color.sky_blue, R.color.dark_blue, R.color.dark_blue), 

	FIREBALL(R.color.tomato, R.color.light_red, R.color.light_red, R.color.light_red, R.color.light_red,
			R.color.tomato, R.color.dark_orange, R.color.dark_red, R.color.dark_orange, R.color.dark_orange, R.color.light_red, R.color.tomato, 
			R.color.red, R.color.light_red, R.color.light_red,
			R.color.indian_red, R.color.orange, R.color.dark_red, R.color.indian_red, R.color.dark_red,
			R.color.orange, R.color.dark_red, R.color.dark_orange), 

	GOLDEN_BROWN(R.color.sienna, R.color.burlywood3, R.color.burlywood3, R.color.burlywood3, R.color.burlywood3,
			R.color.saddle_brown, R.color.sienna, R.color.sienna, R.color.sienna, R.color.burlywood3, R.color.burlywood3, R.color.sienna, 
			R.color.burlywood, R.color.burlywood3, R.color.burlywood3,
			R.color.saddle_brown, R.color.burlywood, R.color.dark_brown, R.color.saddle_brown, R.color.burlywood,
			R.color.burlywood3, R.color.dark_brown, R.color.dark_brown),
			
	MEAN_GREEN(R.color.green, R.color.sea_green3, R.color.sea_green3, R.color.sea_green3, R.color.sea_green3,
			R.color.medium_green, R.color.green, R.color.green, R.color.green, R.color.sea_green3, R.color.sea_green3, R.color.green,
			R.color.pale_green1, R.color.sea_green3, R.color.sea_green3,
			R.color.medium_green, R.color.white, R.color.dark_green, R.color.medium_green, R.color.pale_green1,
			R.color.sea_green3, R.color.dark_green, R.color.dark_green),
			
	SUNNY_DAY(R.color.goldenrod, R.color.medium_green, R.color.medium_green, R.color.medium_green, R.color.medium_green,
			R.color.dark_goldenrod, R.color.grey, R.color.honeydew3, R.color.light_yellow, R.color.gainsboro, R.color.medium_green, R.color.yellow, 
			R.color.light_yellow, R.color.medium_green, R.color.medium_green,
			R.color.medium_green, R.color.goldenrod, R.color.medium_green, R.color.medium_green, R.color.light_yellow,
			R.color.sky_blue, R.color.glow_orange, R.color.medium_green), 

	BUBBLEGUM(R.color.light_coral, R.color.light_pink2, R.color.light_pink2, R.color.light_pink2, R.color.light_pink2,
			R.color.hot_pink2, R.color.light_coral, R.color.light_coral, R.color.light_coral, R.color.light_pink2, R.color.light_pink2, R.color.plum1, 
			R.color.plum1, R.color.light_pink2, R.color.light_pink2,
			R.color.light_pink2, R.color.white, R.color.deep_pink3, R.color.light_pink2, R.color.deep_pink3,
			R.color.plum1, R.color.deep_pink3, R.color.deep_pink3), 
	
	GRAYSCALE( R.color.grey, R.color.light_grey, R.color.light_grey, R.color.light_grey, R.color.light_grey,
			R.color.medium_grey, R.color.grey, R.color.grey, R.color.grey, R.color.light_grey, R.color.light_grey, R.color.grey, 
			R.color.very_light_grey, R.color.light_grey, R.color.light_grey,
			R.color.medium_grey, R.color.white, R.color.dark_grey, R.color.medium_grey, R.color.very_light_grey,
			R.color.light_grey, R.color.dark_grey, R.color.dark_grey), 
			
	SOUTH_BEACH(R.color.pale_turquoise, R.color.pale_green1, R.color.peach_puff2, R.color.peach_puff2, R.color.peach_puff2,
			R.color.sky_blue, R.color.pale_turquoise, R.color.light_red, R.color.pale_turquoise, R.color.peach_puff2, R.color.peach_puff2, R.color.light_yellow, 
			R.color.antique_white, R.color.peach_puff2, R.color.light_red,
			R.color.beige, R.color.light_coral, R.color.light_pink2, R.color.beige, R.color.sea_green3,
			R.color.white, R.color.sky_blue, R.color.light_blue);


	/**
	 * Entries are color resource ids, not ARGB values. Callers resolve them with getColor and
	 * force the alpha.
	 */
	private int[] mColors;

	/**
	 * ColorThemes constructor.
	 */
	ColorThemes(int... colors) {
		// The varargs array is stored as given: indices 0 to 15 by button category (MEMORY,
		// NUMBER, SIGN_CHG, CONST, HISTORY, SINGLEOP, TIP, DUALOP, TRIGOP, CLEAR, RESULT, SHIFT,
		// MODES, PARENS, OTHER, DUMMY), 16 outline, 17 text, 18 background, 19 2nd-function text,
		// 20 display, 21 display text, 22 pressed.
		mColors = colors;
	}

	/**
	 * Method to return the colors for this theme
	 * @return: Pointer to the color array.
	 */
	public int[] getColors() {
		// Returns the enum's own array, shared by every caller. Writing into it changes the theme
		// for the whole app.
		return mColors;
	}
}
