/*
 * Unit tests under Robolectric for RequestParams and EncryptUtil. The first test checks that null
 * keys and null values are not stored and that addParams overwrites existing keys. The second
 * checks that Base64 encoding and decoding of UTF-8 text round-trips.
 */
package vn.galnodex.istudiocafe.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.galnodex.istudiocafe.util.EncryptUtil;

/** The request parameters every backend call is built from, and the Base64 payload of a push message. */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {
    @Test
    public void nullsAreDroppedAndMergedValuesOverwrite() {
        RequestParams params = new RequestParams();
        params.put("id", "7");
        params.put("access_token", null);
        params.put(null, "x");
        RequestParams more = new RequestParams();
        more.put("id", "8");
        more.put("type", "android");
        // After the merge, id holds 8 from the second set and type is added. The null value and
        // the null key were never stored, so both the map view and the list view hold exactly two
        // entries.
        params.addParams(more);
        assertEquals(2, params.size());
        assertEquals("8", params.getUrlParams().get("id"));
        assertEquals(2, params.getParamList().size());
    }

    @Test
    public void pushPayloadRoundTripsThroughBase64() {
        String json = "{\"id\":\"5\",\"message\":\"Voucher tặng bạn\"}";
        assertEquals(json, EncryptUtil.INSTANCE.base64Decode(EncryptUtil.INSTANCE.base64Encode(json)));
    }
}
