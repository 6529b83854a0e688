package support.sdk.internal.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.helpchatter.util.Utilities;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParamSignerTest {
    @Test
    public void signsTheSortedFieldsPutWithTheAppKey() throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("userName", "Player");
        fields.put("sid", "42");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder expected = new StringBuilder();
        for (byte b : mac.doFinal("sid=42&userName=Player".getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02x", b));
        }
        assertEquals(expected.toString(), ParamSigner.sign(fields, "key"));

        fields.put("message", "hi");
        assertNotEquals(expected.toString(), ParamSigner.sign(fields, "key"));
        assertNotEquals(ParamSigner.sign(fields, "key"), ParamSigner.sign(fields, "other"));
    }

    @Test
    public void payloadHashCoversEachFieldInItsStringForm() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Helpchatter.initAndRegisterPush(host, "com.alvolor.plexiwordandroid", "Player");
        JSONObject payload = new JSONObject().put("sid", 42).put("isBackground", true);
        Map<String, String> fields = Map.of("sid", "42", "isBackground", "true");

        assertEquals(ParamSigner.sign(fields, Helpchatter.getAppKey()), Utilities.getInstance().signParams(payload));
    }
}
