/*
 * Captures 8 kHz mono 16-bit PCM from the microphone into a WAV file. prepare truncates the file
 * and writes a header with zero lengths. start runs a thread that copies AudioRecord reads to the
 * file and counts the bytes. stop ends that thread, rewrites the header with the final count and
 * closes the file, and release frees the AudioRecord. The calls must come in that order, since
 * start and stop use the objects prepare creates.
 */
package com.tallenex.utils.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/** 用AudioRecord录音，写成16位单声道PCM的wav文件 */
public class ExtAudioRecorder {
	private static final int SAMPLE_RATE = 8000;
	private AudioRecord audioRecord;
	private RandomAccessFile randomAccessWriter;
	private String filePath;
	private Thread recordThread;
	private volatile boolean recording = false;
	private int payloadSize;
	private int bufferSize;

	public void setOutputFile(String filePath) {
		this.filePath = filePath;
	}

	public void prepare() {
		// The buffer is at least 4096 bytes even when the platform minimum is smaller, and the
		// worker's read buffer has the same size.
		bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			randomAccessWriter = new RandomAccessFile(filePath, "rw");
			randomAccessWriter.setLength(0);
			payloadSize = 0;
			writeHeader(); // 长度在stop时补上
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		audioRecord.startRecording();
		recording = true;
		recordThread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (recording) {
					int len = audioRecord.read(buffer, 0, buffer.length);
					if (len > 0) {
						try {
							randomAccessWriter.write(buffer, 0, len);
							payloadSize += len;
						} catch (IOException e) {
							recording = false;
						}
					}
				}
			}
		};
		recordThread.start();
	}

	public void stop() {
		recording = false;
		try {
			// Waiting for the worker means its last write and count are done before the header is
			// rewritten from payloadSize.
			recordThread.join();
		} catch (InterruptedException e) {
		}
		audioRecord.stop();
		try {
			writeHeader();
			randomAccessWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	// 44字节的RIFF/WAVE头，数值为小端
	private void writeHeader() throws IOException {
		randomAccessWriter.seek(0);
		randomAccessWriter.writeBytes("RIFF");
		// The RIFF size is the data length plus the 36 header bytes that follow this field, so
		// 16000 data bytes give 16036.
		randomAccessWriter.writeInt(Integer.reverseBytes(36 + payloadSize));
		randomAccessWriter.writeBytes("WAVEfmt ");
		randomAccessWriter.writeInt(Integer.reverseBytes(16));
		randomAccessWriter.writeShort(Short.reverseBytes((short) 1)); // PCM
		randomAccessWriter.writeShort(Short.reverseBytes((short) 1)); // 单声道
		randomAccessWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		// The byte rate is 8000 samples times 2 bytes, or 16000 per second. The next field, 2, is
		// the size of one sample frame in bytes.
		randomAccessWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
		randomAccessWriter.writeShort(Short.reverseBytes((short) 2));
		randomAccessWriter.writeShort(Short.reverseBytes((short) 16));
		randomAccessWriter.writeBytes("data");
		randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));
	}
}
