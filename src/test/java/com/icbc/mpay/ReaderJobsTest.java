package com.icbc.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.icbc.mpay.iccard.ICCommon;
import com.icbc.mpay.iccard.ICTranInfo;
import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.util.BlueToothUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;

import stub.card.SimCard;

/** The card read through an NFC tag and through a Bluetooth reader picked in the discovery dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ReaderJobsTest.CardIsoDep.class)
public class ReaderJobsTest {

	/** The tag in the field is the simulated card. */
	@Implements(IsoDep.class)
	public static class CardIsoDep extends ShadowIsoDep {
		@Implementation
		protected byte[] transceive(byte[] data) {
			return SimCard.get().transmit(data);
		}

		@Implementation
		protected byte[] getHistoricalBytes() {
			return SimCard.bytes("8031E0");
		}
	}

	@Before
	public void setUp() {
		SimCard.insertNew();
	}

	private static ICCommon cardInfo(SeCommInfo se) {
		ICTranInfo t = new ICTranInfo();
		t.m_TrxType = 29;
		t.m_TrxPhase = 1;
		t.m_TrxDate = "240401";
		t.m_TrxTime = "120000";
		ICCommon ic = new ICCommon(se);
		ic.doConfigTrans(t);
		assertEquals(ic.getErrMsg(ic.getTrxRslt()), 0, ic.getTrxRslt());
		return ic;
	}

	@Test
	public void nfcTagIsReadAsACard() {
		Tag tag = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { 3 }, new Bundle[] { new Bundle() }, 0L);
		SeCommInfo se = new SeCommInfo();
		se.setSeType(4);
		se.setM_tag(tag);
		ICCommon ic = cardInfo(se);
		assertEquals("3B838001" + "8031E0" + "7D", ic.getAtr());
		assertEquals("000000010000", ic.getStrECBalance());
		ic.EndICService();
	}

	@Test
	public void bluetoothReaderIsPickedFromDiscoveryAndReadsTheCard() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object> shown = new ArrayList<Object>();
		final BlueToothUtil[] util = new BlueToothUtil[1];
		Handler callback = new Handler(Looper.getMainLooper()) {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					util[0].listDevice(activity, (Map<String, BluetoothDevice>) msg.obj, this);
				} else {
					shown.add(msg.obj);
				}
			}
		};
		util[0] = new BlueToothUtil(activity, callback);
		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(reader).setName("ICBCBTREADER-VE01");
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("ICBCBTREADER-VE01", dialog.getListView().getAdapter().getItem(0).toString());
		shadowOf(dialog).clickOnItem(0);
		for (long end = System.currentTimeMillis() + 5000; shown.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[蓝牙连接成功]", shown.toString());
		SeCommInfo se = new SeCommInfo();
		se.setSeType(5);
		ICCommon ic = cardInfo(se);
		assertEquals("6222021234567890123F", ic.getStrAppAccno());
		ic.EndICService();
		util[0].unRegisteReceiver();
		assertTrue(BlueToothUtil.getBlueToothAdapter() != null);
	}
}
