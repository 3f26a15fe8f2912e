/*
 * Packs decoded RGBA images into the layers of one OpenGL 3D texture: each layer is a square of
 * side size, and depth layers are stacked. Images queue through add or loadAll after a built-in
 * EMPTY placeholder. generate sorts them, scans for a free spot layer by layer, grows the side or
 * the depth when needed, fills one pixel buffer and uploads it. Each resulting ref carries
 * normalized x and y bounds plus a layer coordinate, and get only works after generate.
 */
package alvelin.texture;

import alvelin.ResourceLoader;
import alvelin.range.Range2i;
import alvelin.range.Range3i;
import alvelin.vec.Vec2i;
import alvelin.vec.Vec3i;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

public class TextureAtlas3D {
	
	/**
	 * OpenGL texture name set by generate and bound as a 3D texture by bind.
	 */
	int texture;
	
	/**
	 * Side of each square layer in pixels; generate starts it at 1 and only doubles it.
	 */
	public int size;
	/**
	 * Number of layers, a power of two just large enough for the highest layer used.
	 */
	public int depth;
	
	public ArrayList<TextureRaw> raw_textures = new ArrayList<>();
	public ArrayList<TextureRef3D> tex_refs = new ArrayList<>();
	
	public TextureAtlas3D() {
		// The placeholder guarantees an EMPTY ref for get to fall back on after generate.
		raw_textures.add(TextureRaw.createEmpty());
		size = 0;
	}
	
	public void add(TextureRaw tex) {
		raw_textures.add(tex);
	}
	
	public void clear() {
		raw_textures.clear();
		raw_textures.add(TextureRaw.createEmpty());
	}
	
