package com.prinefen.pononline.baidu.setting;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.ServerTestBase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 预警信息、报表和设置测试的公共部分：demo 登录并选中设备 1 后留下的本地信息，
 * 菜单打开预警信息的 Intent，以及 BaseActivity.initToast 的文字
 */
public abstract class TableTestBase extends ServerTestBase {

	protected static final String IMEI = "868120000000001";

	@Before
	public void loginDemo() {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("loginInfo", 0).edit().putString("username", "demo")
				.putString("password", "123456").putString("userId", "1").commit();
		c.getSharedPreferences("defalutImei", 0).edit().putString("imeiNo", IMEI)
				.putInt("terId", 1).putString("TerName", "车辆01").commit();
	}

	/** MenueActivity 的“预警信息” */
	protected static Intent warnIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), WarnMessageActivity.class)
				.putExtra("userName", "demo").putExtra("passWord", "123456").putExtra("imeiNo", IMEI);
	}

	protected static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText() + "";
	}
}
