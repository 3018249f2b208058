/*
 * Tests the policy data types: named Parameters collected by a ParameterGroup builder, a
 * SimpleCondition carrying that group, lookup by name and by index, equality after a Parcel round
 * trip, and the builder's rules for duplicate and null parameters.
 */
package com.calrorex.policy;

import com.calrorex.testutil.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PolicyDataTest {

    @Test
    public void conditionFindsParametersByNameAndSurvivesAParcel() {
        ParameterGroup group = new ParameterGroup.Builder()
                .addParameter(new Parameter(PolicyConstants.PARAM_NAME_SKILL, "dance"))
                .addParameter(new Parameter(PolicyConstants.PARAM_NAME_PACKAGE, "com.app"))
                .build();
        SimpleCondition condition = new SimpleCondition.Builder(
                PolicyConstants.CONDITION_SKILL_RUNNING).setParameterGroup(group).build();

        assertEquals("simple", condition.getType());
        assertEquals("dance", condition.getParameterGroup()
                .get(PolicyConstants.PARAM_NAME_SKILL).getValue());
        // A name that was never added gives null rather than throwing.
        assertNull(condition.getParameterGroup().get(PolicyConstants.PARAM_NAME_SERVICE));

        SimpleCondition copy = Await.roundTrip(condition, SimpleCondition.CREATOR);
        // The copy read from the parcel must equal the original and share its hash code.
        assertEquals(condition, copy);
        assertEquals(condition.hashCode(), copy.hashCode());
        // A condition copied through a parcel has no extra group and gives null, yet a freshly
        // built one gives the shared ParameterGroup.DEFAULT.
        assertNull(copy.getExtraParameterGroup());
        assertSame(ParameterGroup.DEFAULT,
                new SimpleCondition.Builder(null).build().getExtraParameterGroup());
    }

    @Test
    public void duplicateNamesAreRefusedByAddAndReplacedInPlaceBySet() {
        ParameterGroup.Builder builder = new ParameterGroup.Builder()
                .addParameter(new Parameter("a", "1"))
                .addParameter(new Parameter("b", "2"));
        try {
            // addParameter refuses a name already present with IllegalStateException.
            builder.addParameter(new Parameter("a", "3"));
            fail("duplicate name added");
        } catch (IllegalStateException expected) {
        }
        try {
            // setParameter refuses null with IllegalArgumentException.
            builder.setParameter(null);
            fail("null parameter set");
        } catch (IllegalArgumentException expected) {
        }

        // setParameter replaces a in its first slot, so the size stays 2 and index 0 holds the new
        // value 4.
        ParameterGroup group = builder.setParameter(new Parameter("a", "4")).build();
        assertEquals(2, group.size());
        assertEquals(new Parameter("a", "4"), group.get(0));
        assertEquals("4", group.get("a").getValue());
    }
}
