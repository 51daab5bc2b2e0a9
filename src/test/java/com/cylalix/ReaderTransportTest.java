/*
 * Checks that the reader SDK sends an APDU and gets the card's answer over two transports, each
 * served by a CcidReader thread over a fresh SimCard. The Bluetooth test routes the SDK's insecure
 * RFCOMM socket to the Robolectric shadow socket, whose streams the reader thread serves. The USB
 * test registers a bulk-transfer device, lets the SDK find it and get permission, then bridges the
 * shadow connection's transfer buffers to the reader through HostOut and HostIn. Both expect the
 * same hex answer for GET_BALANCE.
 */
package com.cylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.usb.manage.USBManage;
import com.cylalix.usb.manage.USBManageInterface;
import com.cylalix.usb.util.USBUtil;
import com.cylalix.usbsdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import stub.card.CcidReader;
import stub.card.SimCard;

/** CCID transports of the card-reader SDK: Bluetooth serial (CommThread) and USB bulk (USBApi). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ReaderTransportTest.RfcommDevice.class)
public class ReaderTransportTest {
	private static final String GET_BALANCE = "80CA9F7900";

	/** The insecure RFCOMM socket the SDK opens first by reflection is the shadow socket. */
	@Implements(BluetoothDevice.class)
	public static class RfcommDevice extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocket(int port) throws IOException {
			// The port argument is ignored; the socket comes from the same shadow method the test
			// itself calls when wiring the reader thread.
			return createRfcommSocketToServiceRecord(null);
		}
	}

	@Test
	public void bluetoothReaderAnswersApdusOverCcid() throws Exception {
		SimCard.insertNew();
		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		ShadowBluetoothSocket socket = shadowOf(reader.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		// The reader thread reads what the host wrote to the socket and writes its replies into
		// the socket's input; it is started before transCommand so a reader is there to answer.
		new CcidReader(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), 0).start();
		AndroidDeviceApi<Boolean, Context, Object> api = new AndroidDeviceApi<Boolean, Context, Object>();
		assertTrue(api.init(RuntimeEnvironment.getApplication(), "BlueToothDevice", "1"));
		assertTrue(api.connect(reader));
		byte[] resp = new byte[300];
		// 5 is the command length: the ten hex digits of GET_BALANCE make five bytes; n is the
		// count of answer bytes placed in resp.
		int n = api.transCommand(SimCard.bytes(GET_BALANCE), 5, resp, 3000);
		// Only the first n bytes of the 300-byte buffer are rendered and compared.
		assertEquals("9F7906000000010000" + "9000", Utils.bytesToHexString(resp, n));
		api.disConnect();
	}

	@Test
	public void usbReaderIsFoundAuthorisedAndAnswersApdus() throws Exception {
		SimCard.insertNew();
		Application app = RuntimeEnvironment.getApplication();
		// Bulk endpoints of 64-byte packets; 0x81 has the IN direction bit set and 0x02 is OUT,
		// the directions HostIn and HostOut serve.
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface ccid = new UsbInterface(0, 0, "ccid", 0x0B, 0, 0);
		ccid.setEndpoints(new Parcelable[] { in, out });
		UsbConfiguration config = new UsbConfiguration(1, "c", 0, 50);
		config.setInterfaces(new Parcelable[] { ccid });
		// Vendor 0x1A2B and product 0x0001 are the ids passed to usb.init below, so this device
		// matches what the SDK is told to look for.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A2B, 0x0001, 0, 0, 0, "cylalix", "reader",
				"1", new UsbConfiguration[] { config }, "1", false, false, false, false, false).build(new Serial());
		// true adds the device to the shadow manager as already permitted.
		shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
		USBManageInterface<?, Context, ?> usb = USBManage.getInstance();
		assertEquals(Boolean.TRUE, usb.init(app, null, new int[] { 0x1A2B }, new int[] { 0x0001 }));
		// The device is picked up only as main-looper tasks run, so the looper is drained every 20
		// ms until USBUtil.mUsbDevice is set or 5 s pass; the test goes on either way.
		for (long end = System.currentTimeMillis() + 5000; USBUtil.mUsbDevice == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// the user grants the permission the reader asked for
		app.sendBroadcast(new Intent(USBUtil.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		// Draining the looper delivers the broadcast, and the connection it leads to must exist
		// before the next line takes its shadow.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowUsbDeviceConnection link = shadowOf(USBUtil.mUsbDeviceConnection);
		new CcidReader(new HostOut(link), new HostIn(link), 1024).start();
		byte[] resp = new byte[300];
		int n = usb.transCommand(SimCard.bytes(GET_BALANCE), 5, resp, 3000);
		assertEquals("9F7906000000010000" + "9000", Utils.bytesToHexString(resp, n));
	}

	/**
	 * Poll interval of HostOut and HostIn; an interrupt becomes an unchecked exception because
	 * read may throw only IOException and HostIn.write declares nothing.
	 */
	static void pause() {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Supplies the serial "1" that UsbDevice.Builder.build asks for, the same value given to the
	 * builder as serial number.
	 */
	static class Serial extends IUsbSerialReader.Stub {
		@Override
		public String getSerial(String packageName) {
			return "1";
		}
	}

	/** What the host wrote to the bulk-out endpoint of the current transfer. */
	static class HostOut extends InputStream {
		private final ShadowUsbDeviceConnection link;

		HostOut(ShadowUsbDeviceConnection link) {
			this.link = link;
		}

		@Override
		public int read() throws IOException {
			// Blocks, polling every 2 ms, until the current bulk-out transfer holds a byte; before
			// any transfer the shadow throws, which counts as nothing written yet. There is no
			// timeout, so the reader thread waits here between commands.
			while (true) {
				try {
					InputStream o = link.getOutgoingDataStream();
					if (o.available() > 0) {
						return o.read();
					}
				} catch (NullPointerException | IOException e) {
					// no transfer open yet
				}
				pause();
			}
		}
	}

	/** Bulk-in packets for the host's queued request. */
	static class HostIn extends OutputStream {
		private final ShadowUsbDeviceConnection link;

		HostIn(ShadowUsbDeviceConnection link) {
			this.link = link;
		}

		@Override
		public void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			// Each write call becomes one bulk-in packet, so write(int) sends single-byte packets.
			byte[] packet = java.util.Arrays.copyOfRange(b, off, off + len);
			// writeIncomingData throws IllegalStateException until the host has queued a read, so
			// the packet is retried every 2 ms for up to 3 s; after that the method returns
			// without delivering it.
			for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; pause()) {
				try {
					link.writeIncomingData(packet);
					return;
				} catch (IllegalStateException e) {
					// request not queued yet
				}
			}
		}
	}
}
