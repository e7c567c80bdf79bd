/*
 * Application subclass whose onCreate calls KeyTranslate.init after the framework's own onCreate
 * setup has run.
 */
package com.obderix.chinesetranslate;

import android.app.Application;

import com.obderix.chinesetranslate.common.KeyTranslate;

public class AppController extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// Init Key Translate
		KeyTranslate.init();
	}
}
