/*
 * Gathers static Android helpers: lazy file logging, a press-state drawable and a shake animation,
 * posting to the main or a background thread, byte-order, BCD and hex conversion, ISO 7816-4 APDU
 * and TLV building and parsing, device feature and permission checks, and a multi-click counter.
 * The nested classes stand alone, except that ApduUtil decodes hex through HexUtil. Shared state
 * is the lazily made logger, the two handlers in HandlerHelper and the instance used to reach
 * bundled resources. loadNativeLibraries writes two bundled native libraries for the device ABI
 * into the app files directory when the copy there differs by MD5, then loads them; getContext
 * supplies a Context from IBank.sContext or through reflection.
 */
package com.brivono.facelib.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.brivono.facelib.impl.IBank;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class FaceUtil {

	/**
	 * Created by the first log call and cleared by flushLog, so logging after a flush builds a new
	 * Logger for the same file name.
	 */
	private static Logger logger = null;

	/**
	 * 输出日志
	 * @param level 日志级别
	 * @param tag
	 * @param msg
	 */
	public static void log(int level, String tag, String msg) {
		// When Logger.enabled is false, log neither creates a Logger nor prints.
		if (!Logger.enabled) {
			return;
		}
		if (logger == null) {
			logger = new Logger("faceLog.txt");
		}
		logger.printLog(level, tag, msg);
	}

	/**
	 * 释放并关闭日志输出文件
	 */
	public static void flushLog() {
		if (!Logger.enabled) {
			return;
		}
		if (logger == null) {
			return;
		}
		// Closing and then clearing the field keeps log from using a closed Logger; the next log
		// call builds a fresh one.
		logger.close();
		logger = null;
	}

	/**
	 * 适用于android设备的状态按钮
	 */
	public static class PressStateDrawable {
		public static StateListDrawable create(int pressColor, int normalColor) {
			StateListDrawable listDrawable = new StateListDrawable();
			ColorDrawable clickDrawable = new ColorDrawable(pressColor);
			ColorDrawable normalDrawable = new ColorDrawable(normalColor);
			try {
				// PRESSED_ENABLED_STATE_SET and EMPTY_STATE_SET are protected statics of View, so
				// they are read through reflection. If any step throws, the drawable is returned
				// with no states added.
				Field field_PRESSED_ENABLED_STATE_SET = View.class.getDeclaredField("PRESSED_ENABLED_STATE_SET");
				field_PRESSED_ENABLED_STATE_SET.setAccessible(true);
				Object PRESSED_ENABLED_STATE_SET = field_PRESSED_ENABLED_STATE_SET.get(null);
				Field field_EMPTY_STATE_SET = View.class.getDeclaredField("EMPTY_STATE_SET");
				field_EMPTY_STATE_SET.setAccessible(true);
				Object EMPTY_STATE_SET = field_EMPTY_STATE_SET.get(null);
				// Order matters: StateListDrawable uses the first state set that matches, and the
				// empty set matches every state, so the pressed entry must come before it.
				listDrawable.addState((int[]) PRESSED_ENABLED_STATE_SET, clickDrawable);
				listDrawable.addState((int[]) EMPTY_STATE_SET, normalDrawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listDrawable;
		}
	}

	/**
	 * 适用于android设备的界面抖动效果
	 */
	public static class ShakeAnimation {
		public static void shake(View view) {
			// Moves the view from 0 to 10 pixels along x; CycleInterpolator(7) turns the 1000 ms
			// run into seven back-and-forth sine cycles that end where they began.
			TranslateAnimation ta = new TranslateAnimation(0, 10, 0, 0);
			ta.setDuration(1000);
			ta.setInterpolator(new CycleInterpolator(7));
			view.requestFocus();
			view.startAnimation(ta);
		}
	}

	public static class HandlerHelper {
		/**
		 * Both handlers are made lazily inside synchronized methods, so concurrent first calls
		 * share one instance.
		 */
		private static Handler workHandler;
		private static Handler mainHandler;

		/**
		 * 主线程执行
		 *
		 * @param context
		 * @param runnable
		 */
		public synchronized static void runOnMainThread(Context context, Runnable runnable) {
			if (mainHandler == null) {
				// Only the first call's context is used to find the main Looper.
				mainHandler = new Handler(context.getMainLooper());
			}
			mainHandler.post(runnable);
		}

		/**
		 * 后台线程执行
		 *
		 * @param runnable
		 */
		public synchronized static void runOnBackground(Runnable runnable) {
            runOnBackgroundDelayed(runnable, 0);
		}

		/**
		 * 后台线程延迟执行
		 *
		 * @param runnable
		 * @param delayedMillis
		 */
		public synchronized static void runOnBackgroundDelayed(Runnable runnable, long delayedMillis) {
			if (workHandler == null) {
				// One HandlerThread serves all background work, so posted runnables run one at a
				// time in order of their due time.
				HandlerThread handlerThread = new HandlerThread("tdrlooper");
				handlerThread.start();
				workHandler = new Handler(handlerThread.getLooper());
			}
			// A delay of 0 from runOnBackground still queues the task instead of running it on the
			// caller's thread.
			workHandler.postDelayed(runnable, delayedMillis);
		}

		/**
		 * 判断当前环境是否在主线程
		 *
		 * @param context
		 * @return
		 */
		public static boolean isMainThread(Context context) {
			// Compares the caller's thread id with the id of the thread that owns the main Looper.
			if (Thread.currentThread().getId() == context.getMainLooper().getThread().getId()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 判断sd卡是否安装
	 * @return
	 */
	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 随机生成整数
	 * @param min
	 * @param max
	 * @return
	 */
	public static int randomInt(int min, int max) {
		// Reversed or negative bounds give -1, which valid results can't equal since they are
		// never negative.
		if (min > max || min < 0 || max < 0) {
			return -1;
		}
		// Math.random() lies in [0,1), so scaling by the count of values and truncating gives
		// 0..max-min inclusive; for min 3 and max 5 the factor is 3 and results are 3, 4 or 5.
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	/**
	 * 小端字节序转换工具
	 */
	public static class LittleEndianBytes {
		public static byte[] toBytes(long value, int len) {
			byte[] re = new byte[len];
			writeBytes(value, len, re);
			return re;
		}

		public static void writeBytes(long value, int len, byte[] out) {
			writeBytes(value, len, out, 0);
		}

		public static void writeBytes(long value, int len, byte[] out, int offset) {
			for (int i = 0; i < len; i++) {
				// Byte i holds bits 8i to 8i+7, lowest first; value 0x0102 with len 2 writes
				// {0x02, 0x01}.
				out[offset + i] = (byte) ((value >> (8 * i)) & 0xFF);
			}
		}

		public static int readInt(byte[] intBytes, int start, int len) {
			int fromByte = 0;
			for (int i = start, j = 0; i < start + len; i++, j++) {
				// Masking with 0xFF stops sign extension; {0x01, 0x02} read from 0 with len 2
				// gives 0x0201 = 513.
				fromByte += (intBytes[i] & 0xFF) << (j * 8);
			}
			return fromByte;
		}
	}

	/**
	 * 大端字节序转换工具
	 */
	public static class BigEndianBytes {
		public static byte[] toBytes(long value, int len) {
			byte[] re = new byte[len];
			writeBytes(value, len, re);
			return re;
		}

		public static void writeBytes(long value, int len, byte[] out) {
			writeBytes(value, len, out, 0);
		}

		public static void writeBytes(long value, int len, byte[] out, int offset) {
			for (int i = 0; i < len; i++) {
				// Fills the slice from its end backward so the lowest byte lands last; value
				// 0x0102 with len 2 writes {0x01, 0x02}.
				out[len - i - 1 + offset] = (byte) ((value >> (8 * i)) & 0xFF);
			}
		}

		public static int readInt(byte[] intBytes, int start, int len) {
			int result = 0;
			for (int i = start; i < start + len; i++) {
				// Maps the signed byte to 0..255 before shifting it in; {0x01, 0x02} gives (1 <<
				// 8) + 2 = 258.
				int n = intBytes[i] < 0 ? 256 + intBytes[i] : intBytes[i];
				result = (result << 8) + n;
			}
			return result;
		}
	}

	/**
	 * BCD码解析
	 */
	public static class BcdUtil {
		public static int bcdToInt(byte[] pbBcd, int nBcdLen) {
			int n = 0;
			for (int i = 0; i < nBcdLen; i++) {
				// Each byte holds two decimal digits, high nibble first, so {0x12, 0x34} gives
				// 1234. Nibbles are not checked, so one above 9 is still added in at that value.
				n = n * 10 + ((pbBcd[i] >> 4) & 0xF);
				n = n * 10 + (pbBcd[i] & 0xF);
			}
			return n;
		}

		public static int bcdToInt(byte[] pbBcd) {
			return bcdToInt(pbBcd, pbBcd.length);
		}
	}

	/**
	 * HEX码转换
	 */
	public static class HexUtil {
		private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
				'E', 'F' };

		/**
		 * Returns a new reversed copy. It starts as a copy, so for an odd length the middle byte,
		 * which stays at the same index, is kept.
		 */
		public static byte[] reverse(byte[] in) {
			byte[] reData = in.clone();
			for (int i = 0; i < in.length / 2; i++) {
				reData[i] = in[in.length - i - 1];
				reData[in.length - i - 1] = in[i];
			}
			return reData;
		}

		public static void reverseInPlace(byte[] in) {
			for (int i = 0; i < in.length / 2; i++) {
				// Swaps ends toward the middle and changes the caller's array.
				byte tmp = in[i];
				in[i] = in[in.length - i - 1];
				in[in.length - i - 1] = tmp;
			}
		}

		public static String toHexString(byte[] byteArray) {
			if (byteArray == null) {
				return "";
			}
			return toHexString(byteArray, 0, byteArray.length);
		}

		public static String toHexString(byte[] d, int s, int n) {
			if (d == null)
				return "";
			char[] ret = new char[n * 2];
			int x = 0;
			for (int i = s, e = s + n; i < e; i++) {
				// v is the sign-extended byte, but each nibble is masked with 0x0f; byte 0xFF
				// gives v = -1 and the digits F, F. Output is upper case, two characters per byte.
				int v = d[i];
				ret[x++] = HEX_DIGITS[(v >> 4) & 0x0f];
				ret[x++] = HEX_DIGITS[v & 0x0f];
			}
			return new String(ret);
		}

		public static String toReversedHexString(byte[] d, int s, int n) {
			char[] ret = new char[n * 2];
			int x = 0;
			// Walks the slice from its last byte to its first, so {0x01, 0x02} becomes "0201"
			// while each byte keeps its own digit order.
			for (int i = s + n - 1; i >= s; i--) {
				int v = d[i];
				ret[x++] = HEX_DIGITS[(v >> 4) & 0x0f];
				ret[x++] = HEX_DIGITS[v & 0x0f];
			}
			return new String(ret);
		}

		/**
		 * Convert hex string to byte[]
		 *
		 * @param hexString
		 *            the hex string
		 * @return byte[]
		 */
		public static byte[] hexToBytes(String hexString) {
			if (hexString == null) {
				throw new IllegalArgumentException("this hexString must not be empty");
			}
			// Lower-cases and drops spaces first, so "0A 1b" decodes to {0x0A, 0x1B}. The byte
			// count rounds down, so a trailing odd character is ignored.
			hexString = hexString.toLowerCase().replace(" ", "");
			byte[] byteArray = new byte[hexString.length() / 2];
			int k = 0;
			for (int i = 0; i < byteArray.length; i++) {
				byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
				byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
				byteArray[i] = (byte) (high << 4 | low);
				k += 2;
			}
			return byteArray;
		}

		public static int toUnsignedInt(byte b) {
			return b & 0xFF; // because Java doesn't have unsigned byte
		}
	}

	public static class StreamUtil {
		public static void readFully(InputStream in, byte[] out, int pos, int len) throws IOException {
			for (int i = pos, tlen = 0; i < pos + len; i += tlen) {
				// read may return fewer bytes than asked, so the loop advances by each return
				// value until len bytes from pos are filled; a negative return means the stream
				// ended early.
				tlen = in.read(out, i, pos + len - i);
				if (tlen < 0) {
					throw new IOException("the end of the stream has been reached.");
				}
			}
		}

		private void copyBlock(byte[] arr, int start, int len, byte[] out, int pos) {
		}
	}

	public static class ApduUtil {
		/**
		 * 构建ISO7816-4 APDU数据包
		 *
		 * @param head
		 * @param data
		 * @return
		 */
		public static byte[] buildApdu(byte[] head, byte... data) {
			int pos = 0;
			// Layout is four header bytes, a length byte, then the data; with no data the result
			// is five bytes with length 0.
			byte[] result = new byte[5 + (data == null ? 0 : data.length)];

			System.arraycopy(head, 0, result, pos, 4);

			if (data != null && data.length > 0) {
				pos += 5;
				System.arraycopy(data, 0, result, pos, data.length);
			}

			// The length byte is the data length cut to one byte; for head 00A40400 and two data
			// bytes the result is 00 A4 04 00 02 followed by the data.
			result[4] = (byte) (result.length - 5);

			return result;
		}

		public static byte[] buildApdu(String head, String data) {
			// Each non-null hex string is decoded with HexUtil.hexToBytes; a null data string
			// yields a header-only APDU.
			return buildApdu(head == null ? null : HexUtil.hexToBytes(head),
					data == null ? null : HexUtil.hexToBytes(data));
		}
	}

	public static class BroadcastUtil {
		public static void sendPackageBroadcast(Context context, Intent intent) {
			// Setting the package limits delivery to receivers in this app's own package.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	public static class DeviceFeatures {

        public static boolean isBluetoothLeSupported(Context context) {
            // Bluetooth LE needs API 18 or later; older releases get false without asking the
            // package manager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return false;
            }

            /* Make sure device has BTLE hardware. */
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                return false;
            }

            /* Make sure we have a device that supports Bluetooth. */
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return false;
            }

            return true;
        }

        public static boolean isNfcSupported(Context context) {
            // NFC checks start at API 10; the feature flag and then the default adapter must both
            // be present.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                return false;
            }

            /* Make sure device has NFC hardware. */
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                return false;
            }

            /* Make sure we have a device that supports NFC. */
            if (NfcAdapter.getDefaultAdapter(context) == null) {
                return false;
            }

            return true;
        }

        /**
		 * 判断包权限
		 *
		 * @param permissionName
		 * @return
		 */
		public static boolean hasPermissions(Context context, String... permissionName) {
			// Returns false at the first permission not granted to this process's pid and uid; an
			// empty list returns true.
			for (int i = 0; i < permissionName.length; i++) {
				String strName = permissionName[i];
				int checkPermission = context.checkPermission(strName, Process.myPid(), Process.myUid());
				if (checkPermission != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return true;
		}
	}

	public static class ClickUtil {

		/**
		 * 点击计数器
		 */
		public static class ClickCounter {
			/**
			 * Longest pause in milliseconds allowed between clicks before the count resets.
			 */
			private int interval;
			private Runnable action;
			private int clickTimes;
			private int count = 0;
			private Handler handler;
			private Runnable resetTask;

			public ClickCounter(int interval, int clickTimes, Runnable action) {
				this.interval = interval;
				this.clickTimes = clickTimes;
				this.action = action;

				// new Handler() binds to the Looper of the constructing thread, so the counter
				// must be built on a thread that has one, and the reset task runs there.
				handler = new Handler();
				resetTask = new Runnable() {
					@Override
					public void run() {
						count = 0;
					}
				};
			}

			public void onClick() {
				// Cancels the pending reset so each click restarts the interval. With interval 500
				// and clickTimes 5, five clicks each within 500 ms of the last run action; a
				// longer pause sets count back to 0.
				handler.removeCallbacks(resetTask);
				count++;
				if (count >= clickTimes) {
					// Count is cleared before action runs, so the next click starts a fresh
					// sequence.
					count = 0;
					action.run();
				} else {
					handler.postDelayed(resetTask, interval);
				}
			}
		}
	}

	public static final class TlvUtil {
		public static byte[] buildTlv(byte tag, byte[] data, int offset, int len) {
			int pos = 2;

			byte[] out;

			// Add padding when needed.
			if (tag == 0x02 && (data[offset] & 0xff) >= 0x80) {
				out = new byte[len + 1 + 2];
				out[pos++] = 0;
			} else {
				out = new byte[len + 2];
			}

			out[0] = tag;
			// pos - 2 is 1 when padding was added, else 0; the length is written as a single byte.
			out[1] = (byte) (pos - 2 + len);

			System.arraycopy(data, offset, out, pos, len);

			return out;
		}

		/*
		 * 以number为序号，在TLV数据pbInput中找到相应的数据TAG为btTag的value。
		 * 注意:方法中参数number是从1开始计数。
		 */
		public static byte[] findTlvValue(byte[] pbInput, int nInputLen, byte btTag, int number) {
			int i = 0;
			int nLen_t = 0;
			byte btTag_t;
			byte[] value;
			// Reads never pass the smaller of nInputLen and the array length; any truncated
			// element makes the search return null.
			int end = Math.min(nInputLen, pbInput.length);

			while (i < end) {
				if (end - i < 2) {
					return null;
				}
				btTag_t = pbInput[i++];
				nLen_t = pbInput[i++] & 0xFF;
				// A length byte above 0x80 gives in its low 7 bits how many big-endian length
				// bytes follow, so 81 C8 means length 200. A byte up to 0x80 is the length itself.
				if (nLen_t > 0x80) {
					int nLenSize = nLen_t & 0x7F;
					if (nLenSize > end - i) {
						return null;
					}
					long longLen = 0;
					for (int j = 0; j < nLenSize; j++) {
						longLen = (longLen << 8) + (pbInput[i++] & 0xFF);
						// Stops as soon as the length passes end, which also keeps longLen inside
						// int range before the cast.
						if (longLen > end) {
							return null;
						}
					}
					nLen_t = (int) longLen;
				}
				if (nLen_t > end - i) {
					return null;
				}

				if (btTag_t == btTag) {
					// number counts matches from 1, and 0 or less also returns the first match.
					// For 5A 02 11 22 5A 01 33 with tag 5A and number 2, the first match is
					// skipped and the result is {0x33}.
					if (--number <= 0) {
						value = new byte[nLen_t];
						System.arraycopy(pbInput, i, value, 0, nLen_t);
						return value;
					}
				}

				// Other tags and not-yet-counted matches are skipped whole, so TLVs nested inside
				// a value are not searched.
				i += nLen_t;
			}
			return null;
		}

		/*
		 * 以number为序号，在TLV数据pbInput中找到相应的数据TAG为btTag的TAG、长度和Value部分。
		 * 注意:方法中参数number是从1开始计数。
		 */
		public static byte[] findTlvRaw(byte[] pbInput, int nInputLen, byte btTag, int number) {
			int i = 0;
			int nLen_t = 0;
			byte btTag_t;
			byte[] value;
			int ttlv_head_i;
			int end = Math.min(nInputLen, pbInput.length);

			while (i < end) {
				if (end - i < 2) {
					return null;
				}
				// Remembers where the tag starts so the copy can include the tag and length bytes.
				ttlv_head_i = i;
				btTag_t = pbInput[i++];
				nLen_t = pbInput[i++] & 0xFF;
				int nLenSize = 1;
				if (nLen_t > 0x80) {
					nLenSize = nLen_t & 0x7F;
					if (nLenSize > end - i) {
						return null;
					}
					long longLen = 0;
					for (int j = 0; j < nLenSize; j++) {
						longLen = (longLen << 8) + (pbInput[i++] & 0xFF);
						if (longLen > end) {
							return null;
						}
					}
					nLen_t = (int) longLen;
				}
				if (nLen_t > end - i) {
					return null;
				}

				if (btTag_t == btTag) {
					if (--number <= 0) {
						// Size is the header (tag, length byte and any extra length bytes) plus
						// the value; for the findTlvValue example, number 2 gives {0x5A, 0x01,
						// 0x33}.
						value = new byte[(i - ttlv_head_i) + nLen_t];
						System.arraycopy(pbInput, ttlv_head_i, value, 0, value.length);
						return value;
					}
				}

				i += nLen_t;
			}
			return null;
		}
	}

	/**
	 * Used only to reach getClass() for reading bundled resources.
	 */
	static FaceUtil instance = new FaceUtil();
	private static String tag = "Util";

	/**
	 * 校验并加载内置的native库
	 * 
	 * @param context
	 */
	public static void loadNativeLibraries(Context context) {

		// Target paths in the app's files directory; indexes 0 and 1 pair with the resource paths
		// in fileName.
		File[] fileArr = new File[] {new File(context.getFilesDir() + File.separator + "libcvfinance_api.so"), new File(context.getFilesDir() + File.separator + "libjnidispatch.so") };
		String[] fileName = new String[] {"/", "/"};
        // arm64-v8a devices get the arm64 copies and every other ABI the armeabi-v7a ones.
        if (Build.CPU_ABI.equalsIgnoreCase("arm64-v8a")) {
            fileName[0] += "arm64-v8a";
            fileName[1] += "arm64-v8a";
        } else {
            fileName[0] += "armeabi-v7a";
            fileName[1] += "armeabi-v7a";
        }
		fileName[0] += "/libcvfinance_api.so";
		fileName[1] += "/libjnidispatch.so";
		for (int i = 0; i < fileArr.length; i++) {
			FaceUtil.log(Log.ERROR, tag, "fileArr: " + i);
			File file = fileArr[i];
			if (file.exists()) {

				FileInputStream fis = null;
				// A one-byte placeholder can't equal a 16-byte MD5 digest, so if hashing the
				// existing file fails, the library is rewritten.
				byte[] digest1 = new byte[1];
				try {
					fis = new FileInputStream(file);
					MessageDigest md = MessageDigest.getInstance("md5");
					int len = 0;
					byte[] buff = new byte[1024];
					while ((len = fis.read(buff)) > 0) {
						md.update(buff, 0, len);
					}
					digest1 = md.digest();
				} catch (FileNotFoundException e) {
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}

				InputStream fis2 = null;
				try {
					fis2 = instance.getClass().getResourceAsStream(fileName[i]);
					MessageDigest md = MessageDigest.getInstance("md5");
					int len = 0;
					byte[] buff = new byte[1024];
					while ((len = fis2.read(buff)) > 0) {
						md.update(buff, 0, len);
					}
					byte[] digest = md.digest();
					// 已存在的库与内置资源一致时直接加载
					if (Arrays.equals(digest1, digest)) {
						System.load(file.getAbsolutePath());
						FaceUtil.log(Log.ERROR, tag, "load file1:" + file.getAbsolutePath());
						// Skips the copy step below for this library.
						continue;
					}
				} catch (FileNotFoundException e) {
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis2 != null) {
						try {
							fis2.close();
						} catch (IOException e) {
						}
					}
				}
			}

			// Reached when the file is missing or its MD5 differs from the resource: the bundled
			// copy overwrites the file before loading.
			Class<? extends FaceUtil> cls = instance.getClass();
			InputStream resourceAsStream = cls.getResourceAsStream(fileName[i]);
			FaceUtil.log(Log.ERROR, tag, "resourceAsStream: " + resourceAsStream);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				int len = 0;
				byte[] buff = new byte[1024];
				while ((len = resourceAsStream.read(buff)) > 0) {
					fos.write(buff, 0, len);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (resourceAsStream != null) {
					try {
						resourceAsStream.close();
					} catch (IOException e) {
					}
				}
			}

			// System.load takes an absolute path, so the file's full path is passed.
			System.load(file.getAbsolutePath());
			FaceUtil.log(Log.ERROR, tag, "load file2:" + file.getAbsolutePath());
		}
	}

	public static Context getContext() {
		// A Context stored in IBank.sContext wins; otherwise the application is fetched through
		// ActivityThread.currentActivityThread().getApplication().
		if (IBank.sContext != null) {
			return IBank.sContext;
		}
		Object activityThread = null;
		try {
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Method method = activityThreadClass.getMethod("currentActivityThread");
			method.setAccessible(true);

			activityThread = method.invoke(null);
			Method method2 = activityThreadClass.getMethod("getApplication");
			method2.setAccessible(true);
			return (Context) method2.invoke(activityThread);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Any reflection failure is printed and null is returned, so callers must handle null.
		return null;
	}
}
