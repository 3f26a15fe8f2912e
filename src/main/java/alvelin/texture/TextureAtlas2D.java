/*
 * Packs many decoded RGBA images into one square OpenGL 2D texture and hands out each image's
 * normalized rectangle in it. Images are queued with add or loadAll, after a built-in EMPTY
 * placeholder. generate sorts them, places each one by scanning for a free spot and doubling the
 * square's side when needed, copies the pixels into one buffer and uploads it. get must come after
 * generate, because it searches the refs that generate fills; bind binds the uploaded texture.
 */
package alvelin.texture;

import alvelin.ResourceLoader;
import alvelin.range.Range2i;
import alvelin.vec.Vec2i;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class TextureAtlas2D {
	
	/**
	 * OpenGL texture name assigned by generate; it stays 0 until then, so bind before generate
	 * binds no atlas texture.
	 */
	int texture;
	
	public int width;
	public int height;
	
	/**
	 * Input queue for generate; it always starts with the EMPTY placeholder from the constructor
	 * or clear, and generate empties it after uploading.
	 */
	public ArrayList<TextureRaw> raw_textures = new ArrayList<>();
	/**
	 * Output of generate, one entry per packed image, searched by get.
	 */
	public ArrayList<TextureRef2D> tex_refs = new ArrayList<>();
	
	public TextureAtlas2D() {
		// The placeholder is packed like any other image, so get has an EMPTY entry to fall back
		// on.
		raw_textures.add(TextureRaw.createEmpty());
		width = 0;
		height = 0;
	}
	
	public void add(TextureRaw tex) {
		raw_textures.add(tex);
	}
	
	public void clear() {
		raw_textures.clear();
		raw_textures.add(TextureRaw.createEmpty());
	}
	
	/**
	 * Returns everything up to and including the last '/', e.g. "tex/list.txt" gives "tex/"; a
	 * path with no slash leaves at at -1 and yields an empty prefix.
	 */
	private static String getParentPath(String path) {
		int at = -1;
		byte[] path_b = path.getBytes();
		for (int i = 0; i < path_b.length; i++) {
			if (path_b[i] == '/') at = i;
		}
		return path.substring(0, at + 1);
	}
	
	/**
	 * Reads a newline-separated list of paths and loads every line ending in ".png", relative to
	 * the list's own directory. Lines for other files are ignored, and images that fail to load
	 * are skipped silently.
	 */
	public static TextureAtlas2D loadAll(String path) {
		String path_parent = TextureAtlas2D.getParentPath(path);
		String[] tree = new String(ResourceLoader.loadResource(path)).split("\n");
		TextureAtlas2D texmap = new TextureAtlas2D();
		for (String dir : tree) {
			if (dir.endsWith(".png")) {
				// Strips any number of leading "./" segments, so "./blocks/stone.png" becomes
				// "blocks/stone.png" and its ref becomes "/blocks/stone.png".
				while (dir.startsWith("./")) {
					dir = dir.substring(2, dir.length());
				}
				TextureRaw tex = TextureRaw.loadFromFile(
						path_parent + dir
					);
				if (tex != null) {
					tex.ref = "/" + dir;
					texmap.add(tex);
				}
			}
		}
		return texmap;
	}
	
	/**
	 * Linear search by exact name. An unknown name returns the EMPTY entry through a recursive
	 * call that the first loop satisfies. If EMPTY is absent too, which is the case before
	 * generate, the process exits.
	 */
	public TextureRef2D get(String ref) {
		for (TextureRef2D tex_ref : tex_refs) {
			if (tex_ref.ref.contentEquals(ref)) {
				return tex_ref;
			}
		}
		for (TextureRef2D tex_ref : tex_refs) {
			if (tex_ref.ref.contentEquals("EMPTY")) {
				return get("EMPTY");
			}
		}
		System.err.println("Error: atlas not generated");
		System.exit(0);
		return null;
	}
	
	/**
	 * Half-open overlap test on both axes: edges that only touch do not collide, e.g. x spans
	 * 0..16 and 16..32 do not overlap.
	 */
	private boolean refHasCollision(TextureRect check, TextureRect other) {
		if (!(check.y < other.y + other.h && other.y < check.y + check.h)) return false;
		if (!(check.x < other.x + other.w && other.x < check.x + check.w)) return false;
		return true;
	}
	
	/**
	 * Returns the first already placed rect that overlaps other, or null when the spot is free.
	 */
	private TextureRect refHasCollision(ArrayList<TextureRect> refs, TextureRect other) {
		for (TextureRect ref : refs) {
			if (refHasCollision(ref, other)) {
				return ref;
			}
		}
		return null;
	}
	
	public void bind() {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
	}

	/**
	 * Must run on a thread with a current OpenGL context, since it creates and uploads the texture
	 * at the end.
	 */
	public void generate() {
		tex_refs.clear();
		
		// Side of the square atlas in pixels; it starts at 1 and only ever doubles, so it stays a
		// power of two.
		int size = 1;
		
		ArrayList<TextureRect> tex_rects = new ArrayList<>();
		TextureRect lastRect = null;
		
		// Tallest first; among equal heights, narrower first.
		this.raw_textures.sort(new Comparator<TextureRaw>() {
			
			@Override
			public int compare(TextureRaw o1, TextureRaw o2) {
				if (o1.height < o2.height) {
					return 1;
				} else if (o1.height > o2.height) {
					return -1;
				} else if (o1.width > o2.width) {
					return 1;
				} else if (o1.width < o2.width) {
					return -1;
				}
				return 0;
			}
			
		});
		
		// Progress is printed at most about once a second during both the placement and the copy
		// phases.
		long millis_now = System.currentTimeMillis();
		long millis_last = millis_now;
		
		for (int i = 0; i < raw_textures.size(); i++) {
			millis_now = System.currentTimeMillis();
			if (millis_now - millis_last > 1000) {
				millis_last += 1000;
				System.out.println("Generating atlas " + i + "/" + raw_textures.size());
			}
			TextureRaw tex = raw_textures.get(i);
			TextureRect rect = new TextureRect();
			rect.r = tex;
			rect.w = tex.width;
			rect.h = tex.height;
			rect.x = 0;
			rect.y = 0;
			// After the sort, this holds only when the height is equal and the width is no
			// smaller, so the scan resumes at the previous placement instead of the origin.
			if (lastRect != null) {
				if (lastRect.h <= rect.h && lastRect.w <= rect.w) {
					rect.x = lastRect.x;
					rect.y = lastRect.y;
				}
			}
			// Each pass either accepts the spot or moves rect: past the collider's right edge,
			// then to the next row one pixel down, and, past the bottom, to the origin of a
			// doubled atlas. Rects already placed keep their positions because the atlas only
			// grows.
			while (true) {
				TextureRect collision = refHasCollision(tex_rects, rect);
				// grow the atlas until the texture itself fits
				while (rect.w > size || rect.h > size) {
					size *= 2;
				}
				if (collision == null) {
					TextureRef2D ref = new TextureRef2D();
					ref.texmap = this;
					ref.ref = tex.ref;
					ref.sx = rect.x;
					ref.sy = rect.y;
					ref.ex = rect.x + rect.w;
					// These are pixel coordinates for now; they are normalized once the final size
					// is known.
					ref.ey = rect.y + rect.h;
					lastRect = rect;
					tex_rects.add(rect);
					tex_refs.add(ref);
					if (rect.h > this.height) {
						this.height = rect.h;
					}
					break;
				} else {
					// E.g. a collider at x 0 with width 16 moves rect to x 16; if that would not
					// move it, the step of 1 still guarantees progress.
					int change = collision.x + collision.w;
					if (change != rect.x) {
						rect.x = change;
					} else {
						rect.x += 1;
					}
					// Rows advance one pixel at a time, so rects can sit at any height, not just
					// on shelf boundaries.
					if (rect.x + rect.w > size) {
						rect.y += 1;
						rect.x = 0;
					}
					// E.g. with size 16, a 16-high rect that reaches y 1 doubles size to 32 and
					// rescans from the origin.
					if (rect.y + rect.h > size) {
						size *= 2;
						rect.x = 0;
						rect.y = 0;
					}
				}
			}
		}
		
		// Converts to fractions of the atlas side, e.g. sx 32 in a 64-pixel atlas becomes 0.5.
		for (TextureRef2D ref : tex_refs) {
			ref.sx /= size;
			ref.ex /= size;
			ref.sy /= size;
			ref.ey /= size;
		}
		
		// The atlas is square, so this overwrites the tallest height recorded during placement.
		this.width = size;
		this.height = size;
		
		// Four bytes per RGBA texel.
		byte[] texmap_b = new byte[this.width * this.height * 4];
		
		Range2i texmap_r = new Range2i(this.width, this.height);
		
		TextureRect last_rect = null;
		
		// Fills every texel by finding the rect that covers it. The last match is checked first
		// because neighbouring indices usually fall inside the same image.
		for (int index = 0; index < this.width * this.height; index++) {
			Vec2i pos = Vec2i.fromId(texmap_r, index);
			TextureRect r = null;
			boolean found = false;
			// millis_now is refreshed only when a texel is copied from an image, so runs of empty
			// texels print no progress.
			if (millis_now - millis_last > 1000) {
				millis_last += 1000;
				System.out.println("Rendering atlas " + ((int) ((double) index / ((double) this.width * this.height) * 1000) / 10d) + "%");
			}
			if (last_rect != null) {
				if (pos.x >= last_rect.x && pos.x < last_rect.x + last_rect.w) {
					if (pos.y >= last_rect.y && pos.y < last_rect.y + last_rect.h) {
						found = true;
						r = last_rect;
					}
				}
			}
			if (!found) {
				for (TextureRect rect : tex_rects) {
					if (pos.x >= rect.x && pos.x < rect.x + rect.w) {
						if (pos.y >= rect.y && pos.y < rect.y + rect.h) {
							r = rect;
							last_rect = rect;
							break;
						}
					}
				}
			}
			// Texels covered by no image stay fully transparent, with all four bytes 0.
			if (r == null) {
				texmap_b[index * 4 + 0] = 0;
				texmap_b[index * 4 + 1] = 0;
				texmap_b[index * 4 + 2] = 0;
				texmap_b[index * 4 + 3] = 0;
			} else {
				Range2i tex_r = new Range2i(r.w, r.h);
				// Position relative to the image's corner, turned into a texel index by the same
				// Range2i and Vec2i mapping used for the image's own size.
				Vec2i tex_p = new Vec2i(pos.x - r.x, pos.y - r.y);
				int tex_id = tex_p.getId(tex_r);
				// Once the image's corner texel at local (w-1, h-1) is copied, the rect leaves the
				// search list, which shortens later searches.
				if (tex_p.x == r.w - 1 && tex_p.y == r.h - 1) {
					tex_rects.remove(r);
				}
				texmap_b[index * 4 + 0] = r.r.bytes[tex_id * 4 + 0];
				texmap_b[index * 4 + 1] = r.r.bytes[tex_id * 4 + 1];
				texmap_b[index * 4 + 2] = r.r.bytes[tex_id * 4 + 2];
				texmap_b[index * 4 + 3] = r.r.bytes[tex_id * 4 + 3];
				millis_now = System.currentTimeMillis();
			}
		}
		
		System.out.println("Atlas size: " + size + " x " + size);
		
		// OpenGL needs a direct buffer; the position is reset to 0 so the upload reads from the
		// first byte.
		ByteBuffer texmap_buff = ByteBuffer.allocateDirect(texmap_b.length);
		texmap_buff.put(texmap_b);
		texmap_buff.position(0);
		
		this.texture = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.texture);
		// Nearest filtering keeps texels from blending with neighbouring images in the atlas.
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, this.width, this.height, 0,  GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, texmap_buff);
		GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
		
		// Raw pixels are dropped after upload, so another generate packs only images added
		// afterwards, without the placeholder unless clear re-adds it.
		raw_textures.clear();
	}

}
