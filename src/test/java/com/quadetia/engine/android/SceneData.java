package com.quadetia.engine.android;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a tiny scene stream ("scn") and sprite stream ("sprite") in the formats that AssetManager,
 * Scene.load and MovieClip.loadSprite read, under a base dir on external storage.
 */
class SceneData {
	static final String BASE_DIR = "scenes";

	/** One scene: its scripts (id 0 runs on entry) and one button clip, or none. */
	static class SceneDef {
		final List<byte[][]> scripts = new ArrayList<byte[][]>();
		final List<Integer> scriptIds = new ArrayList<Integer>();
		int buttonX = -1, buttonY, buttonScript;

		SceneDef script(int id, byte[]... events) {
			scriptIds.add(id);
			scripts.add(events);
			return this;
		}

		/** A clip at x, y whose 80x40 box runs the script when a touch ends on it. */
		SceneDef button(int x, int y, int script) {
			buttonX = x;
			buttonY = y;
			buttonScript = script;
			return this;
		}
	}

	interface Writer {
		void write(DataOutputStream out) throws IOException;
	}

	static byte[] bytes(Writer writer) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			writer.write(new DataOutputStream(bytes));
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] callFunction(String name) {
		return bytes(out -> {
			out.write(Event.EVT_CALLFUNCTION);
			out.writeUTF(name);
			out.writeByte(0);
		});
	}

	static byte[] changeScene(int id) {
		return bytes(out -> {
			out.write(Event.EVT_CHANGESCENE);
			out.writeShort(id);
		});
	}

	static byte[] setInt(int index, int value) {
		return bytes(out -> {
			out.write(Event.EVT_GLOBALVAR_INT);
			out.writeByte(index);
			out.writeInt(value);
		});
	}

	static byte[] playSound(int index) {
		return bytes(out -> {
			out.write(Event.EVT_PLAYSOUND);
			out.writeByte(index);
			out.writeByte(0);
		});
	}

	private static byte[] scene(SceneDef def) {
		return bytes(out -> {
			out.writeByte(0); // plain scene
			out.writeInt(0); // sprite images: none
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(0);
			out.writeBoolean(false); // no background tiles
			out.writeByte(0); // no tile types
			out.writeShort(0);
			out.writeShort(0);
			boolean button = def.buttonX >= 0;
			out.writeByte(button ? 1 : 0); // layer sets
			if (button) {
				out.writeInt(0);
				out.writeShort(0); // no changed tiles
				out.writeByte(1); // one unique sprite: sprite 0
				out.writeShort(0);
				out.writeShort(1); // one base object
				out.writeByte(0);
				out.writeByte(0);
				byte[] props = { 1, 0, 0, (byte) def.buttonScript, 7 };
				out.writeByte(props.length + 2);
				out.writeByte(0);
				out.writeByte(0);
				out.write(props);
				out.writeShort(1); // one object
				out.writeShort(0);
				out.writeShort(def.buttonX);
				out.writeShort(def.buttonY);
			}
			out.writeShort(0); // no meta objects
			out.writeByte(def.scripts.size());
			for (int i = 0; i < def.scripts.size(); i++) {
				out.writeShort(def.scriptIds.get(i));
				out.writeBoolean(false);
				out.writeByte(0); // no links
				out.writeByte(def.scripts.get(i).length);
				for (byte[] event : def.scripts.get(i)) {
					out.writeByte(event.length);
					out.write(event);
				}
			}
		});
	}

	private static void shortLE(DataOutputStream out, int value) throws IOException {
		out.writeByte(value & 0xFF);
		out.writeByte((value >> 8) & 0xFF);
	}

	/** A clip with no images and one frame whose collision box is 80x40 at its position. */
	private static byte[] sprite() {
		return bytes(out -> {
			shortLE(out, 0); // images
			shortLE(out, 0); // modules
			shortLE(out, 0); // parts
			shortLE(out, 1); // frame part counts
			shortLE(out, 0);
			shortLE(out, 1); // frames
			byte[] frame = new byte[26];
			// frame id 0, which has no parts
			frame[14] = 80; // collision width
			frame[16] = 40; // collision height
			out.write(frame);
			shortLE(out, 1); // sequences
			out.writeByte(1); // one frame in sequence 0
			shortLE(out, 1); // actions
			out.write(new byte[] { 0, 0 });
			out.writeByte(0); // animation type
			out.writeByte(0); // no parameters
		});
	}

	/** A file of entries: a count, then id, offset after the header and length of each. */
	private static byte[] table(List<byte[]> entries) {
		return bytes(out -> {
			out.writeShort(entries.size());
			int offset = 0;
			for (int i = 0; i < entries.size(); i++) {
				out.writeInt(i);
				out.writeInt(offset);
				out.writeInt(entries.get(i).length);
				offset += entries.get(i).length;
			}
			for (byte[] entry : entries) {
				out.write(entry);
			}
		});
	}

	/** Writes the scenes, and points the engine's asset manager of this thread at them. */
	static void install(AssetManager assets, SceneDef... scenes) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), BASE_DIR);
		dir.mkdirs();
		List<byte[]> blobs = new ArrayList<byte[]>();
		for (SceneDef def : scenes) {
			blobs.add(scene(def));
		}
		List<byte[]> sprites = new ArrayList<byte[]>();
		sprites.add(sprite());
		try (FileOutputStream out = new FileOutputStream(new File(dir, "scn"))) {
			out.write(table(blobs));
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "sprite"))) {
			out.write(table(sprites));
		}
		assets.setBaseDir(BASE_DIR);
	}
}
