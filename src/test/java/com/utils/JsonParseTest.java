/*
 * Checks two steps the login relies on: JsonParser.getLoginMessage turning a reply string into a
 * result with a code, a message and a User, and UtilSharedPreference storing a User and reading it
 * back. The parse tests use literal reply strings and need no network. The storage test runs under
 * Robolectric only to get an application Context, whose preferences it writes.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.bean.User;
import com.google.gson.Gson;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login reply as LoginModel parses it, and the stored login as LogoActivity reads it back. */
@RunWith(RobolectricTestRunner.class)
public class JsonParseTest {

	@Test
	public void loginReplyGivesTheUser() throws Exception {
		// A success reply with code 00 and a data object; each data field is expected to land on
		// the matching User getter.
		HttpJsonObjectParseResult<User> r = JsonParser.getLoginMessage("{\"resultCode\":\"00\",\"errorMsg\":\"成功\","
				+ "\"accessTime\":\"2017-05-01 10:00:00\",\"data\":{\"account\":\"13800138000\",\"accountId\":\"10001\","
				+ "\"nickName\":\"西丽车神\",\"imageUrl\":\"http://stub.local/files/head_10001.png\",\"isBinding\":\"1\"}}");
		assertEquals("00", r.getResultCode());
		User u = r.getData();
		assertEquals("13800138000", u.getAccount());
		assertEquals("10001", u.getAccountId());
		assertEquals("西丽车神", u.getNickName());
		assertEquals("http://stub.local/files/head_10001.png", u.getImageUrl());
		// isBinding hands back the value as sent, so the flag is compared with the string "1".
		assertEquals("1", u.isBinding());
	}

	@Test
	public void refusedLoginGivesCodeAndMessageAndABrokenReplyThrows() throws Exception {
		HttpJsonObjectParseResult<User> r = JsonParser.getLoginMessage("{\"resultCode\":\"01\",\"errorMsg\":\"账号或密码错误\"}");
		assertEquals("01", r.getResultCode());
		assertEquals("账号或密码错误", r.getErrorMsg());
		// A refusal without a data object parses to a null user, not an empty one.
		assertNull(r.getData());
		// A non-JSON body has to surface as JSONException, not as a result with empty fields.
		try {
			JsonParser.getLoginMessage("<html>502</html>");
			fail("a reply that is not JSON must throw");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void storedUserReadsBackAsTheStartReadsIt() {
		Context ctx = RuntimeEnvironment.getApplication();
		User u = new Gson().fromJson("{\"account\":\"13800138000\",\"accountId\":\"10001\",\"nickName\":\"西丽车神\",\"isBinding\":\"1\"}", User.class);
		u.setPasswd("123456");
		// Besides the whole user, setUser writes the account and password as separate string
		// entries, read below by key.
		UtilSharedPreference.setUser(ctx, u);
		assertEquals("13800138000", UtilSharedPreference.getStringValue(ctx, "account"));
		assertEquals("123456", UtilSharedPreference.getStringValue(ctx, "password"));
		User back = UtilSharedPreference.getUser(ctx);
		assertEquals("10001", back.getAccountId());
		assertEquals("123456", back.getPasswd());
		assertEquals("西丽车神", back.getNickName());
		assertEquals("1", back.isBinding());
	}
}
