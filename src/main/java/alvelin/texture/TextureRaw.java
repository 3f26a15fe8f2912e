/*
 * Holds one decoded image as RGBA bytes, four per pixel, with its size and a name. loadFromFile
 * reads a resource, decodes it with STB flipped vertically and copies the pixels onto the heap; it
 * returns null when the resource is empty or decoding fails.
 */
package alvelin.texture;

import alvelin.ResourceLoader;

import java.nio.ByteBuffer;

import org.lwjgl.stb.STBImage;

public class TextureRaw {
	
	public byte[] bytes;
	public int width;
	public int height;
	public String ref;
	
	public TextureRaw(String ref, byte[] bytes, int width, int height) {
		this.ref = ref;
		this.bytes = bytes;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Builds the 2×2 placeholder named EMPTY that each atlas starts with.
	 */
	public static TextureRaw createEmpty() {
		byte b = (byte) 255;
		return new TextureRaw("EMPTY", new byte[] {
				b, 0, b,  b,
				0, 0, 0,  b,
				0, 0, 0,  b,
				b, 0, b,  b
		}, 2, 2);
	}
	
	public static TextureRaw loadFromFile(String src) {
		int[] width = new int[1];
		int[] height = new int[1];
		int[] channels = new int[1];
		byte[] png = ResourceLoader.loadResource(src);
		if (png.length == 0) {
			return null;
		}
		// The flip setting is global STB state, so it is set again before every decode.
		STBImage.stbi_set_flip_vertically_on_load(true);
		// The last argument forces four channels, so bytes always holds RGBA whatever the file's
		// own channel count.
		ByteBuffer texture = STBImage.stbi_load_from_memory(getByteBuffer(png), width, height, channels, 4);
		if (texture == null) {
			return null;
		}
		byte[] texture_b = new byte[texture.remaining()];
		texture.get(texture_b);
		// stb's buffer is native memory; it is freed from the buffer's position, so that goes
		// back to the start.
		STBImage.stbi_image_free(texture.rewind());
		return new TextureRaw(src, texture_b, width[0], height[0]);
	}
	
	/**
	 * Copies into native memory for STB; absolute puts leave the position at 0, so the whole array
	 * stays readable.
	 */
	private static ByteBuffer getByteBuffer(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			buffer.put(i, bytes[i]);
		}
		return buffer;
	}

}