	/**
	 * Keeps the text up to and including the last '/', e.g. "tex/list.txt" gives "tex/"; with no
	 * slash the prefix is empty.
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
	 * Each line of the list resource ending in ".png" is loaded relative to the list's directory.
	 * Its ref becomes "/" plus the path with any leading "./" removed; images that fail to load
	 * are skipped.
	 */
	public static TextureAtlas3D loadAll(String path) {
		String path_parent = TextureAtlas3D.getParentPath(path);
		String[] tree = new String(ResourceLoader.loadResource(path)).split("\n");
		TextureAtlas3D texmap = new TextureAtlas3D();
		for (String dir : tree) {
			if (dir.endsWith(".png")) {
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
	 * Returns the ref with this exact name, else the EMPTY ref through a recursive call. With
	 * neither present, as before generate, it prints an error and exits the process.
	 */
	public TextureRef3D get(String ref) {
		for (TextureRef3D tex_ref : tex_refs) {
			if (tex_ref.ref.contentEquals(ref)) {
				return tex_ref;
			}
		}
		for (TextureRef3D tex_ref : tex_refs) {
			if (tex_ref.ref.contentEquals("EMPTY")) {
				return get("EMPTY");
			}
		}
		System.err.println("Error: atlas not generated");
		System.exit(0);
		return null;
	}
	
	/**
	 * Rects on different layers never collide; on the same layer, the half-open test treats
	 * touching edges as free.
	 */
	private boolean refHasCollision(TextureRect check, TextureRect other) {
		if (check.z != other.z) return false;
		if (!(check.y < other.y + other.h && other.y < check.y + check.h)) return false;
		if (!(check.x < other.x + other.w && other.x < check.x + check.w)) return false;
		return true;
	}
	
	/**
	 * First placed rect overlapping other, or null.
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
		GL11.glBindTexture(GL12.GL_TEXTURE_3D, texture);
	}

	/**
	 * Needs a current OpenGL context for the upload at the end.
	 */
	public void generate() {
		this.tex_refs.clear();
		
		this.depth = 1;
		this.size = 1;
		
		ArrayList<TextureRect> tex_rects = new ArrayList<>();
		TextureRect lastRect = null;
		
		// Same order as the 2D atlas: tallest first, then narrower first.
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
			rect.z = 0;
			// Because heights are sorted in descending order, this holds only for an equal height
			// and no smaller width; the scan then resumes on the previous image's layer and
			// position.
			if (lastRect != null) {
				if (lastRect.h <= rect.h && lastRect.w <= rect.w) {
					rect.x = lastRect.x;
					rect.y = lastRect.y;
					rect.z = lastRect.z;
				}
			}
			while (true) {
				TextureRect collision = refHasCollision(tex_rects, rect);
				// The side grows first so that the image itself fits within one layer.
				while (rect.w > this.size || rect.h > this.size) {
					this.size *= 2;
				}
				// Running past the right or bottom edge is handled like a collision with rect
				// itself, so rect jumps right by its own width: e.g. x 8, width 8, size 16 moves
				// to x 16, which then wraps to the next row.
				if (collision != null || rect.x + rect.w > this.size || rect.y + rect.h > this.size) {
					if (collision == null) {
						collision = rect;
					}
					int change = collision.x + collision.w;
					if (change != rect.x) {
						rect.x = change;
					} else {
						rect.x += 1;
					}
					// Past the right edge the scan drops one pixel row and returns to x 0.
					if (rect.x + rect.w > this.size) {
						rect.y += 1;
						rect.x = 0;
					}
					// Past the bottom the scan moves to the origin of the next layer.
					if (rect.y + rect.h > this.size) {
						rect.z += 1;
						rect.x = 0;
						rect.y = 0;
					}
					// The layer index is bounded by the side length: once z passes size, the side
					// doubles and the scan restarts from layer 0.
					if (rect.z > size) {
						this.size *= 2;
						rect.x = 0;
						rect.y = 0;
						rect.z = 0;
					}
				} else {
					break;
				}
			}
			// E.g. a rect on layer 2 raises depth from 1 to 4, keeping depth a power of two above
			// every used layer.
			while (rect.z >= this.depth) {
				this.depth *= 2;
			}
			TextureRef3D ref = new TextureRef3D();
			ref.texmap = this;
			ref.ref = tex.ref;
			ref.sx = rect.x;
			ref.sy = rect.y;
			ref.ex = rect.x + rect.w;
			ref.ey = rect.y + rect.h;
			ref.z = rect.z;
			lastRect = rect;
			tex_rects.add(rect);
			tex_refs.add(ref);
		}
		
		// Converts bounds to fractions of the side, e.g. ex 48 with size 64 becomes 0.75.
		for (TextureRef3D ref : tex_refs) {
			ref.sx /= size;
			ref.ex /= size;
			ref.sy /= size;
			ref.ey /= size;
			// The layer becomes the centre of its slice, e.g. layer 1 of depth 4 gives (1 + 0.5) /
			// 4 = 0.375, so sampling lands inside that layer.
			ref.z = (ref.z + 0.5f) / depth;
		}
		
		int pixels = size * size * depth;
		
		// The byte count is checked in long arithmetic, because four bytes per texel must still
		// fit an int array length; if it does not, the process exits with status 1.
		if (pixels * 4l > Integer.MAX_VALUE) {
			System.err.println("Texture atlas is too big.");
			System.err.println("Atlas size: " + size + " x " + size + " x " + depth);
			System.exit(1);
		}
		
		byte[] texmap_b = new byte[pixels * 4];
		
		Range3i texmap_r = new Range3i(size, size, depth);
		
		TextureRect last_rect = null;
		
		// Each texel takes the bytes of the rect covering its x and y on its layer, checking the
		// last match first.
		for (int index = 0; index < pixels; index++) {
			Vec3i pos = Vec3i.fromId(texmap_r, index);
			TextureRect r = null;
			boolean found = false;
			// Progress timing only advances when a texel is copied from an image.
			if (millis_now - millis_last > 1000) {
				millis_last += 1000;
				System.out.println("Rendering atlas " + ((int) ((double) index / pixels * 1000) / 10d) + "%");
			}
			if (last_rect != null) {
				if (pos.x >= last_rect.x && pos.x < last_rect.x + last_rect.w) {
					if (pos.y >= last_rect.y && pos.y < last_rect.y + last_rect.h) {
						if (pos.z == last_rect.z) {
							found = true;
							r = last_rect;
						}
					}
				}
			}
			if (!found) {
				for (TextureRect rect : tex_rects) {
					if (pos.x >= rect.x && pos.x < rect.x + rect.w) {
						if (pos.y >= rect.y && pos.y < rect.y + rect.h) {
							if (pos.z == rect.z) {
								r = rect;
								last_rect = rect;
								break;
							}
						}
					}
				}
			}
			// Uncovered texels are fully transparent, with all four bytes 0.
			if (r == null) {
				texmap_b[index * 4 + 0] = 0;
				texmap_b[index * 4 + 1] = 0;
				texmap_b[index * 4 + 2] = 0;
				texmap_b[index * 4 + 3] = 0;
			} else {
				Range2i tex_r = new Range2i(r.w, r.h);
				// Offset inside the image, indexed with the image's own width and height, since
				// each source image is a flat 2D RGBA array.
				Vec2i tex_p = new Vec2i(pos.x - r.x, pos.y - r.y);
				int tex_id = tex_p.getId(tex_r);
				// After its corner texel at local (w-1, h-1) is copied, the rect leaves the search
				// list.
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
		
		System.out.println("Atlas size: " + size + " x " + size + " x " + depth);
		
		// A direct buffer with its position reset to 0, so the 3D upload reads from the start.
		ByteBuffer texmap_buff = ByteBuffer.allocateDirect(texmap_b.length);
		texmap_buff.put(texmap_b);
		texmap_buff.position(0);
		
		this.texture = GL11.glGenTextures();
		GL11.glBindTexture(GL12.GL_TEXTURE_3D, this.texture);
		GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		// Uploads all layers in one call as RGBA with one byte per channel.
		GL12.glTexImage3D(GL12.GL_TEXTURE_3D, 0, GL11.GL_RGBA, this.size, this.size, this.depth, 0,  GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, texmap_buff);
		GL30.glGenerateMipmap(GL12.GL_TEXTURE_3D);
		
		// The queue is left empty, without the placeholder, until clear or add refill it.
		this.raw_textures.clear();
	}

}
