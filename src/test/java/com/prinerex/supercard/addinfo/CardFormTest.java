package com.prinerex.supercard.addinfo;

import static com.prinerex.supercard.AccountsTest.await;
import static com.prinerex.supercard.AccountsTest.toastShown;
import static com.prinerex.supercard.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.prinerex.supercard.R;
import com.prinerex.supercard.ServerTestBase;
import com.prinerex.supercard.StartTest;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.db.MyDatabaseHelper;
import com.prinerex.supercard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardFormTest extends ServerTestBase {

	/** Opens the card form as the hub's input button does. */
	private static Activity openForm() {
		AddInfoActivity hub = Robolectric.setupActivity(AddInfoActivity.class);
		hub.findViewById(R.id.button9).performClick();
		return StartTest.follow(hub);
	}

	/** Types my card into the form and saves it; returns the stored row. */
	public static Map<String, Object> saveMyCard(String name) throws Exception {
		Activity form = openForm();
		type(form, R.id.name, name);
		type(form, R.id.company, "示例科技有限公司");
		type(form, R.id.mobile_number, "13812345678");
		type(form, R.id.email, "zhangsan@example.com");
		form.findViewById(R.id.btn_save).performClick();
		await(() -> toastShown("保存成功"));
		return Utils.getMyCardMap(MyDatabaseHelper.getInstance(form,
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION));
	}

	@Test
	public void aTypedCardIsSavedAsMyCardWithItsQrCode() throws Exception {
		Map<String, Object> card = saveMyCard("张三");
		assertEquals("张三", card.get(Constant.c_name));
		assertEquals("13812345678", card.get(Constant.c_mobile_number));
		assertTrue(new File(String.valueOf(card.get(Constant.c_qrcode_image_path))).length() > 0);
	}

	@Test
	public void anEmptyNameAndABadEmailAreRefused() throws Exception {
		Activity form = openForm();
		type(form, R.id.company, "示例科技有限公司");
		type(form, R.id.mobile_number, "13812345678");
		form.findViewById(R.id.btn_save).performClick();
		await(() -> toastShown("姓名必填"));

		type(form, R.id.name, "李四");
		type(form, R.id.email, "not-an-address");
		form.findViewById(R.id.btn_save).performClick();
		await(() -> toastShown("邮箱格式不正确"));
		assertNull(Utils.getMyCardMap(MyDatabaseHelper.getInstance(form,
				Constant.SQLITTE_NAME, Constant.SQLITE_VERSION)));
	}
}
