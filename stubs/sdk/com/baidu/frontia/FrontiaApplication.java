// Stand-in of the Baidu Frontia SDK class (the real jar is served by no registry). Does nothing.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	public static void initFrontiaApplication(Context context) {
	}
}
