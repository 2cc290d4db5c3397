/*
 * Checks, using the Robolectric application context, that ReportTypeCode takes its allowed types
 * from the app resources. BIKE_FACILITY is expected first, DANGEROUS is expected to be available
 * and GCUM is not. lookup matches a name whatever its case and gives null for a name it does not
 * know.
 */
package fr.nornetor.core.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTypeCodeTest {

    @Test
    public void allowedReportTypesComeFromTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        List<ReportTypeCode> allowed = ReportTypeCode.getAllowedReportTypes(context);
        assertEquals(ReportTypeCode.BIKE_FACILITY, allowed.get(0));
        assertTrue(ReportTypeCode.DANGEROUS.isAvailable(context));
        // GCUM is expected to be absent from the resource list, so isAvailable is false for it
        // even though the constant exists.
        assertFalse(ReportTypeCode.GCUM.isAvailable(context));
    }

    @Test
    public void lookupIgnoresCaseAndGivesNullForAnUnknownName() {
        assertEquals(ReportTypeCode.ROAD_BLOCKED, ReportTypeCode.lookup("road_Blocked"));
        assertNull(ReportTypeCode.lookup("FLOODED"));
    }
}
