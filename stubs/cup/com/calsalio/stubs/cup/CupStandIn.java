/*
 * Stand-in of the cup (test scope), not the real device. Under Robolectric it makes named cups
 * visible to the app's LE scan, accepts the GATT link, offers ffe0/ffe4 (notify) and ffe5/ffe9
 * (write), and answers each CupProtocol frame written to ffe9 from its own state as the cup does:
 * a 00 ack, then the reply frame, a long one in 20-byte notifications, each further one on a 00
 * written by the app. put() also makes the phone a BLE phone with Bluetooth on.
 */
package com.calsalio.stubs.cup;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.calsalio.ble.manager.CupProtocol;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

public class CupStandIn {
	private static final Map<String, CupStandIn> CUPS = new ConcurrentHashMap<>();
	// the air: notifications reach the app in real time, GAP_MS after what prompts them
	private static final ScheduledExecutorService AIR = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "cup-stand-in");
		t.setDaemon(true);
		return t;
	});
	private static final long GAP_MS = 40;

	public final String name, mac;
	public final BluetoothDevice device;
	/** Drinks stored in the cup, ml each: sent on SyncData, dropped on DeleteData(1). */
	public final List<Integer> records = new CopyOnWriteArrayList<>();
	/** Sent on MonitorState: battery %, water ml, temperature in degrees C. */
	public volatile int battery = 80, water = 300, temperature = 25;
	/** Set by CorrectCup. */
	public volatile boolean calibrated;
	/** Every request frame the app wrote, in order. */
	public final List<byte[]> frames = new CopyOnWriteArrayList<>();

	private CupStandIn(String name, BluetoothDevice device) {
		this.name = name;
		this.mac = device.getAddress();
		this.device = device;
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::link);
	}

	/** Puts a cup in range; mac as "AA:BB:CC:DD:EE:FF". */
	public static CupStandIn put(String name, String mac) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		CupStandIn cup = new CupStandIn(name, adapter.getRemoteDevice(mac));
		CUPS.put(mac, cup);
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		byte[] adv = ByteBuffer.allocate(5 + n.length).put(new byte[] {2, 1, 6, (byte) (n.length + 1), 9}).put(n).array();
		ScanResult r = new ScanResult(cup.device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos());
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		shadowOf(scanner).addScanResult(r);
		for (ScanCallback cb : shadowOf(scanner).getScanCallbacks())
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
		return cup;
	}

	public static CupStandIn get(String mac) {
		return CUPS.get(mac);
	}

	/** Takes every cup out of range. */
	public static void clear() {
		CUPS.clear();
		BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		if (scanner != null)
			((Set<?>) ReflectionHelpers.getField(shadowOf(scanner), "scanResults")).clear();
	}

	private static UUID uuid(String s) {
		return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
	}

	// a new GATT link from the app: offer the services, watch its writes, connect soon after
	private void link(BluetoothGatt gatt) {
		ShadowBluetoothGatt sg = shadowOf(gatt);
		BluetoothGattService in = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattService out = new BluetoothGattService(uuid("ffe5"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("ffe4"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		in.addCharacteristic(notify);
		out.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffe9"), BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		sg.addDiscoverableService(in);
		sg.addDiscoverableService(out);
		sg.allowCharacteristicNotification(notify);
		sg.setGattCallback(new Link(gatt, notify, sg.getGattCallback()));
		new Handler(Looper.getMainLooper()).post(() -> sg.notifyConnection(mac));
	}

	// the reply frame to request q, from the cup's state
	private byte[] answer(byte[] q) {
		int cmd = q[7] & 0xff;
		byte[] body = new byte[0];
		if (cmd == CupProtocol.COMMAND_SYNC_DATA) {
			Integer[] rs = records.toArray(new Integer[0]);
			body = new byte[rs.length * 2];
			for (int i = 0; i < rs.length; i++) {
				body[2 * i] = (byte) (int) rs[i];
				body[2 * i + 1] = (byte) (rs[i] >> 8);
			}
		} else if (cmd == CupProtocol.COMMAND_MONITOR_STATE) {
			body = new byte[] {(byte) battery, (byte) (water >> 8), (byte) water, (byte) (temperature + 100)};
		} else if (cmd == CupProtocol.COMMAND_CORRECT_CUP) {
			calibrated = true;
		} else if (cmd == CupProtocol.COMMAND_DELETE_DATA && q.length > 18 && q[17] == 1) {
			records.clear();
		}
		return ByteBuffer.allocate(18 + body.length).put(CupProtocol.PROTOCOL_START).putShort((short) 1).putShort((short) 1)
				.put((byte) 0).putShort((short) (0xA000 | cmd)).put(q, 8, 7).putShort((short) body.length)
				.put(body).put(CupProtocol.PROTOCOL_END).array();
	}

	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCharacteristic notify;
		final BluetoothGattCallback app;
		volatile boolean on;
		final List<byte[]> rest = new ArrayList<>();

		Link(BluetoothGatt gatt, BluetoothGattCharacteristic notify, BluetoothGattCallback app) {
			this.gatt = gatt;
			this.notify = notify;
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
			if (d.getCharacteristic() == notify)
				on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicWrite(g, c, status);
			if (c.getUuid().equals(uuid("ffe9")))
				written(c.getValue().clone());
		}

		synchronized void written(byte[] v) {
			if (v.length == 0 || shadowOf(gatt).isClosed())
				return;
			if (v[0] == CupProtocol.PROTOCOL_START) {
				frames.add(v);
				byte[] r = answer(v);
				int first = Math.min(20, r.length);
				rest.clear();
				for (int i = first; i < r.length; i += 20)
					rest.add(Arrays.copyOfRange(r, i, Math.min(i + 20, r.length)));
				send(new byte[] {0}, GAP_MS);
				send(Arrays.copyOf(r, first), 2 * GAP_MS);
			} else if (v.length == 1 && v[0] == 0 && !rest.isEmpty()) {
				send(rest.remove(0), GAP_MS);
			}
		}

		void send(byte[] v, long delayMs) {
			AIR.schedule(() -> {
				if (on && !shadowOf(gatt).isClosed()) {
					notify.setValue(v);
					app.onCharacteristicChanged(gatt, notify, v);
				}
			}, delayMs, TimeUnit.MILLISECONDS);
		}
	}
}
