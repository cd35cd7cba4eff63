package com.google.android.gms.plus;

public final class R {

	public static final class drawable {
		public static final int	ic_plusone_medium_off_client	= 2130837610;
		public static final int	ic_plusone_small_off_client	= 2130837611;
		public static final int	ic_plusone_standard_off_client	= 2130837612;
		public static final int	ic_plusone_tall_off_client	= 2130837613;
	};
};
