package com.garlenia.dev.SkeletonKey;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.Common.Configurator;
import com.garlenia.dev.SkeletonKey.Service.ApplicationService;

import java.lang.reflect.Field;

/**
 * The app keeps its service, account list and key in static fields that outlive a test.
 */
public class AppTestSupport {

	public static void resetApp() throws Exception {
		setStatic(Configurator.class, "applicationService", null);
		setStatic(ApplicationService.class, "accounts", null);
		setStatic(AuthenticationContext.class, "_instance", null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
