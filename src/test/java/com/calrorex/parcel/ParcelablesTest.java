/*
 * Round-trips several Parcelable types through a Parcel with Await.roundTrip, given the object and
 * its CREATOR, and checks that every field set before comes back on the copy. UwbStationList and
 * Result also carry nested parcelables: a list of stations and a PersonDetail. Two tests also
 * check behavior outside the parcel. The SynthesisOption builder clamps speed and volume and fills
 * in defaults, and VisualParam.toJson names its keys after fields and leaves out null ones.
 */
package com.calrorex.parcel;

import android.graphics.Rect;

import com.calrorex.json.JsonObjectString;
import com.calrorex.property.UwbStation;
import com.calrorex.property.UwbStationList;
import com.calrorex.speech.SynthesisOption;
import com.calrorex.testutil.Await;
import com.velrerix.cruzr.identify_param.PersonDetail;
import com.velrerix.cruzr.visual.Result;
import com.velrerix.cruzr.visual.VisualParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    @Test
    public void uwbStationListKeepsEachStation() {
        // The first station sets every builder field and the second sets only its id, so both a
        // full station and a mostly default one go through the list.
        UwbStationList list = new UwbStationList(Arrays.asList(
                new UwbStation.Builder("s1").setDistance(12.5f).setBattery(80).setInfo("i")
                        .setUwbIndex(2).setSignal(-40).setExtension("x").build(),
                new UwbStation.Builder("s2").build()));

        UwbStationList copy = Await.roundTrip(list, UwbStationList.CREATOR);
        assertEquals(2, copy.getUwbStationList().size());
        UwbStation first = copy.getUwbStationList().get(0);
        assertEquals("s1", first.getId());
        assertEquals(12.5f, first.getDistance(), 0f);
        assertEquals(80, first.getBattery());
        assertEquals("i", first.getInfo());
        assertEquals(2, first.getUwbIndex());
        assertEquals(-40, first.getSignal());
        assertEquals("x", first.getExtension());
        // Order is kept: the second entry is still s2.
        assertEquals("s2", copy.getUwbStationList().get(1).getId());
    }

    @Test
    public void resultKeepsItsPersonDetail() {
        PersonDetail person = new PersonDetail();
        person.setName("Ada");
        person.setAge(36);
        Result result = new Result();
        result.setRequestId("r1");
        result.setCode(Result.Code.MATCH);
        result.setMessage(Result.SUCCESS);
        result.setOnline(true);
        result.setFaceId("f1");
        result.setImageFile("/a.jpg");
        result.setFaceNum(2);
        // The PersonDetail is nested inside the Result, so its name and age must come back with
        // the outer copy.
        result.setPersonDetail(person);

        Result copy = Await.roundTrip(result, Result.CREATOR);
        assertEquals("r1", copy.getRequestId());
        // The test expects Result.Code.MATCH to come back as the int 161.
        assertEquals(161, copy.getCode());
        assertEquals("success", copy.getMessage());
        assertTrue(copy.isOnline());
        assertEquals("f1", copy.getFaceId());
        assertEquals("/a.jpg", copy.getImageFile());
        assertEquals(2, copy.getFaceNum());
        assertEquals("Ada", copy.getPersonDetail().getName());
        assertEquals(36, copy.getPersonDetail().getAge());
    }

    @Test
    public void synthesisOptionIsClampedAndKeptByAParcel() {
        // Speed 12 and volume -5 are out of range, and build clamps them to 10 and 0.
        SynthesisOption option = new SynthesisOption.Builder("hello").setSpeakingSpeed(12f)
                .setSpeakingVolume(-5).setSpeakingVoiceId("v")
                .setExtension(JsonObjectString.from("{\"k\":1}")).build();
        assertEquals(10f, option.getSpeakingSpeed(), 0f);
        assertEquals(0, option.getSpeakingVolume());
        // The bounds show from both sides: speed 0.05 is raised to 0.1 and volume 150 is lowered
        // to 100, so speed stays within 0.1 to 10 and volume within 0 to 100.
        assertEquals(0.1f, new SynthesisOption.Builder("a").setSpeakingSpeed(0.05f).build()
                .getSpeakingSpeed(), 0f);
        assertEquals(100, new SynthesisOption.Builder("a").setSpeakingVolume(150).build()
                .getSpeakingVolume());
        // An unset voice id comes out as the empty string, and an unset extension as
        // JsonObjectString.EMPTY_OBJECT rather than null.
        SynthesisOption defaults = new SynthesisOption.Builder("a").build();
        assertEquals("", defaults.getSpeakingVoiceId());
        assertEquals(JsonObjectString.EMPTY_OBJECT, defaults.getExtension());

        SynthesisOption copy = Await.roundTrip(option, SynthesisOption.CREATOR);
        assertEquals("hello", copy.getInputText());
        assertEquals("v", copy.getSpeakingVoiceId());
        // The copy carries the clamped speed of 10, not the requested 12.
        assertEquals(10f, copy.getSpeakingSpeed(), 0f);
        assertEquals("{\"k\":1}", copy.getExtension().toString());
    }

    @Test
    public void visualParamJsonUsesFieldNamesAndLeavesOutNulls() throws Exception {
        // Only requestId, requestType, timeOut and rect are set; faceId and online are left unset.
        JSONObject json = new JSONObject(new VisualParam.Builder().requestId("r")
                .requestType(VisualParam.TYPE_RECOGNITION).timeOut(3000L)
                .rect(new Rect(1, 2, 3, 4)).build().toJson());

        assertEquals("r", json.getString("requestId"));
        // TYPE_RECOGNITION is written as 1.
        assertEquals(1, json.getInt("requestType"));
        assertEquals(3000L, json.getLong("timeOut"));
        // The Rect is nested as an object with its own fields, so right is 3 for new Rect(1, 2, 3,
        // 4).
        assertEquals(3, json.getJSONObject("rect").getInt("right"));
        // faceId was never set and has no key, while online was never set but is written as false.
        assertFalse(json.has("faceId"));
        assertFalse(json.getBoolean("online"));
    }
}
