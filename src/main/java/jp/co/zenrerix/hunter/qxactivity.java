package jp.co.zenrerix.hunter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * 权限申请页 (launcher): asks for the phone state and storage permissions, then opens the game.
 * StarsMainActivity finishes it through des() once the game has started.
 */
public class qxactivity extends Activity {
	public static Activity m_qxactivity;

	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_qxactivity = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
		} else {
			startGame();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 允许或拒绝都进入游戏
		if (requestCode == REQUEST_CODE) {
			startGame();
		}
	}

	private void startGame() {
		startActivity(new Intent(this, StarsMainActivity.class));
	}

	public void des() {
		finish();
	}
}
