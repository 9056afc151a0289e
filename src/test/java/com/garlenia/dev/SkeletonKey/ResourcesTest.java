/*
 * Checks that each R.java constant whose resource can be resolved by name has the same id as the
 * compiled resources, so code using R fields reaches the right resource. Fields whose name
 * resolves to no resource give id 0 and are skipped. The final count pins how many constants must
 * be found and matched, so a resource that stops resolving also fails the test.
 */
package com.garlenia.dev.SkeletonKey;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void theCompiledResourcesHaveRJavasNumbers() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int compiled = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.garlenia.dev.SkeletonKey");
				if (id == 0) continue;
				assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
				compiled++;
			}
		}
		assertEquals(154, compiled);
	}
}
