/*
 * Reflects over each nested class of R and each public field in it, looks the field up by its full
 * resource name in the running app's Resources, and compares the two ids.
 */
package com.elvalia.grabatron1;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource table that aapt builds must give the numbers that the checked-in R.java holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest
{
    @Test
    public void shippedResourcesKeepTheNumbersOfRJava() throws Exception
    {
        Resources res = RuntimeEnvironment.getApplication().getResources();

        for (Class<?> type : R.class.getClasses())
        {
            for (java.lang.reflect.Field f : type.getFields())
            {
                String name = "com.elvalia.grabatron1:" + type.getSimpleName() + "/" + f.getName();
                int id = res.getIdentifier(name, null, null);

                // getIdentifier gives 0 for a name the table lacks, so such fields are skipped,
                // not failed.
                if (id != 0)
                    assertEquals(name, f.getInt(null), id);
            }
        }
        // Asserted outside the loop so that the test still fails if no name is found at all.
        assertEquals(R.layout.game_layout, res.getIdentifier("com.elvalia.grabatron1:layout/game_layout", null, null));
    }
}
