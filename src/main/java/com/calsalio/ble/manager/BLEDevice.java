/*
 * Wraps one BluetoothGatt: the constructor starts the connection with BLEService as its callback,
 * and GATT events arrive on a Bluetooth thread. Connection and discovery events are reposted to
 * the main thread and handed to the delegate as an Intent whose action is ACTION plus the event
 * name, with the device address. Subclasses choose their characteristics in
 * discoverCharacteristicsFromService, which runs after a successful discovery and before
 * SERVICES_DISCOVERED is sent. Notified values skip the delegate and go to the static
 * CubicBLEDevice.bhandler, so every link shares that one handler.
 */
package com.calsalio.ble.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One GATT link to a cup, opened when the object is made. Connection state goes to the delegate
 * on the main thread; notified bytes go to CubicBLEDevice.bhandler.
 */
@TargetApi(18)
public abstract class BLEDevice {

	public interface RFStarBLEBroadcastReceiver {
		void onReceive(Context context, Intent intent, String macData, String uuid);
	}

	/**
	 * Prefix of the delegate's actions; the suffixes are CONNECTED, DISCONNECTED and
	 * SERVICES_DISCOVERED.
	 */
	private static final String ACTION = "com.rfstar.kevin.service.ACTION_GATT_";
	/**
	 * The descriptor setCharacteristicNotification writes to make the cup start or stop sending
	 * notifications.
	 */
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	protected Context context;
	protected BluetoothDevice device;
	protected BLEService bleService;
	private RFStarBLEBroadcastReceiver delegate;
	/**
	 * volatile because it is set on the caller's thread and read in runnables on the main thread.
	 */
	private volatile boolean closed;
	private final Handler main = new Handler(Looper.getMainLooper());

	public BLEDevice(Context context, BluetoothDevice device) {
		this.context = context;
		this.device = device;
		bleService = new BLEService();
		// autoConnect is false, so this is a single direct attempt; a failed attempt comes back as
		// a DISCONNECTED event.
		bleService.gatt = device.connectGatt(context, false, bleService);
	}

	protected abstract void discoverCharacteristicsFromService();

	public void setBLEBroadcastDelegate(RFStarBLEBroadcastReceiver delegate) {
		this.delegate = delegate;
	}

	protected void writeValue(BluetoothGattCharacteristic c) {
		bleService.gatt.writeCharacteristic(c);
	}

	protected void readValue(BluetoothGattCharacteristic c) {
		bleService.gatt.readCharacteristic(c);
	}

	protected void setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
		// Both steps are needed: this local switch makes Android deliver onCharacteristicChanged,
		// and the descriptor write tells the cup to send; a characteristic without the descriptor
		// gets only the local step.
		bleService.gatt.setCharacteristicNotification(c, enable);
		BluetoothGattDescriptor d = c.getDescriptor(CCC);
		if (d != null) {
			d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			bleService.gatt.writeDescriptor(d);
		}
	}

	/** Closes the link; the delegate hears nothing more. Safe to call again. */
	public synchronized void disconnectedDevice() {
		// synchronized together with the flag, so a second call from any thread returns at once.
		if (closed)
			return;
		closed = true;
		if (bleService.gatt != null) {
			bleService.gatt.disconnect();
			// close follows disconnect so the platform releases the client as well as dropping the
			// link.
			bleService.gatt.close();
		}
	}

	private void tell(final String action) {
		main.post(new Runnable() {
			public void run() {
				// Checked when the runnable runs rather than when it was posted, so an event
				// queued just before disconnectedDevice is still dropped.
				if (!closed && delegate != null)
					delegate.onReceive(context, new Intent(ACTION + action), device.getAddress(), null);
			}
		});
	}

	private void received(byte[] value) {
		// Runs on the GATT callback thread; the message carries the bytes under KEY_DATA to
		// bhandler's own thread.
		Message msg = CubicBLEDevice.bhandler.obtainMessage(CubicBLEDevice.MSG_RECEIVED);
		Bundle bundle = new Bundle();
		bundle.putByteArray(CubicBLEDevice.KEY_DATA, value);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	protected class BLEService extends BluetoothGattCallback {
		/**
		 * Set by the outer constructor from connectGatt's return value.
		 */
		BluetoothGatt gatt;

		public List<BluetoothGattService> getSupportedGattServices(BluetoothDevice d) {
			// The d argument is not used; before discovery completes the returned list is empty.
			return gatt == null ? new ArrayList<BluetoothGattService>() : gatt.getServices();
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				tell("CONNECTED");
				// The delegate hears CONNECTED before services are known, so characteristics can
				// be used only after SERVICES_DISCOVERED.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				tell("DISCONNECTED");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			// After a failed discovery neither the subclass nor the delegate hears anything, and
			// the link stays up with no characteristics chosen.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				discoverCharacteristicsFromService();
				tell("SERVICES_DISCOVERED");
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			received(c.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
			received(value);
		}
	}
}
