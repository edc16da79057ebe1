package com.h5g.ugplib;

public final class R {
	private R() {}
	
    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 2131231002;
    }

	public static final class string {
		private string() {}
		
		public static int app_name = 2131886173;
	}
	
	public static final class style {
		private style() {}
		
		public static int AppBaseTheme = 2131951621;
		public static int AppTheme = 2131951655;
	}
}
