/*
 * Checks that ActivityParser reads the app42 activities envelope in both its shapes: "activity"
 * given as a single object or as an array. Tags are likewise accepted either as one object or as a
 * list.
 */
package com.beltenor.app42.paas.sdk.android.bravoBoard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.telrilio.StreamBoxTestRunner;

import java.util.ArrayList;

@RunWith(StreamBoxTestRunner.class)
public class ActivityParserTest {

    @Test
    public void parsesOneActivityOrAListWithTheirTags() throws Exception {
        String one = "{\"app42\":{\"response\":{\"activities\":{\"activity\":{\"userId\":\"u\",\"itemId\":\"i1\","
                + "\"createdOn\":\"2026-01-02T03:04:05.000Z\",\"tags\":{\"name\":\"genre\",\"value\":\"news\"}}}}}}";
        Activity2 activity = new ActivityParser().getActivity(one);
        assertEquals("i1", activity.getItemId());
        // The expected millisecond count is the createdOn string read as UTC, including its .000
        // fraction.
        assertEquals(1767323045000L, activity.getCreatedOn().getTime());
        assertEquals("news", activity.getTags().get(0).getValue());

        String many = "{\"app42\":{\"response\":{\"activities\":{\"activity\":[{\"itemId\":\"a\",\"tags\":"
                + "[{\"name\":\"t1\"},{\"name\":\"t2\"}]},{\"itemId\":\"b\"}]}}}}";
        ArrayList<Activity2> list = new ActivityParser().getActivities(many);
        // The second activity carries no tags; the test checks only its itemId.
        assertEquals(2, list.size());
        assertEquals(2, list.get(0).getTags().size());
        assertEquals("b", list.get(1).getItemId());
    }
}
