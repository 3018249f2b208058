/*
 * Checks that SkillInfo survives a parcel round trip, and that DispatchException and
 * SkillOperationException give a forbidden reason only when their code is CODE_FORBIDDEN and their
 * parameter holds a SkillForbiddenReason.
 */
package com.calrorex.skill;

import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.StringValue;
import com.calrorex.skill.exception.DispatchException;
import com.calrorex.skill.exception.SkillOperationException;
import com.calrorex.testutil.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SkillDataTest {

    @Test
    public void skillInfoParcelKeepsComponentFieldsAndBackground() {
        SkillInfo info = new SkillInfo.Builder("dance", "com.app", "com.app.Dance")
                .setLabel("Dance").setDescription("Dances").setIconResource(7)
                .setSystemPackage(true).setBackground(true).build();
        // The builder fills category with "default" when none is set.
        assertEquals("default", info.getCategory());

        SkillInfo copy = Await.roundTrip(info, SkillInfo.CREATOR);
        assertEquals("dance", copy.getName());
        assertEquals("com.app", copy.getPackageName());
        assertEquals("com.app.Dance", copy.getClassName());
        assertEquals("Dance", copy.getLabel());
        assertEquals("Dances", copy.getDescription());
        assertEquals(7, copy.getIconResource());
        assertTrue(copy.isSystemPackage());
        assertTrue(copy.isBackground());
        // Category is not carried through the parcel, so the copy reads back null even though the
        // original had "default".
        assertNull(copy.getCategory());
    }

    @Test
    public void forbiddenFailuresCarryTheirReasonOnly() {
        ParcelableParam<SkillForbiddenReason> reason =
                ParcelableParam.create(new SkillForbiddenReason("busy"));

        assertEquals("busy", new DispatchException(DispatchException.CODE_FORBIDDEN, "no", 0,
                reason).getForbiddenReason().getReason());
        assertEquals("busy", new SkillOperationException(SkillOperationException.CODE_FORBIDDEN,
                "no", 0, reason).getForbiddenReason().getReason());

        // A reason given with any code other than CODE_FORBIDDEN is ignored.
        assertNull(new DispatchException(DispatchException.CODE_CONFLICT, "no", 0, reason)
                .getForbiddenReason());
        assertNull(new SkillOperationException(SkillOperationException.CODE_INTERNAL_ERROR, "no",
                0, reason).getForbiddenReason());
        // With CODE_FORBIDDEN but a parameter of another type, such as StringValue, there is still
        // no reason.
        assertNull(new DispatchException(DispatchException.CODE_FORBIDDEN, "no", 0,
                ParcelableParam.create(new StringValue("x"))).getForbiddenReason());
        // The two-argument constructor takes no parameter, so the reason is null.
        assertNull(new SkillOperationException(SkillOperationException.CODE_FORBIDDEN, "no")
                .getForbiddenReason());
    }
}
