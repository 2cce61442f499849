/*
 * Checks that the resource names in every nested class of R resolve at runtime to the same ids
 * that the R fields hold.
 */
package com.galtato.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every resource that res/ defines sits at the id the committed R classes give it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void definedResourcesKeepTheCommittedIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.galtato.moneymanager");
				// getIdentifier gives 0 for names the resources don't define, so those fields are
				// skipped; requiring more than 700 matches stops the test from passing when
				// nothing was compared.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					found++;
				}
			}
		}
		assertTrue(found > 700);
	}
}
