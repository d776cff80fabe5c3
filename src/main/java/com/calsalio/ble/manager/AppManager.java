/*
 * Runs one time-limited LE scan at a time and passes each new address to the single registered
 * listener, along with the start and stop of each scan. Results are reposted to a main-thread
 * Handler, so found, scanning and the listener are read on that thread. cubicBLEDevice and
 * bluetoothDevice are public fields that screens read and write directly; nothing here manages
 * them.
 */
package com.calsalio.ble.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Scans for cups over Bluetooth LE and tells the one listening screen, on the main thread, what it
 * finds. Holds the screens' shared cup link.
 */
@TargetApi(21)
public class AppManager {

	public interface RFStarManageListener {
		void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord);

		void RFstarBLEManageStartScan();

		void RFstarBLEManageStopScan();
	}

	/**
	 * In milliseconds, so a scan ends by itself after ten seconds.
	 */
	private static final long SCAN_PERIOD = 10000;
	/**
	 * Request code for the enable-Bluetooth prompt, which comes back in the calling Activity's
	 * onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	public CubicBLEDevice cubicBLEDevice;
	public BluetoothDevice bluetoothDevice;

	private BluetoothAdapter adapter;
	private BluetoothLeScanner scanner;
	private RFStarManageListener listener;
	private boolean scanning;
	// addresses already reported in this scan
	private final Set<String> found = new HashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable autoStop = new Runnable() {
		public void run() {
			stopScanBluetoothDevice();
		}
	};

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			// The result is handled on the main thread, the same thread as the Handler-driven
			// stop.
			handler.post(new Runnable() {
				public void run() {
					BluetoothDevice d = result.getDevice();
					// Checked after the post because a result can arrive just after a stop;
					// found.add is false for a repeated address, so each device is reported once
					// per scan, with the RSSI of its first result.
					if (scanning && listener != null && found.add(d.getAddress()))
						listener.RFstarBLEManageListener(d, result.getRssi(),
								result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
				}
			});
		}
	};

	public AppManager(Context context) {
		BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// Without the Bluetooth service, adapter stays null: scans find nothing and isEnabled
		// reports off.
		if (m != null)
			adapter = m.getAdapter();
	}

	public void setRFstarBLEManagerListener(RFStarManageListener listener) {
		this.listener = listener;
	}

	public void clearListener() {
		listener = null;
	}

	/** Scans for SCAN_PERIOD, then stops by itself. With Bluetooth off it finds nothing. */
	public void startScanBluetoothDevice() {
		// An earlier scan and its pending auto-stop are cancelled first, so a restart gets a fresh
		// ten seconds and an empty found set.
		handler.removeCallbacks(autoStop);
		stopLeScan();
		found.clear();
		// Set even with Bluetooth off, so the listener still sees a start and, after SCAN_PERIOD,
		// a stop.
		scanning = true;
		if (listener != null)
			listener.RFstarBLEManageStartScan();
		if (adapter != null && adapter.isEnabled()) {
			// Fetched for each scan because getBluetoothLeScanner returns null while Bluetooth is
			// off.
			scanner = adapter.getBluetoothLeScanner();
			if (scanner != null)
				scanner.startScan(scanCallback);
		}
		handler.postDelayed(autoStop, SCAN_PERIOD);
	}

	/** Tells the listener at once; does nothing when no scan runs. */
	public void stopScanBluetoothDevice() {
		if (!scanning)
			return;
		scanning = false;
		handler.removeCallbacks(autoStop);
		stopLeScan();
		if (listener != null)
			listener.RFstarBLEManageStopScan();
	}

	private void stopLeScan() {
		if (scanner != null && adapter.isEnabled())
			scanner.stopScan(scanCallback);
		// Cleared either way, so a second stop does nothing.
		scanner = null;
	}

	/** Asks the user to switch Bluetooth on when it is off; returns whether it is on. */
	public boolean isEnabled(Context context) {
		if (adapter == null)
			return false;
		if (!adapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// startActivityForResult needs an Activity; from any other context the prompt opens in
			// a new task and no result comes back.
			if (context instanceof Activity)
				((Activity) context).startActivityForResult(intent, REQUEST_ENABLE_BT);
			else
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		// The prompt is asynchronous, so right after asking this still returns false.
		return adapter.isEnabled();
	}
}
