/*
 * Builds framed command messages and parses a received header. Each frame is the 0xF2 byte, a
 * big-endian DataHead, an optional body and the 0xF3 byte. Each nested command class presets its
 * own DataHead in its constructor: both versions 1, its command code, the time-zone byte from
 * TimeUtils and its body length. Its toBytes then writes the frame. DataHead supplies the header
 * bytes, and its byte-array constructor reads them back. encryptType stays 0 in every builder.
 */
package com.calsalio.ble.manager;

import com.calsalio.bluetoothcup.utils.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CupProtocol {

    /**
     * Frame delimiters written around every message. The parsing constructor skips the leading
     * byte without comparing it to PROTOCOL_START.
     */
    public static byte PROTOCOL_START = (byte) 0xF2;
    public static byte PROTOCOL_END = (byte) 0xF3;

    /**
     * Command codes are written big-endian into DataHead.command, so 0x0031 goes out as the bytes
     * 00 31.
     */
    public static short COMMAND_SYNC_DATA = (short) 0x0031;
    public static short COMMAND_DEVICE_BIND = (short) 0x0032;
    public static short COMMAND_DELETE_DATA = (short) 0x0035;
    public static short COMMAND_MONITOR_STATE = (short) 0x0033;
    public static short COMMAND_CORRECT_CUP = (short) 0x0034;

    /**
     * Frames a caller-filled head between the start and end bytes and adds no body bytes, the same
     * framing the nested builders use for their own heads.
     */
    public byte[] toBytes(DataHead head) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeByte(PROTOCOL_START);
        dos.write(head.toBytes());
        dos.writeByte(PROTOCOL_END);

        byte[] bs = baos.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, so the array taken above is already
        // complete whatever the close order.
        baos.close();
        dos.close();
        return bs;
    }

    /**
     * Header layout, big-endian: terminalVersion(2), protocolVersion(2), encryptType(1),
     * command(2), timeZone(1), protocolTime, bodyLength(2). That is 10 bytes plus the length of
     * the time array.
     */
    public static class DataHead {

        public short terminalVersion = 0;
        public short protocolVersion = 0;
        public byte encryptType = 0;
        public short command = 0;
        public byte timeZone;
        /**
         * Stamped with the current UTC time when the head is created, so a builder serialized
         * later still carries its creation time. The parser reuses this same array as its read
         * buffer, so its length sets how many time bytes are read.
         */
        public byte[] protocolTime = TimeUtils.getUtcTimeByte();
        public short bodyLength = 0;

        public DataHead() {
        }

        /**
         * Expects a whole received frame that starts with the start byte. Only the first 27 bytes
         * are visible to the reader, and if the input runs out before a fixed-size field,
         * DataInputStream throws EOFException.
         */
        public DataHead(byte[] head_byte) throws IOException {
            ByteArrayInputStream bais = new ByteArrayInputStream(head_byte, 0, 27);
            DataInputStream dis = new DataInputStream(bais);

            // Discards the leading frame byte so the following fields line up with the layout
            // written by toBytes.
            dis.readByte();
            terminalVersion = dis.readShort();
            protocolVersion = dis.readShort();
            encryptType = dis.readByte();
            command = dis.readShort();
            timeZone = dis.readByte();

            // Fills the array created by the field initializer, reading at most its length in
            // bytes.
            dis.read(protocolTime);

            bodyLength = dis.readShort();

            bais.close();
            dis.close();
        }

        public byte[] toBytes() throws Exception {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeShort(terminalVersion);
            dos.writeShort(protocolVersion);
            dos.writeByte(encryptType);
            dos.writeShort(command);
            dos.writeByte(timeZone);
            dos.write(protocolTime);
            dos.writeShort(bodyLength);

            byte[] bs = baos.toByteArray();
            baos.close();
            dos.close();
            return bs;

        }

    }

    public static class SyncData {
        public DataHead head = new DataHead();

        public SyncData() {
            // A SyncData frame comes out as F2, 00 01, 00 01, 00, 00 31, the time-zone byte, the
            // time bytes, 00 00, F3.
            head.terminalVersion = 1;
            head.protocolVersion = 1;
            head.command = COMMAND_SYNC_DATA;
            head.timeZone = TimeUtils.getByteTimeZone();
            head.bodyLength = 0;
        }

        public byte[] toBytes() throws Exception {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeByte(PROTOCOL_START);
            dos.write(head.toBytes());
            dos.writeByte(PROTOCOL_END);

            byte[] bs = baos.toByteArray();
            baos.close();
            dos.close();
            return bs;

        }
    }

    public static class BindDevice {
        public DataHead head = new DataHead();

        public BindDevice() {
            head.terminalVersion = 1;
            head.protocolVersion = 1;
            head.command = COMMAND_DEVICE_BIND;
            head.timeZone = TimeUtils.getByteTimeZone();
            head.bodyLength = 0;
        }

        public byte[] toBytes() throws Exception {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeByte(PROTOCOL_START);
            dos.write(head.toBytes());
            dos.writeByte(PROTOCOL_END);

            byte[] bs = baos.toByteArray();
            baos.close();
            dos.close();
            return bs;
        }
    }

    public static class MonitorState {
        public DataHead head = new DataHead();

        public MonitorState() {
            head.terminalVersion = 1;
            head.protocolVersion = 1;
            head.command = COMMAND_MONITOR_STATE;
            head.timeZone = TimeUtils.getByteTimeZone();
            head.bodyLength = 0;
        }

        public byte[] toBytes() throws Exception {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeByte(PROTOCOL_START);
            dos.write(head.toBytes());
            dos.writeByte(PROTOCOL_END);

            byte[] bs = baos.toByteArray();
            baos.close();
            dos.close();
            return bs;
        }
    }

    public static class CorrectCup {
        public DataHead head = new DataHead();

        public CorrectCup() {
            head.terminalVersion = 1;
            head.protocolVersion = 1;
            head.command = COMMAND_CORRECT_CUP;
            head.timeZone = TimeUtils.getByteTimeZone();
            head.bodyLength = 0;
        }

        public byte[] toBytes() throws Exception {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeByte(PROTOCOL_START);
            dos.write(head.toBytes());
            dos.writeByte(PROTOCOL_END);

            byte[] bs = baos.toByteArray();
            baos.close();
            dos.close();
            return bs;
        }
    }

    public static class DeleteData {
        public DataHead head = new DataHead();
        /**
         * Single body byte supplied by the caller, the one byte that bodyLength = 1 declares.
         */
        public byte isSyncSucc;

        public DeleteData(byte isSucc) {
            head.terminalVersion = 1;
            head.protocolVersion = 1;
            head.command = COMMAND_DELETE_DATA;
            head.timeZone = TimeUtils.getByteTimeZone();
            head.bodyLength = 1;
            isSyncSucc = isSucc;
        }

        public byte[] toBytes() throws Exception {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeByte(PROTOCOL_START);
            dos.write(head.toBytes());
            // The body byte goes after the header and before the end byte, matching the declared
            // body length of 1.
            dos.writeByte(isSyncSucc);
            dos.writeByte(PROTOCOL_END);

            byte[] bs = baos.toByteArray();
            baos.close();
            dos.close();
            return bs;
        }
    }

}
